/*
 * Action that carries the listener and bundle for a suggestion submission, which WriteUsViewModel
 * turns into a SuggestAddRequest.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import android.os.Bundle
import ru.brivitor.flow_architecture.Action
import ru.torletor.lentochka.api.requests.SuggestAddRequest

class SendSuggest(
    val addSuggestListener: SuggestAddRequest.SuggestAddListener,
    val bundle: Bundle
) : Action()
