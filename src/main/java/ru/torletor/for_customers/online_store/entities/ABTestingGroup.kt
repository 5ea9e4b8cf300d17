/*
 * Enum for an A/B testing group, with the two values A and B.
 */
package ru.torletor.for_customers.online_store.entities

enum class ABTestingGroup {
    A,

    B
}
