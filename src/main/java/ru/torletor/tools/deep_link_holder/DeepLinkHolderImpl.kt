/*
 * Process-wide holder that keeps the latest recognized deep link and replays it to later
 * subscribers. init parses the Uri, logs an analytics event and emits the link. getDeepLink
 * delivers it on the main thread while enabled, and disableDeepLink sets the flag that filters
 * emissions out.
 */
package ru.torletor.tools.deep_link_holder

import android.net.Uri

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

import java.util.concurrent.atomic.AtomicBoolean

import ru.torletor.for_customers.online_store.entities.DeepLink

object DeepLinkHolderImpl : DeepLinkHolderApi {

    /**
     * Size 1 keeps only the newest link, so a subscriber arriving after init still receives it.
     */
    private val deepLink = ReplaySubject.createWithSize<DeepLink>(1)
    private val disabled = AtomicBoolean(false)
    private val disposables = CompositeDisposable()

    override fun init(uri: Uri?, analyticEvent: (String) -> Unit) {
        // Re-enables delivery on every init, even when the Uri is null or unrecognized.
        disabled.set(false)
        // Nothing is emitted or logged when the Uri is null or DeepLink.Type.from returns null.
        uri
            ?.let { DeepLink.Type.from(it) }
            ?.let {
                analyticEvent("deeplink")
                deepLink.onNext(DeepLink(it, uri))
            }
    }

    override fun getDeepLink(): Observable<DeepLink> = deepLink
        .subscribeOn(Schedulers.newThread())
        .filter { !disabled.get() }
        .observeOn(AndroidSchedulers.mainThread())

    override fun disableDeepLink() {
        disabled.set(true)
        disposables.dispose()
    }
}
