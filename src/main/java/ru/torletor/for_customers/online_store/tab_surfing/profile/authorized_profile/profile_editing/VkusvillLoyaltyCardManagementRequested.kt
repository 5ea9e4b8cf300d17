package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event

/**
 * Событие нажатия на кнопку перехода на экран "Карта Лояльности ВкусВилл"
 */

internal class VkusvillLoyaltyCardManagementRequested : Event()
