package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Event

/**
 * [Event] означает, что авторизация на сервисе социальной авторизации завершена успешно.
 */
class AuthorizationOnSocialLoginServiceSucceeded(
        /**
         * Токен доступа аутентифицированного пользователя к сервису социальной авторизации.
         */
        val socialLoginServiceAccessToken: String
) : Event()
