/*
 * Action carrying edited personal information and email, performed by the profile editing flow
 * when a save is requested.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Both fields are copied directly from the PersonalInformationSaveRequested event.
 */
internal class SavePersonalInformation(
        val personalInformation: ProfileBody.PersonalInformation,
        val email: String
) : Action()
