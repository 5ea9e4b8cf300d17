package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action

/**
 * [Action] означает, что [SocialLoginFlow] требуется завершить процесс авторизации через соцсеть.
 */
class FinalizeSocialAuthorization : Action()
