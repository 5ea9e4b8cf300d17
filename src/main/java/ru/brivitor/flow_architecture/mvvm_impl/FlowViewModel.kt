/*
 * Base view model that performs a Flow's actions. init creates or reuses the underlay, subscribes
 * to the flow's action subject and keeps the resulting disposable. onCleared and
 * onAllActionsPerformed together put off detaching until no unperformed actions remain. The group
 * UUID must be set before it is read, as the factory does before it calls init.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.util.UUID
import kotlin.jvm.internal.Ref
import ru.brivitor.flow_architecture.AttachToFlowConsumer
import ru.brivitor.flow_architecture.AttachToFlowErrorConsumer
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.FlowPerformer

abstract class FlowViewModel <F : Flow> : ViewModel (), FlowPerformer <F, FlowPerformer.Underlay> {

    /**
     * Set by onCleared while actions are still pending, and checked in onAllActionsPerformed to
     * finish detaching later.
     */
    private var detachmentRequired: Boolean = false
    private lateinit var groupUUIDValue : UUID
    override val flow: F by lazy { super.flow }
    override var disposable: Disposable? = super.disposable

    override val groupUUID get() = groupUUIDValue

    fun setGroupUUID(uuid: UUID) { groupUUIDValue = uuid }


    override fun onAllActionsPerformed() {
        if (detachmentRequired) completelyDetachFromFlow()
    }

    override fun onCleared() {
        val underlay = underlay
        // Detaches at once only when an underlay exists and its counter reads 0; a null underlay,
        // or a count such as 2, defers detachment instead.
        if (underlay?.numberOfUnperformedActions?.get() == 0) {
            completelyDetachFromFlow()
        } else detachmentRequired = true
    }

    fun init() {
        val attachmentType = FlowPerformer.AttachmentType.NORMAL_ATTACHMENT
        val isNewSession = Ref.BooleanRef()
        isNewSession.element = false
        var hasValue = false
        var underlay = underlay
        if (underlay != null) {
            // A performer that is still attached must not subscribe twice
            if (!underlay.performerIsTemporarilyDetached.get()) return
            underlay.performerIsTemporarilyDetached.set(false)
            if (underlay == null) {
                underlay = FlowPerformer.Underlay::class.java.newInstance()
                this.underlay = underlay
            }
        }
        else {
            this.underlay = FlowPerformer.Underlay::class.java.newInstance()
        }

        if (initialAction == null) onFlowInitializationFailure()
        // If reading the subject throws NullPointerException, a new subject replaying only the
        // last item is assigned and hasValue stays false.
        try {
            hasValue = flow.actionSubject.hasValue()
        } catch (e : NullPointerException) {
            flow.actionSubject = ReplaySubject.createWithSize(1)
        }
        if (attachmentType == FlowPerformer.AttachmentType.REPLAY_ATTACHMENT) flow.replay()
        else if (!hasValue) isNewSession.element = true
        disposable = (
                flow.actionSubject.subscribeOn(Schedulers.newThread()).observeOn(observingScheduler).subscribe(
                AttachToFlowConsumer(this, isNewSession, attachmentType),
                AttachToFlowErrorConsumer)
        )
    }
}
