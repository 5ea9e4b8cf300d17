/*
 * Request body for adding a set to the cart. The three flags are packed at construction into a
 * ReturnClass that tells which data the response should return. setReturn can later replace or
 * clear that object without changing the raw flags the getters report.
 */
package ru.torletor.lentochka.api.body.request

/**
 * Kérés egy szett kosárba helyezéséhez.
 */
class CartSetAdd(
    /**
     * A szett azonosítója
     */
    private val SetId: String,
    private val cartReturn: Boolean,
    private val cartItemListReturn: Boolean,
    private val totalCostReturn: Boolean
) {

    /**
     * Jelzők, hogy mely adatokat adjon vissza a válasz
     */
    private var Return: ReturnClass? = ReturnClass(cartReturn, cartItemListReturn, totalCostReturn)

    class ReturnClass(
        val Cart: Boolean, val CartItemList: Boolean, val TotalCost: Boolean
    )

    fun getSetId(): String = SetId

    fun getCartReturn(): Boolean = cartReturn

    fun getCartItemListReturn(): Boolean = cartItemListReturn

    fun getTotalCostReturn(): Boolean = totalCostReturn

    fun getReturn(): ReturnClass? = Return

    fun setReturn(rc: ReturnClass?) {
        this.Return = rc
    }

}
