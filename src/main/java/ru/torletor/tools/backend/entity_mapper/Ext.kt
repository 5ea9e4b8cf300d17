/*
 * Reads a numeric flag as Boolean, where only 1 gives true and any other value gives false.
 */
package ru.torletor.tools.backend.entity_mapper

fun Int.toBoolean(): Boolean {

	return this == 1
}
