/*
 * Models one delivery area that Gson reads from JSON and that moves between Android components
 * through a Parcel or Java serialization. Gson and Java serialization both skip the fields marked
 * @Transient, but the Parcel still carries them, so those fields survive only the Parcel route.
 * writeToParcel and the Parcel constructor must keep exactly the same field order, because values
 * are read back by position.
 */
package ru.torletor.lentochka.api.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Area(

        @SerializedName("Id") val id: String?,
        @SerializedName("Color") val color: String?,
        @SerializedName("FillAlpha") val fillAlpha: Float,
        @SerializedName("StrokeAlpha") val strokeAlpha: Float,
        @SerializedName("AreaName") val areaName: String?,
        @SerializedName("Points") val points: List<Point>?,
        @SerializedName("Costs") var costs: List<MiniMax>?,
        @Transient var columns: List<MiniMax>?,
        @Transient var addressText: String?,
        @Transient var freeDeliveryString: String?,
        @Transient var issDayToDayDeliveryAvailable: Boolean?

) : Parcelable, Serializable {


    // получить индекс первой бесплатной доставки из списка Costs
    val firstFreeDeliveryListIndex: Int?
        get() {
            // This throws if costs is null, and an empty list gives null. Example: costs of (min
            // 100, max 500) then (min 0, max 0) returns 1, the first entry where both bounds are
            // zero.
            if (costs!!.isNotEmpty()) {
                for (i in costs!!.indices) {
                    if (costs!![i].max == 0 && costs!![i].min == 0) return i
                }
            }
            return null
        }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(color)
        dest?.writeFloat(fillAlpha)
        dest?.writeFloat(strokeAlpha)
        dest?.writeString(areaName)
        dest?.writeList(points)
        dest?.writeList(costs)
        dest?.writeList(columns)
        dest?.writeString(addressText)
        dest?.writeString(freeDeliveryString)
        // The nullable flag is written as one byte: true becomes 1, while false or null becomes 0,
        // so a null value is read back as false.
        dest?.writeByte((if (issDayToDayDeliveryAvailable == true) 1 else 0).toByte())

    }

    /**
     * Naming the companion CREATOR makes it the static field that Android looks up to rebuild an
     * Area from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Area> {
        override fun createFromParcel(parcel: Parcel): Area {
            return Area(parcel)
        }

        override fun newArray(size: Int): Array<Area?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Unlike the JSON route, this route always gives the three lists as non-null ArrayLists, each
     * filled using its element class's loader.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString(),
            ArrayList<Point>().apply { parcel.readList(this, Point::class.java.classLoader) },
            ArrayList<MiniMax>().apply { parcel.readList(this, MiniMax::class.java.classLoader) },
            ArrayList<MiniMax>().apply { parcel.readList(this, MiniMax::class.java.classLoader) },
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte())

}
