/*
 * An action with no body of its own, subclassing UnilateralInitialAction, that
 * VkusvillLoyalityCardManagmentFlow performs when it starts.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management

import ru.brivitor.flow_architecture.UnilateralInitialAction

class NavigateToVkusvillLoyalityCardM: UnilateralInitialAction() {
}
