/*
 * Loads Firebase Remote Config and copies its values into FeatureRepository, then sets up
 * monitoring from a remote URL. init sets a one-hour minimum fetch interval and bundled XML
 * defaults, then starts fetchAndActivate. When the fetch task finishes, apply reads the active
 * values. If the fetch failed, those values are the previously activated ones or the XML defaults.
 * FeatureRepository is written only from apply, so code that reads its flags before then sees
 * whatever values it held initially.
 */
package ru.torletor.lentochka

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import javax.inject.Inject
import ru.torletor.lentochka.utils.applicationState
import ru.torletor.tools.ToolsModule

class RemoteConfigRepository @Inject constructor() {

    /**
     * The settings and defaults calls return tasks that are not awaited before fetchAndActivate
     * starts. apply is attached to both the completion and failure listeners, so the flags are
     * filled whether or not the network fetch succeeds.
     */
    fun init() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(UPDATE_CONFIG)
                .build()
        )
        // Keys that are missing both remotely and in this XML fall back to Remote Config's static
        // defaults, which are false for getBoolean.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { apply(firebaseRemoteConfig) }
            .addOnFailureListener { apply(firebaseRemoteConfig) }
    }

    /**
     * Each flag is overwritten on every call, so the last call determines FeatureRepository's
     * state.
     */
    private fun apply(firebaseRemoteConfig: FirebaseRemoteConfig) {
        initSentry(firebaseRemoteConfig.getString(SENTRY_URL_KEY))

        FeatureRepository.isForgottenGoodsEnabled =
            firebaseRemoteConfig.getBoolean(FORGOTTEN_GOODS_ENABLED_KEY)
        FeatureRepository.isAddressCheckoutEnabled =
            firebaseRemoteConfig.getBoolean(ADDRESS_CHECKOUT_ENABLED_KEY)
        FeatureRepository.isAppsflyerEnabled =
            firebaseRemoteConfig.getBoolean(APPSFLYER_ENABLED_KEY)
        FeatureRepository.isChatEnabled = firebaseRemoteConfig.getBoolean(CHAT_ENABLED_KEY)
        FeatureRepository.isAmplitudeAnalyticsEnabled =
            firebaseRemoteConfig.getBoolean(AMPLITUDE_ANALYTICS_ENABLED_KEY)
        FeatureRepository.isFirebaseAnalyticsEnabled =
            firebaseRemoteConfig.getBoolean(FIREBASE_ANALYTICS_ENABLED_KEY)
        FeatureRepository.isContactUsEnabled =
            firebaseRemoteConfig.getBoolean(CONTACT_US_ENABLED_KEY)
        FeatureRepository.isCallToCourierEnabled =
            firebaseRemoteConfig.getBoolean(CALL_TO_COURIER_ENABLED_KEY)
        FeatureRepository.isAllGoodsEnabled =
            firebaseRemoteConfig.getBoolean(ALL_GOODS_ENABLED_ANDR_135)
        FeatureRepository.isOrderEditEnabled =
            firebaseRemoteConfig.getBoolean(ORDER_EDIT_KEY)

        // The remote string is compared with each enum entry's value. If no entry matches, for
        // example when the key is absent or holds an unknown value, the promocode location falls
        // back to CHECKOUT.
        FeatureRepository.promocodeLocation =
            PromocodeLocation.values().firstOrNull { location ->
                location.value == firebaseRemoteConfig.getString(
                    PROMOCODE_LOCATION_KEY
                )
            } ?: PromocodeLocation.CHECKOUT

        // Same matching as the promocode location, with BOTTOM as the fallback when no
        // RecommendedGoodsLocation value equals the remote string.
        FeatureRepository.recommendedGoodsLocation =
            RecommendedGoodsLocation.values().firstOrNull { location ->
                location.value == firebaseRemoteConfig.getString(
                    RECOMMENDED_GOODS_LOCATION
                )
            } ?: RecommendedGoodsLocation.BOTTOM
    }

    /**
     * Passes the URL, a fixed version string and a lambda that supplies applicationState to the
     * monitoring provider. Nothing is initialised when the URL is null.
     */
    private fun initSentry(url: String?) {
        url?.let { ToolsModule.provideMonitoring().init(it, "4.33.0") { applicationState() } }
    }

    companion object {
        private const val SENTRY_URL_KEY = "sentry"
        private const val RECOMMENDED_GOODS_LOCATION = "recommended_goods_location"
        private const val PROMOCODE_LOCATION_KEY = "promocode_location"
        private const val FORGOTTEN_GOODS_ENABLED_KEY = "is_forgotten_goods_enabled"
        private const val ADDRESS_CHECKOUT_ENABLED_KEY = "is_address_checkout_enabled"
        private const val APPSFLYER_ENABLED_KEY = "is_appsflyer_enabled"
        private const val CHAT_ENABLED_KEY = "is_chat_enabled"
        private const val AMPLITUDE_ANALYTICS_ENABLED_KEY = "is_amplitude_analytics_enabled"
        private const val FIREBASE_ANALYTICS_ENABLED_KEY = "is_firebase_analytics_enabled"
        private const val CONTACT_US_ENABLED_KEY = "is_contact_us_enabled"
        private const val CALL_TO_COURIER_ENABLED_KEY = "is_call_to_courier_enabled"
        private const val ALL_GOODS_ENABLED_ANDR_135 = "is_all_goods_enabled_andr_135"
        private const val ORDER_EDIT_KEY = "is_order_edit_enabled"
        /**
         * 60 * 60 = 3600 seconds. A fetch within an hour of the last successful one is served from
         * the cache instead of the network.
         */
        private const val UPDATE_CONFIG = 60 * 60L
    }
}
