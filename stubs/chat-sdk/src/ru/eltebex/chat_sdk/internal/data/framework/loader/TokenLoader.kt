// Stand-in for the chat SDK's token loader (the chat service can't be had here): the SDK's own
// Toothpick factory in src/main/java builds it from the application context.
package ru.eltebex.chat_sdk.internal.data.framework.loader

import android.content.Context

class TokenLoader(val context: Context)
