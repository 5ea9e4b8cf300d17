/*
 * Gson reply with nullable CartList and ErrorList arrays, so either one may be absent from the
 * JSON.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class GetCartTotalValueResponseBody(@SerializedName("CartList") val values: Array<UtkocartTotalValue>?,
                                    @SerializedName("ErrorList") val errors: Array<Utkerror>?)
