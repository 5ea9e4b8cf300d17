/*
 * Results of editing an order: a cart built from it (may be null), or a refusal because the cart
 * is not empty.
 */
package ru.torletor.lentochka.presentation.orderlist

import ru.torletor.lentochka.api.body.CartList

sealed class OrderEditState {
    data class CartFromOrderCreated(val cartList: CartList?) : OrderEditState()
    object CartNotEmpty : OrderEditState()
}
