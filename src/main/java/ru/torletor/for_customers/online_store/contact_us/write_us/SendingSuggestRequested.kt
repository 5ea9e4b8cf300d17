/*
 * Event raised to submit feedback. WriteUsFlow copies its listener and bundle unchanged into a
 * SendSuggest action.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import android.os.Bundle
import ru.brivitor.flow_architecture.Event
import ru.torletor.lentochka.api.requests.SuggestAddRequest

class SendingSuggestRequested(
    val addSuggestListener: SuggestAddRequest.SuggestAddListener,
    val bundle: Bundle
) : Event()
