/*
 * Bundles the editable address details and a vacation-home flag into one immutable value.
 */
package ru.torletor.lentochka.presentation.checkout

data class AddressEditableCriteria(
    val flatNumber: String,
    val entranceNumber: String,
    val floor: String,
    val courierNotes: String,
    val isVacationHome: Boolean
)
