/*
 * Login screen where the user enters a phone number and password. It reacts to actions the flow
 * performs and reports user input back as events. NavigateToLogin or NavigateToAuthorization
 * builds the layout and wires the buttons. Authorize locks the form while a request runs, and
 * AbortAuthorization or ShowNetworkRequestErrorMessage unlock it, the former also marking the bad
 * field. AUTH and REGISTER deep links become events. Back presses report both that deep-link
 * navigation has completed and that the user refused to authorize.
 */
package ru.torletor.for_customers.online_store.authorization

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import kotlinx.android.synthetic.main.fragment_login_old.view.*

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.base.presentation.fragment.BaseFragment
import ru.torletor.for_customers.online_store.deep_link_destination.NavigateFromDeepLink
import ru.torletor.for_customers.online_store.deep_link_destination.NavigationFromDeepLinkCompleted
import ru.torletor.for_customers.online_store.entities.AuthorizationData
import ru.torletor.for_customers.online_store.entities.DeepLink
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.analytics.AnalyticsImpl

class CredentialsAuthorizationFragment : BaseFragment<CredentialsAuthorizationFlow, CredentialsAuthorizationFragment.AdditionalState>(
        CredentialsAuthorizationFlow::class.java, CredentialsAuthorizationViewModel::class.java) {

    /**
     * Set to true only when a REGISTER deep link is handled.
     */
    private var navigateToRegistration = false

    override val toolbar: Toolbar get() = requireView().toolbarWidget

    /**
     * Enabled from creation, so while it is registered it replaces the default back behaviour.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Order matters: deep-link completion is reported before the refusal.
            eventOccurred(NavigationFromDeepLinkCompleted())
            eventOccurred(UserRefusedAuthorization())
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered with the fragment as lifecycle owner, so the dispatcher drops it when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to "unknown" when no previous screen was stored.
        val previousScreen = SettingsManager.getInstance().getString("previous_screen", "unknown")
        AnalyticsImpl.logViewLoginScreen(previousScreen)
    }

    override fun performAction(action: Action) {
        // Base handling runs first; actions not matched below get only the base handling.
        super.performAction(action)
        when (action) {
            is NavigateToLogin, is NavigateToAuthorization -> {
                AnalyticsImpl.logViewCredentialsAuthorization()
                // The branches for Authorize, AbortAuthorization and network errors look up views
                // from this layout, so they depend on this step having run.
                setView(R.layout.fragment_login_old)
                (activity as AppCompatActivity).setSupportActionBar(toolbar)
                requireActivity().title = ""
                requireView().toolbar_title.setText(R.string.authorization_enter)
                requireView().closeIcon.setImageResource(R.drawable.ic_back)
                requireView().closeButton.setOnClickListener {
                    // Goes through the back dispatcher, so the callback above reports a refusal
                    // instead of simply closing.
                    requireActivity().onBackPressed()
                }

                requireView().editTextPassword.transformationMethod = PasswordTransformationMethod()
                requireView().buttonLogin.setOnClickListener {
                    AnalyticsImpl.logCredentialsLoginClicked()
                    // The form is not locked here; the button is disabled only once the flow
                    // answers with Authorize.
                    eventOccurred(
                            AuthorizationRequested(
                                    AuthorizationData(
                                            login = requireView().editTextLogin.fullNumber,
                                            password = requireView().editTextPassword.text.toString())
                            ))
                }

                // Runs after the layout exists, because the state setter writes into
                // editTextLogin.
                obtainAdditionalState()

                // The flow turns this into GetSiteSettingSpecialText.
                eventOccurred(SiteSettingSpecialTextRequested())
            }

            is NavigateFromDeepLink -> {
                // Example: an AUTH link sends only NavigationFromDeepLinkCompleted. A REGISTER
                // link sets the flag and sends RegistrationRequested, which the flow turns into
                // NavigateToRegistration. Any other type sends nothing.
                val event: Event? = when (action.deepLink.type) {
                    DeepLink.Type.AUTH -> NavigationFromDeepLinkCompleted()
                    DeepLink.Type.REGISTER -> {
                        navigateToRegistration = true
                        RegistrationRequested()
                    }
                    else -> null
                }
                if (event != null) eventOccurred(event)
            }

            is Authorize -> {
                // Stops a second submit while the request is pending.
                requireView().buttonLogin.isEnabled = false
                requireView().progress_container.visibility = View.VISIBLE
            }

            is AbortAuthorization -> {
                requireView().buttonLogin.isEnabled = true
                requireView().progress_container.visibility = View.GONE
                // Only "login" and "password" are matched; any other name unlocks the form but
                // marks no field.
                when (action.incorrectFieldName) {
                    "login" -> {
                        val text = getString(R.string.phone_length_error)
                        requireView().editTextLogin.error = text
                    }
                    "password" -> {
                        val text = getString(R.string.password_empty_error)
                        requireView().editTextPassword.error = text
                    }
                }
            }

            is ShowNetworkRequestErrorMessage -> {
                // Network failures unlock the form without marking any field.
                requireView().buttonLogin.isEnabled = true
                requireView().progress_container.visibility = View.GONE
            }
        }
    }

    // Only the login is restored; the password is not put back into the field.
    override var additionalState: AdditionalState
        get() = AdditionalState(
                    requireView().editTextLogin?.getNumber(),
                    requireView().editTextPassword?.text?.toString()
            )
        set(value) {
            requireView().editTextLogin.setNumber(value.login)
        }

    /**
     * Snapshot of both form fields; the getter reads them through safe calls, so either value may
     * be null.
     */
    class AdditionalState(
            val login: String?,
            val password: String?
    )

}
