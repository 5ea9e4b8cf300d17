package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Успешная загрузка информации о профиле.
 *
 * @property profileBody Информация о профиле.
 */
class ProfileBodyLoaded(val profileBody: ProfileBody) : Event()
