/*
 * Declares how the app talks to the backend: shared HTTP state (an OkHttp header interceptor, a
 * ServerManager and the current access token) plus request methods. Most older operations report
 * through an onSuccess callback and an onError callback that receives a message string. Newer ones
 * are suspend functions that return a body, often wrapped in LentaResponse. Callers can register
 * nullable listeners to hear when the authorization state or the access token changes. The init
 * declaration is marked as possibly throwing PackageManager.NameNotFoundException and accepts a
 * nullable access token alongside device, advertising and AppsFlyer identifiers.
 */
package ru.torletor.tools.backend

import android.app.Application
import android.content.pm.PackageManager

import ru.torletor.for_customers.online_store.entities.AuthorizationData
import ru.torletor.for_customers.online_store.entities.SocialLoginService
import ru.torletor.lentochka.analytics.monitoring.Monitoring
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
import ru.torletor.tools.backend.pojo.UserAddressesResponseBody
import ru.torletor.tools.backend.pojo.UserLookup
import ru.torletor.tools.backend.pojo.UserSessionAddResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse
import okhttp3.Interceptor

interface BackendApi {

    /**
     * Exposed read-only, so an OkHttp client built elsewhere can add this interceptor to its
     * chain.
     */
    val headerInterceptor: Interceptor

    /**
     * Declared as var, so every implementation must allow the ServerManager to be swapped after
     * construction.
     */
    var serverManager: ServerManager

    /**
     * Non-null here, unlike the nullable token that init accepts; anyone holding the interface can
     * both read and overwrite it.
     */
    var accessToken: String

    /**
     * Nullable, so having no listener is a valid state; the Boolean argument carries the new
     * authorization state.
     */
    var onUserAuthorizationChangedListener: ((Boolean) -> Unit)?

    var onAccessTokenUpdatedListener: ((String) -> Unit)?

    val isUserAuthorized: Boolean

    /**
     * Lets code that holds only a BackendApi reach the Monitoring instance.
     */
    val monitoring: Monitoring

    //. Init
    @Throws(PackageManager.NameNotFoundException::class)
    fun init(application: Application, accessToken: String?, deviceId: String, advertisingId: String, appsFlyerId: String, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    //. Authorization
    fun authorize(socialLoginServiceAccessToken: String, onSuccess: (isProfileExist: Boolean) -> Unit, onError: (message: String) -> Unit)
    /**
     * The authorize overloads split by style: the callback variants take either a social-service
     * token or AuthorizationData. The suspend variants return the session body directly, or a
     * LentaResponse wrapping an AccessToken for phone-plus-code login.
     */
    fun authorize(authorizationData: AuthorizationData, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    suspend fun authorize(authorizationData: AuthorizationData): UserSessionAddResponseBody
    suspend fun authorize(phone: String, code: String): LentaResponse<AccessToken>
    /**
     * Takes only callbacks, so no token or session identifier is passed in by the caller.
     */
    fun logout(onSuccess: () -> Unit, onError: (message: String) -> Unit)
    //. ProfileBody
    fun getProfileBody(onSuccess: (profile: ProfileBody) -> Unit, onError: (message: String) -> Unit)
    //. ProfileHeader
    fun getProfileHeader(onSuccess: (profileHeader: ProfileHeader) -> Unit, onError: (message: String) -> Unit)
    //. Avatar
    fun updateAvatar(avatarPath: String, onSuccess: (avatarId: String) -> Unit, onError: (message: String) -> Unit)
    fun deleteAvatar(onSuccess: () -> Unit, onError: (message: String) -> Unit)
    //. Email
    fun updateEmail(email: String, personalInformation: ProfileBody.PersonalInformation, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    fun emailChangeCancel(onSuccess: () -> Unit, onError: (message: String) -> Unit)
    //. PersonalData
    fun updatePersonalInformation(personalInformation: ProfileBody.PersonalInformation, email: String, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    /**
     * cardId is nullable, so a payment type can be made the default without naming a card.
     */
    fun setPaymentTypeAsDefault(paymentTypeId: String, cardId: String?, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    fun deleteCreditCard(cardId: String, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    /**
     * Takes success and failure URLs and hands back a redirect URL string through onSuccess rather
     * than card data.
     */
    fun addCreditCard(successUrl: String, failureUrl: String, onSuccess: (redirectUrl: String) -> Unit, onError: (message: String) -> Unit)
    fun attachLoyaltyCard(loyaltyCard: LoyaltyCard, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    fun detachLoyaltyCard(loyaltyCard: LoyaltyCard, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    /**
     * The cart total is delivered as a Float through onSuccess.
     */
    fun getCartTotalValue(onSuccess: (result: Float) -> Unit, onError: (message: String) -> Unit)
    /**
     * The two flags tell the implementation which wallet payment methods the caller can support.
     */
    fun getPaymentTypes(supportGooglePay: Boolean, supportSamsungPay: Boolean, onSuccess: (result: PaymentTypesResult) -> Unit, onError: (message: String) -> Unit)
    //. Social
    fun getSocialLoginPageUrl(socialLoginService: SocialLoginService, onSuccess: (url: String) -> Unit, onError: (message: String) -> Unit)
    //. Profile
    fun sendPasswordToUser(login: String, onSuccess: () -> Unit, onError: (message: String) -> Unit)
    /**
     * From here on, the methods are suspend functions with no onError callback, so failures are
     * not reported as message strings the way the callback methods report them.
     */
    suspend fun fullScreens(event: String): LentaResponse<FullScreensResponseBody>
    suspend fun markFullscreenAsWatched(fullScreenId: String): LentaResponse<MarkFullScreenAsWatchedResponseBody>
    /**
     * Takes only a phone number; the phone-and-code authorize overload above is the one that
     * accepts a code.
     */
    suspend fun requestSendingAuthCode(phone: String): LentaResponse<SendAuthCodeResponseBody>

    suspend fun orderUpdateGetLimit(): LentaResponse<OrderUpdateGetLimitResponseBody>

    suspend fun replacementActions(): LentaResponse<ReplacementActionsResponseBody>
    /**
     * Takes a list of ids, so several messages are handled in one call, unlike
     * markFullscreenAsWatched, which takes a single id.
     */
    suspend fun markAsRead(ids: List<String>): LentaResponse<MarkMessagesResponseBody>
    suspend fun unreadMessagesCount(): LentaResponse<UnreadMessagesCountResponseBody>
    /**
     * userLookup, setTargetAddress and userAddresses return bare bodies rather than a
     * LentaResponse, so there is no wrapper through which to report status.
     */
    suspend fun userLookup(): UserLookup
    suspend fun setTargetAddress(addressId: String): Utkoresponse.BaseBody
    suspend fun userAddresses(): UserAddressesResponseBody
    suspend fun updateOrder(): LentaResponse<OrderUpdateResponseBody>
}
