// Stand-in for the chat SDK's OkHttp client factory (the chat service can't be had here); the SDK's
// own SocketApi factory in src/main/java hands it on.
package ru.eltebex.common_sdk.internal.api

class EltebexOkHttpClientFactory
