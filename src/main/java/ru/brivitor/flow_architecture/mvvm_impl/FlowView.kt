package ru.brivitor.flow_architecture.mvvm_impl

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.util.concurrent.atomic.AtomicBoolean
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.FlowPerformer

/**
 * MVVM-исполнитель, который является экраном ([Fragment] или [Activity]).
 *
 * Создаёт свои [FlowViewModel] из [flowViewModelClasses] при присоединении и хранит [additionalState] в
 * [ViewStateSavingViewModel], чтобы экран восстановил его через [obtainAdditionalState] после пересоздания.
 */
interface FlowView<F : Flow, S> : FlowPerformer<F, FlowView.Underlay> {

    val flowViewModelClasses: Array<Class<out FlowViewModel<F>>>
        get() = emptyArray()

    var additionalState: S

    @Suppress("UNCHECKED_CAST")
    val viewStateSavingViewModel: ViewStateSavingViewModel<S>
        get() = getViewModelProvider(flowViewModelFactory()).get(ViewStateSavingViewModel::class.java) as ViewStateSavingViewModel<S>

    fun getViewModelProvider(factory: ViewModelProvider.Factory) = ViewModelProvider(this as ViewModelStoreOwner, factory)

    fun obtainAdditionalState() {
        viewStateSavingViewModel.additionalViewState?.let { additionalState = it }
    }

    override fun attachToFlow() {
        val factory = flowViewModelFactory()
        // the flow exists before its view models look it up by the group UUID
        flow
        flowViewModelClasses.forEach { getViewModelProvider(factory).get(it) }
        super.attachToFlow()
    }

    override fun temporarilyDetachFromFlow() {
        if (underlay?.layoutIsSet?.get() == true) viewStateSavingViewModel.additionalViewState = additionalState
        super.temporarilyDetachFromFlow()
    }

    private fun flowViewModelFactory(): FlowViewModelFactory {
        val activity = if (this is Fragment) requireActivity() else this as Activity
        return FlowViewModelFactory(activity.application, groupUUID)
    }

    open class Underlay : FlowPerformer.Underlay() {
        val layoutIsSet = AtomicBoolean()
    }
}
