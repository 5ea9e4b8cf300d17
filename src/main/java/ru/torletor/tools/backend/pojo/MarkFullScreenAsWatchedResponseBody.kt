/*
 * Gson reply that reads the lowercase success key into a Boolean flag.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class MarkFullScreenAsWatchedResponseBody(@SerializedName("success") val isSuccess: Boolean)
