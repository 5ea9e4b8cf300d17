/*
 * Action that ends authorization by navigating back at activity level, with optional login data.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_navigation.action.NavigateBackAtActivityLevel
import ru.torletor.for_customers.online_store.entities.AuthorizationData

class FinalizeAuthorization(val authorizationData: AuthorizationData?) : NavigateBackAtActivityLevel()
