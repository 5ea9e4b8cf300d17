/*
 * A LentaRequest with the fixed action fullscreenGetList and the given FullScreenParams.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class FullScreenRequestBody(params: FullScreenParams) :
    LentaRequest(
        action = "fullscreenGetList",
        params = params
    )
