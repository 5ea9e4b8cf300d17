package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action

/**
 * [Action] означает, что требуется открыть страницу сервиса социальной авторизации
 * для прохождения аутентификации пользователем.
 */
class OpenSocialLoginServicePage(
        /** Web-url сервиса социальной авторизации. */
        val socialLoginServicePageUrl: String
) : Action()
