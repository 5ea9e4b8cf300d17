package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event

/**
 * Сохранение адреса эл.почты.
 *
 * @property email Адрес эл.почты.
 */
class EmailSaved(val email: String) : Event()
