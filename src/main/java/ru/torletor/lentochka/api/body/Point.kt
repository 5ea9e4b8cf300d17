package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @property id Идентификатор точки
 * @property areaId Идентификатор ордер-зоны
 * @property longitude Долгота
 * @property latitude Широта
 */
data class Point(
    @SerializedName("Id")
    val id: String,
    @SerializedName("AreaId")
    val areaId: String,
    @SerializedName("Longitude")
    val longitude: Double,
    @SerializedName("Latitude")
    val latitude: Double
): Serializable
