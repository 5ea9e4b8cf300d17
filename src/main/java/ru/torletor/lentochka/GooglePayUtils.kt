/*
 * Builds Google Pay clients and requests, and parses the payment result. Requests are model
 * objects that Gson turns into JSON, which the wallet library's fromJson then reads, so the JSON
 * keys come from field names. The response is parsed the opposite way, from the library's JSON
 * into GooglePayResponse. A typical sequence creates a client, checks readiness, requests payment
 * data, then parses what comes back.
 */
package ru.torletor.lentochka

import android.content.Context
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import ru.torletor.tools.backend.ServerManager

object GooglePayUtils {

    @JvmStatic
    fun createPaymentClient(context: Context): PaymentsClient {
        // Only Production maps to the production wallet; any other environment uses the test
        // wallet.
        val environment = when (UtkonosApplication.getApp().environment) {
            ServerManager.ServerEnvironment.Production
                -> WalletConstants.ENVIRONMENT_PRODUCTION
            else
                -> WalletConstants.ENVIRONMENT_TEST
        }
        val walletOptions = Wallet.WalletOptions
            .Builder()
            .setEnvironment(environment)
            .setTheme(WalletConstants.THEME_LIGHT)
            .build()
        return Wallet.getPaymentsClient(context, walletOptions)
    }

    @JvmStatic
    fun createPaymentDataRequest(totalCost: String): PaymentDataRequest {
        // totalCost goes unchanged as a string into the transaction info.
        return PaymentDataRequest.fromJson(Gson().toJson(GooglePayRequest(totalCost)))
    }

    @JvmStatic
    fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        return IsReadyToPayRequest.fromJson(Gson().toJson(ReadyToPayRequest()))
    }

    @JvmStatic
    fun getGooglePayResponse(paymentData: PaymentData): GooglePayResponse {
        return Gson().fromJson(paymentData.toJson(), GooglePayResponse::class.java)
    }

}
