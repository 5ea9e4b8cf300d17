package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Действие, при котором показываем данные тела профиля
 *
 * Данный класс содержит:
 * @property profileBody тело профиля
 */

internal class ShowProfileBody(val profileBody: ProfileBody) : Action()
