/*
 * Wraps the list of replacement actions read from the JSON key "actions".
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class ReplacementActionsResponseBody(
        @field:SerializedName("actions")
        val replacementActions: List<ReplacementAction>
)
