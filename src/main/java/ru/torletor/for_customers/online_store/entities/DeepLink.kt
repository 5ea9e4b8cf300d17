/*
 * Describes a deep link as a parsed Type plus its Uri. Type.from picks a string from the Uri,
 * uppercases it, removes hyphens and matches it to a constant name. For http and https it uses the
 * first path segment, or WEB for one specific host. For the lentochka scheme it uses the host.
 */
package ru.torletor.for_customers.online_store.entities

import android.net.Uri
import java.util.Locale

data class DeepLink(
    val type: Type,
    val uri: Uri,
) {
    enum class Type(val value: String) {
        ACTION("action"),
        ALL_ACTIONS("all_actions"),
        AUTH("auth"),
        ABOUTAPP("about-app"),
        BANNERROUTE("bannerRoute"),
        BASKET("basket"),
        CART("cart"),
        CAT("cat"),
        CERTIFICATES("certificates"),
        CHECKOUT("checkout"),
        DELIVERYMAP("delivery-map"),
        DISCOUNT("discount"),
        DISCOUNTED_PRODUCTS("discounted_products"),
        DOC("doc"),
        FAVORITE("favorite"),
        FAVORITES("favorites"),
        FAQ("faq"),
        INFO("info"),
        ITEM("item"),
        LAST("last"),
        MYACCOUNT("myaccount"),
        NEW("new"),
        NOTIFICATIONSETTINGS("notificationsettings"),
        ORDER("order"),
        ORDERS("orders"),
        ORDERING("ordering"),
        PROFILE("profile"),
        PROMOACTIONSET("promoactionset"),
        PROMOCODE("promocode"),
        RATE("rate"),
        RECIPE("recipe"),
        RECIPES("recipes"),
        RECIPEADD("recipeAdd"),
        REGISTER("register"),
        SEARCH("search"),
        STORE("store"),
        SUGGEST("suggest"),
        TEMPLATES("templates"),
        TOP_CUSTOMERS("top_customers"),
        UPDATE_AVAILABLE("update_available"),
        TREND("trend"),
        WEB("web"),
        LASTORDER("last-order"),
        LANDING("landing"),
        SPECIALLANDING("special-landing"),
        WEBVIEWLANDING("webViewLanding"),
        MESSAGE("message"),
        MAIN("main"),
        CHAT("chat");

        /**
         * Printing a Type gives its raw value, such as "about-app", not the constant name.
         */
        override fun toString() = value

        companion object {
            /**
             * Returns null for a null Uri or any other scheme, and WEB when parsing throws.
             */
            fun from(uri: Uri?) = try {
                val value = when (uri?.scheme) {
                    "http", "https" -> {
                        // The host comparison ignores case.
                        if (uri.host?.equals("g.shop.example", true) == true) "WEB"
                        else uri.pathSegments[0].uppercase(Locale.ENGLISH).replace("-", "")
                    }
                    "lentochka" -> uri.host?.uppercase(Locale.ENGLISH)?.replace("-", "")
                    else -> null
                }

                value?.let(::valueOf)
            } catch (e: Exception) {
                e.printStackTrace()
                // Falls back to WEB for a Uri with no path segments or a name that matches no
                // constant.
                WEB
            }
        }
    }
}
