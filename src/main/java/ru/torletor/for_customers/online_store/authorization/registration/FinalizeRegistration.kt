/*
 * Action that ends registration by navigating back at activity level.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_navigation.action.NavigateBackAtActivityLevel

class FinalizeRegistration : NavigateBackAtActivityLevel()
