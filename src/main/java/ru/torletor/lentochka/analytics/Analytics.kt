package ru.torletor.lentochka.analytics

import android.app.Application
import android.os.Bundle
import java.util.ArrayList
import org.json.JSONException
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order

/**
 * Every event has a no-op default body. An implementation overrides only the events it reports,
 * and any method can be called on any implementation without a check. Adding a method here never
 * forces existing implementations to change.
 */
interface Analytics {
    /**
     * Default is a no-op, so an implementation needing no setup can leave it out.
     */
    fun init(application: Application) = Unit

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
     * buttonType and buttonTitle default to null, so callers may omit them. Named arguments let
     * one be given without the other.
     */
    fun logFullScreenPressed(
        fullScreenId: String,
        fullScreenTitle: String,
        button: String,
        buttonType: String? = null,
        buttonTitle: String? = null,
    ) = Unit

    fun logFullScreenShown(id: String, title: String, isCancellable: Boolean) = Unit
    fun logAddToCartEvent(
        source: String?,
        count: Int?,
        oldCount: Int?,
        goodsItem: GoodsItem?,
        promoactionName: String?,
    ) = Unit

    /**
     * In this overload both parameters are non-null. The five-argument variant above has no
     * defaults, so every argument must be given to reach it.
     */
    fun logAddToCartEvent(source: String, orderItem: Order.OrderItem) = Unit
    fun logViewFaqEvent() = Unit
    /**
     * Declares JSONException to Java callers, as on logHowToOrderEvent.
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
     * Apart from the third parameter's type, this matches the overload below. Passing a bare null
     * as the third argument fits both, so the call is ambiguous and will not compile without a
     * typed value or cast.
     */
    fun logSearchItemEvent(
        query: String?,
        method: String?,
        totalCount: Int?,
    ) = Unit

    fun logSearchItemEvent(
        query: String?,
        method: String?,
        goodsItemList: ArrayList<GoodsItem>?,
    ) = Unit

    /**
     * Callers may omit errorType, which then arrives as null.
     */
    fun logCompletePurchaseEvent(order: Order, payment: String, errorType: String? = null) = Unit
    fun logCartEditModeShown(
        cartSize: Int?,
        finalPrice: Double?,
        baseTotalCost: Double?,
        discount: Double?,
        weight: String?,
    ) = Unit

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
     * Amounts here are strings while the other cart events take Double, so callers format them
     * before the call.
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
    fun logCheckoutEvent(order: Order?) = Unit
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

    @Throws(JSONException::class)
    fun logGetCheck(isSms: Boolean?, noPaperCheck: Boolean?, isEmail: Boolean?) = Unit
    fun logRegistrationPressed() = Unit
    @Throws(JSONException::class)
    fun logRegistrationSuccess(userId: String?) = Unit
    /**
     * Stores any non-null value as its toString() text, so numbers and booleans arrive as strings;
     * put("count", 3) stores "3". A null value adds no key at all, and an existing key with that
     * name keeps its old value. Being a member extension, it can be called only inside an
     * implementation or where an Analytics receiver is in scope.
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
    fun logShipmentTimePressed() = Unit
    fun logViewDeliveryIntervals() = Unit
    fun logAddNewCardPressed() = Unit
    fun logAddNewCard(source: String) = Unit
    fun logConfirmAddressPressed(isPrivate: Boolean, isEntranceAdded: Boolean, isFloorAdded: Boolean, isCourierCommentAdded: Boolean) = Unit
    fun logConfirmAddressSuccess() = Unit
    fun logConfirmAddressError() = Unit
    fun logFinishOrderEditPressed() = Unit
    fun logViewLoginScreen(lastScreen: String) = Unit
    fun logQRCodeSearchEvent(barcode: String?) = Unit
    fun logClosePressed(source: String?) = Unit
    fun logLogoutSuccess() = Unit
}
