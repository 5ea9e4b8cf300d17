package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_navigation.action.SwitchToTab
import ru.torletor.for_customers.online_store.authorization.AuthorizationSucceeded
import ru.torletor.for_customers.online_store.authorization.UserRefusedAuthorization
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.deep_link_destination.NavigationFromDeepLinkRequested
import ru.torletor.for_customers.online_store.entities.DeepLink
import ru.torletor.lentochka.fragment.cabinet.messages.UpdateMessageCountRequested

/**
 * Flow of the main tab screen (TabSurfingActivity): tab switches, the cart total on the cart tab,
 * the unread-messages badge and the authorization that the old screens ask for.
 */
class TabSurfingFlow : BaseFlow(), DeepLinkDestinationFlow {

    /**
     * Set while an authorization asked for by the old screens (BaseActivity.navigateToPrivateSection)
     * is under way, so that only its success runs the callback kept by the activity.
     */
    private var authorizationFromOldRequested = false

    override fun start() {
        // Both supertypes define start(), so each is called by name.
        super<BaseFlow>.start()
        super<DeepLinkDestinationFlow>.start()

        // The initial action: the activity restores its state on it and the view model starts
        // listening for deep links.
        performAction(NavigateToTabSurfing())
        performAction(LoadCartTotalValue())

        onEvents.add { event ->
            when (event) {
                is CartTotalValueLoaded -> performAction(ShowCartTotalValue(event.value))
            }
        }

        onEvents.add { event ->
            when (event) {
                is SwitchingToSearchTabRequested -> performAction(SwitchToSearchTab())
            }
        }

        onEvents.add { event ->
            when (event) {
                is AuthorizationFromOldRequested -> {
                    authorizationFromOldRequested = true
                    performAction(NavigateToAuthorizationFromOld(event.navigateToRegistration, event.source))
                }
            }
        }

        // A global event: it comes whichever screen the user signed in from. The cart is read
        // again, since signing in changes whose cart it is.
        onEvents.add { event ->
            when (event) {
                is AuthorizationSucceeded -> {
                    if (authorizationFromOldRequested) {
                        authorizationFromOldRequested = false
                        performAction(SwitchToProfileTabIfNeeded())
                    }
                    performAction(LoadCartTotalValue())
                }
            }
        }

        onEvents.add { event ->
            when (event) {
                is UserRefusedAuthorization -> authorizationFromOldRequested = false
            }
        }

        // A global event raised by the profile and the messages screens.
        onEvents.add { event ->
            when (event) {
                is UpdateMessageCountRequested -> performAction(UpdateMessageCount(event.count))
            }
        }

        // Each tab root handles its deep links only while it is resumed, so the tab that handles
        // the link's type is brought to the front. Types that no tab handles leave the tab as it is.
        onEvents.add { event ->
            when (event) {
                is NavigationFromDeepLinkRequested -> switchToTabFor(event.deepLink.type)?.let { performAction(it) }
            }
        }
    }

    /**
     * The tab whose root fragment handles deep links of [type] (MainPageFragment, CatalogFragment,
     * SearchFragment, ShoppingCartFragment, the authorized profile). ORDERS goes to the cart tab,
     * whose handler asks for authorization when needed.
     */
    private fun switchToTabFor(type: DeepLink.Type): SwitchToTab? = when (type) {
        DeepLink.Type.MAIN,
        DeepLink.Type.ORDERING,
        DeepLink.Type.ACTION,
        DeepLink.Type.ALL_ACTIONS,
        DeepLink.Type.BANNERROUTE,
        DeepLink.Type.DELIVERYMAP,
        DeepLink.Type.DOC,
        DeepLink.Type.TREND,
        DeepLink.Type.INFO,
        DeepLink.Type.PROMOACTIONSET,
        DeepLink.Type.RATE,
        DeepLink.Type.STORE,
        DeepLink.Type.SUGGEST,
        DeepLink.Type.UPDATE_AVAILABLE,
        DeepLink.Type.SPECIALLANDING,
        DeepLink.Type.LANDING,
        DeepLink.Type.WEBVIEWLANDING,
        DeepLink.Type.WEB -> SwitchToHomeTab()

        DeepLink.Type.TOP_CUSTOMERS,
        DeepLink.Type.CAT,
        DeepLink.Type.ITEM,
        DeepLink.Type.NEW -> SwitchToCatalogTab()

        DeepLink.Type.SEARCH -> SwitchToSearchTab()

        DeepLink.Type.CART,
        DeepLink.Type.BASKET,
        DeepLink.Type.ORDER,
        DeepLink.Type.ORDERS,
        DeepLink.Type.CHECKOUT,
        DeepLink.Type.PROMOCODE -> SwitchToCartTab()

        DeepLink.Type.PROFILE,
        DeepLink.Type.MYACCOUNT,
        DeepLink.Type.FAVORITE,
        DeepLink.Type.FAVORITES,
        DeepLink.Type.LAST,
        DeepLink.Type.NOTIFICATIONSETTINGS,
        DeepLink.Type.TEMPLATES,
        DeepLink.Type.CERTIFICATES,
        DeepLink.Type.MESSAGE,
        DeepLink.Type.CHAT,
        DeepLink.Type.AUTH,
        DeepLink.Type.REGISTER -> SwitchToProfileTab()

        else -> null
    }
}
