package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

/**
 * Envelope of every request of the envelope API, serialised as {"Head": ..., "Body": ...}. Gson
 * drops a null body.
 */
class Utkorequest(
    @SerializedName("Head") val head: Head,
    @SerializedName("Body") val body: Any?
) {

    /**
     * Method, credentials and device data; the keys are those of the legacy HeadRequest.
     */
    class Head(
        @SerializedName("Method") val method: String,
        @SerializedName("Username") val userLogin: String,
        @SerializedName("Password") val userPassword: String,
        @SerializedName("SessionToken") var sessionToken: String,
        @SerializedName("Client") val client: String,
        @SerializedName("DeviceId") val deviceId: String,
        @SerializedName("AdvertisingId") val advertisingId: String,
        @SerializedName("AppsFlyerId") val appsFlyerId: String,
        @SerializedName("MarketingPartnerKey") val marketingPartnerKey: String
    )
}
