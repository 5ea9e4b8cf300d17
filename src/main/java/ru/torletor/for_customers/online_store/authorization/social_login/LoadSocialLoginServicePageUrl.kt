package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action

/**
 * [Action] означает, что требуется загрузить web-url сервиса социальной авторизации.
 */
class LoadSocialLoginServicePageUrl : Action()
