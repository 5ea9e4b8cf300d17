/*
 * Models one user address parsed from JSON and derives a display string and numeric coordinates
 * from its fields. The address getter appends only the non-empty parts, in a fixed order. The
 * coordinate getters parse the stored strings again on every read.
 */
package ru.torletor.tools.backend.pojo

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import timber.log.Timber

data class UserAddress(

        @JvmField var Id: String? = null,
        @JvmField var HouseNumber: String? = null
        , @JvmField var FlatNumber: String? = null
        , @JvmField var EntranceNumber: String? = null
        , @JvmField var FlatFloor: String? = null
        , @JvmField var Information: String? = null
        , @JvmField var IsVacationHome: Boolean = false
        , @SerializedName("Selected")
        var isTargetAddress: Boolean = false
        , @SerializedName("TownTitle") var townTitle: String? = null
        , @SerializedName("District") var district: String? = null
        , var Editable: Boolean = false
        , @SerializedName("StreetTitle") var streetTitle: String? = null
        , @SerializedName("HouseFrame") var houseFrame: String? = null
        , @SerializedName("HouseBuilding") var houseBuilding: String? = null
        , @SerializedName("YandexLatitude") var yandexLatitude: String? = null
        , @SerializedName("YandexLongitude") var yandexLongitude: String? = null
) : Serializable {

    /**
     * Built fresh on each read in the order town, district, street, house, then frame and flat;
     * e.g. town "Moscow", street "Lenina", house "5" and flat "12", with the other fields empty,
     * give "Moscow, ул. Lenina, д. 5, кв. 12".
     */
    val address: String
        get() {
            val builder = StringBuilder()
            if (!TextUtils.isEmpty(townTitle)) {
                builder.append(townTitle)
            }
            if (!TextUtils.isEmpty(district)) {
                builder.append(", ").append(district)
            }
            // A street title of "-" is skipped, just like an empty one.
            if (!TextUtils.isEmpty(streetTitle) && streetTitle != "-") {
                builder.append(", ул. ").append(streetTitle)
            }
            if (!TextUtils.isEmpty(HouseNumber)) {
                builder.append(", д. ").append(HouseNumber)
            }
            // For a vacation home the building frame and flat number are left out even when they
            // are set.
            if (!IsVacationHome) {
                if (!TextUtils.isEmpty(houseFrame)) {
                    builder.append(", корп. ").append(houseFrame)
                }
                if (!TextUtils.isEmpty(FlatNumber)) {
                    builder.append(", кв. ").append(FlatNumber)
                }
            }
            return builder.toString()
        }

    val latitude: Double
        get() {
            return try {
                yandexLatitude!!.toDouble()
            } catch (e: Exception) {
                Timber.e(e)
                -1.0
            }

        }

    /**
     * Same parsing and -1.0 result as latitude, applied to yandexLongitude.
     */
    val longitude: Double
        get() {
            return try {
                yandexLongitude!!.toDouble()
            } catch (e: Exception) {
                Timber.e(e)
                -1.0
            }

        }
}
