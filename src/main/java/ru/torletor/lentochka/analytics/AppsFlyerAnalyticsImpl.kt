/*
 * Sends app analytics events to AppsFlyer and passes deferred deep links to the app. init must run
 * first. It configures and starts the library, records the AppsFlyer UID, and registers a
 * deep-link listener that stores the first non-empty link in defferedDeepLink. getDefferedDeepLink
 * then hands that link to a caller on a background thread. setUserProperties attaches the customer
 * id and advertising id for later events, and each log method builds a HashMap of af_ keys that
 * trackEvent sends only while the AppsFlyer feature flag is on.
 */
package ru.torletor.lentochka.analytics

import android.app.Application
import android.net.Uri

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject

import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.presenters.CartUtils

import timber.log.Timber

private const val ADVERTISING_ID = "advertising_id"
private const val CUSTOMER_USER_ID = "customer_user_id"

object AppsFlyerAnalyticsImpl : Analytics {
    /**
     * Passed to setMinTimeBetweenSessions during init, so app opens closer together than this many
     * seconds are not counted as new sessions.
     */
    private const val MIN_TIME_BETWEEN_SESSIONS: Int = 5
    /**
     * Used in two places: set library-wide in init, and also written as af_currency into the cart
     * and wishlist event maps.
     */
    private const val CURRENCY_CODE = "RUB"
    private var userId: String? = null
    /**
     * A SingleSubject keeps at most one value: the first onSuccess wins and later ones are
     * ignored, while late subscribers still receive the cached link.
     */
    val defferedDeepLink: SingleSubject<Uri> = SingleSubject.create()
    /**
     * Stays empty until init runs, and also if the library returns no UID.
     */
    var appsFlyerId: String = ""

    // Delivers the deferred deep link once, then disposes the subscription
    fun getDefferedDeepLink(onSuccess: (Uri) -> Unit) {
        // The variable is declared before it is assigned so the consumer can dispose its own
        // subscription, and onSuccess runs on a new thread, so any UI work in it must be posted to
        // the main thread.
        var disposable: Disposable? = null
        disposable = defferedDeepLink
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(Consumer<Uri> {
                    onSuccess(it)
                    disposable?.dispose()
                })
    }

    override fun init(application: Application) {
        val conversionDataListener = object : AppsFlyerConversionListener {

            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {

            }

            override fun onConversionDataFail(errorMessage: String?) {
                // A null message is replaced by the callback name so the log line is never empty.
                Timber.e(if (errorMessage == null) "onConversionDataFail()" else errorMessage)
            }

            override fun onAppOpenAttribution(attributionData: Map<String, String>) {

            }

            override fun onAttributionFailure(errorMessage: String) {
                Timber.d("error onAttributionFailure : $errorMessage")
            }

        }
        val appsflyerlib = AppsFlyerLib.getInstance()
        // The library is initialised with the conversion listener before start, so conversion
        // callbacks are wired up before tracking begins.
        appsflyerlib.init("APPSFLYER_DEV_KEY_PLACEHOLDER", conversionDataListener, application)
        appsflyerlib.setCurrencyCode(CURRENCY_CODE)
        appsflyerlib.setCollectAndroidID(true)
        appsflyerlib.setMinTimeBetweenSessions(MIN_TIME_BETWEEN_SESSIONS)
        // AppsFlyerLib 6.9.0 has no enableLocationCollection, so the call that turned it off is dropped.
        appsflyerlib.start(application)
        // The UID is read after start, and a null result is turned into an empty string.
        appsFlyerId = appsflyerlib.getAppsFlyerUID(application) ?: ""

        appsflyerlib.subscribeForDeepLink(object : DeepLinkListener {
            override fun onDeepLinking(it: DeepLinkResult) {
                // The safe call skips a missing deep link or an empty value, so the subject never
                // receives an empty Uri.
                if (!it.deepLink?.deepLinkValue.isNullOrEmpty()) {
                    defferedDeepLink.onSuccess(Uri.parse(it.deepLink.deepLinkValue))
                }
            }
        })
    }

    override fun setUserProperties(id: String?,
                                   email: String?,
                                   name: String?,
                                   launchNumber: Int?,
                                   firstOpenDate: String?,
                                   daysUsing: Long?,
                                   isPushEnabled: Boolean,
                                   isGeoEnabled: Boolean,
                                   firstDay: Int,
                                   firstWeek: Int,
                                   firstMonth: Int) {
        // After setCustomerUserId, later events sent through the library carry this id.
        userId = id
        val appsFlyerLib = AppsFlyerLib.getInstance()
        appsFlyerLib.setCustomerUserId(userId)

        val map = HashMap<String, Any?>()
        map.put("advertising_id", UtkonosApplication.getApp().advertisingId)
        appsFlyerLib.setAdditionalData(map)
    }

    private fun trackEvent(eventName: String, eventProperties: HashMap<String, Any?>) {
        // The flag is checked on every call, so events logged while it is off are dropped rather
        // than queued.
        if (FeatureRepository.isAppsflyerEnabled){
            AppsFlyerLib.getInstance().logEvent(UtkonosApplication.getApp().applicationContext, eventName, eventProperties, object : AppsFlyerRequestListener {
                override fun onSuccess() {}

                override fun onError(errorCode: Int, errorDesc: String) {
                    Timber.e("Event: $eventName failed to be sent. Error description: $errorDesc")
                }
            })
        }
    }

    override fun logAddToCartEvent(source: String?, count: Int?, oldCount: Int?, goodsItem: GoodsItem?, promoactionName: String?) {
        val map = HashMap<String, Any?>()

        // When goodsItem is null, the item fields go out as null values, and af_quantity carries
        // the new count.
        map.put("af_price", goodsItem?.Price)
        map.put("af_content_type", goodsItem?.DefaultCategoryName)
        map.put("af_content_id", goodsItem?.Id)
        map.put("af_currency", CURRENCY_CODE)

        map.put("af_content", goodsItem?.Name)
        map.put("af_quantity", count)
        trackEvent("af_add_to_cart", map)
    }

    override fun logAddToFavorites(source: String?, goodsItem: GoodsItem?) {
        val map = HashMap<String, Any?>()
        // Price and quantity are wrapped in one-element arrays. A missing price becomes "" and a
        // missing count becomes "0", so an item without Count sends af_quantity ["0"].
        map.put("af_price", arrayOf(goodsItem?.Price ?: ""))
        map.put("af_content_type", goodsItem?.DefaultCategoryName)
        map.put("af_content_id", goodsItem?.Id)
        map.put("af_currency", CURRENCY_CODE)

        map.put("af_content", goodsItem?.Name)
        map.put("af_quantity", arrayOf(goodsItem?.Count ?: "0"))

        trackEvent("af_add_to_wishlist", map)
    }

    override fun logRegistrationSuccess(userId: String?) {
        val map = HashMap<String, Any?>()
        map.put("af_registration_method", "app_android")
        // A null userId is sent as "0".
        map.put("customer_user_id", userId ?: "0")
        trackEvent("af_complete_registration", map)
    }

    override fun logCheckoutEvent(order: Order?) {
        // These three lists run in parallel, so index i in each refers to the same order item. For
        // example, items priced 100 and 50 with quantities 2 and 1 give af_price ["100","50"] and
        // af_quantity ["2","1"]. A null order or item list leaves all three lists empty.
        val priceList = arrayListOf<String>()
        val idList = arrayListOf<Any>()
        val quantityList = arrayListOf<String>()

        order?.OrderItemList?.forEach {
            priceList.add("${it.Price}")
            idList.add(it.Id)
            quantityList.add("${it.Quantity}")
        }

        val map = HashMap<String, Any?>()

        map.put("af_revenue", order?.totalCost)
        map.put("af_price", priceList)
        map.put("af_content_id", idList)
        map.put("af_quantity", quantityList)
        map.put("af_payment_info_available", order?.paymentMethodForAnalytics)
        map.put("af_receipt_id", "1")

        map.put("af_order_id", order?.Id)
        map.put("af_date_a", order?.deliveryDateTimeToTitle)

        val cartUtils: CartUtils = UtkonosApplication.getApp().cartUtils
        // af_coupon_code only reports whether the cart has any promocode action, as the string
        // "true" or "false", and never the code itself.
        val isPromocodeApply: String = if (cartUtils.cartPromocodeActions.isEmpty()) "false" else "true"

        map.put("af_coupon_code", isPromocodeApply)
        trackEvent("af_initiated_checkout", map)

    }

    override fun logRateEvent(rating: String, goodItem: GoodsItem?) {
        val map = HashMap<String, Any?>()

        map.put("af_rating_value", rating)
        map.put("af_content_type", goodItem?.DefaultCategoryName)
        map.put("af_content_id", goodItem?.getId())
        map.put("af_content", goodItem?.Name)
        // The rating scale is fixed at a maximum of 5, and rating is passed through unchanged.
        map.put("af_max_rating_value", "5")

        trackEvent("af_rate", map)
    }

    override fun logSearchItemEvent(query: String?, method: String?, goodsItemList: ArrayList<GoodsItem>?) {
        val map = HashMap<String, Any?>()

        // One category is sent per result, with duplicates kept. A null list sends a null content
        // type and af_success "false".
        map.put("af_content_type", goodsItemList?.map { it.DefaultCategoryName })
        map.put("af_search_string", query)
        map.put("af_success", if (goodsItemList.isNullOrEmpty()) "false" else "true")

        trackEvent("af_search", map)
    }
}
