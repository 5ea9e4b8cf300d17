package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import android.content.Intent
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel
import ru.torletor.for_customers.online_store.initialization.InitializationActivity
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.fragment.cabinet.messages.UpdateMessageCountRequested
import ru.torletor.tools.backend.pojo.ProfileBody

/**
 * Handles actions for both supertypes plus its own; it keeps the last known profile for later
 * reads.
 */
class AuthorizedUserProfileViewModel : BaseViewModel<AuthorizedUserProfileFlow>(), DeepLinkDestinationViewModel {

    /**
     * Reading this before a successful load or an UpdateProfile throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: ProfileBody

    override fun performAction(action: Action) {
        // Both supertypes declare performAction, so each needs a qualified super call. Both run
        // before the local handling.
        super<BaseViewModel>.performAction(action)
        super<DeepLinkDestinationViewModel>.performAction(action)
        when (action) {
            is NavigateToAuthorizedUserProfile -> {
                preferencesApi.setLastScreen(getApplication(), "profile")
            }
            is LoadProfile -> {
                backendApi.getProfileBody(
                    {
                        // Stored before the events fire, so their handlers already see the new
                        // profile.
                        profile = it
                        eventOccurred(ProfileLoaded(profile))
                        eventOccurred(UpdateMessageCountRequested(profile.unreadMessagesCount))
                    },
                    {
                        eventOccurred(NetworkRequestFailed(it))
                    }
                )
            }
            is UpdateProfile -> {
                profile = action.profile
            }
            is Logout -> {
                // Both callbacks are empty, so local logout goes on whatever the server returns.
                backendApi.logout({}, {})
                AnalyticsImpl.logLogoutSuccess()
                // The order below matters: session data is cleared before the restart activity
                // starts.
                UtkonosApplication.getApp().MainUserAddressList = UserAddressList()
                UtkonosApplication.getApp().userUtils.user = null
                SettingsManager().clear()
                val intent = Intent(action.activity, InitializationActivity::class.java)
                // With a null activity, the data is still cleared but no screen change or finish
                // happens.
                action.activity?.startActivity(intent)
                action.activity?.finish()
            }
        }
    }

    /**
     * Read from FeatureRepository on each access and never cached here.
     */
    val isChatEnabled: Boolean
        get() = FeatureRepository.isChatEnabled
    val isContactUsEnabled: Boolean
        get() = FeatureRepository.isContactUsEnabled

}
