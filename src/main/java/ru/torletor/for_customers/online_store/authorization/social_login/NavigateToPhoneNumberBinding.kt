package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action

/**
 * [Action] означает, что требуется перейти к привязке телефонного номера.
 */
class NavigateToPhoneNumberBinding : Action()
