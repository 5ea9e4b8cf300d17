package ru.torletor.for_customers.online_store.deep_link_destination

import ru.brivitor.flow_architecture.Action

/**
 * Asks the view model to disable the handled deep link in the deep-link holder.
 */
class DisableDeepLink : Action()
