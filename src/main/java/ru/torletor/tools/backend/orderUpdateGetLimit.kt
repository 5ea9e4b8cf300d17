package ru.torletor.tools.backend

/**
 * Запрос лимита на изменение заказа.
 */
internal suspend fun orderUpdateGetLimit(request: LentaRequest) =
    BackendImpl.jrpcCaller().orderUpdateGetLimit(request)
