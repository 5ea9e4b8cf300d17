package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action

/**
 * Действие, при котором сообщаем об успешной смене email
 *
 * Данный класс содержит:
 * @property email email
 */

internal class ShowSuccessfulEmailChangeMessage(val email: String) : Action()
