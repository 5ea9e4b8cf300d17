/*
 * Immutable, Serializable Gson model of one buyer review; every field, Created and Avatar
 * included, is a non-null String.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Review(
    @SerializedName("BuyerName")
    val buyerName: String,
    @SerializedName("Id")
    val id: String,
    @SerializedName("Text")
    val text: String,
    @SerializedName("Created")
    val created: String,
    @SerializedName("Avatar")
    val avatar: String
) : Serializable
