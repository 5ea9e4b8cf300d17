/*
 * Turns user actions and screen views in the app into named Firebase Analytics events, with a
 * Bundle of parameters for most of them. The singleton holds one FirebaseAnalytics reference,
 * which init sets. Every event and user property goes through that reference with a safe call, so
 * anything logged before init is silently dropped. Most methods fill a Bundle through a put
 * extension and hand it to logEvent, the shared exit point. setUserProperties also tags
 * Crashlytics with the user id. Some methods reshape or leave out keys on null input, and the two
 * cart-price methods can return without sending anything.
 */
package ru.torletor.lentochka

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlin.math.absoluteValue
import ru.torletor.lentochka.analytics.Analytics
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order

/**
 * As a Kotlin object there is a single instance per process, so the Firebase reference below is
 * shared by every caller of the Analytics interface.
 */
object ServicesAnalyticsImpl : Analytics {
    /**
     * Stays null until init runs. Every send dereferences it with ?., so events logged before init
     * are discarded rather than stored for later.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * FirebaseApp has to be initialised with the application before FirebaseAnalytics.getInstance
     * is asked for its instance, so these two calls must keep this order.
     */
    override fun init(application: Application) {
        FirebaseApp.initializeApp(application)
        firebaseAnalytics = FirebaseAnalytics.getInstance(application)
    }

    override fun setUserProperties(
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
    ) {
        // User properties are strings. The nullable launchNumber and daysUsing go through Kotlin's
        // toString on a nullable receiver, so a null value is stored as the text "null". For
        // example, launchNumber 3 is stored as "3". A null id, email, name or firstOpenDate is
        // handed to setUserProperty as null. The whole block is skipped before init.
        firebaseAnalytics?.let { firebaseInstance ->
            firebaseInstance.setUserProperty("id", id)
            firebaseInstance.setUserProperty("email", email)
            firebaseInstance.setUserProperty("name", name)
            firebaseInstance.setUserProperty("launch_number", launchNumber.toString())
            firebaseInstance.setUserProperty("first_open_date", firstOpenDate)
            firebaseInstance.setUserProperty("days_using", daysUsing.toString())
            // The cohort integers are stringified the same way, so firstDay 12 becomes "12". They
            // are non-null parameters and never produce "null".
            firebaseInstance.setUserProperty("cohort_day", firstDay.toString())
            firebaseInstance.setUserProperty("cohort_week", firstWeek.toString())
            firebaseInstance.setUserProperty("cohort_month", firstMonth.toString())
            // The two permission booleans are stored as the strings "true" or "false".
            firebaseInstance.setUserProperty("push_permission", isPushEnabled.toString())
            firebaseInstance.setUserProperty("geo_permission", isGeoEnabled.toString())
        }
        // This does not depend on firebaseAnalytics, so it runs even when the analytics block
        // above was skipped. With a null id, setUserId is not called at all.
        FirebaseCrashlytics.getInstance().apply {
            id?.let { setUserId(it) }
        }
    }

    /**
     * Events without parameters use logEvent's default, a fresh empty Bundle, so every event still
     * carries a Bundle.
     */
    override fun logAppFirstLaunch() = logEvent("first_launch")
    override fun logOpenApplication() = logEvent("open_app")

    override fun logViewGeoPopup() = logEvent("geo_popup_shown")
    /**
     * The answer string is forwarded as given, including null. No mapping or validation happens
     * here.
     */
    override fun logGeoPopupPressed(answer: String?) {
        val eventProperties = Bundle()
        eventProperties.put("answer", answer)
        logEvent("geo_popup_pressed", eventProperties)
    }

    override fun logViewCustomPushPopup() = logEvent("custom_push_popup_shown")
    override fun logCustomPushPopupPressed(answer: String?) {
        val eventProperties = Bundle()
        eventProperties.put("answer", answer)
        logEvent("custom_push_popup_pressed", eventProperties)
    }

    /**
     * A parameterless screen-view event, like the other one-line overrides in this object.
     */
    override fun logViewMainPage() = logEvent("main_page_shown")

    /**
     * The source is stored as passed, with no screenRenamer call, unlike the last_screen and
     * catalog_source keys further down.
     */
    override fun logViewAddress(source: String) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("view_address", eventProperties)
    }

    override fun logViewMapEvent(source: String?) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("view_map", eventProperties)
    }

    /**
     * This sends the same event name as logLoginPressed, so the records from the two calls carry
     * the same name and no parameters.
     */
    override fun logLoginFromMapClicked() = logEvent("login_pressed")

    override fun logViewAuthCodeAuthorization(source: String) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("login_screen_shown", eventProperties)
    }

    /**
     * Each one-line override maps one interface method to one fixed event name. The interface
     * method name and the event name do not always describe the same step, so check the string,
     * not the method name, when matching reports.
     */
    override fun logViewCredentialsAuthorization() = logEvent("have_password_pressed")
    override fun logCredentialsLoginClicked() = logEvent("password_login_shown")
    override fun logAuthCodeLoginClicked() = logEvent("confirm_number_pressed")

    override fun logViewAuthCodeEnter() = logEvent("enter_code_screen_shown")
    override fun logCollectInfoClicked() = logEvent("collection_persdata_pressed")
    override fun logProcessingInfoClicked() = logEvent("processing_persdata_pressed")
    override fun logResendAuthCodeClicked() = logEvent("resend_code_pressed")

    override fun logFindLocation() = logEvent("find_location")
    override fun logOnMapTap() = logEvent("map_select")
    override fun logViewSearchAddress() = logEvent("search_address_shown")
    override fun logSearchAddressPressed() = logEvent("search_address_pressed")
    override fun logViewAddressDetails() = logEvent("address_details_shown")
    /**
     * Four flags describe what the user filled in before confirming the address. They are sent as
     * booleans, not as strings.
     */
    override fun logConfirmAddressPressed(
        isPrivate: Boolean,
        isEntranceAdded: Boolean,
        isFloorAdded: Boolean,
        isCourierCommentAdded: Boolean
    ) {
        val eventProperties = Bundle()
        eventProperties.put("private", isPrivate)
        eventProperties.put("entrance", isEntranceAdded)
        eventProperties.put("floor", isFloorAdded)
        eventProperties.put("courier_comment", isCourierCommentAdded)
        logEvent("confirm_address_pressed", eventProperties)
    }

    override fun logConfirmAddressSuccess() = logEvent("confirm_address_success")
    override fun logConfirmAddressError() = logEvent("confirm_address_error")
    override fun logViewOutsideTheAreaShown() = logEvent("outside_the_area_shown")

    override fun logViewCartEvent(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        weight: String?,
        testCarousel: String
    ) {
        // The Bundle is filled before the price check below, but it is only handed to logEvent
        // inside the let block.
        val eventProperties = Bundle()
        eventProperties.put("cart_size", cartSize)
        eventProperties.put("cart_price_without_discount", baseTotalCost)
        // The event is sent only when both discount and economy are known
        (discount?.plus(economy ?: return))?.let {
            eventProperties.put("cart_discount_price", it)
            eventProperties.put("cart_final_price", finalPrice)
            eventProperties.put("weight_kg", weight)
            // testCarousel is a non-null parameter, so this key is always present whenever the
            // event is sent.
            eventProperties.put("test_carousel", testCarousel)
            logEvent("view_cart", eventProperties)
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
        // The coupon code and status are stored first, but they reach Firebase only if the price
        // check below passes.
        val eventProperties = Bundle()
        eventProperties.put("coupon_code", code)
        eventProperties.put("status", status)
        eventProperties.put("cart_price_without_discount", baseTotalCost)
        // The event is sent only when both discount and economy are known
        (discount?.plus(economy ?: return))?.let {
            eventProperties.put("cart_promocode_price", it)
            eventProperties.put("cart_final_price", finalPrice)
            eventProperties.put("delivery_price", deliveryPrice)
            eventProperties.put("coupon_source", couponSource)
            // The description and error keys are added only for non-empty text. A null or "" value
            // leaves the key out instead of sending it blank.
            if (!description.isNullOrEmpty()) {
                eventProperties.put("coupon_description", description)
            }
            if (!error_msg.isNullOrEmpty()) {
                eventProperties.put("error_type", error_msg)
            }
            logEvent("apply_coupon", eventProperties)
        }
    }

    override fun logEraseCartEvent(
        goods: ArrayList<GoodsItem>?,
        goodsOutOfStock: Int?,
        goodsInStock: Int?,
        baseTotalCost: Double?
    ) {
        // The summary Bundle is built up front but logged last, after the per-item events below.
        val eventProperties = Bundle()
        eventProperties.put("out_of_stock", goodsOutOfStock)
        eventProperties.put("in_stock", goodsInStock)
        // total is the list size, or null when goods is null. The in_stock and out_of_stock counts
        // come from the caller and are not checked against it.
        eventProperties.put("total", goods?.size)
        eventProperties.put("cart_price", baseTotalCost)

        // Each item is reported as its own remove_from_cart event, with method "erase_whole_cart"
        // and the item's InCartCount as quantity. Those events come before erase_cart. A null list
        // skips the loop but still logs the summary.
        goods?.forEach { item ->
            this.logRemoveFromCartEvent(
                method = "erase_whole_cart",
                removeSource = "cart",
                goodsItem = item,
                oldCount = item.InCartCount
            )
        }

        logEvent("erase_cart", eventProperties)
    }

    override fun logRemoveFromCartEvent(
        method: String?,
        removeSource: String?,
        goodsItem: GoodsItem?,
        oldCount: Int?
    ) {
        val eventProperties = Bundle()
        eventProperties.put("method", method)
        // Every goodsItem field is read through ?., so a null item still produces an event, with
        // null values for these keys.
        eventProperties.put("item_id", goodsItem?.Id)
        eventProperties.put("item_name", goodsItem?.Name)
        eventProperties.put("item_price", goodsItem?.Price)
        // When the item, its Rating or Rate is null, the rating is sent as 0 rather than null.
        eventProperties.put("item_rating", goodsItem?.Rating?.Rate ?: 0)
        eventProperties.put("quantity", oldCount)
        eventProperties.put("category", goodsItem?.RootCategoryName)
        eventProperties.put("subcategory", goodsItem?.DefaultCategoryName)
        // remove_source is passed through AnalyticsImpl.screenRenamer, and only when present. A
        // null source leaves the key out entirely.
        if (removeSource != null) {
            eventProperties.put("remove_source", AnalyticsImpl.screenRenamer(removeSource))
        }

        logEvent("remove_from_cart", eventProperties)
    }

    override fun logCheckoutPressed() = logEvent("checkout_pressed")

    override fun logViewLoginScreen(lastScreen: String) {
        val eventProperties = Bundle()
        eventProperties.put("last_screen", lastScreen)
        logEvent("view_login_screen", eventProperties)
    }

    override fun logRemindPressed() = logEvent("remind_pressed")
    override fun logRemindPasswordPressed() = logEvent("remind_password_pressed")
    override fun logRegistrationPressed() = logEvent("registration_pressed")
    override fun logLoginPressed() = logEvent("login_pressed")

    override fun logLoginSuccess(authMethod: String) {
        val eventProperties = Bundle()
        eventProperties.put("auth_method", authMethod)
        logEvent("login_success", eventProperties)
    }

    override fun logLoginError(errorType: String?, authMethod: String, filled: String?) {
        val eventProperties = Bundle()
        eventProperties.put("error_type", errorType)
        eventProperties.put("filled", filled)
        eventProperties.put("auth_method", authMethod)
        logEvent("login_error", eventProperties)
    }

    /**
     * Unlike the cart methods above, the prices arrive here already as strings and are forwarded
     * without arithmetic.
     */
    override fun logViewCheckoutEvent(
        cartSize: Int?,
        baseTotalCost: String?,
        discount: String?,
        finalPrice: String?,
        weightKg: String?
    ) {
        val eventProperties = Bundle()
        eventProperties.put("cart_size", cartSize)
        eventProperties.put("cart_price_without_discount", baseTotalCost)
        // A null discount is replaced by an empty string, so cart_discount_price is always put.
        // The other nullable values are forwarded as they are.
        eventProperties.put("cart_discount_price", discount ?: "")
        eventProperties.put("cart_final_price", finalPrice)
        eventProperties.put("weight_kg", weightKg)
        logEvent("view_checkout", eventProperties)
    }

    override fun logDeliveryAddressPressed() = logEvent("delivery_address_pressed")
    override fun logConfirmAddress() = logEvent("confirm_address")
    override fun logSubmitShippingAddress(shipmentMethod: String?, fillingType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("shipment_method", shipmentMethod)
        eventProperties.put("filling_type", fillingType)
        logEvent("submit_shipping_address", eventProperties)
    }

    override fun logShipmentTimePressed() = logEvent("shipment_time_pressed")
    override fun logViewDeliveryIntervals() = logEvent("view_delivery_intervals")
    /**
     * deliveryPrice is a non-null String, while method and hours may be null.
     */
    override fun logSubmitShippingTime(
        shipmentMethod: String?,
        hoursToDelivery: String?,
        deliveryPrice: String
    ) {
        val eventProperties = Bundle()
        eventProperties.put("shipment_method", shipmentMethod)
        eventProperties.put("hours_to_delivery", hoursToDelivery)
        eventProperties.put("delivery_price", deliveryPrice)
        logEvent("submit_shipping_time", eventProperties)
    }

    override fun logReplacementMethodPressed() = logEvent("replacement_method_pressed")
    override fun logViewReplacementMethods() = logEvent("view_replacement_methods")
    override fun logSubmitReplacementMethod(replacement: String?) {
        val eventProperties = Bundle()
        eventProperties.put("replacement", replacement)
        logEvent("submit_replacement_method", eventProperties)
    }

    override fun logPaymentMethodPressed() = logEvent("payment_method_pressed")
    override fun logAddNewCardPressed() = logEvent("add_new_card_pressed")
    /**
     * The Bundle is built inline with apply, which is equivalent to the local-variable pattern
     * used elsewhere.
     */
    override fun logChoosePaymentMethod(paymentMethod: String?) =
        logEvent("choose_payment_method", Bundle().apply { put("payment_method", paymentMethod) })

    /**
     * order may be null. Every field below is then read as null, except cart_size.
     */
    override fun logCheckoutEvent(order: Order?) {
        val eventProperties = Bundle()
        // cart_size falls back to 0 when order or GoodsCount is null.
        eventProperties.put("cart_size", order?.GoodsCount ?: 0)
        eventProperties.put("cart_final_price", order?.totalCost)
        eventProperties.put("delivery_price", order?.DeliveryPrice)
        eventProperties.put("weight_kg", order?.TotalWeight)
        eventProperties.put("payment_method", order?.paymentMethodForAnalytics)
        logEvent("click_checkout", eventProperties)
    }

    /**
     * Here order is non-null, so its fields are read directly, without safe calls.
     */
    override fun logCompletePurchaseEvent(order: Order, payment: String, errorType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("cart_size", order.GoodsCount)
        eventProperties.put("order_id", order.Id)
        eventProperties.put("cart_final_price", order.totalCost)
        // The discount and delivery price come from the lowercase computed properties
        // discountValue and deliveryPrice, while the other prices come from TotalWeight and
        // totalCost.
        eventProperties.put("coupon_discount_price", order.discountValue)
        eventProperties.put("delivery_price", order.deliveryPrice)
        eventProperties.put("payment_method", order.paymentMethodForAnalytics)
        eventProperties.put("weight_kg", order.TotalWeight)
        eventProperties.put("payment", payment)
        // error_type is added only for a non-null errorType, so a successful purchase event
        // carries no such key.
        errorType?.let {
            eventProperties.put("error_type", it)
        }
        logEvent("complete_purchase", eventProperties)
    }

    override fun logConfirmOrderPressed() = logEvent("confirm_order_pressed")

    override fun logClosePressed(source: String?) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("close", eventProperties)
    }

    override fun logViewCatalogEvent(
        homeCatalog: Boolean?,
        subcategory: String?,
        categoryThirdLevel: String?,
        source: String?
    ) {
        val eventProperties = Bundle()
        // category_level_1 receives the homeCatalog Boolean, not a category name. Levels 2 and 3
        // are strings.
        eventProperties.put("category_level_1", homeCatalog)
        eventProperties.put("category_level_2", subcategory)
        eventProperties.put("category_level_3", categoryThirdLevel)
        // catalog_source is renamed through screenRenamer and is omitted when source is null.
        if (source != null)
            eventProperties.put("catalog_source", AnalyticsImpl.screenRenamer(source))
        logEvent("view_catalog", eventProperties)
    }

    override fun logViewProductPageEvent(source: String?, goodsItem: GoodsItem?) {
        val eventProperties = Bundle()
        eventProperties.put("category", goodsItem?.RootCategoryName)
        eventProperties.put("subcategory", goodsItem?.DefaultCategoryName)
        eventProperties.put("product_page_source", source)
        eventProperties.put("item_name", goodsItem?.Name)
        eventProperties.put("item_price", goodsItem?.Price)
        // Rating and review count both fall back to 0 when the item or its Rating is missing, so
        // these two keys never carry null.
        eventProperties.put("item_rating", goodsItem?.Rating?.Rate ?: 0)
        eventProperties.put("item_id", goodsItem?.Id)
        eventProperties.put("reviews_amount", goodsItem?.Rating?.Votes ?: 0)

        logEvent("view_product_page", eventProperties)
    }

    /**
     * last_screen is renamed through screenRenamer and omitted when null. The same pattern is
     * repeated in the order history, favorites, template and search views.
     */
    override fun logViewPreviousOrdersEvent(lastScreen: String?) {
        val eventProperties = Bundle()
        if (lastScreen != null)
            eventProperties.put("last_screen", AnalyticsImpl.screenRenamer(lastScreen))
        logEvent("view_previous_orders", eventProperties)
    }

    override fun logViewOrderHistoryEvent(source: String?) {
        val eventProperties = Bundle()
        if (source != null)
            // The source parameter is stored under the key last_screen, matching the neighbouring
            // view events.
            eventProperties.put("last_screen", AnalyticsImpl.screenRenamer(source))
        logEvent("view_order_history", eventProperties)
    }

    override fun logViewFavoritesEvent(lastScreen: String?) {
        val eventProperties = Bundle()
        if (lastScreen != null)
            eventProperties.put("last_screen", AnalyticsImpl.screenRenamer(lastScreen))
        logEvent("view_favorites", eventProperties)
    }

    override fun logAddToFavorites(source: String?, goodsItem: GoodsItem?) {
        val eventProperties = Bundle()
        eventProperties.put("add_source", source)
        eventProperties.put("item_price", goodsItem?.Price)
        eventProperties.put("item_name", goodsItem?.Name)
        // The rating here comes from the item's lowercase rating property, not Rating?.Rate, and
        // has no 0 fallback. The same holds in logViewItemEvent and logAddToCartEvent.
        eventProperties.put("item_rating", goodsItem?.rating)
        eventProperties.put("item_id", goodsItem?.Id)
        eventProperties.put("category", goodsItem?.RootCategoryName)
        eventProperties.put("subcategory", goodsItem?.DefaultCategoryName)
        // item_discount is read from the item's discount property and may be null.
        eventProperties.put("item_discount", goodsItem?.discount)

        logEvent("add_to_favorites", eventProperties)
    }

    /**
     * The result count is sent as given, so a null totalCount is passed to put unchanged.
     */
    override fun logSearchItemEvent(query: String?, method: String?, totalCount: Int?) {
        val eventProperties = Bundle()
        eventProperties.put("results", totalCount)
        eventProperties.put("method", method)
        eventProperties.put("search_request", query)
        logEvent("search_for_item", eventProperties)
    }

    override fun logViewItemEvent(goodsItem: GoodsItem?, source: String?) {
        val eventProperties = Bundle()
        eventProperties.put("listing_name", source)
        eventProperties.put("category", goodsItem?.RootCategoryName)
        eventProperties.put("subcategory", goodsItem?.DefaultCategoryName)
        eventProperties.put("item_id", goodsItem?.Id)
        eventProperties.put("item_name", goodsItem?.Name)
        eventProperties.put("item_price", goodsItem?.Price)
        eventProperties.put("item_rating", goodsItem?.rating)
        logEvent("view_item", eventProperties)
    }

    override fun logApplySubsectionEvent(subsection: String?, listingName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("filter", subsection)
        eventProperties.put("listing_name", listingName)
        logEvent("apply_subsection", eventProperties)
    }

    override fun logApplyFilterEvent(filters: String?, listingName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("filters", filters)
        eventProperties.put("listing_name", listingName)
        logEvent("apply_filter", eventProperties)
    }

    /**
     * The sorting choice is stored under the key filter, the same key that apply_subsection uses.
     */
    override fun logApplySortingEvent(filter: String?, listingName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("filter", filter)
        eventProperties.put("listing_name", listingName)
        logEvent("apply_sorting", eventProperties)
    }

    override fun logAddToCartEvent(
        source: String?,
        count: Int?,
        oldCount: Int?,
        goodsItem: GoodsItem?,
        promoactionName: String?
    ) {
        // These item keys are put before the count check, but they are only sent if the check
        // below passes.
        val eventProperties = Bundle()
        eventProperties.put("add_source", source)
        eventProperties.put("item_price", goodsItem?.Price)
        eventProperties.put("item_name", goodsItem?.Name)
        eventProperties.put("item_rating", goodsItem?.rating)
        eventProperties.put("item_id", goodsItem?.Id)

        // Nothing is logged unless both counts are known. quantity is the absolute change between
        // the two, so oldCount 2 and count 5 give 3, and 5 and 2 also give 3.
        if (oldCount != null && count != null) {
            eventProperties.put(
                "quantity",
                (oldCount - count).absoluteValue
            )
            eventProperties.put("category", goodsItem?.RootCategoryName)
            eventProperties.put("subcategory", goodsItem?.DefaultCategoryName)
            // from_recipe is derived from the source string alone: exactly "recipe" gives
            // "seperate", and anything else, null included, gives "none".
            eventProperties.put("from_recipe", if (source == "recipe") "seperate" else "none")
            // promoaction_name is added only when present.
            if (promoactionName != null) eventProperties.put("promoaction_name", promoactionName)
            logEvent("add_to_cart", eventProperties)
        }
    }

    /**
     * This overload works from an order line, for example when re-adding past order items. It
     * always logs, takes quantity from QuantityOrigin, and sends no category or rating keys.
     */
    override fun logAddToCartEvent(source: String, orderItem: Order.OrderItem) {
        val eventProperties = Bundle()
        eventProperties.put("add_source", source)
        eventProperties.put("item_price", orderItem.Price)
        eventProperties.put("item_name", orderItem.Name)
        eventProperties.put("item_id", orderItem.Id)
        eventProperties.put("quantity", orderItem.QuantityOrigin)

        this.logEvent("add_to_cart", eventProperties)
    }

    override fun logSaveAddress() = logEvent("save_address")

    override fun logViewFaqEvent() = logEvent("view_faq")
    /**
     * Section and article name are forwarded as given, so null values pass through.
     */
    override fun logReadFaqEvent(section: String?, articleName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("section", section)
        eventProperties.put("article_name", articleName)
        logEvent("read_faq", eventProperties)
    }

    override fun logHowToOrderEvent(screen: String?) {
        val eventProperties = Bundle()
        eventProperties.put("screen", screen)
        logEvent("view_how_to_order", eventProperties)
    }

    override fun logViewAboutDeliveryEvent() = logEvent("view_about_delivery")
    override fun logViewAboutPaymentEvent() = logEvent("view_about_payment")
    override fun logViewContactUsEvent() = logEvent("view_contact_us")
    override fun logViewAboutAppEvent() = logEvent("view_about_app")

    override fun logViewRecipeCatalogEvent() = logEvent("view_recipe_catalog")
    override fun logViewRecipeEvent(recipeId: String?, recipeName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("recipe_id", recipeId)
        eventProperties.put("recipe_name", recipeName)
        logEvent("view_recipe", eventProperties)
    }

    /**
     * amount is sent as given, while last_screen follows the rename-when-present pattern.
     */
    override fun logViewTemplateEvent(amount: Int?, lastScreen: String?) {
        val eventProperties = Bundle()
        eventProperties.put("amount", amount)
        if (lastScreen != null)
            eventProperties.put("last_screen", AnalyticsImpl.screenRenamer(lastScreen))
        logEvent("view_template", eventProperties)
    }

    override fun logCreateTemplate(numberOfItems: Int?, createSource: String?) {
        val eventProperties = Bundle()
        eventProperties.put("number_of_items", numberOfItems)
        eventProperties.put("create_source", createSource)
        logEvent("create_template", eventProperties)
    }

    /**
     * The parameter templateOldPrice is stored under the key templates_price.
     */
    override fun logAddTemplateToCart(quantity: Int?, templateOldPrice: Double?) {
        val eventProperties = Bundle()
        eventProperties.put("quantity", quantity)
        eventProperties.put("templates_price", templateOldPrice)
        logEvent("add_template_to_cart", eventProperties)
    }

    override fun logDeleteTemplate(deleteType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("delete_type", deleteType)
        logEvent("delete_template", eventProperties)
    }

    override fun logViewSearchEvent(lastScreen: String?) {
        val eventProperties = Bundle()
        if (lastScreen != null)
            eventProperties.put("last_screen", AnalyticsImpl.screenRenamer(lastScreen))
        logEvent("view_search", eventProperties)
    }

    override fun logViewPromoactionEvent(promoId: String?, promoName: String?,
                                         scrollingType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("promo_id", promoId)
        eventProperties.put("promo_name", promoName)
        eventProperties.put("scrollbar_type", scrollingType)
        logEvent("view_promoaction", eventProperties)
    }

    override fun logViewPromoactionListEvent() {
        logEvent("view_promoaction_list")
    }

    override fun logScrollPromoactionHeaderEvent(bannerNumber: Int?) {
        val eventProperties = Bundle()
        eventProperties.put("banner_number", bannerNumber)
        logEvent("scroll_promoaction_header", eventProperties)
    }

    override fun logScrollPromoactionBottomEvent(bannerNumber: Int?) {
        val eventProperties = Bundle()
        eventProperties.put("banner_number", bannerNumber)
        logEvent("scroll_promoaction_bottom", eventProperties)
    }

    override fun logBuyRecipeIngredients(recipeId: String?, recipeName: String?) {
        val eventProperties = Bundle()
        eventProperties.put("recipe_id", recipeId)
        eventProperties.put("recipe_name", recipeName)
        logEvent("buy_recipe_ingredients", eventProperties)
    }

    override fun logAddRecipeIngredientsToCart(
        recipeId: String?,
        recipeName: String?,
        quantity: Int?,
        recipeOldPrice: Double?,
        recipeDiscount: Double?,
        recipeFinalPrice: Double?
    ) {
        val eventProperties = Bundle()
        eventProperties.put("recipe_id", recipeId)
        eventProperties.put("recipe_name", recipeName)
        eventProperties.put("quantity", quantity)
        // Prices are formatted as strings with two decimals. Locale.ENGLISH keeps a period
        // separator on every device locale, so 123.456 becomes "123.46".
        eventProperties.put("recipe_price", "%.2f".format(Locale.ENGLISH, recipeOldPrice))
        eventProperties.put("recipe_final_price", "%.2f".format(Locale.ENGLISH, recipeFinalPrice))
        eventProperties.put("recipe_discount", "%.2f".format(Locale.ENGLISH, recipeDiscount))

        logEvent("recipe_add_to_cart", eventProperties)
    }

    override fun logViewCustomerChoiceEvent() = logEvent("view_customer_choice")
    override fun logViewBrandsEvent(brand: String?) {
        val eventProperties = Bundle()
        eventProperties.put("brand", brand)
        logEvent("view_brands", eventProperties)
    }

    override fun logViewExclusiveGoods() = logEvent("view_exclusive_goods")
    override fun logViewNewItemsEvent() = logEvent("view_new_items")
    override fun logChooseTimeEvent() = logEvent("choose_time")

    /**
     * payment_method and error_type are always put, even when null. error_message is treated
     * differently below.
     */
    override fun logErrorPurchase(paymentMethod: String?, errorType: String?, errorMessage: String?) {
        val eventProperties = Bundle()
        eventProperties.put("payment_method", paymentMethod)
        eventProperties.put("error_type", errorType)

        // TextUtils.isEmpty is true for both null and zero-length text, so error_message is added
        // only when it has content.
        if (!TextUtils.isEmpty(errorMessage)) {
            eventProperties.put("error_message", errorMessage)
        }

        logEvent("error_purchase", eventProperties)
    }

    override fun logViewRegistrationScreen() = logEvent("fb_view_registration_screen")

    override fun logResponseResult(
        methodName: String,
        result: String
    ) {
        // This method fills the Bundle with putString directly and calls firebaseAnalytics itself
        // instead of going through put and logEvent. It is still skipped before init.
        val bundle = Bundle().apply {
            putString("method_name", methodName)
            putString("result", result)
        }

        firebaseAnalytics?.logEvent("response_result", bundle)
    }

    override fun logRegistrationSuccess(userId: String?) {
        val eventProperties = Bundle()
        eventProperties.put("user_id", userId)
        logEvent("registration_success", eventProperties)
    }

    /**
     * The phone value is forwarded as given under the key phone.
     */
    override fun logCallEvent(phone: String?){
        val eventProperties = Bundle()
        eventProperties.put("phone", phone)
        logEvent("phoneCall", eventProperties)
    }

    /**
     * The scanned code is forwarded under the key barcode, with the event name qrCodeDetect.
     */
    override fun logQRCodeSearchEvent(barcode: String ?) {
        val eventProperties = Bundle()
        eventProperties.put("barcode", barcode)
        logEvent("qrCodeDetect", eventProperties)
    }

    override fun logAddBonusCard(cardType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("card_type", cardType)
        logEvent("add_bonus_card", eventProperties)
    }

    override fun logDeleteBonusCard(cardType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("card_type", cardType)
        logEvent("delete_bonus_card", eventProperties)
    }

    /**
     * This is the shared exit point for almost every method here. It is public and defaults to an
     * empty Bundle. When init has not run it does nothing.
     */
    fun logEvent(eventName: String, eventProperties: Bundle = Bundle()) {
        firebaseAnalytics?.logEvent(eventName, eventProperties)
    }

    override fun logViewOrderDetailsEvent() = logEvent ("view_order_details")
    override fun logViewPreorder() = logEvent("view_preorder")
    override fun logViewNotificationSettings() = logEvent ("view_notification_settings")
    override fun logViewMessage() = logEvent ("view_messages")
    override fun logViewProfile() = logEvent("view_profile")
    /**
     * The three receipt-delivery choices are nullable Booleans and are forwarded without defaults.
     */
    override fun logGetCheck(isSms: Boolean?, noPaperCheck: Boolean?, isEmail: Boolean?) {
        val eventProperties = Bundle()
        eventProperties.put("sms", isSms)
        eventProperties.put("no_paper_check", noPaperCheck)
        eventProperties.put("email", isEmail)
        logEvent("get_check", eventProperties)
    }

    override fun logViewCartUnauthorized(){
        logEvent("view_checkout_unauthorized")
    }

    override fun logAddNewCard(source: String) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("add_new_card", eventProperties)
    }

    override fun logAddNewCardPopup(didConfirm: Boolean, didHide: Boolean) {
        val eventProperties = Bundle()
        // Both booleans are turned into the strings "Yes" or "No" before they are stored.
        eventProperties.put("type_answer", if (didConfirm) "Yes" else "No")
        eventProperties.put("check_mark_don't_show_pop-up", if (didHide) "Yes" else "No")
        logEvent("add_new_card_pop_up", eventProperties)
    }

    override fun logProceedLogin(buttonType: String?) {
        val eventProperties = Bundle()
        eventProperties.put("button_type", buttonType)
        logEvent("proceed_login", eventProperties)
    }

    override fun logViewChat(source: String) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("open_chat", eventProperties)
    }

    override fun logCallToCourierPressed() {
        logEvent("call_courier_pressed")
    }

    /**
     * All three values are non-null parameters, so these keys are always present.
     */
    override fun logFullScreenShown(id: String, title: String, isCancellable: Boolean) {
        val eventProperties = Bundle()
        eventProperties.put("id", id)
        eventProperties.put("title", title)
        eventProperties.put("is_cancellable", isCancellable)
        logEvent("fullscreen_shown", eventProperties)
    }

    /**
     * buttonType and buttonTitle may be null, while the screen id, title and button are required.
     */
    override fun logFullScreenPressed(
        fullScreenId: String,
        fullScreenTitle: String,
        button: String,
        buttonType: String?,
        buttonTitle: String?
    ) {
        val eventProperties = Bundle()
        eventProperties.put("fullscreen_id", fullScreenId)
        eventProperties.put("fullscreen_title", fullScreenTitle)
        eventProperties.put("button", button)
        eventProperties.put("button_type", buttonType)
        eventProperties.put("button_title", buttonTitle)
        logEvent("fullscreen_pressed", eventProperties)
    }

    /**
     * The push title is required, while campaignId may be null.
     */
    override fun logPushOpened(title: String, campaignId: String?) {
        val eventProperties = Bundle()
        eventProperties.put("title", title)
        eventProperties.put("campaign_id", campaignId)
        logEvent("push_opened", eventProperties)
    }

    override fun logRateAppDialogShown(source: String) {
        val eventProperties = Bundle()
        eventProperties.put("source", source)
        logEvent("rate_us_popup_shown", eventProperties)
    }

    /**
     * stars is added only when non-null, for example when the dialog was answered without a
     * rating. store is always present.
     */
    override fun logRateAppDialogPressed(answer: String, stars: Int?, isStoreOpen: Boolean) {
        val eventProperties = Bundle()
        eventProperties.put("answer", answer)
        if (stars != null) {
            eventProperties.put("stars", stars)
        }
        eventProperties.put("store", isStoreOpen)
        logEvent("rate_us_popup_pressed", eventProperties)
    }

    override fun logRateAppSuccess() = logEvent("rate_us_success")

    override fun logRateAppError() = logEvent("rate_us_error")

    /**
     * The single-key Bundles in these methods are built inline with apply, which has the same
     * effect as a local variable.
     */
    override fun logEvaluateOrderPressed(source: String) {
        logEvent("evaluate_order_pressed", Bundle().apply {
            put("source", source)
        })
    }

    override fun logSendNpsPressed(value: Int) {
        logEvent("send_nps_pressed", Bundle().apply {
            put("value", value)
        })
    }

    override fun logSendReviewPressed() {
        logEvent("send_review_pressed")
    }

    override fun logEditOrderPressed(source: String) {
        logEvent("edit_order_pressed", Bundle().apply { put("source", source) })
    }

    override fun logCancelEditOrderPressed(source: String) {
        logEvent("cancel_editing", Bundle().apply { put("source", source) })
    }

    override fun logFinishOrderEditPressed() {
        logEvent("finish_editing_pressed")
    }

    override fun logLimitHintShown() {
        logEvent("limit_hint_shown")
    }

    /**
     * This sends the same payload as logOrderEditCompleted under a different event name. A null
     * discount becomes an empty string, as in logViewCheckoutEvent.
     */
    override fun logCartEditModeShown(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?
    ) {
        val eventProperties = Bundle()
        eventProperties.put("cart_size", cartSize)
        eventProperties.put("cart_price_without_discount", baseTotalCost)
        eventProperties.put("cart_discount_price", discount ?: "")
        eventProperties.put("cart_final_price", finalPrice)
        eventProperties.put("weight_kg", weight)
        logEvent("cart_editmode_shown", eventProperties)
    }

    override fun logOrderEditCompleted(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?
    ) {
        // These are the same keys as cart_editmode_shown. The discount is again replaced by an
        // empty string when null, so both edit events have the same shape.
        val eventProperties = Bundle()
        eventProperties.put("cart_size", cartSize)
        eventProperties.put("cart_price_without_discount", baseTotalCost)
        eventProperties.put("cart_discount_price", discount ?: "")
        eventProperties.put("cart_final_price", finalPrice)
        eventProperties.put("weight_kg", weight)
        logEvent("complete_edititng", eventProperties)
    }

    /**
     * The error text is required and is stored under error_message.
     */
    override fun logOrderEditError(error: String) {
        val eventProperties = Bundle()
        eventProperties.put("error_message", error)
        logEvent("editing_error", eventProperties)
    }
}
