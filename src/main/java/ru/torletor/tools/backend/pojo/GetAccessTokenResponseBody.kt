/*
 * Gson reply whose result key holds a single AccessToken object.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class GetAccessTokenResponseBody(@SerializedName("result") val result: AccessToken)
