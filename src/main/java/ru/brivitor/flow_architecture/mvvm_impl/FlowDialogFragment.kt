/*
 * Shows a flow view in a dialog fragment. newInstance writes the group UUID into the arguments,
 * and groupUUID reads it back lazily. The fragment attaches to the flow in onResume and detaches
 * temporarily in onPause. In onDestroy it detaches completely only when the view-state view model
 * is cleared or no flow view-model classes are listed.
 */
package ru.brivitor.flow_architecture.mvvm_impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.Disposable
import java.util.UUID
import ru.brivitor.flow_architecture.Flow

private const val KEY_GROUP_UUID = "GROUP_UUID"

/**
 * MVVM-реализация [DialogFragment], реализующая [FlowView]; двойник [FlowFragment].
 */
abstract class FlowDialogFragment<F : Flow, S>(private val isGraphical: Boolean = true) : DialogFragment(),
        FlowView<F, S> {
    /**
     * Идентификатор *группы* **element**ов [flow].
     */
    override val groupUUID by lazy {
        // Throws on first access if the arguments or the key written by newInstance are missing.
        UUID.fromString(
                requireArguments().getString(KEY_GROUP_UUID)
        )
    }
    /**
     * Ссылка на [flow].
     */
    override val flow: F by lazy { super<FlowView>.flow }

    override var disposable: Disposable? = super<FlowView>.disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FrameLayout? {
        return if (isGraphical) {
            // An empty container whose content setView replaces; returning null leaves the dialog
            // without a view.
            FrameLayout(requireActivity())
        } else {
            null
        }
    }

    override fun onResume() {
        super.onResume()
        attachToFlow()
    }

    /**
     * Установить [View] в качестве контентной View на [Fragment]'е.
     *
     * @param layoutResId ID ресурса **layout**'а, который необходимо поставить как контентную View.
     */
    protected fun setView(@LayoutRes layoutResId: Int) {
        val contentView = View.inflate(requireActivity(), layoutResId, null)
        setView(contentView)
    }

    /**
     * Установить [View] в качестве контентной View на [Fragment]'е.
     *
     * @param view Контентная [View].
     */
    protected fun setView(view: View) {
        val parent = this.view
        // Before onCreateView, or when isGraphical is false, there is no ViewGroup, so the content
        // is silently dropped.
        if (parent is ViewGroup) {
            parent.removeAllViews()
            parent.addView(view)
        }
    }

    override fun onPause() {
        temporarilyDetachFromFlow()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Marks the layout as not set, since the view holding it is gone.
        underlay?.layoutIsSet?.set(false)
    }

    override fun onDestroy() {
        // A null or empty list of flow view-model classes counts as having none.
        if (viewStateSavingViewModel.isCleared || (flowViewModelClasses?.isNotEmpty() != true)) {
            completelyDetachFromFlow()
        }
        super.onDestroy()
    }

    companion object {
        fun <F : Flow, S, T : FlowDialogFragment<F, S>> newInstance(clazz: Class<T>, groupUUID: UUID): T {
            // Needs T to have a public no-argument constructor.
            return clazz.newInstance().apply {
                arguments = Bundle().apply {
                    putString(KEY_GROUP_UUID, groupUUID.toString())
                }
            }
        }
    }
}
