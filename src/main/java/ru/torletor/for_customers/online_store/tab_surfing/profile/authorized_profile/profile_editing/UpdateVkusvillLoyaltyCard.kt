package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action

/**
 * Действие, при котором отправляем на бэк обновлённый номер карты лояльности ВкусВилл
 *
 * Данный класс содержит:
 * @property loyaltyCardNumber обновлённый номер карты лояльности ВкусВилл
 */

internal class UpdateVkusvillLoyaltyCard(val loyaltyCardNumber: String?) : Action()
