/*
 * On start, navigates to the replacement list screen. It then turns each ReplacementActionSelected
 * event into a SelectReplacementAction that carries the same item.
 */
package ru.torletor.lentochka.presentation.replacements

import ru.torletor.for_customers.online_store.base.BaseFlow

class ReplacementActionsFlow : BaseFlow() {
    override fun start() {
        super.start()

        performAction(NavigateToReplacementAction())

        onEvents += { event ->
            if (event is ReplacementActionSelected) {
                performAction(SelectReplacementAction(event.replacementAction))
            }
        }
    }
}
