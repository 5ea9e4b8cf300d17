/*
 * Passes the cart cost from a successful total-value response to the caller.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.GetCartTotalValueResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

internal class CartTotalValueSuccessHandler(
    private val onSuccess: (Float?) -> Unit
) : (Utkoresponse<GetCartTotalValueResponseBody>) -> Unit {
    /**
     * Only the first entry of values is read. A null body or null values throws, and so does an
     * empty array.
     */
    override fun invoke(it: Utkoresponse<GetCartTotalValueResponseBody>) = onSuccess(it.body!!.values!![0].cartCost)
}
