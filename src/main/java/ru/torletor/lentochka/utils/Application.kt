/*
 * Shortcut accessors over the application singleton: the user's address list, the chosen address
 * with its id and town, and the app state.
 */
package ru.torletor.lentochka.utils

import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.monitoring.ApplicationState
import ru.torletor.tools.backend.pojo.UserAddress

fun userAddresses(): List<UserAddress> = UtkonosApplication.getApp().MainUserAddressList.UserAddressList
/**
 * Prefers the address flagged as target. If none is flagged it falls back to the last address, and
 * to null when the list is empty.
 */
fun selectedAddress() = userAddresses().find { it.isTargetAddress } ?: userAddresses().lastOrNull()
/**
 * Returns "-1" when there is no address to select.
 */
fun selectedAddressId(): String = selectedAddress()?.Id ?: "-1"
/**
 * Gives "Unknown city" when there is no address or its townTitle is null.
 */
fun selectedCity(): String = selectedAddress()?.townTitle?: "Unknown city"
fun applicationState(): ApplicationState = UtkonosApplication.getApp().applicationState()
