/*
 * Holds promo code terms; discountType is a plain string and no value is range-checked.
 */
package ru.torletor.for_customers.online_store.entities

data class PromoCodeAction(
        val id: String,
        val discount: Float,
        val discountType: String,
        val freeDelivery: Boolean,
        val minCost: Float)
