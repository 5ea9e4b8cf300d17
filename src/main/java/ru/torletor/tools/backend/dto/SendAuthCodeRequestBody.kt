/*
 * A LentaRequest with the fixed action authCodeSend, carrying the phone params.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class SendAuthCodeRequestBody(params: SendAuthCodeParams) :
    LentaRequest(
        action = "authCodeSend",
        params = params
    )
