package ru.torletor.for_customers.online_store.tab_surfing

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.brivitor.flow_architecture.Action
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.base.presentation.activity.BaseTabNavigationActivity
import ru.torletor.for_customers.online_store.base.sparseArrayOf
import ru.torletor.for_customers.online_store.tab_surfing.profile.ProfileFragment
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.activity.IBaseActivity
import ru.torletor.lentochka.presentation.catalog.CatalogFragment
import ru.torletor.lentochka.presentation.mainpage.MainPageFragment
import ru.torletor.lentochka.presentation.search.SearchFragment
import ru.torletor.lentochka.presentation.shoppingcart.ShoppingCartFragment

/**
 * The main screen: five tabs on the bottom bar (home, catalog, search, profile, cart), each with its
 * own stack of fragments, run by TabSurfingFlow.
 */
class TabSurfingActivity : BaseTabNavigationActivity<TabSurfingFlow>(
    TabSurfingFlow::class.java,
    sparseArrayOf<Class<out Fragment>>(
        R.id.action_main to MainPageFragment::class.java,
        R.id.action_catalog to CatalogFragment::class.java,
        R.id.action_search to SearchFragment::class.java,
        R.id.action_profile to ProfileFragment::class.java,
        R.id.action_cart to ShoppingCartFragment::class.java
    ),
    TabSurfingViewModel::class.java
), IBaseActivity {

    override val implementation = IBaseActivity.Implementation()

    /**
     * The tabs' holder fragments go into mainContainer, which the old base also uses as the anchor
     * of its message bars.
     */
    override val containerId: Int = R.id.mainContainer

    override val bottomNavigationView: BottomNavigationView
        get() = findViewById(R.id.bottom_navigator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView also builds the tabs (initNavigation); afterCreate then needs the bottom
        // bar of this layout for its badges.
        setContentView(R.layout.activity_tab_surfing)
        afterCreate()
        // The bar does not select items itself: a tap switches the tab, which then checks the item.
        bottomNavigationView.setOnNavigationItemClickListener { item ->
            when (item.itemId) {
                R.id.action_search -> eventOccurred(SwitchingToSearchTabRequested())
                else -> switchToTab(item.itemId)
            }
        }
    }

    override fun performAction(action: Action) {
        super.performAction(action)
        when (action) {
            is NavigateToTabSurfing -> obtainAdditionalState()
            is ShowCartTotalValue -> showCartTotalValue(action.value)
            is SwitchToProfileTabIfNeeded -> switchToProfileTabIfNeeded()
            is UpdateMessageCount -> showMessageCount(action.count)
            is ShowNetworkRequestErrorMessage -> showAlertMessage(action.message)
        }
    }

    /**
     * A screen that handles Back itself (a payment page) is asked first.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (delegateOnBackPressed()) return
        super.onBackPressed()
    }

    /**
     * Runs once an authorization asked for by navigateToPrivateSection has succeeded: the kept
     * callback leads to the screen the user was going to; with no callback, signing in was the aim
     * and the profile tab shows its result.
     */
    private fun switchToProfileTabIfNeeded() {
        val callback = kostyledAuthorizationCallback
        kostyledAuthorizationCallback = null
        if (callback != null) callback.invoke()
        else switchToTab(R.id.action_profile)
    }

    /**
     * A total above zero becomes the cart tab's title; a zero total shows the empty cart.
     */
    private fun showCartTotalValue(value: Float) {
        if (value > 0) {
            bottomNavigationView.menu.findItem(R.id.action_cart).title = AppUtils.getPrice(value.toDouble(), "")
        } else {
            updateBottomBarCart(0, 0.0)
        }
    }

    /**
     * The badge that afterCreate put on the profile tab; no unread messages leaves it empty.
     */
    private fun showMessageCount(count: Int) {
        bottomNavigationView.findViewById<TextView>(R.id.profile_badge)?.text =
            if (count > 0) count.toString() else ""
    }
}
