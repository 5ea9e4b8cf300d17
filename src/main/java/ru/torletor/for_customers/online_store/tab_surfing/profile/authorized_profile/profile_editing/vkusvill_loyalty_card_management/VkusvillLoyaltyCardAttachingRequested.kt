/*
 * An event carrying the loyalty card number to attach, as a non-null string that nothing here
 * checks.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management

import ru.brivitor.flow_architecture.Event

class VkusvillLoyaltyCardAttachingRequested(val loyaltyCardNumber: String) : Event()
