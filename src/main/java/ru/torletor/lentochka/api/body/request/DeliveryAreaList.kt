package ru.torletor.lentochka.api.body.request

/**
 * Koordináták elhelyezkedésének keresésére
 */
data class DeliveryAreaList(
    val minLat: Double,
    val maxLat: Double,
    val minLon: Double,
    val maxLon: Double
)
