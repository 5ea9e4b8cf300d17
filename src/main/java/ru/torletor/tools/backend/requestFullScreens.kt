/*
 * Forwards a LentaRequest to the JSON-RPC caller's fullScreens call, suspending until it answers.
 */
package ru.torletor.tools.backend

internal suspend fun requestFullScreens(request: LentaRequest) = BackendImpl.jrpcCaller().fullScreens(request)
