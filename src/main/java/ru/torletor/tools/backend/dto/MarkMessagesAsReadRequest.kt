/*
 * A LentaRequest with the fixed action MessageRead, carrying the message ids to mark.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class MarkMessagesAsReadRequest(params: MarkAsReadParams) :
    LentaRequest(
        action = "MessageRead",
        params = params
    )
