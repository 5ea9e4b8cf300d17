/*
 * Merchant name and identifier that Gson writes into the payment request.
 */
package ru.torletor.lentochka

class MerchantInfo {

    private val merchantName = "Grocer"

    private val merchantId = "YOUR_GOOGLE_PAY_MERCHANT_ID"

}
