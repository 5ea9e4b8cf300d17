// Stand-in for the chat SDK's loaded file: a file's name, MIME type and bytes, as the SDK's
// MultipartConverter in src/main/java reads them.
package ru.eltebex.chat_sdk.internal.data.framework.file.entity

class LoadedFile(val name: String, val type: String, val bytes: ByteArray)
