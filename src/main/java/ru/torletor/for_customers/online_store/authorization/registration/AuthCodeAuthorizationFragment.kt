/*
 * Registration screen that builds its layout, its listeners and its agreement text when
 * NavigateToRegistration arrives, then reacts to later flow actions by changing the UI. The phone
 * typed in etRegistrationPhone goes out in RegistrationRequested. Register puts the screen in a
 * busy state, and AbortRegistration or ShowNetworkRequestErrorMessage returns it to idle by
 * switching the progress bar and the register button. NavigateToPhoneConfirmation pushes a
 * confirmation screen whose callback raises RegistrationSucceeded. additionalState reads and
 * writes the phone field directly.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_navigation.FragmentNavigationEffects
import ru.torletor.R
import ru.torletor.for_customers.online_store.authorization.CredentialsAuthorizationFragment
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.base.presentation.fragment.BaseFragment
import ru.torletor.for_customers.online_store.deep_link_destination.NavigateFromDeepLink
import ru.torletor.for_customers.online_store.deep_link_destination.NavigationFromDeepLinkCompleted
import ru.torletor.for_customers.online_store.entities.AuthorizationData
import ru.torletor.for_customers.online_store.entities.RegistrationData
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.NavigateToPhoneConfirmation
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.cabinet.phone_confirmation.UserPhoneConfirmationFragment
import ru.torletor.lentochka.fragment.info.WebViewDialogFragment
import ru.torletor.lentochka.utils.span
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.lentochka.view.material.MaterialPhoneEditText

class AuthCodeAuthorizationFragment : BaseFragment<
    AuthCodeAutorizationFlow, AuthCodeAuthorizationFragment.AdditionalState
>(AuthCodeAutorizationFlow::class.java, AuthCodeAuthorizationViewModel::class.java) {
    // These constants are both the targets the agreement spans open and the keys clickableLink
    // compares against to pick an analytics event.
    companion object {
        private const val COLLECT_INFO_LINK = "https://shop.example/doc/1/delivery-info"
        private const val PROCESSING_INFO_LINK = "https://shop.example/buyer/data/confirm"
    }

    // The toolbar is looked up again on every access, so it needs the view to exist.
    override val toolbar: Toolbar
        get() = requireView().findViewById(R.id.toolbarWidget)

    // The registration screen view is logged each time the view is created, not once per flow.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsImpl.logViewRegistrationScreen()
    }

    // The base class handles the action first, and this when adds the screen-specific handling on
    // top.
    override fun performAction(action: Action) {
        super.performAction(action)
        when (action) {
            is NavigateToRegistration -> {
                // The layout is set before any lookup below, because every findViewById in this
                // branch expects the registration views to be present.
                setView(R.layout.fragment_auth_code_authorization)
                (activity as AppCompatActivity).setSupportActionBar(toolbar)
                requireActivity().title = ""
                requireView().findViewById<UtkonosTextView>(R.id.toolbar_title)?.setText(R.string.registration)
                // The agreement text is built here because it needs the freshly set views.
                setAgreementText()
                view?.findViewById<View>(R.id.havePassword)?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(it: View) {
                        // The slide animations are given for forward and back navigation, and the
                        // exit animation is 0.
                        fragmentNavigationController.navigateForward(
                            fragmentClass = CredentialsAuthorizationFragment::class.java,
                            navigationEffects = FragmentNavigationEffects(enterAnimation = R.anim.transform_right_to_left_out,
                                exitAnimation = 0,
                                popEnterAnimation = R.anim.transform_left_to_right_in,
                                popExitAnimation = R.anim.transform_left_to_right_out
                            )
                        )
                    }
                })

                requireView().findViewById<View>(ru.torletor.lentochka.R.id.closeButton).setOnClickListener {
                    requireActivity().onBackPressed()
                }

                // This only announces the request, and nothing in this fragment reads a reply.
                eventOccurred(SpecialTextRequested())

                requireView().findViewById<UtkonosTextView>(R.id.buttonRegister).setOnClickListener {
                    AnalyticsImpl.logAuthCodeLoginClicked()
                    // The number is read from the field at click time, after the analytics event,
                    // and wrapped in RegistrationData.
                    eventOccurred(RegistrationRequested(RegistrationData(requireView().findViewById<MaterialPhoneEditText>(R.id.etRegistrationPhone).fullNumber)))
                }

                // This runs after all listeners are attached and before completion is reported.
                obtainAdditionalState()
                // Completion is reported last, so the flow sees it only once the screen is fully
                // wired.
                eventOccurred(NavigationToRegistrationCompleted())
            }

            is NavigateFromDeepLink -> {
                // Deep links need no UI work here and are acknowledged at once.
                eventOccurred(NavigationFromDeepLinkCompleted())
            }

            is Register -> {
                (view?.findViewById(R.id.buttonRegister) as? UtkonosTextView)?.apply {
                    // The button is disabled while the request runs, which blocks a second tap
                    // from sending a duplicate request.
                    isEnabled = false
                }
                (view?.findViewById(R.id.progress) as? CircularProgressBar)?.visibility =
                    View.VISIBLE
            }

            is NavigateToPhoneConfirmation -> {
                // The confirmation screen receives the phone and the code-sending result, and
                // action.phone!! throws if the phone is null.
                fragmentNavigationController.navigateForward(
                    UserPhoneConfirmationFragment.newInstance(
                        object : UserPhoneConfirmationFragment.PhoneConfirmedListener {
                            override fun onPhoneConfirmed(userPhone: String) {
                                // The confirmed phone fills both fields of AuthorizationData.
                                eventOccurred(RegistrationSucceeded(AuthorizationData(userPhone, userPhone)))
                            }
                        },
                        action.phone!!,
                        action.sendAuthCodeResult
                    )
                )
            }

            is AbortRegistration -> {
                (view?.findViewById(R.id.progress) as? CircularProgressBar)?.visibility =
                    View.GONE
                (view?.findViewById(R.id.buttonRegister) as? UtkonosTextView)?.apply {
                    // This undoes the busy state set for Register, so the user can correct the
                    // field and retry.
                    isEnabled = true
                }
                // Only "phone" shows a field error, and any other name just restores the idle
                // state.
                when(action.incorrectFieldName) {
                    "phone" -> {
                        // The non-null assertion throws if the view is gone when this action
                        // arrives.
                        view?.findViewById<MaterialPhoneEditText>(R.id.etRegistrationPhone)!!.error = getString(R.string.phone_length_error)
                    }
                }
            }

            is ShowNetworkRequestErrorMessage -> {
                (view?.findViewById(R.id.progress) as? CircularProgressBar)?.visibility =
                    View.GONE
                (view?.findViewById(R.id.buttonRegister) as? UtkonosTextView)?.apply {
                    // A network failure gets the same reset as AbortRegistration, without a field
                    // error.
                    isEnabled = true
                }
            }

            is ShowTerms -> {
                // The document opens in a dialog titled with the user agreement string.
                WebViewDialogFragment.openDocument(
                    this,
                    "https://shop.example/doc/1/personaldata",
                    getString(R.string.user_agreement)
                )
            }
        }
    }

    // The result reads: terms prefix, clickable collect-info text, the "and" string, then
    // clickable processing-info text.
    private fun setAgreementText() {
        val registrationText1 = getString(R.string.collect_info)
        val span1 = SpannableString(registrationText1)
        val registrationText2 = getString(R.string.processing_info)
        val span2 = SpannableString(registrationText2)
        // Each span gets its own ClickableSpan built for its link.
        span1.span(clickableLink(COLLECT_INFO_LINK))
        span2.span(clickableLink(PROCESSING_INFO_LINK))
        val all = SpannableStringBuilder()
        all.append(getString(R.string.registration_terms))
        all.append(span1)
        all.append(this.getString(R.string.and))
        all.append(span2)
        this.requireView().findViewById<UtkonosTextView>(R.id.tvRegistrationTermsText).setText(all)
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        this.requireView().findViewById<UtkonosTextView>(R.id.tvRegistrationTermsText).setMovementMethod(LinkMovementMethod.getInstance());
        this.requireView().findViewById<UtkonosTextView>(R.id.tvRegistrationTermsText).setHighlightColor(requireContext().getColor(R.color.styleLightActive))
    }

    // The span keeps its link and, on a tap, logs an analytics event and then opens the link in an
    // ACTION_VIEW activity.
    private fun clickableLink(link: String): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                // Only the two known links log analytics, and any other string just opens.
                when (link) {
                    COLLECT_INFO_LINK -> AnalyticsImpl.logCollectInfoClicked()
                    PROCESSING_INFO_LINK -> AnalyticsImpl.logProcessingInfoClicked()
                }
                val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(link) }
                startActivity(intent)
            }
        }
    }

    // The only screen state held outside the views is the phone number.
    class AdditionalState(
        val phone: String,
    )

    // Both accessors go through requireView, so they throw if the view is not yet created or is
    // already destroyed.
    override var additionalState: AdditionalState
        get() = AdditionalState(
            phone = requireView().findViewById<MaterialPhoneEditText>(R.id.etRegistrationPhone).getNumber(),
        )
        set(value) {
            requireView().findViewById<MaterialPhoneEditText>(R.id.etRegistrationPhone).setNumber(value.phone)
        }
}
