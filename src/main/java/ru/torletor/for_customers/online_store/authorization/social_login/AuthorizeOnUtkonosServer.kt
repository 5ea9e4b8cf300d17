package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action

/**
 * [Action] означает, что требуется авторизация на сервере.
 */
class AuthorizeOnUtkonosServer(
        /**
         * Токен доступа аутентифицированного пользователя к сервису социальной авторизации.
         */
        val socialLoginServiceAccessToken: String
) : Action()
