/*
 * attachPerformerToFlow subscribes it to the flow's ReplaySubject; it compares its own position
 * with counters kept in the underlay, which outlive re-creation of the performer.
 */
package ru.brivitor.flow_architecture

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import ru.brivitor.flow_architecture.mvvm_impl.FlowView

/**
 * Получает действия потока по порядку, начиная с первого: пропускает те, что исполнитель уже получил, выполняет
 * остальные и сообщает [FlowPerformer.onAllActionsPerformed], когда невыполненных не осталось.
 */
class AttachToFlowConsumer(
    private val performer: FlowPerformer<*, *>,
    private val isNewSession: Ref.BooleanRef,
    private var attachmentType: FlowPerformer.AttachmentType
) : Consumer<Action> {

    private var index = 0

    override fun accept(action: Action) {
        val underlay = performer.underlay ?: return
        if (attachmentType == FlowPerformer.AttachmentType.REPLAY_ATTACHMENT) {
            attachmentType = FlowPerformer.AttachmentType.NORMAL_ATTACHMENT
            performer.initialAction?.let { perform(it, underlay) }
        }
        // Replay re-delivers every past action to each new subscription, and index counts
        // deliveries to this one. With 3 actions already received, the first 3 are skipped and the
        // 4th is performed.
        if (index++ < underlay.numberOfReceivedActions.get()) return
        underlay.numberOfReceivedActions.incrementAndGet()
        perform(action, underlay)
        // Flow.performAction raises this counter. If it drops below zero it is reset to 0, and the
        // performer is told all actions are done.
        if (underlay.numberOfUnperformedActions.decrementAndGet() <= 0) {
            underlay.numberOfUnperformedActions.set(0)
            performer.onAllActionsPerformed()
        }
    }

    private fun perform(action: Action, underlay: FlowPerformer.Underlay) {
        performer.performAction(action)
        if (underlay is FlowView.Underlay && action === performer.initialAction) underlay.layoutIsSet.set(true)
    }
}
