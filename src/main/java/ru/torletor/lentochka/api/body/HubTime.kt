/*
 * Holds one hub's address, enabled state, window times and timezone.
 */
package ru.torletor.lentochka.api.body

import java.io.Serializable

data class HubTime(
	val id: Int,
	val name: String,
	val addressFull: String,
	val enabled: Boolean,
	val windowOpen: String,
	val windowClose: String,
	val localTimezone: String
) : Serializable
