package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Event

/**
 * [Event] означает, что загрузка web-url сервиса социальной авторизации завершена.
 */
class SocialLoginServicePageUrlLoaded(
        /** Web-url сервиса социальной авторизации. */
        val socialLoginServicePageUrl: String
) : Event()
