package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Event

/**
 * [Event] означает, что авторизация через соцсеть завершена успешно.
 */
class SocialLoginSucceeded : Event()
