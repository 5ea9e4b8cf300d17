/*
 * Routes write-us events to actions. On start it first navigates to the write-us screen. It then
 * registers one handler per event type, and each handler turns a matching event into its action
 * through performAction.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import ru.torletor.for_customers.online_store.base.BaseFlow

class WriteUsFlow : BaseFlow() {

    override fun start() {
        super.start()

        performAction(NavigateToWriteUs())

        // Every handler sees every event and ignores the types it does not check. Each handler
        // checks a different type, so at most one of them acts on a given event.
        onEvents.add {
            if (it is NavigationToContactsRequested) performAction(NavigateToContacts())
        }

        onEvents.add {
            if (it is OpeningReasonSpinnerRequested) performAction(OpenReasonSpinner())
        }

        onEvents.add {
            if (it is SendingSuggestRequested) performAction(SendSuggest(it.addSuggestListener, it.bundle))
        }

        onEvents.add {
            if (it is PreparingToSendSuggestRequested) performAction(PrepareToSend())
        }
    }
}
