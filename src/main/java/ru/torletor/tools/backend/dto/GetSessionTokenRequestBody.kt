/*
 * A LentaRequest with the fixed action authCodeTokenGet, carrying the phone and code params.
 */
package ru.torletor.tools.backend.dto

import ru.torletor.tools.backend.LentaRequest

class GetSessionTokenRequestBody(params: GetSessionTokenParams) :
    LentaRequest(
        action = "authCodeTokenGet",
        params = params
    )
