/*
 * Gson reply whose result key is read as a Boolean success flag.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class MarkMessagesResponseBody(@SerializedName("result") val isSuccess: Boolean)
