/*
 * Fixed details of a final total price in rubles, country RU.
 */
package ru.torletor.lentochka

class TransactionInfo(private val totalPrice: String){
    private val totalPriceStatus = "FINAL"
    private val countryCode = "RU"
    private val currencyCode = "RUB"
}
