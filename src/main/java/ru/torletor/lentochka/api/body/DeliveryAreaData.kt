/*
 * Bundles a delivery area price list with time intervals and three lists of info entries, decoded
 * by Gson and passable through an Android Parcel. The Parcel constructor reads the price list
 * first and then the four lists, in the order writeToParcel writes them. getArea returns one area
 * with the price list's columns attached.
 */
package ru.torletor.lentochka.api.body

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DeliveryAreaData(
    @SerializedName("DeliveryAreaPriceList")
    val deliveryAreaPriceList: DeliveryAreaPriceList,
    @SerializedName("IntervalList")
    val intervalList: List<Interval>,
    @SerializedName("DeliveryInfo")
    val deliveryInfo: List<CommonInfo>,
    @SerializedName("PaymentInfo")
    val paymentInfo: List<CommonInfo>,
    @SerializedName("FoodboxInfo")
    val foodboxInfo: ArrayList<CommonInfo>
) : Parcelable, Serializable{
    /**
     * Each list is read into a fresh ArrayList, and the price list is asserted non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<DeliveryAreaPriceList>(DeliveryAreaPriceList::class.java.classLoader)!!,
        ArrayList<Interval>().also { parcel.readList(it, Interval::class.java.classLoader) },
        ArrayList<CommonInfo>().also { parcel.readList(it, CommonInfo::class.java.classLoader) },
        ArrayList<CommonInfo>().also { parcel.readList(it, CommonInfo::class.java.classLoader) },
        ArrayList<CommonInfo>().also { parcel.readList(it, CommonInfo::class.java.classLoader) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(deliveryAreaPriceList, flags)
        parcel.writeList(intervalList)
        parcel.writeList(deliveryInfo)
        parcel.writeList(paymentInfo)
        parcel.writeList(foodboxInfo)
    }

    /**
     * Returns the first area whose id equals the given id, or null when none match or there are no
     * areas. It first copies the price list's columns onto that stored area. With ids "5" and "7",
     * getArea("7") changes and returns the second area.
     */
    fun getArea(id: String): Area? {
        for (i in (0 until this.deliveryAreaPriceList.areas.size)) {
            if (id == this.deliveryAreaPriceList.areas[i].id) {
                this.deliveryAreaPriceList.areas[i].columns = this.deliveryAreaPriceList.columns
                return this.deliveryAreaPriceList.areas[i]
            }
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryAreaData> {
        override fun createFromParcel(parcel: Parcel): DeliveryAreaData {
            return DeliveryAreaData(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryAreaData?> {
            return arrayOfNulls(size)
        }
    }
}
