/*
 * Ties one description text to a product by productId and to a type by productDescriptionTypeId.
 */
package ru.torletor.for_customers.online_store.entities

data class ProductDescription(
        val id: Int,
        val productId: String,
        val productDescriptionTypeId: Int,
        val description: String)
