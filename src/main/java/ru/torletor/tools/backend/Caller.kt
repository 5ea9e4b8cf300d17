/*
 * Declares, for Retrofit, the envelope-style backend calls, which all share one endpoint. Each
 * carries the device id in x-mob-sgm, the backend method name in x-mob-method and the serialised
 * envelope in the request parameter, so the endpoint alone never tells calls apart. The declared
 * response type only tells the converter how to parse the shared Utkoresponse wrapper for that
 * call. Methods returning Call are run by whoever enqueues them, for instance with a Callback such
 * as EnvelopeCallback. The suspend ones return the parsed envelope directly and throw on failure.
 * updateAvatar alone is a multipart POST; every other call is a GET.
 */
package ru.torletor.tools.backend

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import ru.torletor.tools.backend.pojo.AddCardResponseBody
import ru.torletor.tools.backend.pojo.AuthorizeOldResponseBody
import ru.torletor.tools.backend.pojo.GetCartTotalValueResponseBody
import ru.torletor.tools.backend.pojo.GetProfileBodyResponseBody
import ru.torletor.tools.backend.pojo.GetSocialLoginPageUrlResponseBody
import ru.torletor.tools.backend.pojo.PaymentTypesResponseBody
import ru.torletor.tools.backend.pojo.UpdateAvatarResponseBody
import ru.torletor.tools.backend.pojo.UserAddressesResponseBody
import ru.torletor.tools.backend.pojo.UserLookup
import ru.torletor.tools.backend.pojo.UserSessionAddResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Envelope API: every call is `GET /api/rest/?request=<envelope JSON>` (see
 * [ru.torletor.tools.backend.pojo.Utkorequest]); the backend method is also sent in the
 * x-mob-method header, which [BackendImpl] reads back for monitoring.
 */
interface Caller {

    /**
     * The body is typed Any?, so parsing imposes no shape on it and any answer, with or without a
     * Body, is accepted.
     */
    @GET(PATH)
    fun init(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Any?>>

    @GET(PATH)
    fun authorize(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<AuthorizeOldResponseBody>>

    /**
     * Being suspend, this returns the parsed envelope itself. A non-2xx status or a network
     * failure surfaces as an exception in the calling coroutine instead of reaching a callback.
     */
    @GET(PATH)
    suspend fun authorizeOld(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Utkoresponse<UserSessionAddResponseBody>

    @GET(PATH)
    fun getSocialLoginPageUrl(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<GetSocialLoginPageUrlResponseBody>>

    @GET(PATH)
    fun sendPasswordToUser(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Any>>

    @GET(PATH)
    fun getProfileBody(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<GetProfileBodyResponseBody>>

    /**
     * Calls typed with BaseBody? accept an envelope whose Body is absent or null without the parse
     * failing on the type.
     */
    @GET(PATH)
    fun updatePersonalInformation(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody?>>

    /**
     * The part name closes the quoted name, so the file part goes out as name "file", filename
     * "pp.jpg" (as in the legacy RestAPI.upload).
     */
    @Multipart
    @POST(PATH)
    fun updateAvatar(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Part("request") request: RequestBody, @Part("file\"; filename=\"pp.jpg\" ") file: RequestBody): Call<Utkoresponse<UpdateAvatarResponseBody>>

    @GET(PATH)
    fun deleteAvatar(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody?>>

    @GET(PATH)
    fun logout(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody>>

    @GET(PATH)
    fun getCartTotalValue(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<GetCartTotalValueResponseBody>>

    @GET(PATH)
    fun attachLoyaltyCard(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody?>>

    @GET(PATH)
    fun detachLoyaltyCard(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody?>>

    @GET(PATH)
    fun getPaymentTypes(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<PaymentTypesResponseBody>>

    @GET(PATH)
    fun addCreditCard(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<AddCardResponseBody>>

    @GET(PATH)
    fun deleteCreditCard(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody?>>

    @GET(PATH)
    fun setCreditCardAsDefault(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Call<Utkoresponse<Utkoresponse.BaseBody>>

    /**
     * userAddresses, userLookup and setTargetAddress are suspend like authorizeOld, so they must
     * be called from a coroutine and report failures by throwing.
     */
    @GET(PATH)
    suspend fun userAddresses(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Utkoresponse<UserAddressesResponseBody>

    @GET(PATH)
    suspend fun userLookup(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Utkoresponse<UserLookup>

    @GET(PATH)
    suspend fun setTargetAddress(@Header("x-mob-sgm") androidId: String, @Header("x-mob-method") method: String, @Query("request") request: String): Utkoresponse<Utkoresponse.BaseBody>

    companion object {
        // The leading slash makes Retrofit resolve the path from the host root, dropping any path
        // part of the base URL. Because every call shares it, only the method name in the envelope
        // and header selects the backend operation.
        const val PATH = "/api/rest/?"
    }
}
