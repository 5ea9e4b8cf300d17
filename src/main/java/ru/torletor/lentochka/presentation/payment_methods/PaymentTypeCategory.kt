/*
 * Selectable payment type row carrying its backend id and display name.
 */
package ru.torletor.lentochka.presentation.payment_methods

data class PaymentTypeCategory(
    override val id: String,
    val name: String,
) : PaymentTypeItem(id)
