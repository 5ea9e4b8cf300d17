/*
 * Declares, for Retrofit, the JSON-RPC calls: all are suspend POSTs to one path, with the JSON
 * body naming the remote method and holding its params. The Kotlin method chosen only fixes which
 * result type the converter parses into the response wrapper. Each returns that wrapper, whose
 * result or error the caller must check. Transport failures and non-2xx statuses are thrown into
 * the calling coroutine, which requestFullScreens and requestSessionToken leave to their callers.
 */
package ru.torletor.tools.backend

import retrofit2.http.Body
import retrofit2.http.POST
import ru.torletor.tools.backend.pojo.AccessToken
import ru.torletor.tools.backend.pojo.FullScreensResponseBody
import ru.torletor.tools.backend.pojo.MarkFullScreenAsWatchedResponseBody
import ru.torletor.tools.backend.pojo.MarkMessagesResponseBody
import ru.torletor.tools.backend.pojo.OrderUpdateGetLimitResponseBody
import ru.torletor.tools.backend.pojo.OrderUpdateResponseBody
import ru.torletor.tools.backend.pojo.ReplacementActionsResponseBody
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody
import ru.torletor.tools.backend.pojo.UnreadMessagesCountResponseBody

/**
 * JSON-RPC API: every call is a POST of a [LentaRequest] to one endpoint, the method being named in
 * the request.
 */
interface LentaApi {

    @POST(PATH)
    suspend fun requestSendingAuthCode(@Body request: LentaRequest): LentaResponse<SendAuthCodeResponseBody>

    /**
     * authorize and getSessionToken both parse into the token type; which operation runs is
     * decided only by the method string in the request.
     */
    @POST(PATH)
    suspend fun authorize(@Body request: LentaRequest): LentaResponse<AccessToken>

    @POST(PATH)
    suspend fun getSessionToken(@Body request: LentaRequest): LentaResponse<AccessToken>

    @POST(PATH)
    suspend fun replacementActions(@Body request: LentaRequest): LentaResponse<ReplacementActionsResponseBody>

    @POST(PATH)
    suspend fun markAsRead(@Body request: LentaRequest): LentaResponse<MarkMessagesResponseBody>

    @POST(PATH)
    suspend fun unreadMessagesCount(@Body request: LentaRequest): LentaResponse<UnreadMessagesCountResponseBody>

    @POST(PATH)
    suspend fun fullScreens(@Body request: LentaRequest): LentaResponse<FullScreensResponseBody>

    @POST(PATH)
    suspend fun markFullscreenAsWatched(@Body request: LentaRequest): LentaResponse<MarkFullScreenAsWatchedResponseBody>

    @POST(PATH)
    suspend fun orderUpdateGetLimit(@Body request: LentaRequest): LentaResponse<OrderUpdateGetLimitResponseBody>

    @POST(PATH)
    suspend fun updateOrder(@Body request: LentaRequest): LentaResponse<OrderUpdateResponseBody>

    companion object {
        const val PATH = "/api/jrpc"
    }
}
