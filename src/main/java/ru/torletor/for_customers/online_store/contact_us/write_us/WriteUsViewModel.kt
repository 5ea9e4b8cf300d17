/*
 * Performs the flow's actions and adds a network step for SendSuggest. After the base handling
 * runs, it builds a SuggestAddRequest with the action's listener and adds the action's bundle to
 * it.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.lentochka.api.requests.SuggestAddRequest

class WriteUsViewModel : BaseViewModel<WriteUsFlow>() {

    override fun performAction(action: Action) {
        super.performAction(action)

        if (action is SendSuggest) {
            SuggestAddRequest(action.addSuggestListener).add(action.bundle)
        }
    }

}
