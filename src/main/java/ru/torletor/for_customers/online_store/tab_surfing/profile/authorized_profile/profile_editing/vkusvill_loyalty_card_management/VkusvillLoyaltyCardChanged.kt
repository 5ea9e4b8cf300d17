/*
 * A global event carrying the new loyalty card number, which may be null and is passed on
 * unchanged.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management

import ru.brivitor.flow_architecture.GlobalEvent

class VkusvillLoyaltyCardChanged(val newLoyaltyCardNumber: String?) : GlobalEvent()
