package ru.brivitor.flow_architecture

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import ru.brivitor.flow_architecture.mvvm_impl.FlowView

/**
 * Объект, присоединённый к [Flow]: выполняет его действия на [observingScheduler] и сообщает ему события.
 *
 * Присоединение ([attachToFlow]) бывает временно прервано ([temporarilyDetachFromFlow]): действия, совершённые за это
 * время, выполняются после повторного присоединения. [completelyDetachFromFlow] отсоединяет окончательно.
 */
interface FlowPerformer<F : Flow, U : FlowPerformer.Underlay> {

    /**
     * Поток группы [groupUUID]; его создаёт первичный исполнитель ([PrimaryFlowPerformer]).
     */
    @Suppress("UNCHECKED_CAST")
    val flow: F
        get() = FlowStore[groupUUID] as F

    val groupUUID: UUID

    var disposable: Disposable?
        get() = null
        set(value) {}

    /**
     * Подложка исполнителя: переживает пересоздание исполнителя с тем же классом в той же группе.
     */
    @Suppress("UNCHECKED_CAST")
    var underlay: U?
        get() = FlowStore.underlay(groupUUID, javaClass.name) as U?
        set(value) = FlowStore.setUnderlay(groupUUID, javaClass.name, value)

    val initialAction: Action?
        get() = flow.initialAction

    /**
     * Экраны выполняют действия в главном потоке; прочие исполнители (view model'и, чьи действия могут блокировать) —
     * вне его, по одному действию за раз.
     */
    val observingScheduler: Scheduler
        get() = if (this is FlowView<*, *>) AndroidSchedulers.mainThread() else Schedulers.single()

    fun performAction(action: Action)

    fun eventOccurred(event: Event) {
        if (event is GlobalEvent) FlowStore.globalEventOccurred(event) else flow.eventOccurred(event)
    }

    fun onAllActionsPerformed() {
    }

    fun onFlowInitializationFailure() {
    }

    fun attachToFlow() {
        attachPerformerToFlow()
    }

    fun temporarilyDetachFromFlow() {
        underlay?.performerIsTemporarilyDetached?.set(true)
        disposable?.dispose()
        disposable = null
    }

    fun completelyDetachFromFlow() {
        disposable?.dispose()
        disposable = null
        underlay = null
    }

    open class Underlay {
        val numberOfUnperformedActions = AtomicInteger()
        val performerIsTemporarilyDetached = AtomicBoolean()
        /**
         * Сколько действий потока исполнитель уже получил.
         */
        internal val numberOfReceivedActions = AtomicInteger()
    }

    enum class AttachmentType { NORMAL_ATTACHMENT, REPLAY_ATTACHMENT }
}

fun FlowPerformer<*, *>.attachToFlow() = attachPerformerToFlow()

@Suppress("UNCHECKED_CAST")
private fun FlowPerformer<*, *>.attachPerformerToFlow() {
    val performer = this as FlowPerformer<Flow, FlowPerformer.Underlay>
    var underlay = performer.underlay
    // a performer that is still attached must not subscribe twice
    if (underlay != null && disposable != null && !underlay.performerIsTemporarilyDetached.get()) return
    var attachmentType = FlowPerformer.AttachmentType.NORMAL_ATTACHMENT
    if (underlay == null) {
        underlay = if (this is FlowView<*, *>) FlowView.Underlay() else FlowPerformer.Underlay()
        performer.underlay = underlay
    } else if (underlay is FlowView.Underlay && !underlay.layoutIsSet.get() && underlay.numberOfReceivedActions.get() > 0) {
        // the view was created anew: it builds its screen again from the flow's first action
        attachmentType = FlowPerformer.AttachmentType.REPLAY_ATTACHMENT
    }
    underlay.performerIsTemporarilyDetached.set(false)
    if (initialAction == null) onFlowInitializationFailure()
    val isNewSession = Ref.BooleanRef()
    isNewSession.element = !flow.actionSubject.hasValue()
    disposable?.dispose()
    disposable = flow.actionSubject.subscribeOn(Schedulers.newThread()).observeOn(observingScheduler).subscribe(
        AttachToFlowConsumer(this, isNewSession, attachmentType),
        AttachToFlowErrorConsumer
    )
}
