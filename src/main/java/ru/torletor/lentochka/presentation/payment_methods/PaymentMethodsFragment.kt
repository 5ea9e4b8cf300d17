/*
 * Shows the user's payment methods as a list where a row can be swiped away with undo, picked, or
 * replaced by adding a card. The base class routes flow actions into performAction, and
 * NavigateToPaymentMethods triggers initView. initView inflates the layout, wires the swipe and
 * click listeners, observes the view model's items and default type, passes the mode on, and
 * finally sends PaymentMethodsRequested. The mode comes from the arguments written by newInstance
 * and read in onCreate, so it is known before the view is built. In CHECKOUT and HISTORY modes, a
 * ChangeDefaultPaymentType action is returned to the caller as a fragment result and the screen
 * closes.
 */
package ru.torletor.lentochka.presentation.payment_methods

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.order.OrderPaymentFragment
import ru.torletor.lentochka.view.SwipeToDismissUndo.OnItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter
import ru.torletor.lentochka.view.UtkonosTextView

class PaymentMethodsFragment : SingleStateBaseFragment<PaymentMethodsFlow>(
    PaymentMethodsFlow::class.java,
    PaymentMethodsViewModel::class.java
) {

    /**
     * Режим отображения экрана способов оплаты
     */
    enum class Mode {
        CHECKOUT,
        PROFILE,
        HISTORY
    }

    /**
     * Fragment-scoped view model that receives swipe, click, continue and mode input from this
     * screen.
     */
    private val viewModel by viewModels<PaymentMethodsViewModel>()

    /**
     * Stays PROFILE when the fragment has no arguments.
     */
    private var mode = Mode.PROFILE

    /**
     * Created once per fragment instance and attached to the list each time initView runs.
     */
    private val paymentItemsAdapter: PaymentTypesAdapter = PaymentTypesAdapter()

    companion object {

        /**
         * Ключ результата выбора способа оплаты
         */
        const val REQUEST_KEY_SELECT_PAYMENT = "REQUEST_KEY_SELECT_PAYMENT"

        /**
         * Ключ передачи выбранного способа оплаты
         */
        const val SELECTED_PAYMENT = "selected_payment"

        // Bundle key under which newInstance stores the Mode as a Serializable and onCreate reads
        // it back.
        private const val MODE_KEY = "mode"

        // Milliseconds a swiped row stays pending before the touch listener dismisses it by
        // itself.
        private const val TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000L
        // Puts the mode into arguments rather than a field, so it survives fragment recreation.
        fun newInstance(mode: Mode): PaymentMethodsFragment {
            val fragment = PaymentMethodsFragment()
            val bundle = Bundle()
            bundle.putSerializable(MODE_KEY, mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The bundle must hold a Mode under MODE_KEY, which newInstance guarantees.
            mode = (it.getSerializable(MODE_KEY)) as Mode
        }
    }

    /**
     * Runs the base handling first, then reacts only to the listed action types and ignores all
     * others.
     */
    override fun performAction(action: Action) {
        super.performAction(action)
        when {
            (action is NavigateToPaymentMethods) -> initView()
            ((action is OpenCreditCardAddingView)) -> {
                fragmentNavigationController.navigateForward(
                    OrderPaymentFragment.newInstance(
                        action.url
                    )
                )
            }
            (action is GetPaymentMethods) -> {
                // The preloader stays until the first paymentItems emission calls showContent.
                showPreloading()
            }
            (action is ShowSuccessMessage) -> {
                showInfoBar(getString(action.message))
            }
            (action is ChangeDefaultPaymentType &&
                    (mode == Mode.CHECKOUT || mode == Mode.HISTORY)) -> {
                // A selection is only reported in CHECKOUT and HISTORY modes; in PROFILE no branch
                // matches and nothing happens here.
                setFragmentResult(
                    REQUEST_KEY_SELECT_PAYMENT,
                    bundleOf(
                        SELECTED_PAYMENT to action.paymentType
                    )
                )
                // Closes the screen right after posting the result, returning to the caller
                // listening on REQUEST_KEY_SELECT_PAYMENT.
                fragmentNavigationController.navigateBack()
            }
        }
    }

    private fun initView() {
        // Must run before any requireView lookup below, since those views come from this layout.
        setView(R.layout.fragment_select_payment_type)
        (activity as AppCompatActivity).setSupportActionBar(
            requireView().findViewById(R.id.toolbarWidget)
        )
        val title = requireView().findViewById<UtkonosTextView>(R.id.toolbar_title)

        // Each branch logs its own analytics label and picks the title; HISTORY also makes the
        // pay-again header and continue button visible.
        title.text = when (mode) {
            Mode.CHECKOUT -> {
                AnalyticsImpl.logAddNewCard("payment_type_checkout")
                getString(R.string.how_to_pay)
            }
            Mode.PROFILE -> {
                AnalyticsImpl.logAddNewCard("payment_type_profile")
                getString(R.string.payment_methods)
            }
            Mode.HISTORY -> {
                AnalyticsImpl.logAddNewCard("payment_type_history")
                requireView().findViewById<AppCompatTextView>(R.id.payAgainTitle).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.continuePayment).visibility = View.VISIBLE
                getString(R.string.pay_again)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.paymentList).adapter = paymentItemsAdapter
        // The view model decides the swipe rules: canDismiss asks whether the row at a position
        // may be swiped, and onDismiss reports the final removal, while pending dismiss and long
        // press need no handling.
        val touchListener = SwipeToDismissTouchListener(
            RecyclerViewAdapter(requireView().findViewById(R.id.paymentList)),
            object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                override fun canDismiss(position: Int): Boolean {
                    return viewModel.isDismissable(position)
                }

                override fun onDismiss(
                    view: RecyclerViewAdapter,
                    position: Int
                ) {
                    viewModel.onDismissed(position)
                }

                override fun onPendingDismiss(
                    recycler: RecyclerViewAdapter,
                    position: Int,
                ) {
                }

                override fun onLongPress(
                    position: Int,
                ) {
                }
            })
        requireView().findViewById<RecyclerView>(R.id.paymentList).setOnTouchListener(touchListener)
        // With 3000L, a swiped row waits about three seconds for undo or confirm before it is
        // removed.
        touchListener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM)
        requireView().findViewById<RecyclerView>(R.id.paymentList).addOnItemTouchListener(
            SwipeableItemClickListener(
                context,
                object : OnItemClickListener {
                    override fun onItemClick(
                        view: View,
                        position: Int
                    ) {
                        // Routes by the id of the touched view: confirm commits pending dismissals
                        // at once, undo restores the row, and the row or its title selects that
                        // position.
                        when (view.id) {
                            R.id.confirmDelete -> {
                                touchListener.processPendingDismisses()
                            }
                            R.id.undoDelete -> {
                                touchListener.undoPendingDismiss()
                            }
                            R.id.item,
                            R.id.title -> {
                                viewModel.onItemClicked(position)
                            }
                        }
                    }
                }
            )
        )
        // The close icon behaves exactly like the system back press.
        requireView().findViewById<AppCompatImageView>(R.id.closeButton)
            .setOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<Button>(R.id.continuePayment).setOnClickListener {
            viewModel.continuePaymentWithCurrentPaymentMethod()
        }
        // Each new list replaces the adapter contents and swaps the preloader for the content.
        viewModel.paymentItems.observe(viewLifecycleOwner, Observer {
            paymentItemsAdapter.submitList(it)
            showContent()
        })
        viewModel.defaultPaymentType.observe(viewLifecycleOwner, {
            paymentItemsAdapter.setSelectedPaymentType(it)
        })
        // The mode reaches the view model before the request event is sent.
        viewModel.mode.value = mode

        // Sent last, after the observers are registered, so the list and default type produced in
        // response reach the adapter.
        eventOccurred(PaymentMethodsRequested())
    }

}
