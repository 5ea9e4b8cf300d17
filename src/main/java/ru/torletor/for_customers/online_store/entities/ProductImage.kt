/*
 * Pairs a small and a big image URL, both stored as unchecked strings.
 */
package ru.torletor.for_customers.online_store.entities

data class ProductImage(val smallUrl: String, val bigUrl: String)
