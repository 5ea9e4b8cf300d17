/*
 * A LentaRequest with the fixed action fullscreenMarkWatched, carrying the item id in
 * MarkAsWatchedParams.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class MarkFullScreenAsWatchedRequestBody(params: MarkAsWatchedParams) :
    LentaRequest(
        action = "fullscreenMarkWatched",
        params = params
    )
