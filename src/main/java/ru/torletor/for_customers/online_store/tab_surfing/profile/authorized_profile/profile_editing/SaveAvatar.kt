package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action

/**
 * Действие, при котором аватар отправляется на бэк
 *
 * Данный класс содержит:
 * @property avatarPath путь до аватара
 */

internal class SaveAvatar(val avatarPath: String) : Action()
