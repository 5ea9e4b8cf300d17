/*
 * Gson serializes these private fields and the inherited base fields into request JSON.
 */
package ru.torletor.lentochka

class GooglePayRequest(
    totalPrice: String
) : BaseGooglePayRequest() {

    private val transactionInfo = TransactionInfo(totalPrice)

    private val merchantInfo = MerchantInfo()

}
