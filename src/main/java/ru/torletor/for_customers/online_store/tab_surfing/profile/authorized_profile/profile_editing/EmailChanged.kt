package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event

/**
 * Изменение адреса эл.почты.
 *
 * @property email Адрес эл.почты.
 */
class EmailChanged(val email: String) : Event()
