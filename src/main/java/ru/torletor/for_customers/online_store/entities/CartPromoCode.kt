/*
 * Pairs a promo code with an action id, both stored as strings.
 */
package ru.torletor.for_customers.online_store.entities

data class CartPromoCode(
    val promoCode: String,

    val actionId: String,
)
