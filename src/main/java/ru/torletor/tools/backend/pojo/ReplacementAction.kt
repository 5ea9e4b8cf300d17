/*
 * Describes one replacement action by id and text, with an optional description; Serializable.
 */
package ru.torletor.tools.backend.pojo

import java.io.Serializable

data class ReplacementAction(
        val id: Int,
        val text: String,
        val description: String?
): Serializable
