/*
 * Wraps an order's string id; equality and hashing depend only on that id.
 */
package ru.torletor.for_customers.online_store.entities

data class Order (val id: String)
