/*
 * Immutable Gson pair of integer bounds read from the Max and Min keys.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MiniMax(
    @SerializedName("Max")
    val max: Int,
    @SerializedName("Min")
    val min: Int
) : Serializable
