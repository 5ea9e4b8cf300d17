/*
 * A flow that runs the base start and then performs NavigateToVkusvillLoyalityCardM as its only
 * step.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management

import ru.torletor.for_customers.online_store.base.BaseFlow

class VkusvillLoyalityCardManagmentFlow : BaseFlow() {

    override fun start() {
        super.start()

        performAction(NavigateToVkusvillLoyalityCardM())
    }

}
