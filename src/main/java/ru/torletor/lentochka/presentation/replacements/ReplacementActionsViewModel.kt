/*
 * Holds the replacement list as LiveData. When SelectReplacementAction arrives, it saves the
 * chosen action's id through SettingsManager under "replacement_action".
 * getSelectedReplacementAction reads that id back, defaulting to 1, and matches it against the
 * current list.
 */
package ru.torletor.lentochka.presentation.replacements

import androidx.lifecycle.MutableLiveData
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.lentochka.SettingsManager
import ru.torletor.tools.backend.pojo.ReplacementAction

class ReplacementActionsViewModel: BaseViewModel<ReplacementActionsFlow>() {

    val replacementActions: MutableLiveData<List<ReplacementAction>> by lazy {
        MutableLiveData<List<ReplacementAction>>()
    }

    override fun performAction(action: Action) {
        super.performAction(action)

        when (action) {
            is SelectReplacementAction -> {
                SettingsManager.getInstance().setInt("replacement_action", action.replacementAction.id)
            }
        }
    }

    fun getSelectedReplacementAction(): ReplacementAction {
        val actionId = SettingsManager.getInstance().getInt("replacement_action", DEFAULT_REPLACEMENT_ACTION_ID)

        // Falls back to the first item when no id matches. For example, a stored id 3 with items 1
        // and 2 picks item 1. It throws if the list is unset or empty.
        return replacementActions.value!!.firstOrNull { it.id == actionId } ?: replacementActions.value!!.first()
    }

    companion object {
        const val DEFAULT_REPLACEMENT_ACTION_ID = 1
    }
}
