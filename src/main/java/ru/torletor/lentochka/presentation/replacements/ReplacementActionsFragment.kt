/*
 * Screen that lists the replacement actions passed in its arguments and returns the one the user
 * picks. Its UI is built only when the flow's NavigateToReplacementAction reaches performAction. A
 * tap logs analytics and raises ReplacementActionSelected. The flow replies with
 * SelectReplacementAction, and the fragment then publishes the item as a fragment result under
 * REQUEST_KEY_SELECT_REPLACEMENT_ACTION and navigates back. The view model holds the list in
 * LiveData and supplies the item drawn as selected.
 */
package ru.torletor.lentochka.presentation.replacements

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.ReplacementAction

class ReplacementActionsFragment :
    SingleStateBaseFragment<ReplacementActionsFlow>(
        ReplacementActionsFlow::class.java,
        ReplacementActionsViewModel::class.java
    ) {

    private val replacementActionsAdapter = ReplacementActionsAdapter(this::onReplacementActionSelected)
    private val viewModel by viewModels<ReplacementActionsViewModel>()

    /**
     * The base handling runs first, then the fragment reacts to the two actions this screen uses;
     * any other action gets no extra handling here.
     */
    override fun performAction(action: Action) {
        super.performAction(action)

        when (action) {
            is NavigateToReplacementAction -> {
                initUi()
            }
            is SelectReplacementAction -> {
                returnSelectedAction(action.replacementAction)
            }
        }
    }

    /**
     * Publishes the item under REPLACEMENT_ACTION_KEY for whoever listens on the request key, then
     * leaves the screen.
     */
    private fun returnSelectedAction(replacementAction: ReplacementAction) {
        setFragmentResult(
            REQUEST_KEY_SELECT_REPLACEMENT_ACTION,
            bundleOf(REPLACEMENT_ACTION_KEY to replacementAction)
        )
        fragmentNavigationController.navigateBack()
    }

    private fun initUi() {
        setView(R.layout.fragment_replacement_actions)

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title).setText(R.string.replacement_action_short)
        requireView().findViewById<FrameLayout>(ru.torletor.R.id.closeButton)
            .setOnClickListener { fragmentNavigationController.navigateBack() }

        requireView().findViewById<RecyclerView>(ru.torletor.R.id.replacementActions).apply {
            adapter = replacementActionsAdapter
        }

        // postValue delivers the list later on the main thread, so the observer registered below
        // still receives it. Without arguments the LiveData never gets a value and the observer
        // never fires.
        arguments?.let { bundle ->
            viewModel.replacementActions.postValue(bundle.getSerializable(REPLACEMENT_ACTIONS_KEY) as List<ReplacementAction>)
        }

        // The selection is set before submitList so rows bind with it.
        // getSelectedReplacementAction expects a non-empty list here.
        viewModel.replacementActions.observe(viewLifecycleOwner) {
            replacementActionsAdapter.selectReplacementAction = viewModel.getSelectedReplacementAction()
            replacementActionsAdapter.submitList(it)
        }
    }

    private fun onReplacementActionSelected(replacementAction: ReplacementAction) {
        // Analytics name of the chosen replacement method by action id
        val replacement = when (replacementAction.id) {
            1 -> "phone"
            2 -> "similar"
            else -> "delete"
        }
        // For example, id 2 logs "similar", and any id other than 1 or 2 logs "delete".
        AnalyticsImpl.logSubmitReplacementMethod(replacement)

        // The flow, not this fragment, turns the event into SelectReplacementAction, which comes
        // back through performAction.
        eventOccurred(ReplacementActionSelected(replacementAction))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged each time the view is created, separately from the logging done on a tap.
        AnalyticsImpl.logViewReplacementMethods()
    }

    companion object {
        const val REPLACEMENT_ACTIONS_KEY = "replacements"

        const val REQUEST_KEY_SELECT_REPLACEMENT_ACTION = "KEY_REQUEST_SELECT_REPLACEMENT_ACTION"
        const val REPLACEMENT_ACTION_KEY = "replacement"

        /**
         * Stores the list under REPLACEMENT_ACTIONS_KEY, which initUi reads back. The list passed
         * in must be a Serializable implementation or the cast throws.
         */
        fun newInstance(replacementActions: List<ReplacementAction>): ReplacementActionsFragment {
            val fragment = ReplacementActionsFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(REPLACEMENT_ACTIONS_KEY, replacementActions as Serializable)
            }

            return fragment
        }
    }
}
