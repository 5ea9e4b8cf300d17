/*
 * Performs the startup work that InitializationFlow requests. StartInitialization reads push
 * extras from the launching intent, logs analytics and turns the push fields into the intent's
 * deep link. It then initializes the backend client with session, device and advertising
 * identifiers, and its callbacks become events. CheckIfNeedGetToKnowDeliveryAddress answers from a
 * stored preference with one of two events.
 */
package ru.torletor.for_customers.online_store.initialization

import android.net.Uri
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.lentochka.ServicesAdsClientImpl
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.analytics.AppsFlyerAnalyticsImpl

class InitializationViewModel : BaseViewModel<InitializationFlow>() {

    override fun performAction(action: Action) {
        super.performAction(action)

        when (action) {
            is StartInitialization -> {

                // When the intent has no extras bundle, the safe calls leave every value null and
                // the push branches are skipped.
                val actionUri = action.intent.extras?.get("action")
                val valueUri = action.intent.extras?.get("value")

                val messageTitle = action.intent.extras?.getString("title")
                val campaignId = action.intent.extras?.getString("campaign_id")
                if (action.intent.extras?.get("initiative_id") != null) {
                    sendStartApplicationEvent("push_notification")
                }
                messageTitle?.let { AnalyticsImpl.logPushOpened(messageTitle, campaignId) }
                // Push payload is turned into a deep link for the holder below
                actionUri?.let {
                    action.intent.data = Uri.parse("lentochka://$actionUri/${valueUri ?: ""}")
                }
                // This runs after the rewrite, so the holder sees the push-derived link whenever
                // one was built.
                deepLinkHolderApi.init(action.intent.data) { sendStartApplicationEvent(it) }

                val advertisingIdInfo = ServicesAdsClientImpl.getAdvertisingIdInfo(getApplication())
                // On success the address-check request is emitted; on failure the callback's
                // argument is wrapped in NetworkRequestFailed.
                backendApi.init(
                    getApplication(), preferencesSecApi.getSessionToken(getApplication()),
                    preferencesApi.getDeviceId(getApplication()), advertisingIdInfo, AppsFlyerAnalyticsImpl.appsFlyerId,
                    {
                        eventOccurred(CheckIfNeedGetToKnowDeliveryAddressRequested())
                    },
                    {
                        eventOccurred(NetworkRequestFailed(it))
                    }
                )
            }

            is CheckIfNeedGetToKnowDeliveryAddress -> {

                // A true flag skips the address screen and leads to tab surfing.
                if (preferencesApi.isPassedAddressSelection(getApplication())) {

                    eventOccurred(NotNeedGetToKnowDeliveryAddress())
                }
                else {

                    eventOccurred(NeedGetToKnowDeliveryAddress())
                }
            }
        }
    }

    private fun sendStartApplicationEvent(source: String) {

    }
}
