package ru.torletor.tools.backend

/**
 * Запросить отправку кода авторизации.
 */
internal suspend fun requestSendingAuthCode(request: LentaRequest) =
    BackendImpl.jrpcCaller().requestSendingAuthCode(request)
