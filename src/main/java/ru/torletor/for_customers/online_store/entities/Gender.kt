/*
 * Enum for gender, with the two values MALE and FEMALE.
 */
package ru.torletor.for_customers.online_store.entities

enum class Gender {
    MALE,
    FEMALE
}
