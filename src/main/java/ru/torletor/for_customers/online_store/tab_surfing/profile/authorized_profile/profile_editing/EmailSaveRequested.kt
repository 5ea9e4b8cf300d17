package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Намерение сохранить адрес эл.почты.
 *
 * @property email Адрес электронной почты.
 * @property personalInformation Личная информация.
 */
class EmailSaveRequested(val email: String, val personalInformation: ProfileBody.PersonalInformation) : Event()
