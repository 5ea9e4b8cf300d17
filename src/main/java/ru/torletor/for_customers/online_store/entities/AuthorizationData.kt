/*
 * Holds a login and a password; only the login can be reassigned.
 */
package ru.torletor.for_customers.online_store.entities

data class AuthorizationData(
    var login: String,
    val password: String,
)
