package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.GlobalEvent
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Изменение информации о профиле.
 *
 * Это глобальное событие.
 *
 * @property profile Информация о профиле пользователя.
 */
class ProfileBodyEdited(val profile: ProfileBody) : GlobalEvent()
