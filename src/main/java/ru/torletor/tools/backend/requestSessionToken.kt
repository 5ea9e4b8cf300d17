/*
 * Fetches a session token through BackendImpl.jrpcCaller() and updates the authorized flag before
 * returning the response unchanged.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.AccessToken

internal suspend fun requestSessionToken(request: LentaRequest): LentaResponse<AccessToken> {
    val response = BackendImpl.jrpcCaller().getSessionToken(request)
    // The flag is true only for an AccessToken result with a non-empty token; a null result or an
    // empty token gives false.
    BackendImpl.userIsAuthorized.setValueAndCallListener(response.result.let { it as AccessToken? }?.token.isNullOrEmpty().not())
    return response
}
