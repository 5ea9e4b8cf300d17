/*
 * Primary flow view that recovers its group UUID from an already existing
 * ViewStateSavingViewModel.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import java.util.UUID
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.PrimaryFlowPerformer

interface PrimaryFlowView <F : Flow, S: Any> : FlowView<F, S>, PrimaryFlowPerformer<F, FlowView.Underlay> {

    override val retrievedGroupUUID: UUID?
        get() {
        val uuid: UUID
        // The checking factory throws instead of creating, so a missing view model falls back to
        // the inherited lookup.
        try {
            uuid = getViewModelProvider(ViewModelExistenceCheckingFactory()).
                    get(ViewStateSavingViewModel::class.java).performerGroupUUID
        } catch (e : UnsupportedOperationException) {
            return super.retrievedGroupUUID
        }
        return uuid
    }
}
