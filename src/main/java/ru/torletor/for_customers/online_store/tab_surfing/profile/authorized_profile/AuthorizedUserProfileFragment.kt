package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.brivitor.flow_navigation.FragmentNavigationEffects
import ru.torletor.R
import ru.torletor.chat_gui.external.EltebexChatFragment
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.for_customers.online_store.contact_us.ContactUsFragment
import ru.torletor.for_customers.online_store.deep_link_destination.NavigateFromDeepLink
import ru.torletor.for_customers.online_store.deep_link_destination.NavigationFromDeepLinkCompleted
import ru.torletor.for_customers.online_store.entities.DeepLink
import ru.torletor.for_customers.online_store.tab_surfing.CartTotalValueLoaded
import ru.torletor.for_customers.online_store.tab_surfing.TabSurfingViewModel
import ru.torletor.for_customers.online_store.tab_surfing.UpdateMessageCount
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.cabinet.messages.AdminMessagesFragment
import ru.torletor.lentochka.fragment.info.AboutAppFragment
import ru.torletor.lentochka.fragment.info.FaqFragment
import ru.torletor.lentochka.helpers.PushHelper
import ru.torletor.lentochka.presentation.certificate.CertificatesFragment
import ru.torletor.lentochka.presentation.favorites.FavoritesNoCategoryGoodsFragment
import ru.torletor.lentochka.presentation.goodslist.PastGoodsFragment
import ru.torletor.lentochka.presentation.orderlist.OrderHistoryFragment
import ru.torletor.lentochka.presentation.payment_methods.PaymentMethodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderListFragment
import ru.torletor.lentochka.presentation.templates.ShoppingCartSavedFragment
import ru.torletor.lentochka.presentation.useraddresslist.AddressDeliveryFragment
import ru.torletor.lentochka.presentation.usersettings.SettingsNotificationsFragment
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.ProfileBody

class AuthorizedUserProfileFragment :
        SingleStateBaseFragment<AuthorizedUserProfileFlow>(
                flowClass = AuthorizedUserProfileFlow::class.java,
                viewModelClass = AuthorizedUserProfileViewModel::class.java
        ) {

    private val viewModel : AuthorizedUserProfileViewModel by viewModels()

    lateinit var menuAdapter: AuthorizedUserProfileMenuAdapter
    lateinit var profile: ProfileBody

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (UtkonosApplication.getApp().userUtils.isPhoneConfirmed()) {
            PushHelper(context, parentFragmentManager).isPushEnabled()
        }
    }

    override fun performAction(action: Action) {
        super.performAction(action)
        when(action) {
            is NavigateToAuthorizedUserProfile -> {
                setView(R.layout.fragment_authorized_user_profile)
                requireView().findViewById<UtkonosTextView>(R.id.toolbar_title).setText(R.string.profile)
                AnalyticsImpl.logViewProfile()
                menuAdapter = AuthorizedUserProfileMenuAdapter(data = getMenuItems().toTypedArray()) { event: Event ->
                    eventOccurred(event) }
                requireView().findViewById<RecyclerView>(R.id.menu).adapter = menuAdapter
                requireView().findViewById<LinearLayout>(R.id.header).setOnClickListener { eventOccurred(ProfileEditingRequested()) }

                eventOccurred(NavigationToProfileCompleted())
            }
            is NavigateFromDeepLink -> {
                var destination: Class<out androidx.fragment.app.Fragment>? = null
                var processedInternally = false
                when(action.deepLink.type) {
                    DeepLink.Type.PROFILE -> {
                        if (action.deepLink.uri.host == "profile" && action.deepLink.uri.pathSegments.size == 1 && action.deepLink.uri.pathSegments[0] == "settings")
                            destination = SettingsNotificationsFragment::class.java
                        if (action.deepLink.uri.pathSegments.size == 3 && action.deepLink.uri.pathSegments[1].equals("site", ignoreCase = true) && action.deepLink.uri.pathSegments[2].equals("settings", ignoreCase = true))
                            destination = SettingsNotificationsFragment::class.java
                        if (action.deepLink.uri.pathSegments.size == 2 && action.deepLink.uri.pathSegments[1].equals("settings", ignoreCase = true))
                            destination = SettingsNotificationsFragment::class.java
                        processedInternally = true
                    }
                    DeepLink.Type.MYACCOUNT ->{
                        val sectionPosition = action.deepLink.uri.pathSegments.indexOf("my-account") + 1
                        if (action.deepLink.uri.pathSegments.size > sectionPosition) {
                            when(action.deepLink.uri.pathSegments[sectionPosition]) {
                                "last" -> destination = PastGoodsFragment::class.java
                                "favorites" -> destination = FavoritesNoCategoryGoodsFragment::class.java
                                else -> {
                                    if (action.deepLink.uri.pathSegments[sectionPosition].equals("update-profile", ignoreCase = true)) {
                                        eventOccurred(ProfileEditingRequested())
                                        processedInternally = true
                                    }
                                    if (action.deepLink.uri.pathSegments[sectionPosition].equals("site-settings", ignoreCase = true))
                                        destination = SettingsNotificationsFragment::class.java
                                    if (action.deepLink.uri.pathSegments[sectionPosition].equals("orders", ignoreCase = true))
                                        destination = OrderHistoryFragment::class.java
                                    if (action.deepLink.uri.pathSegments[sectionPosition].equals("personal-messages", ignoreCase = true))
                                        destination = AdminMessagesFragment::class.java
                                    if (action.deepLink.uri.pathSegments[sectionPosition].equals("template", ignoreCase = true))
                                        destination = ShoppingCartSavedFragment::class.java
                                }
                            }
                        } else
                            processedInternally = true
                    }
                    DeepLink.Type.FAVORITE ->  { destination = FavoritesNoCategoryGoodsFragment::class.java }
                    DeepLink.Type.FAVORITES ->  { destination = FavoritesNoCategoryGoodsFragment::class.java }
                    DeepLink.Type.LAST ->  { destination = PastGoodsFragment::class.java }
                    DeepLink.Type.NOTIFICATIONSETTINGS -> { destination = SettingsNotificationsFragment::class.java }
                    DeepLink.Type.TEMPLATES -> { destination = ShoppingCartSavedFragment::class.java }
                    DeepLink.Type.AUTH -> { processedInternally = true }
                    DeepLink.Type.REGISTER -> { processedInternally = true }
                    DeepLink.Type.CERTIFICATES -> {
                        fragmentNavigationController.navigateForward(CertificatesFragment::class.java)
                        processedInternally = true
                    }
                    DeepLink.Type.ORDERS -> { destination = OrderHistoryFragment::class.java; processedInternally = true }
                    DeepLink.Type.MESSAGE -> { destination = AdminMessagesFragment::class.java; processedInternally = true }
                    DeepLink.Type.CHAT -> { destination = EltebexChatFragment::class.java; processedInternally = true }
                    else -> {}
                }
                if (destination != null)
                    eventOccurred(NavigationToProfileSectionRequested(destination))
                if (destination != null || processedInternally)
                    eventOccurred(NavigationFromDeepLinkCompleted())
            }

            is ShowProfile -> {
                requireView().findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                profile = action.profile

                val avatarUrl = action.profile.avatarUrl
                if(avatarUrl != null) {
                    (if (!avatarUrl.isBlank()) avatarUrl else null)?.let {
                        Picasso.get()
                                .load(it)
                                .placeholder(R.drawable.ic_account_circle_grey)
                                .centerCrop()
                                .resize(125, 125)
                                .into(requireView().findViewById<CircleImageView>(R.id.avatar))
                    } ?: requireView().findViewById<CircleImageView>(R.id.avatar).setImageResource(R.drawable.ic_account_circle_grey)
                } else
                    requireView().findViewById<CircleImageView>(R.id.avatar).setImageResource(R.drawable.ic_account_circle_grey)
                requireView().findViewById<UtkonosTextView>(R.id.title).text = if (!action.profile.fullName.isBlank()) action.profile.fullName else getString(R.string.new_user)
                requireView().findViewById<FrameLayout>(R.id.phoneConfirmation).visibility = if (action.profile.contacts.phoneConfirmed) View.GONE else View.VISIBLE

                updateMessagesCount(profile.unreadMessagesCount)

                obtainAdditionalState()
            }
            is UpdateMessageCount -> updateMessagesCount(action.count)
            is NavigateToProfileSection -> {
                when(action.profileSectionFragmentClass) {
                    SettingsNotificationsFragment::class.java -> AnalyticsImpl.logViewNotificationSettings()
                    PreorderListFragment::class.java -> AnalyticsImpl.logViewPreorder()
                    AdminMessagesFragment::class.java -> AnalyticsImpl.logViewMessage()
                    AddressDeliveryFragment::class.java -> AnalyticsImpl.logViewAddress("profile")
                    EltebexChatFragment::class.java -> AnalyticsImpl.logViewChat("profile")
                    AddressDeliveryFragment::class.java -> AnalyticsImpl.logViewAddress("profile")
                }
                fragmentNavigationController.navigateForward(action.profileSectionFragmentClass)
            }
            is NavigateToPaymentMethod -> { fragmentNavigationController.navigateForward(PaymentMethodsFragment.newInstance(PaymentMethodsFragment.Mode.PROFILE),
                    navigationEffects = FragmentNavigationEffects(
                        enterAnimation = R.anim.transform_right_to_left_out,
                        exitAnimation = 0,
                        popEnterAnimation = R.anim.transform_left_to_right_in,
                        popExitAnimation = R.anim.transform_left_to_right_out
                    ))
            }
            is UpdateAvatar -> {
                when(action.avatarPath.isNullOrBlank()) {
                    false -> Picasso.get().load(File(action.avatarPath)).into(requireView().findViewById<CircleImageView>(R.id.avatar))
                    true -> requireView().findViewById<CircleImageView>(R.id.avatar).setImageResource(R.drawable.ic_account_circle_grey)
                }
            }
            is Logout -> { ViewModelProviders.of(requireActivity()).get(TabSurfingViewModel::class.java).eventOccurred(CartTotalValueLoaded(0f)) }
        }
    }

    private fun getMenuItems(): MutableList<MenuItemData> {
        val items = mutableListOf<MenuItemData>(
                MenuItemData(
                    type = MenuItemType.ADDRESSES,
                    iconResource = R.drawable.ic_address_thin,
                    title = resources.getText(R.string.addresses).toString(),
                    event = NavigationToProfileSectionRequested(AddressDeliveryFragment::class.java)),
                MenuItemData(
                    type = MenuItemType.PAYMENT_METHODS,
                    iconResource = R.drawable.ic_payments,
                    title = resources.getText(R.string.payment_methods).toString(),
                    event = NavigationToPaymentMethodSelectionRequested(),
                    hasDivider = true),
                MenuItemData(
                    type = MenuItemType.PAST_PURCHASE,
                    iconResource = R.drawable.ic_past_pusrchase,
                    title = resources.getText(R.string.past_purchases2).toString(),
                    event = NavigationToProfileSectionRequested(PastGoodsFragment::class.java)),
                MenuItemData(
                    type = MenuItemType.HISTORY,
                    iconResource = R.drawable.ic_history,
                    title = resources.getText(R.string.purchase_history).toString(),
                    event = NavigationToProfileSectionRequested(OrderHistoryFragment::class.java)),
                MenuItemData(
                    type = MenuItemType.FAVORITES,
                    iconResource = R.drawable.ic_favorite,
                    title = resources.getText(R.string.favorites2).toString(),
                    event = NavigationToProfileSectionRequested(FavoritesNoCategoryGoodsFragment::class.java),
                    hasDivider = true),
                MenuItemData(
                    type = MenuItemType.FAQ,
                    iconResource = R.drawable.ic_question,
                    title = resources.getText(R.string.faq).toString(),
                    event = NavigationToProfileSectionRequested(FaqFragment::class.java)),
                MenuItemData(
                    type = MenuItemType.MESSAGES,
                    iconResource = R.drawable.ic_notigication_bell,
                    title = resources.getText(R.string.messages).toString(),
                    event = NavigationToProfileSectionRequested(AdminMessagesFragment::class.java),
                    hasDivider = true),
                MenuItemData(
                    type = MenuItemType.ABOUT_APP,
                    iconResource = R.drawable.ic_information,
                    title = resources.getText(R.string.about_application).toString(),
                    event = NavigationToProfileSectionRequested(AboutAppFragment::class.java),
                    hasDivider = true),
                MenuItemData(
                    type = MenuItemType.LOGOUT,
                    iconResource = R.drawable.ic_bold_exit,
                    title = resources.getText(R.string.exit).toString(),
                    event = LogoutRequested(activity),
                    hasDivider = true,
                    textColorResource = R.color.styleLightRed)
        )

        // Optional items go before the last three entries (messages, about app, logout)
        if(viewModel.isChatEnabled)
            items.add(items.size - 3, MenuItemData(
                    type = MenuItemType.SUPPORT_CHAT,
                    iconResource = R.drawable.ic_chat,
                    title = resources.getText(R.string.chat_support).toString(),
                    event = NavigationToProfileSectionRequested(EltebexChatFragment::class.java)))

        if(viewModel.isContactUsEnabled)
            items.add(items.size - 3, MenuItemData(
                    type = MenuItemType.CONTACT_US,
                    iconResource = R.drawable.ic_message,
                    title = resources.getText(R.string.title_fragment_contact_us).toString(),
                    event = NavigationToProfileSectionRequested(ContactUsFragment::class.java)))
        return items
    }

    private fun updateMessagesCount(messagesCount: Int) {
        val data = menuAdapter.data
        val messagesIndex = data.indexOfFirst { menuItemData -> menuItemData.type == MenuItemType.MESSAGES }
        data[messagesIndex] = data[messagesIndex].copy(messagesCount = messagesCount)
        menuAdapter.notifyItemChanged(messagesIndex)
    }
}
