/*
 * Distinct action type for authorization navigation that hands both arguments unchanged to
 * NavigateToAuthorization.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.torletor.for_customers.online_store.authorization.NavigateToAuthorization

/**
 * Its parameters match AuthorizationFromOldRequested's fields, so that event's values can be
 * passed straight through.
 */
class NavigateToAuthorizationFromOld(navigateToRegistration: Boolean,
                                     source: String,) : NavigateToAuthorization(navigateToRegistration, source)
