/*
 * Implements BackendApi as a singleton that talks to the server through Retrofit, with one shared
 * OkHttp client whose interceptor stamps device and session headers on every request. The older
 * calls build a JSON head/body envelope with createRequest and send it through getCaller. They
 * either enqueue with success and error lambdas, or use the suspending string-based execute, which
 * passes the response head to process to store a new session token and recompute the authorization
 * flag. The newer calls build typed request objects, send them through jrpcCaller, and use the
 * request-object execute, which turns any exception into an error response. accessToken, the
 * device identifiers and userIsAuthorized are shared mutable state. init should run before other
 * calls because it fills client and androidId, which every header, request head and Caller call
 * reads.
 */
package ru.torletor.tools.backend

import android.app.Application
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.MalformedJsonException
import java.io.File
import java.net.SocketTimeoutException
import java.util.Date
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.gson.GsonConverterFactory
import ru.torletor.for_customers.online_store.entities.AuthorizationData
import ru.torletor.for_customers.online_store.entities.SocialLoginService
import ru.torletor.lentochka.analytics.monitoring.MonitoringImpl
import ru.torletor.tools.backend.dto.FullScreenParams
import ru.torletor.tools.backend.dto.FullScreenRequestBody
import ru.torletor.tools.backend.dto.GetSessionTokenParams
import ru.torletor.tools.backend.dto.GetSessionTokenRequestBody
import ru.torletor.tools.backend.dto.MarkAsReadParams
import ru.torletor.tools.backend.dto.MarkAsWatchedParams
import ru.torletor.tools.backend.dto.MarkFullScreenAsWatchedRequestBody
import ru.torletor.tools.backend.dto.MarkMessagesAsReadRequest
import ru.torletor.tools.backend.dto.OrderUpdateGetLimitRequest
import ru.torletor.tools.backend.dto.OrderUpdateRequest
import ru.torletor.tools.backend.dto.SendAuthCodeParams
import ru.torletor.tools.backend.dto.SendAuthCodeRequestBody
import ru.torletor.tools.backend.entity_mapper.AddCreditCardMapperToDto
import ru.torletor.tools.backend.entity_mapper.DeleteCreditCardMapperToDto
import ru.torletor.tools.backend.entity_mapper.LoyaltyCardMapperToDto
import ru.torletor.tools.backend.entity_mapper.PaymentTypesSearchMapperToDto
import ru.torletor.tools.backend.entity_mapper.PersonalInformationMapperToKostyledDto
import ru.torletor.tools.backend.entity_mapper.SetCreditCardAsDefaultMapperToDto
import ru.torletor.tools.backend.entity_mapper.SetTargetAddressMapperToDto
import ru.torletor.tools.backend.entity_mapper.SocialLoginServiceMapperToDto
import ru.torletor.tools.backend.pojo.AccessToken
import ru.torletor.tools.backend.pojo.FullScreensResponseBody
import ru.torletor.tools.backend.pojo.LoyaltyCard
import ru.torletor.tools.backend.pojo.MarkFullScreenAsWatchedResponseBody
import ru.torletor.tools.backend.pojo.MarkMessagesResponseBody
import ru.torletor.tools.backend.pojo.OrderUpdateGetLimitResponseBody
import ru.torletor.tools.backend.pojo.OrderUpdateResponseBody
import ru.torletor.tools.backend.pojo.PaymentTypesResult
import ru.torletor.tools.backend.pojo.ProfileBody
import ru.torletor.tools.backend.pojo.ProfileHeader
import ru.torletor.tools.backend.pojo.ReplacementActionsResponseBody
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody
import ru.torletor.tools.backend.pojo.UnreadMessagesCountResponseBody
import ru.torletor.tools.backend.pojo.User
import ru.torletor.tools.backend.pojo.UserAddressesResponseBody
import ru.torletor.tools.backend.pojo.UserLookup
import ru.torletor.tools.backend.pojo.UserSessionAddResponseBody
import ru.torletor.tools.backend.pojo.Utkerror
import ru.torletor.tools.backend.pojo.Utkologin
import ru.torletor.tools.backend.pojo.Utkorequest
import ru.torletor.tools.backend.pojo.Utkoresponse
import ru.torletor.tools.base.BaseAtomicBoolean
import ru.torletor.tools.base.toIso86Format

object BackendImpl : BackendApi {

    /**
     * Both listeners are invoked synchronously from the accessToken setter and the
     * userIsAuthorized wrapper; while null, changes go unreported.
     */
    override var onAccessTokenUpdatedListener: ((accessToken: String) -> Unit)? = null
    override var onUserAuthorizationChangedListener: ((Boolean) -> Unit)? = null

    /**
     * An empty string means no session token. The interceptor and createRequest read this value
     * when each request is built, so a new token applies to the next request without rebuilding
     * any client.
     */
    override var accessToken: String = ""
        set(value) {
            field = value
            // Fires on every assignment, even when the same token is assigned again; init and
            // process only ever assign non-empty values.
            onAccessTokenUpdatedListener?.invoke(accessToken)
        }

    /**
     * jrpcCaller and getCaller read serverManager.url each time they are called, so replacing this
     * object or changing its url affects the next request.
     */
    override var serverManager : ServerManager = ServerManager()
    override val monitoring = MonitoringImpl

    /**
     * Starts false; process and logout change it through setValueAndCallListener, and this lambda
     * forwards the new value to onUserAuthorizationChangedListener.
     */
    internal val userIsAuthorized = BaseAtomicBoolean(false) { onUserAuthorizationChangedListener?.invoke(it) }

    /**
     * These identifiers stay empty until init runs, so requests sent before then carry empty
     * header and head values.
     */
    private var client = ""
    private var deviceId = ""
    /**
     * Passed as the first argument to every Caller method and sent as the x-mob-sgm header.
     */
    internal var androidId = ""
    private var advertisingId = ""
    private var appsFlyerId = ""

    // Request bodies carry credentials, so only headers are logged and the session token is hidden
    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("SessionToken")
    }

    /**
     * The header values are read when each request passes through, not when the interceptor is
     * created, so the latest token and ids are sent. The token goes out in plain form; only the
     * logging output redacts it.
     */
    override val headerInterceptor: Interceptor = Interceptor { chain ->
        chain.proceed(
                chain.request().newBuilder()
                        .addHeader("AdvertisingId", advertisingId)
                        .addHeader("AppsFlyerId", appsFlyerId)
                        .addHeader("MarketingPartnerKey", "MARKETING_PARTNER_KEY")
                        .addHeader("x-mob-sgm", androidId)
                        .addHeader("DeviceId", deviceId)
                        .addHeader("Client", client)
                        .addHeader("SessionToken", accessToken)
                        .addHeader("LocalTime", Date().toIso86Format())
                        .build()
        )
    }

    /**
     * Interceptors run in the order added, so the logging interceptor sees the request after
     * headerInterceptor has added its headers, and the SessionToken it redacts is really present.
     */
    private val okHttpClient = TLSSocketFactory.getClientWithSslSocketFactory()
            .addInterceptor(headerInterceptor)
            .addInterceptor(logging)
            .build()

    /**
     * Builds a new Retrofit instance and service proxy on every call, which is what lets a changed
     * server URL take effect at once; it uses the default Gson converter.
     */
    internal fun jrpcCaller(): LentaApi {
        return Retrofit.Builder()
                .baseUrl(serverManager.url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(LentaApi::class.java)
    }

    /**
     * Same construction as jrpcCaller but for the Caller interface, with a Gson built from a
     * builder left at default settings.
     */
    internal fun getCaller(): Caller {
        val gson = GsonBuilder()
                .create()
        return Retrofit.Builder()
                .baseUrl(serverManager.url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
                .create(Caller::class.java)
    }

    /**
     * The custom server URL is loaded first so the EventsSave request below is built against it. A
     * null or empty token leaves the current accessToken untouched.
     */
    override fun init(application: Application, accessToken: String?, deviceId: String, advertisingId: String, appsFlyerId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        serverManager.getCustomServerUrl(application)
        accessToken?.takeIf { it.isNotEmpty() }?.also { BackendImpl.accessToken = it }

        this.deviceId = deviceId
        this.advertisingId = advertisingId
        this.appsFlyerId = appsFlyerId

        // For example, Android release 13 and versionName 5.2 give "android_13_5.2".
        client = "android_" + Build.VERSION.RELEASE + "_" + application.packageManager.getPackageInfo(application.packageName, 0).versionName
        androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

        // The init request goes out only after every identifier above is set, so its head and
        // headers are complete; initCallback decides what reaches onSuccess.
        getCaller().init(androidId, "EventsSave", createRequest("EventsSave")).enqueue(initCallback(onSuccess), onError)
    }

    override val isUserAuthorized: Boolean
        get() = userIsAuthorized.get()

    override fun authorize(authorizationData: AuthorizationData, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Login and password travel in the request head; the trailing empty string is the
        // customAccessToken argument, and because it is empty, createRequest puts the current
        // session token in the head.
        getCaller().authorize(androidId, "userSessionAdd", createRequest("userSessionAdd", null, authorizationData.login, authorizationData.password, "")).enqueue(authorizeCallback(onSuccess), onError)
    }

    override fun getSocialLoginPageUrl(socialLoginService: SocialLoginService, onSuccess: (pageUrl: String) -> Unit, onError: (String) -> Unit) {
        getCaller().getSocialLoginPageUrl(androidId, "SocialNetworkJoin", createRequest("SocialNetworkJoin", SocialLoginServiceMapperToDto.map(socialLoginService))).enqueue(socialLoginPageUrlCallback(onSuccess), onError)
    }

    override fun authorize(socialLoginServiceAccessToken: String, onSuccess: (isRegistrationComplete: Boolean) -> Unit, onError: (String) -> Unit) {
        // customAccessToken puts the social service's token into the head's sessionToken in place
        // of the stored session token.
        getCaller().authorize(androidId, "SocialNetworkJoinSuccess", createRequest(
            "SocialNetworkJoinSuccess",
            JSONObject(), customAccessToken = socialLoginServiceAccessToken
        )).enqueue(socialAuthorizeCallback(onSuccess), onError)
    }

    override fun sendPasswordToUser(login: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().sendPasswordToUser(androidId, "AccessRequestAdd", createRequest("AccessRequestAdd", Utkologin(login))).enqueue(sendPasswordCallback(onSuccess), onError)
    }

    override fun getProfileHeader(onSuccess: (ProfileHeader) -> Unit, onError: (String) -> Unit) {
        getProfileBody(profileHeaderCallback(onSuccess), onError)
    }

    override fun getProfileBody(onSuccess: (ProfileBody) -> Unit, onError: (String) -> Unit) {
        getCaller().getProfileBody(androidId, "UserLookup", createRequest("UserLookup")).enqueue(profileBodyCallback(onSuccess), onError)
    }

    override fun updatePersonalInformation(personalInformation: ProfileBody.PersonalInformation, email: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().updatePersonalInformation(androidId, "UserModify", createRequest("UserModify", PersonalInformationMapperToKostyledDto.map(personalInformation, email))).enqueue(updatePersonalInformationCallback(onSuccess), onError)
    }

    override fun updateEmail(email: String, personalInformation: ProfileBody.PersonalInformation, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Email changes go through the same UserModify request as personal data, with the
        // arguments reordered.
        updatePersonalInformation(personalInformation, email, onSuccess, onError)
    }

    override fun emailChangeCancel(onSuccess: () -> Unit, onError: (String) -> Unit) {

        getCaller().updatePersonalInformation(androidId, "EmailChangeCancel", createRequest("EmailChangeCancel")).enqueue(emailChangeCancelCallback(onSuccess), onError)
    }

    override fun updateAvatar(avatarPath: String, onSuccess: (avatarId: String) -> Unit, onError: (String) -> Unit) {
        // Sends a two-part request: the JSON envelope as the first part and the image file as the
        // second. OkHttp reads the file only when the body is written.
        getCaller().updateAvatar(
                androidId,
                "UserAvatarModify",
                createRequest("UserAvatarModify", JSONObject()).toRequestBody("application/json; charset=utf-8".toMediaType()),
                File(avatarPath).asRequestBody("image/jpg".toMediaType())
        ).enqueue(updateAvatarCallback(onSuccess), onError)
    }

    override fun deleteAvatar(onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().deleteAvatar(androidId, "UserAvatarDelete", createRequest("UserAvatarDelete")).enqueue(deleteAvatarCallback(onSuccess), onError)
    }

    override fun logout(onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The flag drops to false before the request is sent, so listeners see the logout even if
        // the server call then fails.
        userIsAuthorized.setValueAndCallListener(false)
        getCaller().logout(androidId, "userSessionDelete", createRequest("userSessionDelete")).enqueue(logoutCallback(onSuccess), onError)
    }

    override fun getCartTotalValue(onSuccess: (Float) -> Unit, onError: (String) -> Unit) {
        getCaller().getCartTotalValue(androidId, "CartLookup", createRequest("CartLookup")).enqueue(cartTotalValueCallback(onSuccess), onError)
    }

    override fun attachLoyaltyCard(loyaltyCard: LoyaltyCard, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().attachLoyaltyCard(androidId, "PartnerVkusvillAttach", createRequest("PartnerVkusvillAttach", LoyaltyCardMapperToDto.map(loyaltyCard))).enqueue(attachLoyaltyCardCallback(onSuccess), onError)
    }

    override fun getPaymentTypes(supportGooglePay: Boolean, supportSamsungPay: Boolean, onSuccess: (PaymentTypesResult) -> Unit, onError: (String) -> Unit) {
        getCaller().getPaymentTypes(androidId, "PaymentTypeSearch", createRequest("PaymentTypeSearch", PaymentTypesSearchMapperToDto.map(supportGooglePay, supportSamsungPay))).enqueue(paymentTypesCallback(onSuccess), onError)
    }

    override fun addCreditCard(successUrl: String, failureUrl: String, onSuccess: (vpsUrl: String) -> Unit, onError: (String) -> Unit) {
        getCaller().addCreditCard(androidId, "PaymentBindingAdd", createRequest("PaymentBindingAdd", AddCreditCardMapperToDto.map(successUrl, failureUrl))).enqueue(addCreditCardCallback(onSuccess), onError)
    }

    override fun deleteCreditCard(cardId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().deleteCreditCard(androidId, "PaymentBindingRemove", createRequest("PaymentBindingRemove", DeleteCreditCardMapperToDto.map(cardId))).enqueue(deleteCreditCardCallback(onSuccess), onError)
    }

    override fun setPaymentTypeAsDefault(paymentTypeId: String, cardId: String?, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().setCreditCardAsDefault(androidId, "PaymentTypeSaveDefault", createRequest("PaymentTypeSaveDefault", SetCreditCardAsDefaultMapperToDto.map(paymentTypeId, cardId))).enqueue(setPaymentTypeAsDefaultCallback(onSuccess), onError)
    }

    override fun detachLoyaltyCard(loyaltyCard: LoyaltyCard, onSuccess: () -> Unit, onError: (String) -> Unit) {
        getCaller().detachLoyaltyCard(androidId, "PartnerVkusvillDetach", createRequest("PartnerVkusvillDetach")).enqueue(detachLoyaltyCardCallback(onSuccess), onError)
    }

    /**
     * Builds the JSON envelope that every Caller request carries. For example,
     * createRequest("UserLookup") yields a head with method "UserLookup", empty login and
     * password, and the current session token. A null body is left out of the JSON because default
     * Gson skips null fields.
     */
    private fun createRequest(method: String, body: Any? = null, userLogin: String = "", userPassword: String = "", customAccessToken: String? = null): String {
        val gson = Gson()
        val head = Utkorequest.Head(
                method = method,
                userLogin = userLogin,
                userPassword = userPassword,
                sessionToken = customAccessToken ?: accessToken,
                client = client,
                deviceId = deviceId,
                advertisingId = advertisingId,
                appsFlyerId = appsFlyerId,
                marketingPartnerKey = "MARKETING_PARTNER_KEY"
        )
        // An empty custom token falls back to the current session token
        if (customAccessToken.isNullOrEmpty()) {
            head.sessionToken = accessToken
        }
        // A new Gson instance is created on every call, and serialization follows whatever field
        // names Utkorequest declares.
        return gson.toJson(Utkorequest(head = head, body = body))
    }

    /**
     * On success, returns the call's result as is. On any exception, it reports the failure to
     * monitoring and returns a LentaResponse with a null result and an Error whose message depends
     * on the exception type.
     */
    suspend fun <T> execute(request: LentaRequest, call: suspend (request: LentaRequest) -> LentaResponse<T>): LentaResponse<T> {
        try {
            return call(request)
        } catch (exception: Exception) {
            // The whole request object is serialized into the report here, unlike the string
            // overload, which masks password fields first.
            monitoring.responseError(request.method, Gson().toJson(request), exception.localizedMessage)
            return when (exception) {
                is HttpException -> {
                    // errorBody().string() consumes the body, so it can be read only once; a
                    // missing body leaves null.
                    val errorBody = exception.response()?.errorBody()?.string()
                    try {
                        // Gson.fromJson with a null string returns null, which the elvis turns
                        // into the generic message. The cast is unchecked: the type of result is
                        // not verified here and only fails where a caller uses it.
                        @Suppress("UNCHECKED_CAST")
                        Gson().fromJson(
                            errorBody,
                            LentaResponse::class.java
                        ) as? LentaResponse<T> ?: LentaResponse(
                            null,
                            Error(message = "Ошибка выполнения запроса")
                        )
                    } catch (e: Exception) {
                        // Any parse failure of the error body, such as an HTML error page, ends in
                        // this fixed internal-error message.
                        LentaResponse(null, Error(message = "Подключение не удалось - внутренняя ошибка сервера."))
                    }
                }
                is MalformedJsonException -> {
                    LentaResponse(null, Error(message = "Ошибка выполнения запроса"))
                }
                is SocketTimeoutException -> {
                    LentaResponse(null, Error(message = "Подключение не удалось. Проверьте интернет-соединение."))
                }
                else -> {
                    LentaResponse(null, Error(message = "Подключение не удалось - внутренняя ошибка сервера."))
                }
            }
        }
    }

    /**
     * Used by the head/body calls: it runs the call and passes a present head to process so the
     * token and authorization state follow every response. On an exception, it returns a response
     * with a single error whose code is -1.
     */
    suspend fun <T> execute(call: suspend (method: String, request: String) -> Utkoresponse<T>, methodName: String, request: String): Utkoresponse<T> {
        try {
            val result = call(methodName, request)
            // Responses without a head leave the token and authorization flag unchanged.
            result.head?.let { process(it, methodName) }
            return result
        } catch (exception: Exception) {
            // The request string is passed through maskPassword first, so login passwords in the
            // head are not sent to monitoring.
            monitoring.responseError(methodName, maskPassword(request), exception.localizedMessage)
            val errors = mutableListOf<Utkerror>()
            when (exception) {
                is MalformedJsonException -> {
                    errors += Utkerror(code = -1, message = "Ошибка выполнения запроса")
                }
                is SocketTimeoutException -> {
                    errors += Utkerror(code = -1, message = "Подключение не удалось. Проверьте интернет-соединение.")
                }
                else -> {
                    errors += Utkerror(code = -1, message = "Подключение не удалось - внутренняя ошибка сервера.")
                }
            }
            // Head and body are null, so callers that read body?.errors fall back to these
            // top-level errors.
            return Utkoresponse<T>(null, null,
                    errors.toTypedArray())
        }
    }

    @Deprecated("Uses callbacks, cannot be properly paralleled",
            ReplaceWith("execute(call: suspend () -> Utkoresponse<T>)"))
    /**
     * Hands the call and both lambdas to enqueueCallback and enqueues the Retrofit Callback it
     * returns; every callback-style method above ends here.
     */
    private fun <B> Call<Utkoresponse<B>>.enqueue(onSuccess: (response: Utkoresponse<B>) -> Unit, onError: (error: String) -> Unit) {
        enqueue(enqueueCallback(this, onSuccess, onError))
    }

    override suspend fun authorize(authorizationData: AuthorizationData) : UserSessionAddResponseBody {
        // Body errors take precedence over top-level errors, so server-reported login errors reach
        // the caller. Exceptions leave the body null and surface the -1 error instead.
        val response = execute({ method, request -> getCaller().authorizeOld(androidId, method, request) }, "userSessionAdd", createRequest("userSessionAdd", null, authorizationData.login, authorizationData.password, ""))
        return UserSessionAddResponseBody(
            userSessions = response.body?.userSessions,
            errors = response.body?.errors ?: response.errors
        )
    }

    override suspend fun requestSendingAuthCode(phone: String): LentaResponse<SendAuthCodeResponseBody> {
        val replacement = SendAuthCodeParams(phone = phone)
        val request = SendAuthCodeRequestBody(replacement)
        // jrpcCaller builds a new service inside the lambda, so the request uses the server URL
        // current at call time.
        return execute(request) { jrpcCaller().requestSendingAuthCode(request = it) }
    }

    override suspend fun authorize(phone: String, code: String): LentaResponse<AccessToken> {
        val replacement = GetSessionTokenParams(phone = phone, code = code)
        val request = GetSessionTokenRequestBody(replacement)
        return execute(request) { jrpcCaller().authorize(request = it) }
    }

    override suspend fun replacementActions(): LentaResponse<ReplacementActionsResponseBody> {
        return execute(LentaRequest(action = "noproductactions")) { jrpcCaller().replacementActions(request = it) }
    }

    override suspend fun markAsRead(ids: List<String>): LentaResponse<MarkMessagesResponseBody> {
        val replacement = MarkAsReadParams(messageIds = ids)
        val request = MarkMessagesAsReadRequest(replacement)
        return execute(request) { jrpcCaller().markAsRead(request = it) }
    }

    override suspend fun unreadMessagesCount(): LentaResponse<UnreadMessagesCountResponseBody> {
        return execute(LentaRequest(action = "MessageGetUnreadCount")) { jrpcCaller().unreadMessagesCount(request = it) }
    }

    override suspend fun userAddresses(): UserAddressesResponseBody {
        // Same shape as the login call: the result comes from the body, and errors come from the
        // body or, failing that, from the envelope.
        val response = execute({ method, request -> getCaller().userAddresses(androidId, method, request) }, "UserAddressSearch", createRequest("UserAddressSearch"))
        return UserAddressesResponseBody(
            result = response.body?.result,
            errors = response.body?.errors ?: response.errors
        )
    }

    override suspend fun userLookup(): UserLookup {
        val response = execute({ method, request -> getCaller().userLookup(androidId, method, request) }, "UserLookup", createRequest("UserLookup"))
        // An absent body or UserList gives an empty list, so callers always receive a non-null
        // list.
        return UserLookup(
            list = response.body?.UserList?.let { it } ?: ArrayList<User>(),
            errors = response.body?.errors ?: response.errors
        )
    }

    override suspend fun fullScreens(event: String): LentaResponse<FullScreensResponseBody> {
        val replacement = FullScreenParams(event = event)
        val request = FullScreenRequestBody(replacement)
        return execute(request) { jrpcCaller().fullScreens(request = it) }
    }

    override suspend fun markFullscreenAsWatched(fullScreenId: String): LentaResponse<MarkFullScreenAsWatchedResponseBody> {
        val replacement = MarkAsWatchedParams(screenId = fullScreenId)
        val request = MarkFullScreenAsWatchedRequestBody(replacement)
        return execute(request) { jrpcCaller().markFullscreenAsWatched(request = it) }
    }

    override suspend fun orderUpdateGetLimit(): LentaResponse<OrderUpdateGetLimitResponseBody> {
        return execute(OrderUpdateGetLimitRequest()) { jrpcCaller().orderUpdateGetLimit(request = it) }
    }

    override suspend fun updateOrder(): LentaResponse<OrderUpdateResponseBody> {
        return execute(OrderUpdateRequest()) { jrpcCaller().updateOrder(request = it) }
    }

    override suspend fun setTargetAddress(addressId: String) : Utkoresponse.BaseBody {
        val response = execute({ method, request -> getCaller().setTargetAddress(androidId, method, request) }, "userAddressSelectedSet", createRequest("userAddressSelectedSet", SetTargetAddressMapperToDto.map(addressId)))
        // Only errors are kept. After an exception, for example, this holds just the single -1
        // error built by execute.
        val baseBody = Utkoresponse.BaseBody(errors = response.body?.errors ?: response.errors)
        return baseBody
    }

    /**
     * Reads the x-mob-method request header and returns "unknown" when it is absent.
     */
    internal fun methodName(call: Call<*>): String {
        return call.request().header("x-mob-method") ?: "unknown"
    }

    /**
     * Blanks every head key containing "password" in any case. For example,
     * {"head":{"userPassword":"x"}} becomes {"head":{"userPassword":""}}. The body is not touched,
     * and text that is not JSON is returned unchanged.
     */
    private fun maskPassword(request: String): String {
        return try {
            val json = JSONObject(request)
            (json.optJSONObject("head") ?: json.optJSONObject("Head"))?.let { head ->
                head.keys().asSequence().toList()
                        .filter { it.contains("password", ignoreCase = true) }
                        .forEach { head.put(it, "") }
            }
            json.toString()
        } catch (e: Exception) {
            request
        }
    }

    /**
     * Runs for each response that has a head. A non-empty token replaces the stored one.
     * Authorization is true only when sessionGroups contains "buyer" and the method is not
     * userSessionDelete: ["buyer"] on userSessionAdd gives true, the same groups on
     * userSessionDelete give false, and null groups give false.
     */
    internal fun process(head: Utkoresponse.Head, method: String) {
        head.accessToken
                ?.takeIf { it.isNotEmpty() }
                ?.also { BackendImpl.accessToken = it }
        userIsAuthorized.setValueAndCallListener(head.sessionGroups?.contains("buyer") == true && method != "userSessionDelete")
    }
}
