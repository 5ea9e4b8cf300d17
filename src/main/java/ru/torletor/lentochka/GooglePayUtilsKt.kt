package ru.torletor.lentochka

/**
 * Both constants are private to this file, so no other file can reference them.
 */
private const val testMerchant = "YOUR_TEST_GATEWAY_MERCHANT_ID"

private const val productionMerchant = "YOUR_PRODUCTION_GATEWAY_MERCHANT_ID"
