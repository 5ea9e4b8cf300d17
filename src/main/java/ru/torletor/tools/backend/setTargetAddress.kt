package ru.torletor.tools.backend

/**
 * Вызов [Caller.setTargetAddress] с идентификатором устройства.
 * @param androidId идентификатор устройства из [BackendImpl]
 * @param method метод
 * @param request запрос
 */
internal suspend fun setTargetAddress(androidId: String, method: String, request: String) =
    BackendImpl.getCaller().setTargetAddress(androidId, method, request)
