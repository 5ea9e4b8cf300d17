package ru.torletor.for_customers.online_store.entities

import java.util.ArrayList

/**
 * Equality compares the current contents of the mutable ArrayList fields.
 */
data class CartContent(
    val id: Int,

    val baseTotalCost: Float,

    /** Общая стоимость товаров в корзине. */
    val totalCost: Float,

    /** Список с промо-кодами. */
    val cartPromoCodeList: ArrayList<CartPromoCode>,

    /** Список с акциями, добавленными в корзину. */
    val promoCodeActionList: ArrayList<PromoCodeAction>,

    val orderList: ArrayList<Order>,
)
