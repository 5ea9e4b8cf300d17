package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Действие, при котором email отправляется на бэк
 *
 * Данный класс содержит:
 * @property email email, который хотим отправить
 * @property personalInformation тело для изменения email
 */

internal class SaveEmail(
    val email: String,
    val personalInformation: ProfileBody.PersonalInformation
) : Action()
