package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action

/**
 * Действие, при котором новая дата рождения отправляется на бэк
 *
 * Данный класс содержит:
 * @property birthday строковое представление даты рождения
 */

internal class SaveNewBirthday(val birthday: String) : Action()
