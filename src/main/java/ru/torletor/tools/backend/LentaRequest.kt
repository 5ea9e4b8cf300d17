package ru.torletor.tools.backend

import com.google.gson.annotations.SerializedName

/**
 * Request of the JSON-RPC API, sent as {"method": action, "params": params}. Gson drops null
 * params.
 */
open class LentaRequest(
    action: String,
    @SerializedName("params") val params: Any? = null
) {
    @SerializedName("method")
    val method: String = action
}
