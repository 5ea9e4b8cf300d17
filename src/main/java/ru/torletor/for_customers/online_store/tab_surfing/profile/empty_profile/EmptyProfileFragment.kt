/*
 * Renders the empty-profile screen when NavigateToEmptyProfile arrives. After the base handling,
 * it sets the layout, installs the toolbar and wires the login, about, FAQ and contact buttons.
 * The login button reports NavigationToAuthorizationRequested to EmptyProfileFlow. The other three
 * buttons push fragments directly through fragmentNavigationController without involving the flow.
 * The view model supplies only the contact-us feature switch.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import ru.brivitor.flow_architecture.Action
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.for_customers.online_store.contact_us.ContactUsFragment
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.info.AboutAppFragment
import ru.torletor.lentochka.fragment.info.FaqFragment
import ru.torletor.lentochka.utils.setOneShotClickListener
import ru.torletor.lentochka.view.UtkonosTextView

class EmptyProfileFragment : SingleStateBaseFragment<EmptyProfileFlow>(
        EmptyProfileFlow::class.java, EmptyProfileViewModel::class.java
) {

    /**
     * Obtained through the fragment viewModels delegate and read here only for the contact-us
     * switch.
     */
    val viewModel: EmptyProfileViewModel by viewModels()

    override fun performAction(action: Action) {
        super.performAction(action)

        when (action) {
            is NavigateToEmptyProfile -> {

                // This runs before every lookup below, and each of those lookups searches the
                // fragment's view.
                setView(R.layout.layout_cabinet_not_authorized)

                (activity as AppCompatActivity).setSupportActionBar(view?.findViewById(ru.torletor.lentochka.R.id.toolbar))

                view?.findViewById<AppCompatTextView>(ru.torletor.lentochka.R.id.toolbar_title)?.let {
                    it.text = getString(R.string.profile)
                }

                // requireView throws IllegalStateException when there is no view, while the other
                // lookups use safe calls and skip silently.
                val btnLogin = requireView().findViewById<UtkonosTextView>(R.id.btnCabinetLoginRegister)
                btnLogin.setOneShotClickListener {
                    // The event goes to the flow rather than navigating here, so EmptyProfileFlow
                    // decides on authorization. The analytics call with "profile" is made after
                    // the event is sent.
                    eventOccurred(NavigationToAuthorizationRequested())
                    AnalyticsImpl.logViewAuthCodeAuthorization("profile")
                }

                view?.findViewById<View>(R.id.aboutApp)?.setOneShotClickListener {
                    fragmentNavigationController.navigateForward(AboutAppFragment.newInstance())
                }

                view?.findViewById<View>(R.id.faq)?.setOneShotClickListener {
                    fragmentNavigationController.navigateForward(FaqFragment.newInstance())
                }

                view?.findViewById<View>(R.id.contactUs)?.let {
                    // Visibility is decided once, when this action runs, so a later change of the
                    // switch shows only after the action is performed again.
                    it.visibility = if (viewModel.isContactUsEnabled()) View.VISIBLE else View.GONE
                    it.setOneShotClickListener {
                        fragmentNavigationController.navigateForward(ContactUsFragment.newInstance())
                    }
                }

                // Called last, after every view on the screen has been wired.
                obtainAdditionalState()
            }
        }
    }
}
