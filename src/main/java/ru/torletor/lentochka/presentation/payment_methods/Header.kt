/*
 * Titled list item; every Header shares one key, its simple class name.
 */
package ru.torletor.lentochka.presentation.payment_methods

data class Header(val title: String) : PaymentTypeItem(Header::class.java.simpleName)
