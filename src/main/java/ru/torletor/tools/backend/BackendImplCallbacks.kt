package ru.torletor.tools.backend

import retrofit2.Call
import retrofit2.Callback
import ru.torletor.tools.backend.pojo.AddCardResponseBody
import ru.torletor.tools.backend.pojo.AuthorizeOldResponseBody
import ru.torletor.tools.backend.pojo.GetCartTotalValueResponseBody
import ru.torletor.tools.backend.pojo.GetProfileBodyResponseBody
import ru.torletor.tools.backend.pojo.GetSocialLoginPageUrlResponseBody
import ru.torletor.tools.backend.pojo.PaymentTypesResponseBody
import ru.torletor.tools.backend.pojo.PaymentTypesResult
import ru.torletor.tools.backend.pojo.ProfileBody
import ru.torletor.tools.backend.pojo.ProfileHeader
import ru.torletor.tools.backend.pojo.UpdateAvatarResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

/*
 * Success callbacks of the callback methods of [BackendImpl]: each turns the caller's onSuccess into
 * the handler of the typed envelope answer. Errors never reach them: [enqueueCallback] sends those
 * to onError first.
 */

internal fun initCallback(onSuccess: () -> Unit): (Utkoresponse<Any?>) -> Unit =
    InitSuccessHandler(onSuccess)

internal fun authorizeCallback(onSuccess: () -> Unit): (Utkoresponse<AuthorizeOldResponseBody>) -> Unit =
    AuthorizeSuccessHandler(onSuccess)

internal fun socialLoginPageUrlCallback(onSuccess: (String) -> Unit): (Utkoresponse<GetSocialLoginPageUrlResponseBody>) -> Unit =
    SocialLoginPageUrlSuccessHandler(onSuccess)

internal fun socialAuthorizeCallback(onSuccess: (Boolean) -> Unit): (Utkoresponse<AuthorizeOldResponseBody>) -> Unit =
    SocialAuthorizeSuccessHandler(onSuccess)

internal fun sendPasswordCallback(onSuccess: () -> Unit): (Utkoresponse<Any>) -> Unit =
    SendPasswordToUserSuccessHandler(onSuccess)

/**
 * Wraps a profile header consumer as a profile body consumer, so the header is built from the
 * UserLookup answer.
 */
internal fun profileHeaderCallback(onSuccess: (ProfileHeader) -> Unit): (ProfileBody) -> Unit =
    ProfileHeaderSuccessHandler(onSuccess)

internal fun profileBodyCallback(onSuccess: (ProfileBody) -> Unit): (Utkoresponse<GetProfileBodyResponseBody>) -> Unit =
    ProfileBodySuccessHandler(onSuccess)

/**
 * UserModify answers nothing the caller needs: success alone is passed on.
 */
internal fun updatePersonalInformationCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    { onSuccess() }

internal fun emailChangeCancelCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    EmailChangeCancelSuccessHandler(onSuccess)

/**
 * Passes on the address of the new avatar, the first UserList entry of the answer; an answer
 * without one passes an empty string.
 */
internal fun updateAvatarCallback(onSuccess: (String) -> Unit): (Utkoresponse<UpdateAvatarResponseBody>) -> Unit =
    { response -> onSuccess(response.body?.utkavatarUrls?.firstOrNull()?.avatar.orEmpty()) }

internal fun deleteAvatarCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    DeleteAvatarSuccessHandler(onSuccess)

internal fun logoutCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody>) -> Unit =
    LogoutSuccessHandler(onSuccess)

internal fun cartTotalValueCallback(onSuccess: (Float) -> Unit): (Utkoresponse<GetCartTotalValueResponseBody>) -> Unit =
    CartTotalValueSuccessHandler { onSuccess(it ?: 0f) }

internal fun attachLoyaltyCardCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    AttachLoyaltyCardSuccessHandler(onSuccess)

internal fun detachLoyaltyCardCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    DetachLoyaltyCardSuccessHandler(onSuccess)

internal fun paymentTypesCallback(onSuccess: (PaymentTypesResult) -> Unit): (Utkoresponse<PaymentTypesResponseBody>) -> Unit =
    PaymentTypesSuccessHandler { onSuccess(it as PaymentTypesResult) }

/**
 * Passes on the address of the card form to open.
 */
internal fun addCreditCardCallback(onSuccess: (String) -> Unit): (Utkoresponse<AddCardResponseBody>) -> Unit =
    AddCreditCardSuccessHandler { onSuccess(it.orEmpty()) }

internal fun deleteCreditCardCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit =
    DeleteCreditCardSuccessHandler(onSuccess)

internal fun setPaymentTypeAsDefaultCallback(onSuccess: () -> Unit): (Utkoresponse<Utkoresponse.BaseBody>) -> Unit =
    SetPaymentTypeAsDefaultSuccessHandler(onSuccess)

/**
 * The Retrofit callback of an envelope call: the answer's head updates the session, the first
 * error of the body goes to onError, and otherwise the answer goes to onSuccess (see
 * [EnvelopeCallback]).
 */
@Suppress("UNCHECKED_CAST")
internal fun <B> enqueueCallback(
    call: Call<Utkoresponse<B>>,
    onSuccess: (Utkoresponse<B>) -> Unit,
    onError: (String) -> Unit
): Callback<Utkoresponse<B>> =
    EnvelopeCallback(call as Call<Any>, onSuccess as (Utkoresponse<*>) -> Unit?, onError) as Callback<Utkoresponse<B>>
