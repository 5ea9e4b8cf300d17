/*
 * Lists the eleven menu item kinds that MenuItemData.type takes.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

enum class MenuItemType {
    SUPPORT_CHAT, FAQ, ABOUT_APP, CONTACT_US,
    MESSAGES, ADDRESSES, PAYMENT_METHODS, FAVORITES, HISTORY, PAST_PURCHASE,
    LOGOUT
}
