/*
 * Result of an order update: the backend response body on success, or an error message.
 */
package ru.torletor.lentochka.presentation.shoppingcart

import ru.torletor.tools.backend.pojo.OrderUpdateResponseBody

sealed class OrderUpdateState {
    data class OrderUpdated(val result: OrderUpdateResponseBody): OrderUpdateState()

    data class OrderUpdateError(val error: String): OrderUpdateState()
}
