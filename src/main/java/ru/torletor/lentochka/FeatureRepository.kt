/*
 * Process-wide mutable feature switches and placement choices. The values shown are defaults until
 * other code reassigns them, and they return to these defaults when the process restarts.
 */
package ru.torletor.lentochka

object FeatureRepository {

    var isAppsflyerEnabled = true
    var isFirebaseAnalyticsEnabled = true
    var isAmplitudeAnalyticsEnabled = true
    var isChatEnabled = false
    var isContactUsEnabled = false
    var isAllGoodsEnabled = false
    var isForgottenGoodsEnabled = false
    var isAddressCheckoutEnabled = true
    var isCallToCourierEnabled = true
    var isOrderEditEnabled = true

    var promocodeLocation: PromocodeLocation = PromocodeLocation.CHECKOUT
    var recommendedGoodsLocation: RecommendedGoodsLocation = RecommendedGoodsLocation.BOTTOM

}
