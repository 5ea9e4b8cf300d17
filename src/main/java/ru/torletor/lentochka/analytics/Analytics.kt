/*
 * Defines the analytics contract for the app: a single interface with one method per tracked user
 * action, followed by string constants that name the events. Screens call these methods with raw
 * values such as prices, counts, goods items and orders. An implementation overrides only the
 * events it reports, and every other call stays a silent no-op. Values going into a Bundle can
 * pass through the shared put helper, which stores each non-null value as text and skips nulls.
 * The interface enforces no order between calls, init included, because every default body returns
 * Unit at once.
 */
package ru.torletor.lentochka.analytics

import android.app.Application
import android.os.Bundle
import java.util.ArrayList
import org.json.JSONException
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order

/**
 * Every member except Bundle.put defaults to returning Unit. A class can therefore implement
 * Analytics with no overrides at all, and any call on it does nothing. Reporting is opt-in per
 * event, so callers never need to know which events a given implementation handles.
 */
interface Analytics {
    /**
     * Receives the Application; the default ignores it. No other method here checks whether init
     * has run, so an implementation that depends on it must guard its own calls.
     */
    fun init(application: Application) = Unit

    /**
     * Identity, launch and date values are nullable and may arrive missing. The push and geo flags
     * and the three first* Int values are always supplied. The default body drops them all.
     */
    fun setUserProperties(
        id: String?,
        email: String?,
        name: String?,
        launchNumber: Int?,
        firstOpenDate: String?,
        daysUsing: Long?,
        isPushEnabled: Boolean,
        isGeoEnabled: Boolean,
        firstDay: Int,
        firstWeek: Int,
        firstMonth: Int
    ) = Unit

    fun logOpenApplication() = Unit

    fun logAppFirstLaunch() = Unit
    fun logViewPreorder() = Unit
    fun logScrollPromoactionHeaderEvent(bannerNumber: Int?) = Unit
    fun logScrollPromoactionBottomEvent(bannerNumber: Int?) = Unit
    fun logViewCatalogEvent(
        homeCatalog: Boolean?,
        subcategory: String?,
        categoryThirdLevel: String?,
        source: String?,
    ) = Unit

    fun logAddToFavorites(source: String?, goodsItem: GoodsItem?) = Unit
    fun logRateEvent(rating: String, goodItem: GoodsItem?) = Unit
    fun logAddTemplateToCart(quantity: Int?, templateOldPrice: Double?) = Unit
    fun logViewPromoactionEvent(promoId: String?, promoName: String?, scrollingType: String?) = Unit
    fun logViewPromoactionListEvent() = Unit
    fun logViewNewItemsEvent() = Unit
    fun logApplyFilterEvent(filters: String?, listingName: String?) = Unit
    fun logApplySortingEvent(filter: String?, listingName: String?) = Unit
    fun logApplySubsectionEvent(subsection: String?, listingName: String?) = Unit
    fun logViewBrandsEvent(brand: String?) = Unit
    fun logCancelEditOrderPressed(source: String) = Unit
    fun logEvaluateOrderPressed(source: String) = Unit
    fun logEditOrderPressed(source: String) = Unit
    @Throws(JSONException::class)
    fun logHowToOrderEvent(screen: String?) = Unit
    fun logViewSearchEvent(lastScreen: String?) = Unit
    fun logViewChat(source: String) = Unit
    /**
     * Unlike the nullable cart figures, testCarousel is a non-null String. Callers must supply it
     * even when the other cart values are missing.
     */
    fun logViewCartEvent(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        weight: String?,
        testCarousel: String
    ) = Unit
    fun logViewCartUnauthorized() = Unit
    fun logViewItemEvent(goodsItem: GoodsItem?, source: String?) = Unit
    fun logViewPreviousOrdersEvent(lastScreen: String?) = Unit
    fun logViewFavoritesEvent(lastScreen: String?) = Unit
    fun logViewTemplateEvent(amount: Int?, lastScreen: String?) = Unit
    /**
     * buttonType and buttonTitle default to null. Kotlin forbids an override from redeclaring
     * defaults, so every implementation inherits these. For example, logFullScreenPressed(id,
     * title, "close") reaches the override with both values null.
     */
    fun logFullScreenPressed(
        fullScreenId: String,
        fullScreenTitle: String,
        button: String,
        buttonType: String? = null,
        buttonTitle: String? = null,
    ) = Unit

    fun logFullScreenShown(id: String, title: String, isCancellable: Boolean) = Unit
    /**
     * All five values are nullable, so a call with everything null compiles; the override decides
     * whether to send it.
     */
    fun logAddToCartEvent(
        source: String?,
        count: Int?,
        oldCount: Int?,
        goodsItem: GoodsItem?,
        promoactionName: String?,
    ) = Unit

    /**
     * This overload takes a non-null Order.OrderItem instead of a GoodsItem. The two are separate
     * members, so an implementation must override each one it wants reported.
     */
    fun logAddToCartEvent(source: String, orderItem: Order.OrderItem) = Unit
    fun logViewFaqEvent() = Unit
    /**
     * Declares JSONException for Java callers in the same way as logHowToOrderEvent; the default
     * body still never throws.
     */
    @Throws(JSONException::class)
    fun logSubmitShippingAddress(shipmentMethod: String?, fillingType: String?) = Unit
    fun logSubmitShippingTime(
        shipmentMethod: String?,
        hoursToDelivery: String?,
        deliveryPrice: String,
    ) = Unit

    fun logRemoveFromCartEvent(
        method: String?,
        removeSource: String?,
        goodsItem: GoodsItem?,
        oldCount: Int?,
    ) = Unit

    fun logEraseCartEvent(
        goods: ArrayList<GoodsItem>?,
        goodsOutOfStock: Int?,
        goodsInStock: Int?,
        baseTotalCost: Double?,
    ) = Unit

    /**
     * The two logSearchItemEvent overloads differ only in their third parameter, Int? here and
     * ArrayList<GoodsItem>? below. A bare null third argument matches both and fails to compile.
     * Naming it, as totalCount = null or goodsItemList = null, selects one overload.
     */
    fun logSearchItemEvent(
        query: String?,
        method: String?,
        totalCount: Int?,
    ) = Unit

    /**
     * Takes the result list itself rather than its size; an override can derive the count from it,
     * for example 0 for an empty list.
     */
    fun logSearchItemEvent(
        query: String?,
        method: String?,
        goodsItemList: ArrayList<GoodsItem>?,
    ) = Unit

    /**
     * errorType defaults to null, so the two-argument call logCompletePurchaseEvent(order,
     * payment) passes no error type. As with every default here, overrides inherit it and cannot
     * change it.
     */
    fun logCompletePurchaseEvent(order: Order, payment: String, errorType: String? = null) = Unit
    fun logCartEditModeShown(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?,
    ) = Unit

    /**
     * Has the same five-parameter shape as logCartEditModeShown, so an override can reuse one
     * bundle-building routine for both.
     */
    fun logOrderEditCompleted(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?,
    ) = Unit

    fun logOrderEditError(error: String) = Unit
    fun logErrorPurchase(
        paymentMethod: String?,
        errorType: String?,
        errorMessage: String?,
    ) = Unit

    fun logViewRecipeCatalogEvent() = Unit
    fun logViewRecipeEvent(recipeId: String?, recipeName: String?) = Unit
    fun logBuyRecipeIngredients(recipeId: String?, recipeName: String?) = Unit
    fun logAddRecipeIngredientsToCart(
        recipeId: String?,
        recipeName: String?,
        quantity: Int?,
        recipeOldPrice: Double?,
        recipeDiscount: Double?,
        recipeFinalPrice: Double?,
    ) = Unit

    /**
     * All ten values are nullable, so a caller can report a failed code with error_msg set and the
     * money fields left null.
     */
    fun logApplyPromocodeEvent(
        status: String?,
        couponSource: String?,
        code: String?,
        description: String?,
        error_msg: String?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        finalPrice: Double?,
        deliveryPrice: Double?,
    ) = Unit

    fun logViewMainPage() = Unit
    fun logViewContactUsEvent() = Unit
    fun logViewAboutAppEvent() = Unit
    fun logViewAboutPaymentEvent() = Unit
    fun logViewAboutDeliveryEvent() = Unit
    /**
     * Unlike logViewCartEvent, the money and weight values here are Strings. Any number formatting
     * happens in the caller before the call, and put stores them unchanged.
     */
    fun logViewCheckoutEvent(
        cartSize: Int?,
        baseTotalCost: String?,
        discount: String?,
        finalPrice: String?,
        weightKg: String?,
    ) = Unit
    fun logPaymentMethodPressed() = Unit
    fun logCheckoutPressed() = Unit
    fun logNotificationPermissionEvent(action: String?) = Unit
    fun logViewNotificationSettings() = Unit
    fun logOnMapTap() = Unit
    fun logViewMapEvent(source: String?) = Unit
    fun logViewAddress(source: String) = Unit
    fun logViewAddressDetails() = Unit
    fun logDeliveryAddressPressed() = Unit
    fun logChooseTimeEvent() = Unit
    fun logChoosePaymentMethod(paymentMethod: String?) = Unit
    fun logConfirmOrderPressed() = Unit
    /**
     * Accepts a nullable Order, unlike logCompletePurchaseEvent, so callers need no null check
     * before calling it.
     */
    fun logCheckoutEvent(order: Order?) = Unit
    /**
     * Declares JSONException for Java callers; campaignId may be null while title is always given.
     */
    @Throws(JSONException::class)
    fun logPushOpened(title: String, campaignId: String?) = Unit
    fun logRateAppDialogShown(source: String) = Unit
    fun logRateAppDialogPressed(answer: String, stars: Int?, isStoreOpen: Boolean) = Unit
    fun logReadFaqEvent(section: String?, articleName: String?) = Unit
    fun logSendNpsPressed(value: Int) = Unit
    fun logRateAppSuccess() = Unit
    fun logRateAppError() = Unit
    fun logViewSearchAddress() = Unit
    fun logSearchAddressPressed() = Unit
    fun logSaveAddress() = Unit

    fun logConfirmAddress() = Unit
    fun logRemindPressed() = Unit
    fun logViewProfile() = Unit
    fun logLoginPressed() = Unit
    fun logSendReviewPressed() = Unit
    fun logRemindPasswordPressed() = Unit

    fun logLoginSuccess(authMethod: String) = Unit
    fun logLoginError(errorType: String?, authMethod: String, filled: String?) = Unit
    fun logAuthCodeLoginClicked() = Unit
    fun logCredentialsLoginClicked() = Unit
    fun logResendAuthCodeClicked() = Unit
    fun logViewAuthCodeEnter() = Unit
    fun logViewCredentialsAuthorization() = Unit
    fun logCollectInfoClicked() = Unit
    fun logViewAuthCodeAuthorization(source: String) = Unit
    /**
     * Declares JSONException for Java callers; buttonType may be null.
     */
    @Throws(JSONException::class)
    fun logProceedLogin(buttonType: String?) = Unit
    fun logLoginFromMapClicked() = Unit

    fun logViewProductPageEvent(source: String?, goodsItem: GoodsItem?) = Unit
    fun logAddBonusCard(cardType: String?) = Unit
    fun logDeleteBonusCard(cardType: String?) = Unit
    fun logReplacementMethodPressed() = Unit
    fun logSubmitReplacementMethod(replacement: String?) = Unit
    fun logResponseResult(methodName: String, result: String) = Unit
    fun logViewReplacementMethods() = Unit
    fun logViewCustomerChoiceEvent() = Unit
    fun logViewExclusiveGoods() = Unit

    /**
     * All three check flags are nullable Booleans, so each can be true, false or unknown; the
     * JSONException declaration only matters to Java callers.
     */
    @Throws(JSONException::class)
    fun logGetCheck(isSms: Boolean?, noPaperCheck: Boolean?, isEmail: Boolean?) = Unit
    fun logRegistrationPressed() = Unit
    /**
     * Declares JSONException for Java callers; userId may be null.
     */
    @Throws(JSONException::class)
    fun logRegistrationSuccess(userId: String?) = Unit
    /**
     * Stores data under key as its toString() text, so 3 becomes "3", 12.5 becomes "12.5" and true
     * becomes "true". A null value leaves the key absent rather than mapped to null, so
     * getString(key) returns null in both cases. As a member extension, it can only be called
     * where an Analytics instance is in scope as a receiver, such as inside an implementation, and
     * an implementation may override it.
     */
    fun Bundle.put(key: String, data: Any?) {
        if (data != null) {
            putString(key, data.toString())
        }
    }

    fun logCreateTemplate(
        numberOfItems: Int?,
        createSource: String?
    ) = Unit

    fun logViewRegistrationScreen() = Unit
    fun logViewOrderHistoryEvent(source: String?) = Unit
    fun logFindLocation() = Unit
    fun logViewOrderDetailsEvent() = Unit
    fun logViewCustomPushPopup() = Unit
    fun logCustomPushPopupPressed(answer: String?) = Unit
    fun logProcessingInfoClicked() = Unit
    fun logAddNewCardPopup(didConfirm: Boolean, didHide: Boolean) = Unit
    fun logDeleteTemplate(deleteType: String?) = Unit
    fun logViewMessage() = Unit
    fun logCallToCourierPressed() = Unit
    fun logCallEvent(phone: String?) = Unit
    fun logViewOutsideTheAreaShown() = Unit
    fun logGeoPopupPressed(answer: String?) = Unit
    fun logViewGeoPopup() = Unit
    fun logLimitHintShown() = Unit
    fun logBannerShowEvent(position: Int) = Unit
    fun logPromoactionShowEvent(position: Int) = Unit
    fun logShipmentTimePressed() = Unit
    fun logViewDeliveryIntervals() = Unit
    fun logAddNewCardPressed() = Unit
    fun logAddNewCard(source: String) = Unit
    /**
     * Four independent flags describe the confirmed address form, so callers must pass every one
     * even when only one field changed.
     */
    fun logConfirmAddressPressed(isPrivate: Boolean, isEntranceAdded: Boolean, isFloorAdded: Boolean, isCourierCommentAdded: Boolean) = Unit
    fun logConfirmAddressSuccess() = Unit
    fun logConfirmAddressError() = Unit
    fun logFinishOrderEditPressed() = Unit
    fun logViewLoginScreen(lastScreen: String) = Unit
    fun logQRCodeSearchEvent(barcode: String?) = Unit
    fun logClosePressed(source: String?) = Unit
    fun logLogoutSuccess() = Unit
}

/**
 * An event is recorded under the constant's string, not its Kotlin name. Renaming a constant
 * changes nothing that is sent, while editing its value changes the event name wherever it is
 * used.
 */
const val EVENT_APP_FIRST_LAUNCH = "first_launch"
const val EVENT_OPEN_APPLICATION = "open_app"
const val EVENT_CLOSE_APPLICATION = "close_app"
const val EVENT_CLOSE_PRESSED = "close"
const val EVENT_ERASE_CART = "erase_cart"
const val EVENT_READ_FAQ = "read_faq"
const val EVENT_VIEW_RECIPE_CATALOG = "view_recipe_catalog"
const val EVENT_VIEW_RECIPE = "view_recipe"
const val EVENT_RECIPE_ADD_TO_CART = "recipe_add_to_cart"
const val EVENT_SEARCH_FOR_ITEM = "search_for_item"

const val EVENT_VIEW_CATALOG = "view_catalog"
const val EVENT_VIEW_PROMOACTION_LIST = "view_promoaction_list"
const val EVENT_VIEW_PROMOACTION = "view_promoaction"
const val EVENT_VIEW_PREORDER = "view_preorder"
const val EVENT_VIEW_PRODUCT_PAGE = "view_product_page"
const val EVENT_VIEW_ITEM = "view_item"
const val EVENT_VIEW_CART = "view_cart"
const val EVENT_VIEW_CHECKOUT = "view_checkout"
const val EVENT_VIEW_CHECK = "view_check"
const val EVENT_VIEW_DISCOUNT_ITEMS = "view_exclusive_goods"
const val EVENT_VIEW_NEW_ITEMS = "view_new_items"
const val EVENT_VISIT_GOODS_ITEM = "Товар"
const val EVENT_VIEW_PROFILE = "view_profile"
const val EVENT_VIEW_ORDER_HISTORY = "view_order_history"
const val EVENT_VIEW_FAVORITES = "view_favorites"
const val EVENT_ADD_TO_CART = "add_to_cart"
const val EVENT_ADD_BONUS_CARD = "add_bonus_card"
const val EVENT_DELETE_BONUS_CARD = "delete_bonus_card"
const val EVENT_GET_CHECK = "get_check"
const val EVENT_APPLY_COUPON = "apply_coupon"
const val EVENT_CHOOSE_TIME = "choose_time"
const val EVENT_SHIPMENT_TIME_PRESSED = "shipment_time_pressed"
const val EVENT_RESERVE_TIME = "reserve_time"
/**
 * These four values are camelCase, unlike the snake_case names around them. Anything that matches
 * on them must use exactly this spelling.
 */
const val EVENT_BANNER_CLICK_REVERSE = "bannerTapReverse"
const val EVENT_SCREEN_VISIT_REVERSE = "screenVisitReverse"
const val EVENT_ORDER_CREATE = "orderCreate"
const val EVENT_ORDER_CREATE_REVERSE = "orderCreateReverse"
const val EVENT_CLICK_CHECKOUT = "click_checkout"
const val EVENT_SUBMIT_SHIPPING_ADDRESS = "submit_shipping_address"
const val EVENT_VIEW_BRANDS = "view_brands"
const val EVENT_VIEW_ABOUT_PAYMENT = "view_about_payment"
const val EVENT_VIEW_COURIER_INFO = "view_courier_info"
const val EVENT_LIMIT_HINT_SHOWN = "limit_hint_shown"
const val EVENT_APPLY_SUBSECTION = "apply_subsection"
const val EVENT_APPLY_FILTER = "apply_filter"
const val EVENT_APPLY_SORTING = "apply_sorting"
const val EVENT_ERASE_FILTERS = "erase_filters"
const val EVENT_SUBMIT_SHIPPING_TIME = "submit_shipping_time"
const val EVENT_CALL_COURIER_PRESSED = "call_courier_pressed"
const val EVENT_CONFIRM_ORDER_PRESSED = "confirm_order_pressed"
const val EVENT_EVALUATE_ORDER_PRESSED = "evaluate_order_pressed"
const val EVENT_SEND_REVIEW_PRESSED = "send_review_pressed"
const val EVENT_SEND_NPS_PRESSED = "send_nps_pressed"
const val EVENT_VIEW_PREVIOUS_ORDERS = "view_previous_orders"
const val EVENT_VIEW_CUSTOMER_CHOICE = "view_customer_choice"
const val EVENT_VIEW_ADDRESS = "view_address"
const val EVENT_VIEW_REPLACEMENT_METHODS = "view_replacement_methods"
const val EVENT_VIEW_DELIVERY_INTERVALS = "view_delivery_intervals"
const val EVENT_ADD_TEMPLATE_TO_CART = "add_template_to_cart"

const val EVENT_CREATE_TEMPLATE = "create_template"
const val EVENT_DELETE_TEMPLATE = "delete_template"
const val EVENT_VIEW_TEMPLATES = "view_template"

const val EVENT_VIEW_ORDER_DETAILS = "view_order_details"
const val EVENT_FIND_LOCATION = "find_location"
const val EVENT_SOCIAL_SHARE = "social_share"
const val EVENT_CHOOSE_PAYMENT_METHOD = "choose_payment_method"
const val EVENT_PAYMENT_METHOD_PRESSED = "payment_method_pressed"
const val EVENT_CHECKOUT_PRESSED = "checkout_pressed"
const val EVENT_ADD_COURIER_DETAILS = "add_courier_details"
const val EVENT_ADD_TO_CALENDAR = "add_to_calendar"
const val EVENT_VIEW_CONTACT_US = "view_contact_us"
const val EVENT_VIEW_ABOUT_DELIVERY = "view_about_delivery"
const val EVENT_VIEW_HOW_TO_ORDER = "view_how_to_order"
const val EVENT_VIEW_ABOUT_APP = "view_about_app"
const val EVENT_VIEW_FAQ = "view_faq"
const val EVENT_SUBMIT_REPLACEMENT_METHOD = "submit_replacement_method"
const val EVENT_REPLACEMENT_METHOD_PRESSED = "replacement_method_pressed"
const val EVENT_VIEW_FORGOTTEN_GOODS = "view_forgotten_goods"
const val EVENT_VIEW_MESSAGE = "view_messages"
const val EVENT_SAVE_ADDRESS = "save_address"
const val EVENT_ERROR_PURCHASE = "error_purchase"
const val EVENT_PROCESS_PAYMENT_INFO = "process_payment_info"
const val EVENT_PHONE_CALL = "phoneCall"
const val EVENT_FIRST_ORDER = "firstOrder"
const val EVENT_ADD_TO_FAVORITES = "add_to_favorites"
const val EVENT_REMOVE_FROM_CART = "remove_from_cart"
const val EVENT_COMPLETE_ITEM_PURCHASE = "complete_item_purchase"
const val EVENT_MAP_SELECT = "map_select"
/**
 * EVENT_CLEAR_CARD holds a different string from EVENT_ERASE_CART, so the two record separate
 * events.
 */
const val EVENT_CLEAR_CARD = "cartClear"
const val EVENT_BUY_RECIPE_INGREDIENTS = "buy_recipe_ingredients"
const val EVENT_ITEM_IN_CHECKOUT = "item_in_checkout"
const val EVENT_COMPLETE_PURCHASE = "complete_purchase"
const val EVENT_CONFIRM_ADDRESS = "confirm_address"

// Регистрация
const val EVENT_REGISTRATION_PRESSED = "registration_pressed"
const val EVENT_REGISTRATION_SUCCESS = "registration_success"
const val EVENT_HAVE_PASSWORD = "have_password_pressed"

// Авторизация
const val EVENT_LOGIN_FROM_MAP = "login_pressed"
/**
 * Holds the same string as EVENT_LOGIN_FROM_MAP just above. An event sent under either constant
 * carries the same name and can only be told apart by its parameters.
 */
const val EVENT_LOGIN_PRESSED = "login_pressed"
const val EVENT_LOGIN_SUCCESS = "login_success"
const val EVENT_REMIND_PASSWORD_PRESSED = "remind_password_pressed"
const val EVENT_REMIND_PRESSED = "remind_pressed"

// Авторизация по паролю
const val EVENT_CREDENTIALS_AUTHORIZATION_SHOWN = "password_login_shown"
const val EVENT_COLLECT_INFO_CLICKED = "collection_persdata_pressed"
const val EVENT_PROCESSING_INFO_CLICKED = "processing_persdata_pressed"
const val EVENT_LOGIN_ERROR = "login_error"

// Авторизация по коду
const val EVENT_AUTH_CODE_AUTHORIZATION_SHOWN = "login_screen_shown"
const val EVENT_AUTH_CODE_LOGIN_CLICKED = "confirm_number_pressed"
const val EVENT_RESEND_AUTH_CODE_CLICKED = "resend_code_pressed"
const val EVENT_AUTH_CODE_ENTER_VIEW = "enter_code_screen_shown"

// Экран оценки приложения
const val EVENT_RATE_APP_SHOWN = "rate_us_popup_shown"
const val EVENT_RATE_APP_PRESSED = "rate_us_popup_pressed"
const val EVENT_RATE_APP_SUCCESS = "rate_us_success"
const val EVENT_RATE_APP_ERROR = "rate_us_error"

// Карта и поиск
const val EVENT_VIEW_MAP = "view_map"
const val EVENT_SEARCH_ADDRESS_PRESSED = "search_address_pressed"
const val EVENT_VIEW_SEARCH_ADDRESS = "search_address_shown"
const val EVENT_VIEW_SEARCH = "view_search"
/**
 * These two scan names are distinct strings. The interface only offers logQRCodeSearchEvent with a
 * barcode argument, so the override chooses which name to send.
 */
const val EVENT_BARCODE_SCAN_SEARCH = "barcodeSearch"
const val EVENT_QRCODE_SCAN_SEARCH = "qrCodeDetect"

// ПУШ-уведомления
const val EVENT_PUSH_OPENED = "push_opened"

// Статусы заказа
const val EVENT_ORDER_STATUS = "order_status"

// Редактирование заказа
const val EVENT_ORDER_EDIT_COMPLETED = "complete_edititng"
const val EVENT_EDIT_ORDER_PRESSED = "edit_order_pressed"

// экран кастомного пуш уведомления
const val EVENT_VIEW_CUSTOM_PUSH_POPUP = "custom_push_popup_shown"
const val EVENT_CUSTOM_PUSH_POPUP_PRESSED = "custom_push_popup_pressed"

// Редактирование адреса доставки
const val EVENT_VIEW_ADDRESS_DETAILS = "address_details_shown"
const val EVENT_DELIVERY_ADDRESS_PRESSED = "delivery_address_pressed"
const val EVENT_CONFIRM_ADDRESS_PRESSED = "confirm_address_pressed"
const val EVENT_CONFIRM_ADDRESS_SUCCESS = "confirm_address_success"
const val EVENT_CONFIRM_ADDRESS_ERROR = "confirm_address_error"

// Полноэкранный режим
const val EVENT_FULL_SCREEN_PRESSED = "fullscreen_pressed"
const val EVENT_FULL_SCREEN_SHOWN = "fullscreen_shown"

//добавить новую карту
const val ADD_NEW_CARD = "add_new_card"
/**
 * ADD_NEW_CARD above and ADD_NEW_CARD_POPUP lack the EVENT_ prefix used elsewhere, so a search on
 * that prefix misses them.
 */
const val EVENT_ADD_NEW_CARD_PRESSED = "add_new_card_pressed"
const val ADD_NEW_CARD_POPUP = "add_new_card_pop_up"

//попап с просьбой сообщить геопозицию
const val EVENT_VIEW_GEO_POPUP = "geo_popup_shown"
const val EVENT_GEO_POPUP_PRESSED = "geo_popup_pressed"
const val EVENT_VIEW_OUTSIDE_THE_AREA = "outside_the_area_shown"
const val EVENT_VIEW_MAIN_PAGE = "main_page_shown"

const val EVENT_SCROLL_PROMOACTION_HEADER = "scroll_promoaction_header"
const val EVENT_SCROLL_PROMOACTION_BOTTOM = "scroll_promoaction_bottom"

/**
 * Each notification channel has its own event name rather than one name with a channel parameter.
 */
const val EVENT_NOTIFICATION_SETTINGS_VIBER = "notification_settings_viber"
const val EVENT_NOTIFICATION_SETTINGS_SMS = "notification_settings_sms"
const val EVENT_NOTIFICATION_SETTINGS_EMAIL = "notification_settings_email"
const val EVENT_VIEW_NOTIFICATION_SETTINGS = "view_notification_settings"

const val EVENT_LOGOUT_SUCCESS = "logout_success"

/**
 * Раздел "профиль"
 */
const val EVENT_VIEW_LOGIN_SCREEN = "view_login_screen"
const val EVENT_PROCEED_LOGIN = "proceed_login"
const val EVENT_VIEW_REGISTRATION_SCREEN = "view_registration_screen"
const val EVENT_PROCEED_CREATE_ACCOUNT = "proceed_create_account"
const val EVENT_VIEW_LOYALTY_CARDS = "view_loyalty_cards"

/**
 * The interface ties no constant to any method. These edit-mode strings reach analytics only
 * through whichever overrides choose to send them.
 */
const val EVENT_CART_EDIT_MODE_SHOWN = "cart_editmode_shown"
const val EVENT_FINISH_EDITING_PRESSED = "finish_editing_pressed"
const val EVENT_EDITING_ERROR = "editing_error"
const val EVENT_CANCEL_EDIT_ORDER_PRESSED = "cancel_editing"

// Экран оформления для неавторизованного пользователя
const val EVENT_CART_VIEW_UNAUTHORIZED = "view_checkout_unauthorized"
