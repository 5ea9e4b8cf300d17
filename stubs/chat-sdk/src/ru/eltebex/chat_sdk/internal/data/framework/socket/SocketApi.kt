// Stand-in for the chat SDK's socket API (the chat service can't be had here): the SDK's own
// Toothpick factory in src/main/java builds it from Gson and the SDK's OkHttp client factory.
package ru.eltebex.chat_sdk.internal.data.framework.socket

import com.google.gson.Gson
import ru.eltebex.common_sdk.internal.api.EltebexOkHttpClientFactory

class SocketApi(val gson: Gson, val clientFactory: EltebexOkHttpClientFactory)
