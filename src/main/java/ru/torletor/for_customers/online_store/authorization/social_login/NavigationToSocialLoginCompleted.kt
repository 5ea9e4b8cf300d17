package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Event

/**
 * [Event] означает, что переход к интерфейсу авторизации сервиса социальной авторизации завершен.
 */
class NavigationToSocialLoginCompleted : Event()
