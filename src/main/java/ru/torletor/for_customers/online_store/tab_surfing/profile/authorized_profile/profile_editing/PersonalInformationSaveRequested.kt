package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Намерение сохранить личную информацию.
 *
 * @property personalInformation Личная информация.
 * @property email Адрес электронной почты.
 */
class PersonalInformationSaveRequested(
    val personalInformation: ProfileBody.PersonalInformation,
    val email: String
) : Event()
