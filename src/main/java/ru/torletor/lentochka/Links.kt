/*
 * Central string constants for site pages, payment, outside endpoints, chat servers and backend
 * hosts for each environment.
 */
package ru.torletor.lentochka

/**
 * const values are inlined into callers at compile time, so after a change the dependent code must
 * be recompiled.
 */
object Links {

    /**
     * ORDER and RECIPE end in a slash so callers can append an identifier.
     */
    const val ALCOHOL_RULES = "https://www.grocer.example/doc/380"
    const val DELIVERY_INFO = "https://market.grocer.example/doc/1/delivery-info"
    const val MAIL_CONFIRM = "https://www.grocer.example/profile/update/mail/confirm"
    const val ORDER = "https://www.grocer.example/history/order/"
    const val PROFILE = "https://www.grocer.example/profile"
    const val RECIPE = "https://www.grocer.example/recipe/"
    const val SETTINGS = "https://www.grocer.example/settings"
    const val PAYMENT = "https://3dsec.sberbank.ru/payment/merchants/sbersafe/payment_ru.html?mdOrder=00000000-0000-0000-0000-000000000000&ud=shoptest"

    const val CUSTOM = "http://www.custom.ru/"
    const val YANDEX = "https://www.yandex.ru"
    const val APPDYNAMICS = "https://col.eum-appdynamics.com"
    const val APPDYNAMICS_IMAGE = "https://image.eum-appdynamics.com/"

    /**
     * The online and offline chat endpoints that ChatRepository passes into the chat SDK
     * configuration.
     */
    const val USDESK_ONLINE = "https://pubsub.eltebex.ru:443"
    const val USDESK_OFFLINE = "https://secure.eltebex.ru"

    /**
     * Backend base hosts, one for each environment: production, test, stage and dev.
     */
    const val PRODUCTION_API = "https://market.grocer.example"
    const val TEST_API = "https://site.test.kube.retail.example"
    const val STAGE_API = "https://site.stage.kube.retail.example"
    const val DEV_API = "https://site.dev.kube.retail.example"

    const val PERSONAL_DATA_POLICY = "https://market.grocer.example/buyer/data/confirm"
    const val PERSONAL_DATA = "https://market.grocer.example/doc/1/personaldata"

}
