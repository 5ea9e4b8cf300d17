package ru.torletor.tools.backend

/**
 * Настройка правил замены для позиции заказа.
 */
internal suspend fun replacementActions(request: LentaRequest) =
    BackendImpl.jrpcCaller().replacementActions(request)
