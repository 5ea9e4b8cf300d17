/*
 * Base for flow view models. At construction it takes the shared tools from ToolsModule and wires
 * backend token callbacks into secure preferences. It handles LogEventToAnalytics actions and
 * disposes Rx subscriptions when the view model is cleared. Subclasses call super.performAction,
 * so analytics logging runs before their own handling.
 */
package ru.torletor.for_customers.online_store.base

import io.reactivex.disposables.CompositeDisposable
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.mvvm_impl.FlowAndroidViewModel
import ru.torletor.for_customers.online_store.authorization.registration.CorrectRegistrationDataEntered
import ru.torletor.for_customers.online_store.authorization.registration.NavigationToRegistrationCompleted
import ru.torletor.lentochka.ServicesAnalyticsImpl
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.BackendApi
import ru.torletor.tools.deep_link_holder.DeepLinkHolderApi
import ru.torletor.tools.preferences.PreferencesApi
import ru.torletor.tools.preferences.PreferencesSecApi
import ru.torletor.lentochka.analytics.monitoring.Monitoring
import android.app.Application

abstract class BaseViewModel<F : BaseFlow> : FlowAndroidViewModel<F>() {

    val backendApi: BackendApi = ToolsModule.provideBackendApi()
    val deepLinkHolderApi: DeepLinkHolderApi = ToolsModule.provideDeepLinkHolderApi()
    val preferencesApi: PreferencesApi = ToolsModule.providePreferencesApi()
    val preferencesSecApi: PreferencesSecApi = ToolsModule.providePreferencesSecApi()
    val monitoring: Monitoring = ToolsModule.provideMonitoring()

    val disposables = CompositeDisposable()

    /**
     * Writes each access token the backend reports into secure preferences as the session token.
     */
    private val onAccessTokenUpdatedListener: (String) -> Unit = { newAccessToken ->
        preferencesSecApi.setSessionToken(getApplication(), newAccessToken)
    }
    /**
     * Only the authorized flag is recorded: a fixed literal for true and an empty string for
     * false. No real token reaches this listener.
     */
    private val onUserAuthorizationChangedListener: (Boolean) -> Unit = { isUserAuthorized ->
        preferencesSecApi.setAuthToken(
            UtkonosApplication.getApp() as Application,
            if (isUserAuthorized) "fake_auth_token" else ""
        )
    }

    /**
     * Init blocks run after the property initializers declared above them, so both listener fields
     * are already set here.
     */
    init {
        backendApi.onAccessTokenUpdatedListener = onAccessTokenUpdatedListener
        backendApi.onUserAuthorizationChangedListener = onUserAuthorizationChangedListener
    }

    override fun performAction(action: Action) {
        when (action) {
            is LogEventToAnalytics -> {
                // These two registration events are never logged. Every other event is logged by
                // its fully qualified class name.
                if (action.event is NavigationToRegistrationCompleted
                    || action.event is CorrectRegistrationDataEntered
                ) return

                ServicesAnalyticsImpl.logEvent(action.event::class.java.name)
            }
        }
    }

    override fun onCleared() {
        // Disposes this view model's subscriptions before the superclass cleanup.
        disposables.dispose()
        super.onCleared()
    }
}
