/*
 * Contract for holding one incoming deep link: init records it, getDeepLink streams it, and
 * disableDeepLink stops its delivery.
 */
package ru.torletor.tools.deep_link_holder

import android.net.Uri

import io.reactivex.Observable

import ru.torletor.for_customers.online_store.entities.DeepLink

interface DeepLinkHolderApi {
    fun init(uri: Uri?, analyticEvent: (String) -> Unit)
    fun getDeepLink(): Observable<DeepLink>
    fun disableDeepLink()
}
