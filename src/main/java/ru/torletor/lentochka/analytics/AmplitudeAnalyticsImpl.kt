/*
 * Forwards the app's analytics calls to the Amplitude SDK, turning each call into a fixed event
 * name plus a JSONObject of properties built from the arguments. Every method uses the same
 * Amplitude.getInstance() singleton, so init has to run before any event or user-property call
 * reaches a configured client. Event methods go through the private logEvent overloads, which send
 * to Amplitude and echo the event to Timber at debug level. A few methods send nothing when inputs
 * they need are null, and several pass screen names through AnalyticsImpl.screenRenamer first. On
 * Android, JSONObject.put with a null value removes the key instead of storing null, so null
 * arguments simply leave their property out.
 */
package ru.torletor.lentochka.analytics

import android.app.Application
import android.text.TextUtils

import com.amplitude.api.Amplitude

import java.util.Locale

import kotlin.math.abs

import org.json.JSONObject

import ru.torletor.for_customers.online_store.entities.SocialLoginService
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order
import ru.torletor.tools.base.jsonObjectOf

import timber.log.Timber

/**
 * A Kotlin object, so there is one shared instance; it keeps no state of its own, and all session
 * and user state lives in the Amplitude client it calls.
 */
object AmplitudeAnalyticsImpl : Analytics {
    override fun init(application: Application) {
        // Initializes the client with the application and key, then turns on foreground tracking
        // so sessions follow the app moving between foreground and background.
        Amplitude.getInstance().initialize(application, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(application)
        // These settings are applied to the instance that was just initialized and limit what the
        // SDK collects automatically; they run after initialize, in the same init call.
        Amplitude.getInstance().enableCoppaControl().disableLocationListening()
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
        // The id is set on the client before the properties are sent, and it is also copied into
        // the property object under "id".
        Amplitude.getInstance().setUserId(id)
        val data = JSONObject()
        data.put("id", id)
        data.put("email", email)
        data.put("name", name)
        // launchNumber, firstOpenDate and daysUsing are nullable, so any that are null are dropped
        // from the properties rather than sent as null; the cohort values and the two permission
        // flags are non-null and are always present.
        data.put("launch_number", launchNumber)
        data.put("first_open_date", firstOpenDate)
        data.put("days_using", daysUsing)
        data.put("cohort_day", firstDay)
        data.put("cohort_week", firstWeek)
        data.put("cohort_month", firstMonth)
        data.put("push_permission", isPushEnabled)
        data.put("geo_permission", isGeoEnabled)
        // All eleven keys go to Amplitude in one setUserProperties call rather than as separate
        // updates.
        Amplitude.getInstance().setUserProperties(data)
    }

    override fun logAppFirstLaunch() {
        logEvent("first_launch")
    }

    override fun logOpenApplication() {
        logEvent("open_app")
    }

    override fun logViewGeoPopup() {
        logEvent("geo_popup_shown")
    }

    override fun logGeoPopupPressed(answer: String?) {
        logEvent("geo_popup_pressed", JSONObject().apply { put("answer", answer) })
    }

    override fun logViewCustomPushPopup() {
        logEvent("custom_push_popup_shown")
    }

    override fun logCustomPushPopupPressed(answer: String?) {
        logEvent("custom_push_popup_pressed", JSONObject().apply { put("answer", answer) })
    }

    override fun logViewMainPage() {
        logEvent("main_page_shown")
    }

    override fun logViewAddress(source: String) {
        logEvent("view_address", JSONObject().apply { put("source", source) })
    }

    override fun logViewMapEvent(source: String?) {
        logEvent("view_map", JSONObject().apply { put("source", source) })
    }

    /**
     * Sends the same "login_pressed" event name as logLoginPressed, so in Amplitude the two calls
     * cannot be told apart.
     */
    override fun logLoginFromMapClicked() {
        logEvent("login_pressed")
    }

    override fun logViewCredentialsAuthorization() {
        logEvent("have_password_pressed")
    }

    override fun logCredentialsLoginClicked() {
        logEvent("password_login_shown")
    }

    override fun logAuthCodeLoginClicked() {
        logEvent("confirm_number_pressed")
    }

    override fun logViewAuthCodeEnter() {
        logEvent("enter_code_screen_shown")
    }

    override fun logViewAuthCodeAuthorization(source: String) {
        logEvent("login_screen_shown", JSONObject().apply { put("source", source) })
    }

    override fun logCollectInfoClicked() {
        logEvent("collection_persdata_pressed")
    }

    override fun logProcessingInfoClicked() {
        logEvent("processing_persdata_pressed")
    }

    override fun logResendAuthCodeClicked() {
        logEvent("resend_code_pressed")
    }

    override fun logFindLocation() {
        logEvent("find_location")
    }

    override fun logOnMapTap() {
        logEvent("map_select")
    }

    override fun logViewSearchAddress() {
        logEvent("search_address_shown")
    }

    override fun logSearchAddressPressed() {
        logEvent("search_address_pressed")
    }

    override fun logViewAddressDetails() {
        logEvent("address_details_shown")
    }

    /**
     * Only records whether each optional field was filled in, as booleans; the field contents are
     * never sent.
     */
    override fun logConfirmAddressPressed(
        isPrivate: Boolean,
        isEntranceAdded: Boolean,
        isFloorAdded: Boolean,
        isCourierCommentAdded: Boolean
    ) {
        logEvent(
            "confirm_address_pressed", JSONObject().apply {
                put("private", isPrivate)
                put("entrance", isEntranceAdded)
                put("floor", isFloorAdded)
                put("courier_comment", isCourierCommentAdded)
            }
        )
    }

    override fun logConfirmAddressSuccess() {
        logEvent("confirm_address_success")
    }

    override fun logConfirmAddressError() {
        logEvent("confirm_address_error")
    }

    override fun logViewOutsideTheAreaShown() {
        logEvent("outside_the_area_shown")
    }

    override fun logViewCartEvent(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        economy: Double?,
        weight: String?,
        testCarousel: String
    ) {
        // The event is only sent when both discount and economy are known
        if (discount != null && economy != null) {
            // Taken only inside the null check, so discount and economy are smart-cast to non-null
            // here.
            logEvent(
                "view_cart", JSONObject().apply {
                    put("cart_size", cartSize)
                    put("cart_price_without_discount", baseTotalCost)
                    // The reported discount is the sum of both reductions; for example, discount
                    // 50.0 and economy 20.0 give 70.0. The sum is a primitive double, and
                    // JSONObject.put throws JSONException for a NaN or infinite double.
                    put("cart_discount_price", discount + economy)
                    put("cart_final_price", finalPrice)
                    put("weight_kg", weight)
                    put("test_carousel", testCarousel)
                }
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
        // The event is only sent when both discount and economy are known
        if (discount != null && economy != null) {
            logEvent(
                "apply_coupon", JSONObject().apply {
                    put("coupon_code", code)
                    put("status", status)
                    put("cart_price_without_discount", baseTotalCost)
                    // Same combined figure as in view_cart: discount 30.0 plus economy 5.0 is sent
                    // as 35.0.
                    put("cart_promocode_price", discount + economy)
                    put("cart_final_price", finalPrice)
                    put("delivery_price", deliveryPrice)
                    put("coupon_source", couponSource)
                    // The description and error keys are added only when their strings are
                    // non-empty; the other keys are written whatever their value, so an empty
                    // coupon code is still sent as "".
                    if (!description.isNullOrEmpty()) {
                        this.put("coupon_description", description)
                    }
                    if (!error_msg.isNullOrEmpty()) {
                        this.put("error_type", error_msg)
                    }
                }
            )
        }
    }

    /**
     * Null counts or a null goods list leave out the matching keys; "total" comes from the list
     * size, not from the two stock counters.
     */
    override fun logEraseCartEvent(goods: ArrayList<GoodsItem>?, goodsOutOfStock: Int?, goodsInStock: Int?, baseTotalCost: Double?) {
        logEvent(
            "erase_cart", JSONObject().apply {
                put("out_of_stock", goodsOutOfStock)
                put("in_stock", goodsInStock)
                put("total", goods?.size)
                put("cart_price", baseTotalCost)
                // This loop runs inside apply, before the outer logEvent is called, so every
                // item's remove_from_cart event reaches Amplitude ahead of the erase_cart event.
                // Each item reports its own InCartCount as the removed quantity.
                goods?.forEach { logRemoveFromCartEvent("erase_whole_cart", "cart", it, it.InCartCount) }
            }
        )
    }

    override fun logRemoveFromCartEvent(method: String?, removeSource: String?, goodsItem: GoodsItem?, oldCount: Int?) {
        logEvent(
            "remove_from_cart", JSONObject().apply {
                put("method", method) //еще есть erase_whole_cart in erase_cart
                put("item_id", goodsItem?.Id)
                put("item_name", goodsItem?.Name)
                put("item_price", goodsItem?.Price)
                // Falls back to 0 when the item, its Rating or its Rate is null, so item_rating is
                // present even when the other item keys are dropped.
                put("item_rating", goodsItem?.Rating?.Rate ?: 0)
                put("quantity", oldCount)
                put("category", goodsItem?.RootCategoryName)
                put("subcategory", goodsItem?.DefaultCategoryName)
                // remove_source is added only for a non-null source, and its value is whatever
                // AnalyticsImpl.screenRenamer returns for it.
                removeSource?.let { put("remove_source", AnalyticsImpl.screenRenamer(it)) }
            }
        )
    }

    override fun logCheckoutPressed() {
        logEvent("checkout_pressed")
    }

    override fun logViewLoginScreen(lastScreen: String) {
        logEvent("view_login_screen", JSONObject().apply { put("last_screen", lastScreen) })
    }

    override fun logRemindPressed() {
        logEvent("remind_pressed")
    }

    override fun logRemindPasswordPressed() {
        logEvent("remind_password_pressed")
    }

    override fun logRegistrationPressed() {
        logEvent("registration_pressed")
    }

    override fun logLoginPressed() {
        logEvent("login_pressed")
    }

    override fun logLoginSuccess(authMethod: String) {
        logEvent("login_success", JSONObject().apply { put("auth_method", authMethod) })
    }

    override fun logLoginError(errorType: String?, authMethod: String, filled: String?) {
        logEvent(
            "login_error", JSONObject().apply {
                put("error_type", errorType)
                put("filled", filled)
                put("auth_method", authMethod)
            }
        )
    }

    override fun logViewCheckoutEvent(
        cartSize: Int?,
        baseTotalCost: String?,
        discount: String?,
        finalPrice: String?,
        weightKg: String?
    ) {
        logEvent(
            "view_checkout", JSONObject().apply {
                put("cart_size", cartSize)
                put("cart_price_without_discount", baseTotalCost)
                // A missing discount is sent as an empty string, so this key is always present,
                // while missing prices or weight are left out.
                put("cart_discount_price", discount ?: "")
                put("cart_final_price", finalPrice)
                put("weight_kg", weightKg)
            }
        )
    }

    override fun logDeliveryAddressPressed() {
        logEvent("delivery_address_pressed")
    }

    override fun logConfirmAddress() {
        logEvent("confirm_address")
    }

    override fun logSubmitShippingAddress(shipmentMethod: String?, fillingType: String?) {
        logEvent(
            "submit_shipping_address", JSONObject().apply {
                put("shipment_method", shipmentMethod)
                put("filling_type", fillingType)
            }
        )
    }

    override fun logShipmentTimePressed() {
        logEvent("shipment_time_pressed")
    }

    override fun logViewDeliveryIntervals() {
        logEvent("view_delivery_intervals")
    }

    override fun logSubmitShippingTime(shipmentMethod: String?, hoursToDelivery: String?, deliveryPrice: String) {
        logEvent(
            "submit_shipping_time", JSONObject().apply {
                put("shipment_method", shipmentMethod)
                put("hours_to_delivery", hoursToDelivery)
                put("delivery_price", deliveryPrice)
            }
        )
    }

    override fun logReplacementMethodPressed() {
        logEvent("replacement_method_pressed")
    }

    override fun logViewReplacementMethods() {
        logEvent("view_replacement_methods")
    }

    override fun logSubmitReplacementMethod(replacement: String?) {
        logEvent(
            "submit_replacement_method", JSONObject().apply {
                put("replacement", replacement)
            }
        )
    }

    override fun logPaymentMethodPressed() {
        logEvent("payment_method_pressed")
    }

    override fun logAddNewCardPressed() {
        logEvent("add_new_card_pressed")
    }

    override fun logChoosePaymentMethod(paymentMethod: String?) {
        logEvent("choose_payment_method", JSONObject().apply { put("payment_method", paymentMethod) })
    }

    override fun logCheckoutEvent(order: Order?) {
        logEvent(
            "click_checkout", JSONObject().apply {
                // With a null order, cart_size still appears as 0 and every other key drops out,
                // so the event carries a single property.
                put("cart_size", order?.GoodsCount ?: 0)
                put("cart_final_price", order?.totalCost)
                put("delivery_price", order?.DeliveryPrice)
                put("weight_kg", order?.TotalWeight)
                put("payment_method", order?.paymentMethodForAnalytics)
            }
        )
    }

    /**
     * Unlike logCheckoutEvent, this takes a non-null Order, so the order fields are read directly
     * without fallbacks.
     */
    override fun logCompletePurchaseEvent(order: Order, payment: String, errorType: String?) {
        logEvent(
            "complete_purchase", JSONObject().apply {
                put("cart_size", order.GoodsCount)
                put("order_id", order.Id)
                put("cart_final_price", order.totalCost)
                put("coupon_discount_price", order.discountValue)
                put("delivery_price", order.deliveryPrice)
                put("payment_method", order.paymentMethodForAnalytics)
                put("weight_kg", order.TotalWeight)
                put("payment", payment)
                // error_type is attached only for a failed purchase; a successful one carries no
                // error key at all.
                errorType?.let { put("error_type", it) }
            }
        )
    }

    override fun logConfirmOrderPressed() {
        logEvent("confirm_order_pressed")
    }

    override fun logClosePressed(source: String?) {
        logEvent("close", JSONObject().apply { put("source", source) })
    }

    override fun logViewCatalogEvent(homeCatalog: Boolean?, subcategory: String?, categoryThirdLevel: String?, source: String?) {
        logEvent(
            "view_catalog", JSONObject().apply {
                // category_level_1 receives the Boolean homeCatalog, not a category name, while
                // the other two levels are strings.
                put("category_level_1", homeCatalog)
                put("category_level_2", subcategory)
                put("category_level_3", categoryThirdLevel)
                // catalog_source is added only when source is non-null, and then only in its
                // renamed form.
                source?.let { put("catalog_source", AnalyticsImpl.screenRenamer(it)) }
            }
        )
    }

    override fun logViewProductPageEvent(source: String?, goodsItem: GoodsItem?) {
        logEvent(
            "view_product_page", JSONObject().apply {
                put("category", goodsItem?.RootCategoryName)
                put("subcategory", goodsItem?.DefaultCategoryName)
                put("product_page_source", source)
                put("item_name", goodsItem?.Name)
                put("item_price", goodsItem?.Price)
                // Rating and vote count both default to 0, so these two keys are always sent, even
                // when goodsItem is null.
                put("item_rating", goodsItem?.Rating?.Rate ?: 0)
                put("item_id", goodsItem?.Id)
                put("reviews_amount", goodsItem?.Rating?.Votes ?: 0)
            }
        )
    }

    override fun logViewPreviousOrdersEvent(lastScreen: String?) {
        logEvent(
            "view_previous_orders", JSONObject().apply {
                // With a null lastScreen the event is sent with an empty property object rather
                // than no object.
                lastScreen?.let { put("last_screen", AnalyticsImpl.screenRenamer(it)) }
            }
        )
    }

    override fun logViewOrderHistoryEvent(source: String?) {
        logEvent(
            "view_order_history", JSONObject().apply {
                // The source argument is stored under last_screen, the same key the neighbouring
                // view events use.
                source?.let { put("last_screen", AnalyticsImpl.screenRenamer(it)) }
            }
        )
    }

    override fun logViewFavoritesEvent(lastScreen: String?) {
        logEvent(
            "view_favorites", JSONObject().apply {
                lastScreen?.let { put("last_screen", AnalyticsImpl.screenRenamer(it)) }
            }
        )
    }

    override fun logAddToFavorites(source: String?, goodsItem: GoodsItem?) {
        logEvent(
            "add_to_favorites", JSONObject().apply {
                put("add_source", source)
                put("item_price", goodsItem?.Price)
                put("item_name", goodsItem?.Name)
                // Reads the item's rating property rather than Rating?.Rate, so there is no 0
                // fallback here, and a null value drops the key.
                put("item_rating", goodsItem?.rating)
                put("item_id", goodsItem?.Id)
                put("category", goodsItem?.RootCategoryName)
                put("subcategory", goodsItem?.DefaultCategoryName)
                put("item_discount", goodsItem?.discount)
            }
        )
    }

    override fun logSearchItemEvent(query: String?, method: String?, totalCount: Int?) {
        logEvent(
            "search_for_item", JSONObject().apply {
                put("results", totalCount)
                put("method", method)
                put("search_request", query)
            }
        )
    }

    override fun logViewItemEvent(goodsItem: GoodsItem?, source: String?) {
        logEvent(
            "view_item", JSONObject().apply {
                put("listing_name", source)
                put("category", goodsItem?.RootCategoryName)
                put("subcategory", goodsItem?.DefaultCategoryName)
                put("item_id", goodsItem?.Id)
                put("item_name", goodsItem?.Name)
                put("item_price", goodsItem?.Price)
                // As in add_to_favorites, item_rating comes from the rating property and is left
                // out when null.
                put("item_rating", goodsItem?.rating)
            }
        )
    }

    override fun logApplySubsectionEvent(subsection: String?, listingName: String?) {
        logEvent("apply_subsection", JSONObject().apply {
            // The subsection value is sent under the "filter" key, next to the listing it was
            // chosen in.
            put("filter", subsection)
            put("listing_name", listingName)
        })
    }

    override fun logApplyFilterEvent(filters: String?, listingName: String?) {
        logEvent("apply_filter", JSONObject().apply {
            put("filters", filters)
            put("listing_name", listingName)
        })
    }

    override fun logApplySortingEvent(filter: String?, listingName: String?) {
        logEvent("apply_sorting", JSONObject().apply {
            put("filter", filter)
            put("listing_name", listingName)
        })
    }

    override fun logAddToCartEvent(source: String?, count: Int?, oldCount: Int?, goodsItem: GoodsItem?, promoactionName: String?) {
        // The event is only sent when both counts are known
        if (oldCount != null && count != null) {
            // Reached only when both counts are non-null, so the subtraction below works on plain
            // Ints.
            logEvent("add_to_cart", JSONObject().apply {
                put("add_source", source) //стоит ли разбивать? на кнопки +- плюс
                put("item_price", goodsItem?.Price)
                put("item_name", goodsItem?.Name)
                put("item_rating", goodsItem?.rating)
                put("item_id", goodsItem?.Id)
                // abs makes the value direction-free: going from 2 to 5 gives 3, and going from 5
                // to 2 also gives 3.
                put("quantity", abs(oldCount - count)) //кол-во добавленных
                put("category", goodsItem?.RootCategoryName)
                put("subcategory", goodsItem?.DefaultCategoryName)
                // equals on a nullable String returns false for null, so a null source, like any
                // source other than "recipe", yields "none".
                put("from_recipe",if(source.equals("recipe")) "seperate" else "none")
                // promoaction_name appears only when a promotion name is given.
                promoactionName?.let {
                    put("promoaction_name",it)
                }
            })
        }
    }

    /**
     * This overload for order items always sends the event, with no null check, and takes quantity
     * from QuantityOrigin; it sends no category, subcategory or rating keys.
     */
    override fun logAddToCartEvent(source: String, orderItem: Order.OrderItem) {
        logEvent("add_to_cart", JSONObject().apply {
            put("add_source", source) //стоит ли разбивать? на кнопки +- плюс
            put("item_price", orderItem.Price)
            put("item_name", orderItem.Name)
            put("item_id", orderItem.Id)
            put("quantity", orderItem.QuantityOrigin)
        })
    }

    override fun logSaveAddress(){
        logEvent("save_address")
    }

    override fun logViewFaqEvent(){
        logEvent("view_faq")
    }

    override fun logReadFaqEvent(section: String?, articleName: String?) {
        logEvent("read_faq", JSONObject().apply {
            put("section", section)
            put("article_name", articleName)
        })
    }

    override fun logHowToOrderEvent(screen: String?) {
        logEvent("view_how_to_order", JSONObject().apply {
            put("screen", screen)
        })
    }

    override fun logViewAboutDeliveryEvent(){
        logEvent("view_about_delivery")
    }

    override fun logViewAboutPaymentEvent(){
        logEvent("view_about_payment")
    }

    override fun logViewContactUsEvent(){
        logEvent("view_contact_us")
    }

    override fun logViewAboutAppEvent(){
        logEvent("view_about_app")
    }

    override fun logViewRecipeCatalogEvent(){
        logEvent("view_recipe_catalog")
    }

    override fun logViewRecipeEvent(recipeId: String?, recipeName: String?) {
        logEvent("view_recipe", JSONObject().apply {
            put("recipe_id", recipeId)
            put("recipe_name", recipeName)
        })
    }

    override fun logViewTemplateEvent(amount: Int?, lastScreen: String?) {
        logEvent("view_template", JSONObject().apply {
            put("amount", amount)
            // amount is always written when non-null, and last_screen is added only in renamed
            // form.
            lastScreen?.let { put("last_screen", AnalyticsImpl.screenRenamer(it)) }
        })
    }

    override fun logCreateTemplate(numberOfItems: Int?, createSource: String?){
        logEvent("create_template", JSONObject().apply {
            put("number_of_items", numberOfItems)
            put("create_source", createSource)
        })
    }

    override fun logAddTemplateToCart(quantity: Int?, templateOldPrice: Double?){
        logEvent("add_template_to_cart", JSONObject().apply {
            put("quantity", quantity)
            // The templateOldPrice argument is sent under templates_price.
            put("templates_price", templateOldPrice)
        })
    }

    override fun logDeleteTemplate(deleteType: String?){
        logEvent("delete_template", JSONObject().apply {
            put("delete_type", deleteType)
        })
    }

    override fun logViewSearchEvent(lastScreen: String?) {
        logEvent("view_search", JSONObject().apply {
            lastScreen?.let { put("last_screen", AnalyticsImpl.screenRenamer(it)) }
        })
    }

    override fun logViewPromoactionEvent(promoId: String?, promoName: String?, scrollingType: String?) {
        logEvent("view_promoaction", JSONObject().apply {
            put("promo_id", promoId)
            put("promo_name", promoName)
            put("scrollbar_type", scrollingType)
        })
    }

    override fun logViewPromoactionListEvent(){
        logEvent("view_promoaction_list")
    }

    override fun logScrollPromoactionHeaderEvent(bannerNumber: Int?){
        logEvent("scroll_promoaction_header", JSONObject().apply {
            put("banner_number", bannerNumber)
        })
    }

    override fun logScrollPromoactionBottomEvent(bannerNumber: Int?){
        logEvent("scroll_promoaction_bottom", JSONObject().apply {
            put("banner_number", bannerNumber)
        })
    }

    override fun logBuyRecipeIngredients(recipeId: String?, recipeName: String?) {
        logEvent("buy_recipe_ingredients", JSONObject().apply {
            put("recipe_id", recipeId)
            put("recipe_name", recipeName)
        })
    }

    override fun logAddRecipeIngredientsToCart(recipeId: String?, recipeName: String?, quantity: Int?,
                                               recipeOldPrice: Double?, recipeDiscount: Double?, recipeFinalPrice: Double?) {
        logEvent("recipe_add_to_cart", JSONObject().apply {
            put("recipe_id", recipeId)
            put("recipe_name", recipeName)
            put("quantity", quantity)
            // Each price is formatted to two decimals with Locale.ENGLISH, so the separator is a
            // dot whatever the device locale; for example, 123.456 becomes "123.46". These recipe
            // prices are sent as strings, not numbers.
            put("recipe_price", String.format(Locale.ENGLISH,"%.2f",recipeOldPrice))
            put("recipe_final_price",String.format(Locale.ENGLISH,"%.2f",recipeFinalPrice))
            put("recipe_discount", String.format(Locale.ENGLISH,"%.2f",recipeDiscount))
        })
    }

    override fun logViewCustomerChoiceEvent() {
        logEvent("view_customer_choice")
    }

    override fun logViewBrandsEvent(brand: String?){
        logEvent("view_brands", JSONObject().apply {
            put("brand", brand)
        })
    }

    override fun logViewExclusiveGoods(){
        logEvent("view_exclusive_goods")
    }

    override fun logViewNewItemsEvent(){
        logEvent("view_new_items")
    }

    override fun logChooseTimeEvent(){
        logEvent("choose_time")
    }

    override fun logErrorPurchase(paymentMethod: String?, errorType: String?, errorMessage: String?) {
        logEvent("error_purchase", JSONObject().apply {
            put("payment_method", paymentMethod)
            put("error_type", errorType)
            // TextUtils.isEmpty is true for null or zero length, so error_message appears only
            // with real text, while error_type is written whenever it is non-null.
            if (!TextUtils.isEmpty(errorMessage)) {
                put("error_message", errorMessage)
            }
        })
    }

    override fun logProceedLogin(buttonType: String?) {
        logEvent("proceed_login", JSONObject().apply {
            put("button_type", buttonType)
        })
    }

    override fun logLogoutSuccess(){
        logEvent("logout_success")
    }

    override fun logViewRegistrationScreen(){
        logEvent("view_registration_screen")
    }

    override fun logRegistrationSuccess(userId: String?) {
        logEvent("registration_success", JSONObject().apply {
            put("user_id", userId)
        })
    }

    override fun logCallEvent(phone: String?) {
        // The phone argument is sent as given in the event properties.
        logEvent("phoneCall", JSONObject().apply {
            put("phone", phone)
        })
    }

    override fun logQRCodeSearchEvent(barcode: String?) {
        logEvent("qrCodeDetect", JSONObject().apply {
            put("barcode", barcode)
        })
    }

    override fun logAddBonusCard(cardType: String?) {
        logEvent("add_bonus_card", JSONObject().apply {
            put("card_type", cardType)
        })
    }

    override fun logDeleteBonusCard(cardType: String?) {
        logEvent("delete_bonus_card", JSONObject().apply {
            put("card_type", cardType)
        })
    }

    override fun logViewOrderDetailsEvent() {
        logEvent("view_order_details")
    }

    override fun logViewPreorder() {
        logEvent("view_preorder")
    }

    override fun logViewNotificationSettings() {
        logEvent("view_notification_settings")
    }

    override fun logViewMessage() {
        logEvent("view_messages")
    }

    override fun logViewProfile() {
        logEvent("view_profile")
    }

    override fun logGetCheck(isSms: Boolean?, noPaperCheck: Boolean?, isEmail: Boolean?) {
        logEvent("get_check", JSONObject().apply {
            // Each receipt option is a nullable flag, so an unknown choice drops its key instead
            // of being sent as false.
            put("sms", isSms)
            put("no_paper_check", noPaperCheck)
            put("email", isEmail)
        })
    }

    override fun logViewCartUnauthorized(){
        logEvent("view_checkout_unauthorized")
    }

    override fun logFullScreenShown(id: String, title: String, isCancellable: Boolean) {
        logEvent("fullscreen_shown", JSONObject().apply {
            // All three values are non-null parameters, so every fullscreen_shown event carries
            // all three keys.
            put("id",id)
            put("title",title)
            put("is_cancellable", isCancellable)
        })
    }

    override fun logFullScreenPressed(fullScreenId: String, fullScreenTitle: String, button: String, buttonType: String?, buttonTitle: String?) {
        logEvent("fullscreen_pressed", JSONObject().apply {
            put("fullscreen_id",fullScreenId)
            put("fullscreen_title",fullScreenTitle)
            put("button",button)
            // buttonType and buttonTitle may be null and then drop out, while the id, title and
            // button are always present.
            put("button_type",buttonType)
            put("button_title",buttonTitle)
        })
    }

    override fun logAddNewCard(source: String) {
        logEvent("add_new_card", JSONObject().apply {
            put("source", source)
        })
    }

    override fun logAddNewCardPopup(didConfirm: Boolean, didHide: Boolean) {
        logEvent("add_new_card_pop_up", JSONObject().apply {
            // Both booleans are sent as the strings "Yes" or "No" rather than as JSON booleans.
            put("type_answer", if(didConfirm) "Yes" else "No")
            put("check_mark_don't_show_pop-up", if(didHide) "Yes" else "No")
        })
    }

    override fun logViewChat(source: String) {
        logEvent("open_chat", JSONObject().apply {
            put("source", source)
        })
    }

    override fun logCallToCourierPressed() {
        logEvent("call_courier_pressed")
    }

    override fun logPushOpened(title: String, campaignId: String?) {
        logEvent("push_opened", JSONObject().apply {
            put("title", title)
            put("campaign_id", campaignId)
        })
    }

    override fun logRateAppDialogShown(source: String) {
        logEvent("rate_us_popup_shown", JSONObject().apply {
            put("source", source)
        })
    }

    override fun logRateAppDialogPressed(answer: String, stars: Int?, isStoreOpen: Boolean) {
        logEvent("rate_us_popup_pressed", JSONObject().apply {
            put("answer", answer)
            // stars is added only when a rating was given, while answer and store are always
            // written.
            stars?.let {
                put("stars",it)
            }
            put("store", isStoreOpen)
        })
    }

    override fun logRateAppSuccess() {
        logEvent("rate_us_success")
    }

    override fun logRateAppError() {
        logEvent("rate_us_error")
    }

    override fun logEvaluateOrderPressed(source: String) {
        logEvent("evaluate_order_pressed", JSONObject().apply {
            put("source", source)
        })
    }

    override fun logSendNpsPressed(value: Int) {
        logEvent("send_nps_pressed", JSONObject().apply {
            // The NPS value is a non-null Int, so it is always present.
            put("value", value)
        })
    }

    override fun logSendReviewPressed() {
        logEvent("send_review_pressed")
    }

    override fun logEditOrderPressed(source: String) {
        logEvent("edit_order_pressed", JSONObject().apply {
            put("source",source)
        })
    }

    override fun logCancelEditOrderPressed(source: String) {
        logEvent("cancel_editing", JSONObject().apply {
            put("source",source)
        })
    }

    override fun logFinishOrderEditPressed() {
        logEvent("finish_editing_pressed")
    }

    override fun logLimitHintShown() {
        logEvent("limit_hint_shown")
    }

    override fun logCartEditModeShown(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?
    ) {
        logEvent(
            "cart_editmode_shown", JSONObject().apply {
                put("cart_size", cartSize)
                put("cart_price_without_discount", baseTotalCost)
                // Same empty-string fallback for a missing discount as view_checkout; this event
                // and complete_edititng below send the same five keys, built the same way.
                put("cart_discount_price", discount ?: "")
                put("cart_final_price", finalPrice)
                put("weight_kg", weight)
            }
        )
    }

    override fun logOrderEditCompleted(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?
    ) {
        logEvent(
            "complete_edititng", JSONObject().apply {
                put("cart_size", cartSize)
                put("cart_price_without_discount", baseTotalCost)
                // Property layout matches cart_editmode_shown, so the cart state before and after
                // editing can be compared key by key.
                put("cart_discount_price", discount ?: "")
                put("cart_final_price", finalPrice)
                put("weight_kg", weight)
            }
        )
    }

    override fun logOrderEditError(error: String) {
        logEvent("editing_error", JSONObject().apply {
            // The error text is non-null and always sent.
            put("error_message",error)
        })
    }

    /**
     * Overload for events without properties; the Timber line only produces output if a Timber
     * tree has been planted.
     */
    private fun logEvent(eventId: String) {
        Amplitude.getInstance().logEvent(eventId)
        Timber.d("Event: ${eventId}")
    }

    /**
     * Sends the already built property object, then logs it with its JSON text for debugging.
     */
    private fun logEvent(eventId: String, eventProperties: JSONObject) {
        Amplitude.getInstance().logEvent(eventId, eventProperties)
        Timber.d("Event ${eventId} $eventProperties")
    }

    /**
     * Builds the properties from name-value pairs with jsonObjectOf. It is called twice, so the
     * object that is sent and the one that is logged are separate instances.
     */
    private fun log(eventId: String, vararg extras: Pair<String, Any?>) {
        Amplitude.getInstance().logEvent(eventId, jsonObjectOf(*extras))
        Timber.d("$eventId: ${jsonObjectOf(*extras)}")
    }

    /**
     * The when covers each SocialLoginService constant with no else branch, so adding a constant
     * breaks compilation until it is mapped here. Three constants map to capitalised display
     * labels and two to short lowercase codes.
     */
    fun toAnalyticalFormat(socialLoginService: SocialLoginService): String {
        return when (socialLoginService) {
            SocialLoginService.FACEBOOK -> "Facebook"
            SocialLoginService.VK -> "Вконтакте"
            SocialLoginService.OK -> "Одноклассники"
            SocialLoginService.GP -> "gp"
            SocialLoginService.MR -> "mr"
        }
    }
}
