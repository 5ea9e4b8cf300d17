/*
 * Holds one time interval record read from JSON by Gson, with each property bound to the
 * capitalized key named in its annotation.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Date, times, cutoff and editable-until values stay as raw strings and are not parsed. If a key
 * is absent, Gson skips the constructor, so Boolean fields read false and price reads 0.
 */
data class Interval(
        @SerializedName("AlcoholEnabled")
        val alcoholEnabled: Boolean,
        @SerializedName("Id")
        val id: String,
        @SerializedName("Date")
        val date: String,
        @SerializedName("Disabled")
        val disabled: Boolean,
        @SerializedName("TimeFrom")
        val timeFrom: String,
        @SerializedName("TimeTo")
        val timeTo: String,
        @SerializedName("Price")
        val price: Int,
        @SerializedName("CutoffTime")
        val cutoffTime: String,
        @SerializedName("EditableUntil")
        val editableUntil: String,
        @SerializedName("HasClusterOrders")
        val hasClusterOrders: Boolean,
        @SerializedName("Title")
        val title: String
) : Serializable
