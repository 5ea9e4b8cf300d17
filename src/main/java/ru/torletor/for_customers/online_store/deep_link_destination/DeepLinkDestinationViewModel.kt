/*
 * Handles deep-link actions for a view model. DisableDeepLink clears the held link. The model's
 * initial action subscribes to the held link and reports each emitted link as a
 * NavigationFromDeepLinkRequested event. Other actions are ignored.
 */
package ru.torletor.for_customers.online_store.deep_link_destination

import android.content.pm.PackageManager
import io.reactivex.disposables.Disposable
import org.json.JSONException
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseSubViewModel
import ru.torletor.for_customers.online_store.base.BaseViewModel

interface DeepLinkDestinationViewModel : BaseSubViewModel {

    @Throws(
        PackageManager.NameNotFoundException::class,
        JSONException::class,
    )
    override fun performAction(action: Action) {
        val model = this as BaseViewModel<*>
        when (action) {
            is DisableDeepLink -> {
                model.deepLinkHolderApi.disableDeepLink()
            }

            // This branch is not a type check: it matches only when the action equals
            // model.initialAction.
            model.initialAction -> {
                val disposable: Disposable = model.deepLinkHolderApi.getDeepLink().subscribe { deepLink ->
                    model.eventOccurred(NavigationFromDeepLinkRequested(deepLink))
                }
                // Stored with the model's other disposables instead of being dropped.
                disposables.add(disposable)
            }
        }
    }
}
