/*
 * Presenter for the main page that loads the page data through MainPageGetRequest, copies each
 * section into its own list field and tells the view which parts to redraw. On the first view
 * attach it also loads full-screen banners in a coroutine scope, which is cancelled in onDestroy.
 * A main-looper Handler runs a cart refresh every 15 minutes between startCartRefresher and
 * stopCartRefresher. Banner clicks are routed to view screens by the banner's href and ids, and
 * the hub's working window is compared with the current time after each load.
 */
package ru.torletor.lentochka.presentation.mainpage

import android.os.Handler
import android.os.Looper

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.BannerMain
import ru.torletor.lentochka.api.body.FavoriteBrand
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.HubTime
import ru.torletor.lentochka.api.body.MainPage
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.api.requests.MainPageGetRequest
import ru.torletor.lentochka.api.requests.PersonalDiscountGoodsAddRequest
import ru.torletor.lentochka.api.requests.PersonalDiscountGoodsDeleteRequest
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest
import ru.torletor.lentochka.utils.day
import ru.torletor.lentochka.utils.month
import ru.torletor.lentochka.utils.year
import ru.torletor.lentochka.utils.setDay
import ru.torletor.lentochka.utils.setMonth
import ru.torletor.lentochka.utils.setYear
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.UserAddress

import timber.log.Timber

@InjectViewState
class MainPagePresenter(
    var isFirstLaunch: Boolean
) : MvpPresenter<MainPageView>() {
    /**
     * Section lists are refilled in place with clear and addAll rather than reassigned, so the
     * same list objects persist across loads.
     */
    var ourOffers: ArrayList<GoodsItem> = ArrayList()
    var trends: ArrayList<GoodsItem> = ArrayList()
    var exclusiveGoods: ArrayList<GoodsItem> = ArrayList()
    var activeOrders: ArrayList<Order> = ArrayList()
    var novelties: ArrayList<GoodsItem> = ArrayList()
    var promoactions: ArrayList<PromoactionList.Promoaction> = ArrayList()
    var favoriteBrands: ArrayList<FavoriteBrand> = ArrayList()
    var banners: ArrayList<BannerMain> = ArrayList()

    /**
     * Bound to the main looper, so the refresh runnable always runs on the main thread.
     */
    private val refreshCartHandlerLongPeriod: Handler = Handler(Looper.getMainLooper())
    private val scope = MainScope()

    /** Refresher for the cart within all items for the main page */
    private val refreshCartRunnableLongPeriod = object : Runnable {
        override fun run() {
            // The runnable reposts itself 900000 ms (15 minutes) ahead before doing its work, so
            // each run schedules the next and the chain ends only when stopCartRefresher removes
            // it.
            refreshCartHandlerLongPeriod.postDelayed(this, 900000L)
            onRefreshCart()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        fullScreens()
    }

    private val onUserAddressLoadListener = object : UserAddressSearchRequest.UserAddressSearchListener {
        // The loaded data is not read here; the address comes from the application-wide list
        // through getSelectedAddress.
        override fun onUserAddressSearchLoaded(data: UserAddressList) {
            viewState.updateAddress(getSelectedAddress())
        }

        override fun onUserAddressSearchError(error: String) {
            // A failed address search still starts the main page load, while a successful one only
            // updates the address.
            getContent()
            Timber.e(error)
        }
    }

    /**
     * Start loading user addresses
     */
    fun getAddresses() {
        UserAddressSearchRequest(onUserAddressLoadListener).get()
    }

    /**
     * MainPageGetRequest listener
     */
    private val getMainPageListener = object : MainPageGetRequest.MainPageGetListener {
        override fun onMainPageGetComplete(data: MainPage) {
            ourOffers.clear()
            ourOffers.addAll(data.goodsOffers)
            trends.clear()
            trends.addAll(data.goodsTrend)
            exclusiveGoods.clear()
            exclusiveGoods.addAll(data.exclusiveGoods)
            viewState.refreshExclusiveGoods()
            novelties.clear()
            novelties.addAll(data.novelties)
            activeOrders.clear()
            // Current orders come first, newest first, followed by delivered orders still without
            // feedback, also newest first; the two groups are appended, not merged by date.
            activeOrders.addAll(data.orders.sortedByDescending { it.createdDateTime })
            activeOrders.addAll(data.deliveryOrderForRating.sortedByDescending { it.createdDateTime }.filter { !it.FeedBack })

            // distinct() drops duplicates from the held list before the element-wise comparison,
            // so the banner is redrawn only when content or order really changes; for example,
            // held [A, A, B] against new [A, B] causes no refresh.
            if (promoactions.distinct() != data.promoactions) {
                promoactions.clear()
                promoactions.addAll(data.promoactions)
                viewState.refreshBanner()
            }
            favoriteBrands.clear()
            favoriteBrands.addAll(data.favoriteBrands)

            // Same check for banners; when both promoactions and banners change, refreshBanner is
            // called twice.
            if (banners.distinct() != data.bannerMain) {
                banners.clear()
                banners.addAll(data.bannerMain)
                viewState.refreshBanner()
            }

            data.scrolling?.let { scrolling ->
                viewState.configureBannersScrolling(scrolling)
            }

            isFirstLaunch = false
            // The content reset is skipped while any product card has its cart button expanded.
            if (!existExpandedButtons()) viewState.setContent()
            viewState.setClientVersionSupportCheck(data.clientVersionSupportCheck)
            viewState.refreshDataSets()

            data.hubTime?.let { workingTime ->
                checkWorkingHours(workingTime)
            }
        }
    }

    /**
     * Start main page loading
     */
    fun getContent() {
        MainPageGetRequest(getMainPageListener).get()
    }

    /**
     * Nullify inCartCount for all dataSets in order to hide cart view item Qty
     */
    fun clearInCartCount() {
        // Only the four product lists are reset; orders, promoactions, brands and banners are left
        // as they are.
        for (item in ourOffers) item.InCartCount = 0
        for (item in trends) item.InCartCount = 0
        for (item in exclusiveGoods) item.InCartCount = 0
        for (item in novelties) item.InCartCount = 0
        viewState.refreshDataSets()
    }

    fun bannerItemClick(banner: BannerMain) {
        // The try also covers exceptions thrown from inside the view calls, which are logged
        // rather than propagated.
        try {
            val urlPath = banner.href
            // The one-day delivery path is checked before any ids, so it wins even when the banner
            // also has a promoaction or goods id.
            if (urlPath.startsWith("/doc/info/b2c/delivery-one-day")) {
                viewState.startLandingDeliveryOneDayFragment(banner)
            } else {
                // Branch order decides ties: a banner that has both a promoactionId and a
                // goodsItemId opens the promoaction, and a set promoaction beats a plain one.
                when {
                    !banner.promoactionId.isNullOrBlank() && banner.isSet -> {
                        viewState.startProductSetsAction(banner)
                    }
                    !banner.promoactionId.isNullOrBlank() -> viewState.startPromoaction(banner)
                    !banner.goodsCategoryId.isNullOrBlank() -> viewState.startCatalog(banner)
                    !banner.goodsItemId.isNullOrBlank() -> viewState.startGoodsDetails(banner)
                    // These href patterns open the internal web view; any other href falls through
                    // to the external one.
                    banner.href.endsWith("app", ignoreCase = true) -> viewState.startInternalWebViewLanding(banner)
                    banner.href.contains("special-landing", ignoreCase = true) -> viewState.startInternalWebViewLanding(banner)
                    banner.href.contains("/auth/guid/back", ignoreCase = true) -> viewState.startInternalWebViewLanding(banner)
                    else -> viewState.startExternalWebViewLanding(banner)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        } catch (e: NullPointerException) {
            Timber.e(e)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
    }

    fun startCartRefresher() {
        // A zero delay makes the first refresh run on the next main-loop pass; each call posts a
        // new chain, so calls are paired with stopCartRefresher.
        refreshCartHandlerLongPeriod.postDelayed(refreshCartRunnableLongPeriod, 0)
    }

    fun onRefreshCart() {
        viewState.showProgressScreen()
        viewState.refreshCart()
    }

    fun stopCartRefresher() {
        // A null token removes every pending post on this handler, which serves only the cart
        // refresher.
        refreshCartHandlerLongPeriod.removeCallbacksAndMessages(null)
    }

    fun cartItemModify(goodsItem: GoodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem)
    }

    /**
     * Loads full screen banners for the main page and shows them if there are any
     */
    private fun fullScreens() {
        // Runs in MainScope, so the result is handled on the main thread, and the work is dropped
        // when onDestroy cancels the scope.
        scope.launch {
            val backendApi = ToolsModule.provideBackendApi()
            val requestFullScreens = backendApi.fullScreens("main_page")

            // A result with an empty list shows nothing; only a missing result leads to logging
            // the error message.
            requestFullScreens.result?.let {
                if (it.fullScreens.isNotEmpty()) viewState.showFullScreens(it)
            } ?: requestFullScreens.error?.message?.let {
                Timber.e(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    fun onPersonalDiscountClick(goodsItem: GoodsItem) {
        // Acts as a toggle: a goods item that is not liked is added, and a liked one is deleted;
        // no listener is passed, so no outcome is reported.
        if (!goodsItem.isLiked) PersonalDiscountGoodsAddRequest(null).add(goodsItem.Id)
        else PersonalDiscountGoodsDeleteRequest(null).delete(goodsItem.Id)
    }

    fun getSelectedAddress(): UserAddress? {
        val userAddresses = UtkonosApplication.getApp().MainUserAddressList.UserAddressList
        // Prefers the target address, falls back to the last one, and returns null when the list
        // is empty.
        return userAddresses.firstOrNull { it.isTargetAddress } ?: userAddresses.lastOrNull()
    }

    /**
     * Extract operation hours and if current time non-match operation hours,
     * show operations hours dialog to the user
     */
    private fun checkWorkingHours(hubTime: HubTime) {
        val timeZone = TimeZone.getTimeZone(hubTime.localTimezone)
        // Times are parsed as HH:mm:ss in the hub's own time zone; the UK locale is pinned so the
        // digit format does not follow the device locale.
        val ft = SimpleDateFormat("HH:mm:ss", Locale.UK).apply { this.timeZone = timeZone }
        val openingHours = ft.parse(hubTime.windowOpen)
        val closingHours = ft.parse(hubTime.windowClose)
        val open = convertToCurrentDate(openingHours, timeZone)
        val close = convertToCurrentDate(closingHours, timeZone)
        val now = Calendar.getInstance()
        // Example: a window from 08:00:00 to 23:00:00 with the current hub time at 23:30 is after
        // close, so the schedule is shown.
        if (now.before(open) || now.after(close)) {
            viewState.showOperationTimeSchedule(open, close)
        }
    }

    /**
     * Moves the time of [workingTime] to the current date in [timeZone]
     */
    private fun convertToCurrentDate(
        workingTime: Date,
        timeZone: TimeZone
    ): Calendar {
        val currentTime = Calendar.getInstance(timeZone)
        // A parsed time-only string carries an epoch date, so the day, month and year of the
        // current date in the same zone are copied onto it to make it comparable with now.
        val calendar = Calendar.getInstance(timeZone).apply { time = workingTime }
        calendar.setDay(currentTime.day)
        calendar.setMonth(currentTime.month)
        calendar.setYear(currentTime.year)
        return calendar
    }

    /**
     * Returns true if any item on the main page has an expanded cart button
     */
    private fun existExpandedButtons(): Boolean {
        // Stops at the first list that contains an expanded cart button.
        return ourOffers.any { e -> e.isCartButtonExpanded() } ||
                trends.any { e -> e.isCartButtonExpanded() } ||
                exclusiveGoods.any { e -> e.isCartButtonExpanded() } ||
                novelties.any { e -> e.isCartButtonExpanded() }
    }

}
