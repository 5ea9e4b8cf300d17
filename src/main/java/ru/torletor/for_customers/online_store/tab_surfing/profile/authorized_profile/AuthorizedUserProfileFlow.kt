/*
 * Drives the signed-in user's profile screen by turning screen and user events into actions. On
 * start it performs NavigateToAuthorizedUserProfile and then registers one listener for each event
 * type. When that navigation completes, it triggers LoadProfile, and the loaded profile comes back
 * as ProfileLoaded to be shown. Editing, logout, section and payment navigation, avatar changes
 * and message-count updates each map to a single action, which carries over the event's data where
 * the event has any.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.tab_surfing.UpdateMessageCount
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.AvatarCropped
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.AvatarDeletionRequested
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.NavigateToProfileEditing
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.ProfileBodyEdited
import ru.torletor.lentochka.fragment.cabinet.messages.UpdateMessageCountRequested

class AuthorizedUserProfileFlow : BaseFlow(), DeepLinkDestinationFlow {

    override fun start() {
        super<BaseFlow>.start()
        super<DeepLinkDestinationFlow>.start()
        performAction(NavigateToAuthorizedUserProfile())
        // Loading starts only after NavigationToProfileCompleted arrives, not as soon as the flow
        // starts.
        onEvents.add {
            when (it) {
                is NavigationToProfileCompleted -> performAction(LoadProfile())
            }
        }
        // The profile shown is exactly the one carried by ProfileLoaded.
        onEvents.add {
            when (it) {
                is ProfileLoaded -> performAction(ShowProfile(it.profile))
            }
        }
        onEvents.add {
            when (it) {
                is ProfileEditingRequested -> performAction(NavigateToProfileEditing())
            }
        }
        // An edit from the editing screen is saved through UpdateProfile with the edited profile.
        onEvents.add {
            when (it) {
                is ProfileBodyEdited -> performAction(UpdateProfile(it.profile))
            }
        }
        onEvents.add {
            when (it) {
                is LogoutRequested -> performAction(Logout(it.activity))
            }
        }
        onEvents.add {
            when (it) {
                is NavigationToProfileSectionRequested ->
                    performAction(NavigateToProfileSection(it.profileSectionFragmentClass))
            }
        }
        // Cropping and deletion share UpdateAvatar: a cropped image passes its path, and deletion
        // passes null.
        onEvents.add {
            when (it) {
                is AvatarCropped -> performAction(UpdateAvatar(it.avatarPath))
            }
        }
        onEvents.add {
            when (it) {
                is AvatarDeletionRequested -> performAction(UpdateAvatar(null))
            }
        }
        onEvents.add {
            when (it) {
                is NavigationToPaymentMethodSelectionRequested -> performAction(NavigateToPaymentMethod())
            }
        }
        // Message-count requests from the messages screen are relayed as UpdateMessageCount with
        // the same count.
        onEvents.add {
            when (it) {
                is UpdateMessageCountRequested -> performAction(UpdateMessageCount(it.count))
            }
        }
    }

}
