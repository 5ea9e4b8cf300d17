package ru.torletor.tools.backend

import com.google.gson.annotations.SerializedName

/**
 * Answer of the JSON-RPC API: a result, or an error when the call failed.
 */
class LentaResponse<T>(
    @SerializedName("result") val result: T?,
    @SerializedName("error") val error: Error?
)
