/*
 * Marker action asking the view model to check whether the user is authorized.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.Action

class CheckIfUserIsAuthorized : Action()
