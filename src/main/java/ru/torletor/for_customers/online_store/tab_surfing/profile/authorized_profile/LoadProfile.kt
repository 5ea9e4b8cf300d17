/*
 * Declares an Action subclass with no fields, so only its type tells it apart.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Action

class LoadProfile : Action()
