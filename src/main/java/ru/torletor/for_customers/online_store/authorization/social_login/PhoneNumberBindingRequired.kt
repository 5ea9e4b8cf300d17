package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Event

/**
 * [Event] означает, что требуется привязка телефонного номера к учетной записи пользователя.
 */
class PhoneNumberBindingRequired : Event()
