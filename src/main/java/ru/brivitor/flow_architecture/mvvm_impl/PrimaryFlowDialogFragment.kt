package ru.brivitor.flow_architecture.mvvm_impl

import java.util.UUID
import ru.brivitor.flow_architecture.Flow

abstract class PrimaryFlowDialogFragment <F: Flow, S>(private val flowClass: Class<F>, isGraphical: Boolean = true) : FlowDialogFragment<F, S>(isGraphical), PrimaryFlowView<F, S> {

    /**
     * Taken once from the PrimaryFlowView defaults, so the flow and group UUID stay fixed for this
     * dialog's lifetime.
     */
    private val flowLazy: F by lazy { super<PrimaryFlowView>.getFlow() }
    private val groupUUIDLazy: UUID by lazy { super<PrimaryFlowView>.getGroupUUID() }
    /**
     * Queried once, so later calls never hit the view model provider again.
     */
    private val retrievedGroupUUIDLazy: UUID by lazy { super<PrimaryFlowView>.getRetrievedGroupUUID() }

    override fun getFlowClass() = flowClass

    override fun getFlow(): F = flowLazy

    override fun getGroupUUID() = groupUUIDLazy

    override fun getRetrievedGroupUUID() = retrievedGroupUUIDLazy
}
