package ru.brivitor.flow_architecture

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Все живые [Flow] процесса по UUID их групп, и подложки ([FlowPerformer.Underlay]) их исполнителей.
 */
object FlowStore {

    private val flows = ConcurrentHashMap<UUID, Flow>()
    private val underlays = ConcurrentHashMap<UUID, ConcurrentHashMap<String, FlowPerformer.Underlay>>()

    operator fun get(groupUUID: UUID): Flow? = flows[groupUUID]

    /**
     * Создаёт поток [flowClass] (нужен публичный конструктор без аргументов), сохраняет его под [groupUUID] и запускает.
     */
    fun <F : Flow> newEntry(groupUUID: UUID, flowClass: Class<F>): F {
        val flow = flowClass.newInstance()
        flows[groupUUID] = flow
        flow.start()
        return flow
    }

    /**
     * [GlobalEvent] доходит до каждого живого потока.
     */
    fun globalEventOccurred(event: GlobalEvent) {
        flows.values.toList().forEach { it.eventOccurred(event) }
    }

    internal fun underlay(groupUUID: UUID, performerName: String) = underlays[groupUUID]?.get(performerName)

    internal fun setUnderlay(groupUUID: UUID, performerName: String, underlay: FlowPerformer.Underlay?) {
        if (underlay != null) {
            // a new performer receives every action of the flow from the first
            flows[groupUUID]?.let { underlay.numberOfUnperformedActions.set(it.actionSubject.values.size) }
            underlays.getOrPut(groupUUID) { ConcurrentHashMap() }[performerName] = underlay
            return
        }
        val group = underlays[groupUUID] ?: return
        group.remove(performerName)
        // the flow lives while at least one performer is attached to it
        if (group.isEmpty()) {
            underlays.remove(groupUUID)
            flows.remove(groupUUID)
        }
    }

    internal fun underlaysOf(flow: Flow): Collection<FlowPerformer.Underlay> =
        flows.entries.firstOrNull { it.value === flow }?.let { underlays[it.key]?.values } ?: emptyList()
}
