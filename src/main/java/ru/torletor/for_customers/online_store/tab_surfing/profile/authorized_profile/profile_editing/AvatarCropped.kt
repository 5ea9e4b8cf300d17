package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.GlobalEvent

/**
 * Передача информации о новом вырезанном аватаре.
 *
 * Это глобальное событие.
 *
 * @property avatarPath Путь к аватару.
 */
class AvatarCropped(val avatarPath: String) : GlobalEvent()
