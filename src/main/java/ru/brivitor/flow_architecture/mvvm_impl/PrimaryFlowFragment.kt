/*
 * Fragment whose flow, group UUID and retrieved group UUID come from the PrimaryFlowView defaults,
 * each computed lazily once and cached.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import java.util.UUID
import ru.brivitor.flow_architecture.Flow

abstract class PrimaryFlowFragment <F: Flow, S: Any>(override val flowClass: Class<F>, isGraphical: Boolean = true) : FlowFragment<F, S>(isGraphical), PrimaryFlowView<F, S> {

    override val flow: F by lazy { super<PrimaryFlowView>.flow }
    override val groupUUID: UUID by lazy { super<PrimaryFlowView>.groupUUID }
    override val retrievedGroupUUID: UUID? by lazy { super<PrimaryFlowView>.retrievedGroupUUID }
}
