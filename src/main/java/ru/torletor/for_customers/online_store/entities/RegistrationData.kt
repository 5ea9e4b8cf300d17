/*
 * Carries one phone string as registration data, with no format check.
 */
package ru.torletor.for_customers.online_store.entities

data class RegistrationData(val phone: String)
