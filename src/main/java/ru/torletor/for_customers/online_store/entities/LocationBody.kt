/*
 * Holds one location fix; only deviceId is mutable and starts null, so it can be set later.
 */
package ru.torletor.for_customers.online_store.entities

data class LocationBody(val longitude: Double,
                        val latitude: Double,
                        val detectionDate: String,
                        val accuracy: Float,
                        var deviceId: String? = null)
