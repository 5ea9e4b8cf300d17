/*
 * Sends each analytics call in the app to every tracking service that is currently switched on, so
 * callers use one object instead of each service. The private analytics() builds a fresh list from
 * FeatureRepository flags on every call. Almost every override then loops over that list and
 * repeats the same call with the same arguments. A few methods reshape their input first: the cart
 * methods choose between add and remove events, the filter method joins property strings, login
 * screen names go through screenRenamer, and search results reach AppsFlyerAnalyticsImpl as a full
 * list but the other services as a count. setUserData reads the install date and counters from
 * SettingsManager to build user properties, and the constants are the shared vocabulary of titles,
 * slugs and results that callers pass in.
 */
package ru.torletor.lentochka.analytics

import android.app.Application
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.ServicesAnalyticsImpl
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsProperty
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.presenters.UserUtils
import timber.log.Timber

/**
 * Kotlin object, so there is one shared instance. It keeps no mutable state of its own. Everything
 * it reads during a call comes from FeatureRepository and SettingsManager.
 */
object AnalyticsImpl : Analytics {
    const val TAG = "AnalyticsHelper"

    /**
     * Справочник экранов
     *
     */
    const val PAGE_CATEGORY = "Каталог"
    /**
     * The PAGE_ values are Russian display titles for screens, unlike the lowercase snake_case
     * slugs further down. They are plain strings handed to callers, and nothing in this object
     * compares against them.
     */
    const val PAGE_CATEGORY_ALL =
        "Каталог (товары после поиска / прошлые покупки / хиты продаж)"
    const val PAGE_SEARCH = "Поиск"
    const val PAGE_CART_TEMPLATE = "Шаблоны покупок"
    const val PAGE_ORDERS_HISTORY = "История заказов"
    const val PAGE_LANDING = "Лендинг"
    const val PAGE_THANKS_FOR_ORDER = "Спасибо за заказ"
    const val PAGE_GOOD_ITEM_COMMENTS = "Отзывы о товаре"
    const val PAGE_GOOD_ITEM = "Товар"
    const val PAGE_ADDRESS = "Адрес"
    const val PAGE_GOOD_ITEM_SEND_COMMENT = "Написать отзыв о товаре"
    const val PAGE_MULTISEARCH = "Результаты мультипоиска"
    const val PAGE_PROMO = "Промоакция"
    const val PAGE_MAIN_SCREEN = "Главный экран"
    const val PAGE_ORDER = "Заказ"
    const val PAGE_ORDER_FEEDBACK = "Оценка заказа"
    const val PAGE_PROFILE = "Профиль"
    const val PAGE_FAVORITES = "Избранное"
    const val PAGE_ORDER_CREATION_STARTED = "Оформление заказа"
    const val PAGE_PREORDER = "Предзаказ"
    const val PAGE_NOTIFICATION_GOODS = "Напомнить о товаре"

    /*
     * Имена кнопок <button name>
     */
    const val REGULAR_BUTTON = "button"

    /**
     * Button and answer values. Several share a string: CLOSE and CLOSE_BUTTON are both close,
     * CART and FROM_CART are both cart, and FROM_ORDER_HISTORY equals ORDER_HISTORY. Any
     * comparison against one of these therefore also matches its twin.
     */
    const val REPORT = "report"
    const val NOT_NOW = "not_now"
    const val ALLOW = "allow"
    const val LATER = "later"
    const val LOGIN_PASSWORD = "login,password"
    const val PHONE = "phone"
    const val LOGIN = "login"
    /**
     * logRemoveFromCartEvent compares removeSource with this constant, so a caller passing
     * FROM_CART gets exactly the same method mapping.
     */
    const val CART = "cart"
    const val CHECKOUT = "checkout"
    const val CLOSE = "close"
    const val CLOSE_BUTTON = "close"
    const val CANCEL = "cancel"
    const val FROM_ORDER_HISTORY = "order_history"
    const val FROM_CART = "cart"
    const val FROM_ORDER_DETAILS = "order_details"
    const val ALLOWED = "allowed"
    const val NOT_ALLOWED = "not_allowed"

    /**
     * Search method values. logSearchItemEvent forwards whatever method string it receives and
     * never checks it against this set.
     */
    const val SEARCH_TYPE_HISTORY = "history"
    const val SEARCH_TYPE_LIST = "list"
    const val SEARCH_TYPE_TEXT = "text"
    const val SEARCH_TYPE_VOICE = "voice"
    const val SEARCH_TYPE_EMPTY = ""
    const val SEARCH_TYPE_SUGGEST = "suggest"

    /**
     * Payment-type source values. No method in this object reads them, so they only matter to the
     * code that passes them.
     */
    const val PAYMENT_TYPE_CHECKOUT = "payment_type_checkout"
    const val PAYMENT_TYPE_PROFILE = "payment_type_profile"
    const val PAYMENT_TYPE_HISTORY = "payment_type_history"
    const val COMPLETE = "complete"

    /*
     * Внутренние значения кваливаторов <qualifier>
     *
     */
    const val PERFORM_INITIAL_ACTION = "performInitialAction"
    /**
     * Auth method values. logLoginSuccess and logLoginError forward authMethod unchanged, without
     * checking it against these.
     */
    const val AUTH_CODE_METHOD = "OTP"
    const val CREDENTIALS_METHOD = "password"
    const val TYP = "typ"
    const val VKUSVILL = "ВкусВилл"

    /**
     * Lowercase slugs used as sources, qualifiers and results. CATALOG, PROFILE, PRODUCT_PAGE,
     * MAIN_PAGE and ORDER_HISTORY are also values in the screenRenamer map, so screenRenamer
     * returns those strings unchanged instead of wrapping them in unknown().
     */
    const val FIRST_LAUNCH = "first_launch"
    const val RESPONSE_RESULT = "response_result"
    const val AUTH = "auth"
    const val CATALOG = "catalog"
    const val CART_UNAVAILABLE_GOODS = "cart_unavailable_goods"
    const val ABOUT_APP = "about_app"
    const val PROFILE = "profile"
    const val HEADER = "header"
    const val BOTTOM = "bottom"
    const val EVENT_VIEW_CHAT = "open_chat"
    const val MAP = "map"
    /**
     * logRemoveFromCartEvent tests removeSource against this first, so this source overrides every
     * method value, ERASE_WHOLE_CART included.
     */
    const val PRODUCT_PAGE = "product_page"
    const val SETTINGS_IN_TEMPLATE = "settings_in_template"
    /**
     * This is the only method value logRemoveFromCartEvent can keep as given, and only when the
     * source is not PRODUCT_PAGE. Every other method value is replaced.
     */
    const val ERASE_WHOLE_CART = "erase_whole_cart"
    const val REMOVE_ONE_FROM_CART = "remove_one_from_cart"
    const val REMOVE_ONE_FROM_LISTING = "remove_one_from_listing"
    const val REMOVE_ONE_FROM_PRODUCT_PAGE = "remove_one_from_product_page"
    const val SIMILAR = "similar"
    const val PLANNED = "planned"
    const val SENT = "sent"
    /**
     * screenRenamer wraps names it cannot match with this prefix, as unknown(Name).
     */
    const val UNKNOWN = "unknown"
    const val DELETE = "delete"
    const val ERROR = "error"
    const val SUCCESS = "success"
    const val REPEAT_ORDER = "repeat_order"
    const val FAILURE = "failure"
    const val ORDERS_LIST = "orders_list"
    const val SIMILAR_PRODUCTS = "similar_products"
    const val EXCLUSIVE_GOODS = "exclusive_goods"
    const val EXPRESS = "express"
    const val MAIN_PAGE = "main_page"
    const val ORDER_DETAIL = "order_detail"
    const val ORDER_HISTORY = "order_history"
    const val BARCODE = "barcode"
    const val SEARCH = "search"

    /**
     * Calls init only on the services whose flags are on at this moment. A service whose flag is
     * off here gets no init call from this method.
     */
    override fun init(application: Application) {
        analytics().forEach { analytics -> analytics.init(application) }
    }

    /**
     * Builds a new list on every call, so a changed FeatureRepository flag applies from the next
     * event onward. The order is fixed as AmplitudeAnalyticsImpl, ServicesAnalyticsImpl,
     * AppsFlyerAnalyticsImpl, and every forwarding loop delivers in that order. With all three
     * flags off the list is empty and every forwarding method does nothing. The loops have no
     * try/catch, so an exception from one service ends the loop and the services after it miss
     * that call.
     */
    private fun analytics(): ArrayList<Analytics> {
        val services = arrayListOf<Analytics>()
        if (FeatureRepository.isAmplitudeAnalyticsEnabled) {
            services.add(AmplitudeAnalyticsImpl)
        }
        if (FeatureRepository.isFirebaseAnalyticsEnabled) {
            services.add(ServicesAnalyticsImpl)
        }
        if (FeatureRepository.isAppsflyerEnabled) {
            services.add(AppsFlyerAnalyticsImpl)
        }
        return services
    }

    @JvmStatic
    fun setUserData(userUtils: UserUtils) {
        if (userUtils.isLogin()) {
            // Calls the AppsFlyer SDK directly rather than through analytics(), so the customer
            // user ID is set even when isAppsflyerEnabled is false.
            AppsFlyerLib.getInstance().setCustomerUserId(userUtils.getUserId())

            // install_date is written once. The first logged-in call finds it empty and stores the
            // current timestamp, and every later call reuses it. Both the days count and the
            // calendar fields are therefore measured from that first logged-in call.
            var installDate = SettingsManager.getInstance().getString(
                "install_date",
                ""
            )
            if (TextUtils.isEmpty(installDate)) {
                installDate = AppUtils.getCurrentTimeStamp()
                SettingsManager.getInstance().setString(
                    "install_date",
                    installDate
                )
            }
            // Read-only lookups that default to false and 0 when the keys were never written,
            // which a fresh install sends as is.
            val isPushEnabled =
                SettingsManager.getInstance().getBoolean("is_push_enabled", false)
            val isLocationGranted =
                SettingsManager.getInstance().getBoolean("location_granted", false)
            val launchNumber = SettingsManager.getInstance().getInt("launch_number", 0)
            // Only the leading yyyy-MM-dd part is parsed. DateFormat.parse(String) stops after the
            // pattern and ignores trailing text such as a time of day. It uses the default locale
            // and the default time zone.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // All four values stay 0 when parsing fails, and setUserProperties is still called
            // with those zeros.
            var days = 0L
            var dayOfYear = 0
            var weekOfYear = 0
            var month = 0
            try {
                val installDateObj = format.parse(installDate)
                val calendar = Calendar.getInstance()
                calendar.time = installDateObj
                // DAY_OF_YEAR starts at 1, MONTH is zero-based so January is 0 and the range is 0
                // to 11, and WEEK_OF_YEAR follows the default locale's week rules.
                dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
                weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)
                month = calendar.get(Calendar.MONTH)
                // Converts the millisecond difference to whole days, dropping any remainder: 36
                // hours gives 1 and anything under 24 hours gives 0. The parsed date is local
                // midnight, so a call on the morning after the stored day can already report 1.
                days = TimeUnit.DAYS.convert(
                    System.currentTimeMillis() - installDateObj.time,
                    TimeUnit.MILLISECONDS
                )
            } catch (e: Exception) {
                Timber.e(e)
            }
            // Takes the text before the first space of the stored string, without parsing it. If
            // the string has no space, the whole string is used. This value is sent even when
            // parsing failed above.
            val installDay = installDate.split(" ".toRegex()).toTypedArray()[0]
            // The full name is built as name, a space, then surname. If either getter returns
            // null, Kotlin's string template writes the word null into the text.
            analytics().forEach { analytics ->
                analytics.setUserProperties(
                    userUtils.getUserId(),
                    userUtils.getUserEmail(),
                    "${userUtils.getUserName()} ${userUtils.getUserSurname()}",
                    launchNumber,
                    installDay,
                    days,
                    isPushEnabled,
                    isLocationGranted,
                    dayOfYear,
                    weekOfYear,
                    month
                )
            }
        }
    }

    /**
     * From here on most overrides only forward: the same method with the same arguments, to each
     * enabled service in list order. A method is commented only where it changes something.
     */
    override fun logAppFirstLaunch() {
        analytics().forEach { analytics -> analytics.logAppFirstLaunch() }
    }

    override fun logOpenApplication() {
        analytics().forEach { analytics -> analytics.logOpenApplication() }
    }

    override fun logViewGeoPopup() {
        analytics().forEach { analytics -> analytics.logViewGeoPopup() }
    }

    override fun logGeoPopupPressed(answer: String?) {
        analytics().forEach { analytics -> analytics.logGeoPopupPressed(answer) }
    }

    override fun logViewCustomPushPopup() {
        analytics().forEach { analytics -> analytics.logViewCustomPushPopup() }
    }

    override fun logCustomPushPopupPressed(answer: String?) {
        analytics().forEach { analytics -> analytics.logCustomPushPopupPressed(answer) }
    }

    override fun logViewMainPage() {
        analytics().forEach { analytics -> analytics.logViewMainPage() }
    }

    override fun logViewAddress(source: String) {
        analytics().forEach { analytics -> analytics.logViewAddress(source) }
    }

    override fun logViewMapEvent(source: String?) {
        analytics().forEach { analytics -> analytics.logViewMapEvent(source) }
    }

    override fun logLoginFromMapClicked() {
        analytics().forEach { analytics -> analytics.logLoginFromMapClicked() }
    }

    override fun logViewCredentialsAuthorization() {
        analytics().forEach { analytics -> analytics.logViewCredentialsAuthorization() }
    }

    override fun logCredentialsLoginClicked() {
        analytics().forEach { analytics -> analytics.logCredentialsLoginClicked() }
    }

    override fun logAuthCodeLoginClicked() {
        analytics().forEach { analytics -> analytics.logAuthCodeLoginClicked() }
    }

    override fun logViewAuthCodeEnter() {
        analytics().forEach { analytics -> analytics.logViewAuthCodeEnter() }
    }

    /**
     * source is non-null here, unlike the nullable sources of several other view events. It is
     * passed through unchanged.
     */
    override fun logViewAuthCodeAuthorization(source: String) {
        analytics().forEach { analytics -> analytics.logViewAuthCodeAuthorization(source) }
    }

    override fun logCollectInfoClicked() {
        analytics().forEach { analytics -> analytics.logCollectInfoClicked() }
    }

    override fun logProcessingInfoClicked() {
        analytics().forEach { analytics -> analytics.logProcessingInfoClicked() }
    }

    override fun logResendAuthCodeClicked() {
        analytics().forEach { analytics -> analytics.logResendAuthCodeClicked() }
    }

    override fun logFindLocation() {
        analytics().forEach { analytics -> analytics.logFindLocation() }
    }

    override fun logOnMapTap() {
        analytics().forEach { analytics -> analytics.logOnMapTap() }
    }

    override fun logViewSearchAddress() {
        analytics().forEach { analytics -> analytics.logViewSearchAddress() }
    }

    override fun logSearchAddressPressed() {
        analytics().forEach { analytics -> analytics.logSearchAddressPressed() }
    }

    override fun logViewAddressDetails() {
        analytics().forEach { analytics -> analytics.logViewAddressDetails() }
    }

    /**
     * The four flags are forwarded exactly as received. Nothing here checks whether they agree
     * with each other.
     */
    override fun logConfirmAddressPressed(
        isPrivate: Boolean,
        isEntranceAdded: Boolean,
        isFloorAdded: Boolean,
        isCourierCommentAdded: Boolean
    ) {
        analytics().forEach { analytics ->
            analytics.logConfirmAddressPressed(isPrivate, isEntranceAdded, isFloorAdded, isCourierCommentAdded)
        }
    }

    override fun logConfirmAddressSuccess() {
        analytics().forEach { analytics -> analytics.logConfirmAddressSuccess() }
    }

    override fun logConfirmAddressError() {
        analytics().forEach { analytics -> analytics.logConfirmAddressError() }
    }

    override fun logViewOutsideTheAreaShown() {
        analytics().forEach { analytics -> analytics.logViewOutsideTheAreaShown() }
    }

    /**
     * Only testCarousel is non-null. The nullable counts and amounts reach each service unchanged,
     * null included.
     */
    override fun logViewCartEvent(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        weight: String?,
        testCarousel: String
    ) {
        analytics().forEach { analytics ->
            analytics.logViewCartEvent(
                cartSize,
                finalPrice,
                baseTotalCost,
                discount,
                economy,
                weight,
                testCarousel
            )
        }
    }

    override fun logApplyPromocodeEvent(
        status: String?,
        couponSource: String?,
        code: String?,
        description: String?,
        error_msg: String?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        finalPrice: Double?,
        deliveryPrice: Double?
    ) {
        analytics().forEach { analytics ->
            analytics.logApplyPromocodeEvent(
                status,
                couponSource,
                code,
                description,
                error_msg,
                baseTotalCost,
                discount,
                economy,
                finalPrice,
                deliveryPrice
            )
        }
    }

    /**
     * Separate from logRemoveFromCartEvent, so it bypasses that method's source-based mapping of
     * the method value.
     */
    override fun logEraseCartEvent(
        goods: ArrayList<GoodsItem>?,
        goodsOutOfStock: Int?,
        goodsInStock: Int?,
        baseTotalCost: Double?
    ) {
        analytics().forEach { analytics ->
            analytics.logEraseCartEvent(
                goods,
                goodsOutOfStock,
                goodsInStock,
                baseTotalCost
            )
        }
    }

    /**
     * Rewrites method from removeSource before forwarding, so callers cannot pick the remove kind
     * directly unless they pass ERASE_WHOLE_CART.
     */
    override fun logRemoveFromCartEvent(
        method: String?,
        removeSource: String?,
        goodsItem: GoodsItem?,
        oldCount: Int?
    ) {
        // The local variable shadows the parameter, so every service receives the mapped value
        // rather than the caller's.
        var method = method
        // Cases in order. Source product_page with any method gives remove_one_from_product_page.
        // Source cart with method delete gives remove_one_from_cart. Source cart with
        // erase_whole_cart keeps erase_whole_cart. Source catalog with a null method gives
        // remove_one_from_listing, because null differs from ERASE_WHOLE_CART.
        method = when {
            removeSource == PRODUCT_PAGE -> REMOVE_ONE_FROM_PRODUCT_PAGE
            removeSource == CART && method != ERASE_WHOLE_CART -> REMOVE_ONE_FROM_CART
            method != ERASE_WHOLE_CART -> REMOVE_ONE_FROM_LISTING
            else -> method
        }
        // Only method is changed. removeSource, goodsItem and oldCount go out exactly as passed
        // in.
        analytics().forEach { analytics ->
            analytics.logRemoveFromCartEvent(
                method,
                removeSource,
                goodsItem,
                oldCount,
            )
        }
    }

    override fun logCheckoutPressed() {
        analytics().forEach { analytics -> analytics.logCheckoutPressed() }
    }

    /**
     * lastScreen is normalised before forwarding. ShoppingCartFragment reaches the services as
     * cart, and an unmapped name arrives as unknown(Name).
     */
    override fun logViewLoginScreen(lastScreen: String) {
        val lastScreenForAnalytics = screenRenamer(lastScreen)
        analytics().forEach { analytics -> analytics.logViewLoginScreen(lastScreenForAnalytics) }
    }

    override fun logRemindPressed() {
        analytics().forEach { analytics -> analytics.logRemindPressed() }
    }

    override fun logRemindPasswordPressed() {
        analytics().forEach { analytics -> analytics.logRemindPasswordPressed() }
    }

    override fun logRegistrationPressed() {
        analytics().forEach { analytics -> analytics.logRegistrationPressed() }
    }

    override fun logLoginPressed() {
        analytics().forEach { analytics -> analytics.logLoginPressed() }
    }

    override fun logLoginSuccess(authMethod: String) {
        analytics().forEach { analytics -> analytics.logLoginSuccess(authMethod) }
    }

    /**
     * errorType and filled may be null, while authMethod is required. All three go out unchanged.
     */
    override fun logLoginError(errorType: String?, authMethod: String, filled: String?) {
        analytics().forEach { analytics -> analytics.logLoginError(errorType, authMethod, filled) }
    }

    /**
     * Not an override, yet it calls the method of the same name on each Analytics service. The
     * amounts arrive here as strings, not as the Double values logViewCartEvent takes.
     */
    fun logViewCheckoutEvent(
        cartSize: Int,
        baseTotalCost: String?,
        discount: String?,
        finalPrice: String?,
        weight_kg: String?
    ) {
        analytics().forEach { analytics ->
            analytics.logViewCheckoutEvent(
                cartSize,
                baseTotalCost,
                discount,
                finalPrice,
                weight_kg
            )
        }
    }

    override fun logDeliveryAddressPressed() {
        analytics().forEach { analytics -> analytics.logDeliveryAddressPressed() }
    }

    override fun logConfirmAddress() {
        analytics().forEach { analytics -> analytics.logConfirmAddress() }
    }

    @Throws(JSONException::class)
    override fun logSubmitShippingAddress(shipmentMethod: String?, fillingType: String?) {
        analytics().forEach { analytics ->
            analytics.logSubmitShippingAddress(
                shipmentMethod,
                fillingType
            )
        }
    }

    override fun logShipmentTimePressed() {
        analytics().forEach { analytics -> analytics.logShipmentTimePressed() }
    }

    override fun logViewDeliveryIntervals() {
        analytics().forEach { analytics -> analytics.logViewDeliveryIntervals() }
    }

    /**
     * deliveryPrice is a non-null String while the other two arguments are nullable. All three are
     * forwarded without conversion.
     */
    override fun logSubmitShippingTime(
        shipmentMethod: String?,
        hoursToDelivery: String?,
        deliveryPrice: String
    ) {
        analytics().forEach { analytics ->
            analytics.logSubmitShippingTime(
                shipmentMethod,
                hoursToDelivery,
                deliveryPrice
            )
        }
    }

    override fun logReplacementMethodPressed() {
        analytics().forEach { analytics -> analytics.logReplacementMethodPressed() }
    }

    override fun logViewReplacementMethods() {
        analytics().forEach { analytics -> analytics.logViewReplacementMethods() }
    }

    override fun logSubmitReplacementMethod(replacement: String?) {
        analytics().forEach { analytics ->
            analytics.logSubmitReplacementMethod(
                replacement
            )
        }
    }

    override fun logPaymentMethodPressed() {
        analytics().forEach { analytics -> analytics.logPaymentMethodPressed() }
    }

    override fun logAddNewCardPressed() {
        analytics().forEach { analytics -> analytics.logAddNewCardPressed() }
    }

    override fun logChoosePaymentMethod(paymentMethod: String?) {
        analytics().forEach { analytics -> analytics.logChoosePaymentMethod(paymentMethod) }
    }

    /**
     * order may be null here, whereas logCompletePurchaseEvent below requires a non-null Order.
     */
    override fun logCheckoutEvent(order: Order?) {
        analytics().forEach { analytics -> analytics.logCheckoutEvent(order) }
    }


    /**
     * order and payment must be non-null. A null errorType is passed on as null.
     */
    override fun logCompletePurchaseEvent(order: Order, payment: String, errorType: String?) {
        analytics().forEach { analytics -> analytics.logCompletePurchaseEvent(order, payment, errorType) }
    }

    override fun logConfirmOrderPressed() {
        analytics().forEach { analytics -> analytics.logConfirmOrderPressed() }
    }

    override fun logClosePressed(source: String?) {
        analytics().forEach { analytics -> analytics.logClosePressed(source) }
    }

    /**
     * All four catalog arguments are nullable and forwarded as they are, including a null
     * homeCatalog.
     */
    override fun logViewCatalogEvent(
        homeCatalog: Boolean?,
        subcategory: String?,
        categoryThirdLevel: String?,
        source: String?
    ) {
        analytics().forEach { analytics -> analytics.logViewCatalogEvent(homeCatalog, subcategory, categoryThirdLevel, source) }
    }

    override fun logViewProductPageEvent(source: String?, goodsItem: GoodsItem?) {
        analytics().forEach { analytics -> analytics.logViewProductPageEvent(source, goodsItem) }
    }

    /**
     * Turns a new item count into either an add event or a remove event, based on how count
     * compares with oldCount.
     */
    override fun logAddToCartEvent(
        source: String?,
        count: Int?,
        oldCount: Int?,
        goodsItem: GoodsItem?,
        promoactionName: String?
    ) {
        // A count of 0 sends a remove event whose last argument is the whole oldCount. The
        // REMOVE_ONE_FROM_PRODUCT_PAGE passed as method is rewritten by logRemoveFromCartEvent
        // from source, so source cart ends up as remove_one_from_cart.
        if (count == 0) {
            logRemoveFromCartEvent(
                REMOVE_ONE_FROM_PRODUCT_PAGE,
                source,
                goodsItem,
                oldCount
            )
        } else if (count!! > oldCount!!) {
            analytics().forEach { analytics ->
                analytics.logAddToCartEvent(
                    source,
                    count,
                    oldCount,
                    goodsItem,
                    promoactionName
                )
            }
        } else {
            // Equal or lower counts land here. Going from 5 to 3 sends a remove event with 2, and
            // going from 4 to 4 sends one with 0.
            logRemoveFromCartEvent(
                REMOVE_ONE_FROM_PRODUCT_PAGE,
                source,
                goodsItem,
                oldCount - count
            )
        }

    }

    /**
     * This overload skips the count comparison and forwards the order item unchanged as an add
     * event.
     */
    override fun logAddToCartEvent(source: String, orderItem: Order.OrderItem) {
        analytics().forEach { analytics -> analytics.logAddToCartEvent(source, orderItem) }
    }

    /**
     * lastScreen is forwarded raw. Unlike logViewLoginScreen, this method does not pass it through
     * screenRenamer.
     */
    override fun logViewPreviousOrdersEvent(lastScreen: String?) {
        analytics().forEach { analytics -> analytics.logViewPreviousOrdersEvent(lastScreen) }
    }

    override fun logViewOrderHistoryEvent(source: String?) {
        analytics().forEach { analytics -> analytics.logViewOrderHistoryEvent(source) }
    }

    override fun logViewFavoritesEvent(lastScreen: String?) {
        analytics().forEach { analytics -> analytics.logViewFavoritesEvent(lastScreen) }
    }

    override fun logAddToFavorites(source: String?, goodsItem: GoodsItem?) {
        analytics().forEach { analytics -> analytics.logAddToFavorites(source, goodsItem) }
    }

    override fun logViewCartUnauthorized() {
        analytics().forEach { analytics -> analytics.logViewCartUnauthorized() }
    }

    override fun logSearchItemEvent(
        query: String?,
        method: String?,
        goodsItemList: ArrayList<GoodsItem>?
    ) {
        // AppsFlyerAnalyticsImpl receives the full goods list, and every other service receives
        // only the list size. The is check smart-casts the variable, which selects the overload
        // that takes the list.
        analytics().forEach { analytics ->
            if (analytics is AppsFlyerAnalyticsImpl) {
                analytics.logSearchItemEvent(query, method, goodsItemList)
            } else {
                // A null list counts as 0 results, the same as an empty one.
                analytics.logSearchItemEvent(query, method, goodsItemList?.size ?: 0)
            }
        }
    }

    override fun logViewItemEvent(goodsItem: GoodsItem?, source: String?) {
        analytics().forEach { analytics -> analytics.logViewItemEvent(goodsItem, source) }
    }

    override fun logApplySubsectionEvent(subsection: String?, listingName: String?) {
        analytics().forEach { analytics -> analytics.logApplySubsectionEvent(subsection, listingName) }
    }

    override fun logApplySortingEvent(filter: String?, listing_name: String?) {
        analytics().forEach { analytics -> analytics.logApplySortingEvent(filter, listing_name) }
    }

    @JvmStatic
    fun logApplyFilterEvent(properties: ArrayList<GoodsProperty>, listingName: String) {
        // Joins the filter strings with a semicolon and a space, and never puts a separator before
        // an empty value. Values a, empty, b give a; b. Leading empty values add nothing, and an
        // empty list gives an empty string.
        val filter = StringBuilder()
        for (property in properties) {
            val propValue = property.getFilterString()
            if (filter.isNotEmpty()) {
                if (propValue.isNotEmpty()) {
                    filter.append("; ")
                }
            }
            filter.append(propValue)
        }
        // Removes exactly one leading slash: /sale becomes sale, and //sale becomes /sale.
        val listingNameCorrect =
            if (listingName.startsWith("/")) listingName.substring(1) else listingName
        analytics().forEach { analytics -> analytics.logApplyFilterEvent(filter.toString(), listingNameCorrect) }
    }

    override fun logSaveAddress() {
        analytics().forEach { analytics -> analytics.logSaveAddress() }
    }

    /**
     * source is non-null and forwarded as received. The PAYMENT_TYPE_ constants are the kind of
     * value it matches.
     */
    override fun logAddNewCard(source: String) {
        analytics().forEach { analytics -> analytics.logAddNewCard(source) }
    }

    /**
     * Both flags are forwarded independently. Nothing here rejects both being true or both being
     * false.
     */
    override fun logAddNewCardPopup(didConfirm: Boolean, didHide: Boolean) {
        analytics().forEach { analytics -> analytics.logAddNewCardPopup(didConfirm, didHide) }
    }

    override fun logViewFaqEvent() {
        analytics().forEach { analytics -> analytics.logViewFaqEvent() }
    }

    override fun logReadFaqEvent(section: String?, articleName: String?) {
        analytics().forEach { analytics -> analytics.logReadFaqEvent(section, articleName) }
    }

    @Throws(JSONException::class)
    override fun logHowToOrderEvent(screen: String?) {
        analytics().forEach { analytics -> analytics.logHowToOrderEvent(screen) }
    }

    override fun logViewAboutDeliveryEvent() {
        analytics().forEach { analytics -> analytics.logViewAboutDeliveryEvent() }
    }

    override fun logViewAboutPaymentEvent() {
        analytics().forEach { analytics -> analytics.logViewAboutPaymentEvent() }
    }

    override fun logViewContactUsEvent() {
        analytics().forEach { analytics -> analytics.logViewContactUsEvent() }
    }

    override fun logViewAboutAppEvent() {
        analytics().forEach { analytics -> analytics.logViewAboutAppEvent() }
    }

    override fun logViewRecipeCatalogEvent() {
        analytics().forEach { analytics -> analytics.logViewRecipeCatalogEvent() }
    }

    override fun logViewRecipeEvent(recipeId: String?, recipeName: String?) {
        analytics().forEach { analytics -> analytics.logViewRecipeEvent(recipeId, recipeName) }
    }

    /**
     * amount and lastScreen are nullable. lastScreen is not passed through screenRenamer here.
     */
    override fun logViewTemplateEvent(amount: Int?, lastScreen: String?) {
        analytics().forEach { analytics -> analytics.logViewTemplateEvent(amount, lastScreen) }
    }

    override fun logCreateTemplate(numberOfItems: Int?, createSource: String?) {
        analytics().forEach { analytics -> analytics.logCreateTemplate(numberOfItems, createSource) }
    }

    override fun logAddTemplateToCart(quantity: Int?, templateOldPrice: Double?) {
        analytics().forEach { analytics -> analytics.logAddTemplateToCart(quantity, templateOldPrice) }
    }

    override fun logDeleteTemplate(deleteType: String?) {
        analytics().forEach { analytics -> analytics.logDeleteTemplate(deleteType) }
    }

    /**
     * All three promo arguments are nullable and go out untouched.
     */
    override fun logViewPromoactionEvent(promoId: String?, promoName: String?, scrollingType: String?) {
        analytics().forEach { analytics -> analytics.logViewPromoactionEvent(promoId, promoName, scrollingType) }
    }

    override fun logViewPromoactionListEvent() {
        analytics().forEach { analytics -> analytics.logViewPromoactionListEvent() }
    }

    /**
     * bannerNumber is forwarded without any range check, so its numbering is whatever the caller
     * uses.
     */
    override fun logScrollPromoactionHeaderEvent(bannerNumber: Int?) {
        analytics().forEach { analytics -> analytics.logScrollPromoactionHeaderEvent(bannerNumber) }
    }

    override fun logScrollPromoactionBottomEvent(bannerNumber: Int?) {
        analytics().forEach { analytics -> analytics.logScrollPromoactionBottomEvent(bannerNumber) }
    }

    override fun logBuyRecipeIngredients(recipeId: String?, recipeName: String?) {
        analytics().forEach { analytics -> analytics.logBuyRecipeIngredients(recipeId, recipeName) }
    }

    /**
     * The six recipe values are forwarded in the same order they arrive. Nothing here derives the
     * discount or final price from the old price.
     */
    override fun logAddRecipeIngredientsToCart(
        recipeId: String?,
        recipeName: String?,
        quantity: Int?,
        recipeOldPrice: Double?,
        recipeDiscount: Double?,
        recipeFinalPrice: Double?
    ) {
        analytics().forEach { analytics ->
            analytics.logAddRecipeIngredientsToCart(
                recipeId,
                recipeName,
                quantity,
                recipeOldPrice,
                recipeDiscount,
                recipeFinalPrice
            )
        }
    }

    override fun logViewCustomerChoiceEvent() {
        analytics().forEach { analytics -> analytics.logViewCustomerChoiceEvent() }
    }

    override fun logViewBrandsEvent(brand: String?) {
        analytics().forEach { analytics -> analytics.logViewBrandsEvent(brand) }
    }

    override fun logViewExclusiveGoods() {
        analytics().forEach { analytics -> analytics.logViewExclusiveGoods() }
    }

    override fun logViewNewItemsEvent() {
        analytics().forEach { analytics -> analytics.logViewNewItemsEvent() }
    }

    override fun logChooseTimeEvent() {
        analytics().forEach { analytics -> analytics.logChooseTimeEvent() }
    }

    /**
     * Separate from logCompletePurchaseEvent. It takes only the payment method and error details,
     * with no Order.
     */
    override fun logErrorPurchase(paymentMethod: String?, errorType: String?, errorMessage: String?) {
        analytics().forEach { analytics -> analytics.logErrorPurchase(paymentMethod, errorType, errorMessage) }
    }

    /**
     * rating is a String rather than a number and is forwarded without parsing.
     */
    override fun logRateEvent(rating: String, goodItem: GoodsItem?) {
        analytics().forEach { analytics -> analytics.logRateEvent(rating, goodItem) }
    }

    override fun logCallEvent(phone: String?) {
        analytics().forEach { analytics -> analytics.logCallEvent(phone) }
    }

    override fun logQRCodeSearchEvent(barcode: String?) {
        analytics().forEach { analytics -> analytics.logQRCodeSearchEvent(barcode) }
    }

    override fun logAddBonusCard(cardType: String?) {
        analytics().forEach { analytics -> analytics.logAddBonusCard(cardType) }
    }

    override fun logDeleteBonusCard(cardType: String?) {
        analytics().forEach { analytics -> analytics.logDeleteBonusCard(cardType) }
    }

    override fun logViewOrderDetailsEvent() {
        analytics().forEach { analytics -> analytics.logViewOrderDetailsEvent() }
    }

    override fun logViewPreorder() {
        analytics().forEach { analytics -> analytics.logViewPreorder() }
    }

    override fun logViewNotificationSettings() {
        analytics().forEach { analytics -> analytics.logViewNotificationSettings() }
    }

    override fun logViewMessage() {
        analytics().forEach { analytics -> analytics.logViewMessage() }
    }

    override fun logViewProfile() {
        analytics().forEach { analytics -> analytics.logViewProfile() }
    }

    /**
     * Each of the three nullable receipt flags is forwarded as is, null included.
     */
    @Throws(JSONException::class)
    override fun logGetCheck(sms: Boolean?, noPaperCheck: Boolean?, email: Boolean?) {
        analytics().forEach { analytics -> analytics.logGetCheck(sms, noPaperCheck, email) }
    }

    override fun logViewChat(source: String) {
        analytics().forEach { analytics -> analytics.logViewChat(source) }
    }

    /**
     * Both arguments are required. RESPONSE_RESULT, SUCCESS, FAILURE and ERROR are among the
     * string constants above.
     */
    override fun logResponseResult(methodName: String, result: String) {
        analytics().forEach { analytics -> analytics.logResponseResult(methodName, result) }
    }

    @Throws(JSONException::class)
    override fun logProceedLogin(buttonType: String?) {
        analytics().forEach { analytics -> analytics.logProceedLogin(buttonType) }
    }

    override fun logLogoutSuccess() {
        analytics().forEach { analytics -> analytics.logLogoutSuccess() }
    }

    override fun logViewSearchEvent(lastScreen: String?) {
        analytics().forEach { analytics -> analytics.logViewSearchEvent(lastScreen) }
    }

    override fun logViewRegistrationScreen() {
        analytics().forEach { analytics -> analytics.logViewRegistrationScreen() }
    }

    @Throws(JSONException::class)
    override fun logRegistrationSuccess(userId: String?) {
        analytics().forEach { analytics -> analytics.logRegistrationSuccess(userId) }
    }

    override fun logRateAppDialogShown(source: String) {
        analytics().forEach { analytics -> analytics.logRateAppDialogShown(source) }
    }

    /**
     * stars is nullable while answer and isStoreOpen are required. All three go out unchanged.
     */
    override fun logRateAppDialogPressed(answer: String, stars: Int?, isStoreOpen: Boolean) {
        analytics().forEach { analytics -> analytics.logRateAppDialogPressed(answer, stars, isStoreOpen) }
    }

    override fun logRateAppSuccess() {
        analytics().forEach { analytics -> analytics.logRateAppSuccess() }
    }

    override fun logRateAppError() {
        analytics().forEach { analytics -> analytics.logRateAppError() }
    }

    override fun logEvaluateOrderPressed(source: String) {
        analytics().forEach { analytics -> analytics.logEvaluateOrderPressed(source) }
    }

    /**
     * value is forwarded without a range check.
     */
    override fun logSendNpsPressed(value: Int) {
        analytics().forEach { analytics -> analytics.logSendNpsPressed(value) }
    }

    override fun logSendReviewPressed() {
        analytics().forEach { analytics -> analytics.logSendReviewPressed() }
    }

    /**
     * Maps a fragment class name or screen tag to a short slug, building the map anew on each
     * call. Lookup is an exact, case-sensitive match against the keys first, then against the
     * values. Anything else comes back as unknown(name). Several keys share a slug: both favorites
     * fragments give favorites, and profile, offer and time_choose map to themselves.
     */
    @JvmStatic
    fun screenRenamer(screenName: String): String =
        mapOf(
            "ActionDetailsFragment" to "promoaction",
            "AddNewAddressFragment" to "new_address",
            "AddressDeliveryFragment" to "addresses",
            "GoodsFragment" to "goods",
            "CatalogFragment" to "catalog",
            "GoodItemDetailsFragment" to "product_page",
            "GoodCommentsFragment" to "product_page",
            "CheckoutFragment" to "checkout",
            "AlternativeGoodsFragment" to "alternative",
            "ForgottenGoodsFragment" to "forgotten_goods",
            "HitFragment" to "trend",
            "PastGoodsFragment" to "previous_orders",
            "NoveltyFragment" to "new",
            "ShoppingCartFragment" to "cart",
            "FavoritesCategoryGoodsFragment" to "favorites",
            "FavoritesNoCategoryGoodsFragment" to "favorites",
            "LandingBeginnersFragment" to "newbie",
            "LandingDeliveryToAreaFragment" to "delivery",
            "LandingDeliveryOneDayFragment" to "deliveryOneDay",
            "MainPageFragment" to "main_page",
            "OrderDetailsFragment" to "order",
            "OrderHistoryFragment" to "order_history",
            "WhereMyOrderFragment" to "where_my_order",
            "RecipeBuyFragment" to "recipe",
            "RecipeDetailsFragment" to "recipe",
            "profile" to "profile",
            "RecipesFragment" to "recipe",
            "ScanHistoryGoodsFragment" to "scan_history",
            "ScannerFragment" to "scan",
            "SearchFragment" to "search",
            "CartTemplateDetailsFragment" to "order_templates",
            "WishListFragment" to "wishlist",
            "WebViewFragment" to "webview",
            "AuthorizationFragment" to "authorization_form",
            "EmptyProfileFragment" to "tab_bar",
            "RegistrationFragment" to "registration_form",
            "ProfileEditingFragment" to "profile_editing",
            "AuthorizedUserProfileFragment" to "authorized_profile",
            "PasswordRecoveryFragment" to "password_recovery",
            "SocialLoginFragment" to "social_login",
            "FaqFragment" to "faq",
            "FeedbackFragment" to "feedback",
            "PartnerCardVkusvillDialogFragment" to "partner_card_dialog",
            "offer" to "offer",
            "time_choose" to "time_choose",
        )
            .run {
                // A key match replaces the whole string, because == has already shown that
                // screenName equals the key. GoodCommentsFragment therefore yields product_page.
                for (fragmentName in this.keys) {
                    if (screenName == fragmentName) {
                        return screenName.replace(fragmentName, this[fragmentName]!!, true)
                    }
                }
                // A name that is already a slug, such as cart or recipe, is returned unchanged, so
                // a slug passed in again stays the same. toHashSet drops repeated slugs such as
                // recipe. Any other name is wrapped, so SomeFragment becomes
                // unknown(SomeFragment).
                for (screenSlug in this.values.toHashSet()) {
                    if (screenName == screenSlug) {
                        return screenName
                    }
                }
                "${UNKNOWN}($screenName)"
            }


    override fun logCallToCourierPressed() {
        analytics().forEach { analytics -> analytics.logCallToCourierPressed() }
    }

    /**
     * id and title are required here. The pressed event below takes the same pair plus the button
     * details.
     */
    override fun logFullScreenShown(id: String, title: String, isCancellable: Boolean) {
        analytics().forEach { analytics -> analytics.logFullScreenShown(id, title, isCancellable) }
    }

    /**
     * buttonType and buttonTitle may be null, while the screen id, title and button are required.
     * All five are forwarded in this order.
     */
    override fun logFullScreenPressed(
        fullScreenId: String,
        fullScreenTitle: String,
        button: String,
        buttonType: String?,
        buttonTitle: String?
    ) {
        analytics().forEach { analytics ->
            analytics.logFullScreenPressed(
                fullScreenId,
                fullScreenTitle,
                button,
                buttonType,
                buttonTitle,
            )
        }
    }


    /**
     * campaignId may be null, and title is required. Both go out unchanged.
     */
    @Throws(JSONException::class)
    override fun logPushOpened(title: String, campaignId: String?) {
        analytics().forEach { analytics -> analytics.logPushOpened(title, campaignId) }
    }

    override fun logEditOrderPressed(source: String) {
        analytics().forEach { analytics -> analytics.logEditOrderPressed(source) }
    }

    override fun logCancelEditOrderPressed(source: String) {
        analytics().forEach { analytics -> analytics.logCancelEditOrderPressed(source) }
    }

    override fun logFinishOrderEditPressed() {
        analytics().forEach { analytics -> analytics.logFinishOrderEditPressed() }
    }

    override fun logLimitHintShown() {
        analytics().forEach { analytics -> analytics.logLimitHintShown() }
    }

    /**
     * Takes the cart figures used by logViewCartEvent minus economy and testCarousel, and forwards
     * them unchanged.
     */
    override fun logCartEditModeShown(cartSize: Int?, finalPrice: Double?, baseTotalCost: Double?, discount: Double?, weight: String?) {
        analytics().forEach { analytics -> analytics.logCartEditModeShown(cartSize, finalPrice, baseTotalCost, discount, weight) }
    }

    /**
     * Takes the same five cart figures as logCartEditModeShown and forwards them unchanged.
     */
    override fun logOrderEditCompleted(cartSize: Int?, finalPrice: Double?, baseTotalCost: Double?, discount: Double?, weight: String?) {
        analytics().forEach { analytics -> analytics.logOrderEditCompleted(cartSize, finalPrice, baseTotalCost, discount, weight) }
    }

    /**
     * error is a required string, forwarded as the only argument.
     */
    override fun logOrderEditError(error: String) {
        analytics().forEach { analytics -> analytics.logOrderEditError(error) }
    }

    // Заглушка: сообщение никуда не записывается
    @JvmStatic
    fun logEvent(priority: Int, tag: String, msg: String?) {
    }

}
