package ru.torletor.lentochka

import ru.torletor.tools.backend.ServerManager

class TokenizationSpecificationParametrs {
    private val gateway = "sberbank"
    private val gatewayMerchantId : String

    init {
        // Production uses its own merchant id, every other environment the test one
        gatewayMerchantId = when (UtkonosApplication.getApp().environment ?: ServerManager.ServerEnvironment.Dev) {
            ServerManager.ServerEnvironment.Production -> "lenta_1"
            else -> "sg_lenta"
        }
    }
}
