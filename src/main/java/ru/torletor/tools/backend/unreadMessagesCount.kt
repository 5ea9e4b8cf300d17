package ru.torletor.tools.backend

/**
 * Запрос количества непрочитанных сообщений.
 */
internal suspend fun unreadMessagesCount(request: LentaRequest) =
    BackendImpl.jrpcCaller().unreadMessagesCount(request)
