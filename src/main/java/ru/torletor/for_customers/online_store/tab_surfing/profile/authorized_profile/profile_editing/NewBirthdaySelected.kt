package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event

/**
 * Выбор нового дня рождения [birthday].
 *
 * @property birthday Новая дата дня рождения.
 */
class NewBirthdaySelected(val birthday: String) : Event()
