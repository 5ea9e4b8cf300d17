/*
 * Lists five login services; reordering the constants changes their ordinal values and natural
 * order.
 */
package ru.torletor.for_customers.online_store.entities

enum class SocialLoginService {
    VK, FACEBOOK, OK, GP, MR
}
