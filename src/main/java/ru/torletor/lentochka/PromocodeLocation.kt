/*
 * Places where a promo code applies, each with its string value.
 */
package ru.torletor.lentochka

enum class PromocodeLocation(val value: String) {
    CHECKOUT("checkout"), CART("cart"), CHECKOUT_AND_CART("checkout_cart")
}
