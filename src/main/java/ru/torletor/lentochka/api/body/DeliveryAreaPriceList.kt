/*
 * Holds delivery areas and price columns that Gson fills from the "Areas" and "Columns" keys, and
 * can be written to and rebuilt from a Parcel.
 */
package ru.torletor.lentochka.api.body

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeliveryAreaPriceList(
	@field:SerializedName("Areas")
	val areas: List<Area>,

	@field:SerializedName("Columns")
	val columns: List<MiniMax>
) : Parcelable, Serializable {
	constructor(parcel: Parcel) : this(
			parcel.createTypedArrayList(Area)!!,
			mutableListOf<MiniMax>().apply {
				// Any column entry that is not a MiniMax is dropped, and a null read leaves the
				// list empty.
				parcel.readArrayList(MiniMax::class.java.classLoader)?.let { addAll(it.filterIsInstance<MiniMax>()) }
			}
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// The write order must match the parcel constructor: areas first, then columns.
		parcel.writeTypedList(areas)
		parcel.writeList(columns)
	}

	override fun describeContents() = 0

	companion object CREATOR : Parcelable.Creator<DeliveryAreaPriceList> {
		override fun createFromParcel(parcel: Parcel) = DeliveryAreaPriceList(parcel)

		override fun newArray(size: Int) = arrayOfNulls<DeliveryAreaPriceList?>(size)
	}
}
