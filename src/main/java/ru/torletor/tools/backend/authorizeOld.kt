/*
 * Sends an old-style authorize call through BackendImpl.getCaller() with BackendImpl.androidId,
 * the method name and the request string, and returns the parsed response.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.UserSessionAddResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

internal suspend fun authorizeOld(method: String, request: String): Utkoresponse<UserSessionAddResponseBody> {
    return BackendImpl.getCaller().authorizeOld(BackendImpl.androidId, method, request)
}
