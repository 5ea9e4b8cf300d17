/*
 * Turns profile-editing actions from the screen into backend calls and reports each outcome as an
 * event through the base view model. The shared state is one cached profile body. The load action
 * fills it, and the save actions read it to decide whether a request is needed, replacing it with
 * a copy once the backend succeeds. Every failure callback emits NetworkRequestFailed with the
 * error. The email and personal-information branches dereference the cache with !!, so they expect
 * a load to have completed first, and a successful personal-information update then starts a
 * background user lookup.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.tools.backend.pojo.LoyaltyCard
import ru.torletor.tools.backend.pojo.ProfileBody
import timber.log.Timber

class ProfileEditingViewModel : BaseViewModel<ProfileEditingFlow>() {

    /**
     * Cached profile, null until the first successful load. Save paths replace it only with
     * copies, set in success callbacks or, for the loyalty card, at once.
     */
    private var profileBody: ProfileBody? = null

    override fun performAction(action: Action) {
        // The base class handles the action first, and this method then adds its own branching on
        // the action type.
        super.performAction(action)
        if (action is LoadProfileBody) {
            // Only the first load goes to the backend. Later loads replay the cached body as
            // ProfileBodyLoaded without a request.
            if (profileBody == null)
                backendApi.getProfileBody(
                    {
                        profileBody = it; eventOccurred(ProfileBodyLoaded(profileBody!!))
                    },
                    {
                        Timber.e("performAction() called $it")
                        eventOccurred(NetworkRequestFailed(it))
                    }
                )
            else
                eventOccurred(ProfileBodyLoaded(profileBody!!))
        } else if (action is SavePersonalInformation && profileBody != null) {
            // The email is merged into the contacts of the copy, but the comparison below looks
            // only at personal information, so an action that changes only the email sends no
            // request.
            val newProfileBody = profileBody!!
                .copy(personalInformation = action.personalInformation)
                .copy(contacts = profileBody!!.contacts.copy(email = action.email))
            if (newProfileBody.personalInformation != profileBody!!.personalInformation) {
                // The cache takes the new values only after the backend confirms the update.
                backendApi.updatePersonalInformation(
                    action.personalInformation,
                    action.email,
                    {
                        profileBody = newProfileBody
                        eventOccurred(ProfileBodyEdited(profileBody!!))
                        launchUserLookup()
                    },
                    {
                        Timber.e("Failed to update personal information: $it")
                        eventOccurred(NetworkRequestFailed(it))
                    }
                )
            }
        } else if (action is SaveEmail) {
            // Example with current email "b" and oldEmail "a": saving "a" calls emailChangeCancel
            // and emits EmailSaved, and saving "c" calls updateEmail and emits EmailChanged.
            // Saving "b" again emits EmailSaved without a request only when oldEmail is also "b"
            // and confirmed; here it repeats updateEmail.
            if (action.email != profileBody!!.contacts.email)
                if (action.email == profileBody!!.contacts.oldEmail)
                    backendApi.emailChangeCancel(
                        {
                            profileBody = profileBody!!.copy(
                                contacts = profileBody!!.contacts.copy(email = action.email)
                            )
                            eventOccurred(EmailSaved(action.email))
                        },
                        { eventOccurred(NetworkRequestFailed(it)) }
                    )
                else
                    backendApi.updateEmail(
                        action.email,
                        profileBody!!.personalInformation,
                        {
                            profileBody = profileBody!!.copy(
                                contacts = profileBody!!.contacts.copy(email = action.email)
                            )
                            eventOccurred(EmailChanged(action.email))
                        },
                        { eventOccurred(NetworkRequestFailed(it)) }
                    )
            else if (action.email == profileBody!!.contacts.oldEmail &&
                profileBody!!.contacts.emailConfirmed
            )
                eventOccurred(EmailSaved(action.email))
            else
                backendApi.updateEmail(
                    action.email,
                    profileBody!!.personalInformation,
                    {
                        profileBody = profileBody!!.copy(
                            contacts = profileBody!!.contacts.copy(email = action.email)
                        )
                        eventOccurred(EmailChanged(action.email))
                    },
                    { eventOccurred(NetworkRequestFailed(it)) }
                )
        } else if (action is SaveAvatar) {
            // On success the cache takes the avatar URL returned by the backend, and no event is
            // emitted.
            backendApi.updateAvatar(
                action.avatarPath,
                { profileBody = profileBody!!.copy(avatarUrl = it) },
                { eventOccurred(NetworkRequestFailed(it)) }
            )
        } else if (action is DeleteAvatar) {
            // Success touches neither the cache nor the screen; only a failure is reported.
            backendApi.deleteAvatar(
                { },
                { eventOccurred(NetworkRequestFailed(it)) }
            )
        } else if (action is UpdateVkusvillLoyaltyCard) {
            // The cached body takes the new card (or loses it), as the screen is shown again from it.
            profileBody = profileBody?.copy(loyaltyCards = profileBody!!.loyaltyCards.filter { it.programName != "vkusvill" }
                .plus(listOfNotNull(action.loyaltyCardNumber?.let { LoyaltyCard(programName = "vkusvill", cardNumber = it) })).toTypedArray())
            // The cache update above drops every "vkusvill" card and adds a new one only for a
            // non-null number, while analytics here counts a null or blank number as a deletion.
            if (action.loyaltyCardNumber.isNullOrBlank())
                AnalyticsImpl.logDeleteBonusCard("ВкусВилл")
            else
                AnalyticsImpl.logAddBonusCard("ВкусВилл")
        }
    }

    // Reloads the user after the profile was edited; runs even if the view model is cleared.
    private fun launchUserLookup() {
        viewModelScope.launch(NonCancellable) {
            val userLookup = backendApi.userLookup()

            // User data and chat are refreshed only when the response holds at least one user.
            // Otherwise an error, if present, is reported, and nothing happens when it is absent.
            if (userLookup.UserList?.firstOrNull() != null) {
                UtkonosApplication.getApp().userUtils.onUserLookupLoaded(userLookup)
                UtkonosApplication.getApp().initChat()
            } else {
                userLookup.error?.let {
                    eventOccurred(NetworkRequestFailed(it))
                }
            }
        }
    }
}
