/*
 * Carries one info entry, decoded by Gson from PascalCase JSON keys, that can also travel through
 * an Android Parcel. The Parcel constructor reads the fields in the order writeToParcel writes
 * them, so adding or moving a field means changing both.
 */
package ru.torletor.lentochka.api.body

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommonInfo(
    @SerializedName("Id")
    val id: String?,
    @SerializedName("ParentId")
    val parentId: String?,
    @SerializedName("Enabled")
    val enabled: String?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Body")
    val body: String?,
    @SerializedName("BodyMobile")
    val bodyMobile: String?,
    @SerializedName("ShortDescription")
    val shortDescription: String?,
    @SerializedName("Shortcut")
    val shortcut: ArticleShortcut?
) : Parcelable, Serializable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // An empty name stands for a missing shortcut (see writeToParcel)
        parcel.readString()!!.let { if (it.isEmpty()) null else ArticleShortcut.valueOf(it) }
    ) {
    }

    /**
     * Writes the eight fields in declaration order, which is the order the Parcel constructor
     * reads them back in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(parentId)
        parcel.writeString(enabled)
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(bodyMobile)
        parcel.writeString(shortDescription)
        // A missing shortcut is written as an empty string rather than null, so the reader's
        // non-null assertion holds. A present shortcut is stored by its name and restored with
        // valueOf.
        parcel.writeString(shortcut?.name ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonInfo> {
        override fun createFromParcel(parcel: Parcel): CommonInfo {
            return CommonInfo(parcel)
        }

        override fun newArray(size: Int): Array<CommonInfo?> {
            return arrayOfNulls(size)
        }
    }
}
