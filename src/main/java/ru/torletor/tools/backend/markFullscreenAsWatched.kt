package ru.torletor.tools.backend

/**
 * Отметить показ нотификейшен как прочитанный.
 */
internal suspend fun markFullscreenAsWatched(request: LentaRequest) =
    BackendImpl.jrpcCaller().markFullscreenAsWatched(request)
