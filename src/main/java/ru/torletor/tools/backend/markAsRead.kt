package ru.torletor.tools.backend

/**
 * Отметить нотификейшен как прочитанный.
 */
internal suspend fun markAsRead(request: LentaRequest) =
    BackendImpl.jrpcCaller().markAsRead(request)
