/*
 * Runs card payment for an order inside a titled dialog. onAttach reads the order, ACS URL, form
 * URL and next action from the arguments, onViewCreated may replace them from saved state, and
 * they go to a child SberWebViewFragment that holds the payment page. Finishing goes through
 * close, which either shows OrderSuccessFragment or posts a fragment result, depending on
 * nextAction. The back listener is attached to TabSurfingActivity only between onResume and
 * onPause and treats back as a user cancellation.
 */
package ru.torletor.lentochka.fragment.order

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import ru.torletor.for_customers.online_store.tab_surfing.TabSurfingActivity
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.view.UtkonosOrderButtonPanel
import ru.torletor.tools.ToolsModule

import timber.log.Timber

class OrderPaymentFragment : TitledBaseDialogFragment() {
    private var order: Order? = null
    /**
     * Logs a cancelled purchase to analytics and closes with paymentSuccess false, which sends the
     * outcome but does not pop the screen.
     */
    private val onBackPressedListener = {
        AnalyticsImpl.logErrorPurchase(
            "creditCart",
            "canceledByUser",
            "user clicked back button in application"
        )
        close(false)
        false
    }

    private var acsUrl: String? = null
    private var formUrl: String? = null
    /**
     * Defaults to 0, which is ACTION_NEXT_ORDER_SUCCESS, whenever arguments are missing.
     */
    private var nextAction = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            // An absent key yields null for order and both URLs and 0 for nextAction; for example,
            // the formUrl-only factory leaves order and acsUrl null.
            order = it.getSerializable(ORDER_KEY) as Order?
            acsUrl = arguments?.getString(ACS_URL_KEY)
            formUrl = arguments?.getString(FORM_URL_KEY)
            nextAction = it.getInt(NEXT_ACTION_KEY)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return attachCustomView(inflater, R.layout.fragment_order_payment, container)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ORDER_KEY, order)
        outState.putString(ACS_URL_KEY, acsUrl)
        outState.putString(FORM_URL_KEY, formUrl)
        outState.putInt(NEXT_ACTION_KEY, nextAction)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.title_activity_order_payment))
        AnalyticsImpl.logEvent(
            3,
            "OrderPaymentFragment",
            "Order payment fragment"
        )
        // Saved state overrides the arguments; if nextAction is missing from it the fallback is
        // ACTION_NEXT_CLOSE, unlike the 0 used in onAttach.
        if (savedInstanceState != null) {
            order = savedInstanceState.getSerializable(ORDER_KEY) as Order?
            acsUrl = savedInstanceState.getString(ACS_URL_KEY)
            formUrl = savedInstanceState.getString(FORM_URL_KEY)
            nextAction = savedInstanceState.getInt(NEXT_ACTION_KEY, ACTION_NEXT_CLOSE)
        }
        // A new child is built on every call, but it is added only when no fragment tagged SBER
        // exists, so after recreation the restored page stays and this instance is dropped.
        val sberWebViewFragment: SberWebViewFragment = SberWebViewFragment.newInstance(
            order,
            acsUrl,
            formUrl
        )
        if (childFragmentManager.findFragmentByTag(SBER) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, sberWebViewFragment, SBER)
                .commit()
        }
        val orderButton: UtkonosOrderButtonPanel = view.findViewById(R.id.orderButton)
        // The panel is hidden, so its click listener fires only if something else makes the panel
        // visible.
        orderButton.visibility = View.GONE
        orderButton.setOnClickListener { close(false) }
    }

    override fun onResume() {
        super.onResume()
        // A host that is not TabSurfingActivity makes this cast throw; a missing activity simply
        // skips registration.
        val tabActivity = activity as TabSurfingActivity?
        tabActivity?.addOnBackPressedListener(onBackPressedListener)
    }

    override fun onPause() {
        super.onPause()
        val tabActivity = activity as TabSurfingActivity?
        tabActivity?.removeOnBackPressedListener(onBackPressedListener)
    }

    /**
     * When paymentSuccess is false the runnable does nothing, so the dialog stays open and only
     * the order-success screen or the fragment result reports the outcome.
     */
    fun close(paymentSuccess: Boolean) {
        @Suppress("RedundantSamConstructor")
        val closeRunnable: Runnable = Runnable {
            if (paymentSuccess) {
                val tabActivity = activity as? TabSurfingActivity
                tabActivity?.removeOnBackPressedListener(onBackPressedListener)
                activity?.onBackPressed()
            }
        }
        try {
            // A nextAction other than the two constants does nothing at all.
            when (nextAction) {
                ACTION_NEXT_ORDER_SUCCESS -> {
                    // With a null order, or no base activity, the success screen is skipped, but
                    // the runnable still runs.
                    order?.let { order ->
                        getBaseActivity()?.supportFragmentManager?.let { fragmentManager ->
                            OrderSuccessFragment.newInstance(order, paymentSuccess)
                                .show(fragmentManager, null)
                        }
                    }
                    closeRunnable.run()
                }

                ACTION_NEXT_CLOSE -> {
                    // Lets the parent fragment manager's listener for REQUEST_KEY_REPEATED_PAYMENT
                    // read the boolean under KEY_PAYMENT_RESULT.
                    setFragmentResult(
                        REQUEST_KEY_REPEATED_PAYMENT,
                        bundleOf(
                            KEY_PAYMENT_RESULT to paymentSuccess
                        )
                    )
                    closeRunnable.run()
                }
            }
        } catch (exception: IllegalStateException) {
            Timber.e(exception)
        }
    }

    companion object {
        private const val SBER = "sber"
        /**
         * Evaluated once when the companion initializes, from the backend server URL plus the
         * payment path.
         */
        val BASE_PAYMENT_URL = ToolsModule.provideBackendApi().serverManager.url + "/payment/go"
        const val ORDER_KEY = "order"
        const val ACS_URL_KEY = "acsUrl"
        const val FORM_URL_KEY = "formUrl"
        private const val NEXT_ACTION_KEY = "nextAction"
        const val ACTION_NEXT_ORDER_SUCCESS = 0
        const val ACTION_NEXT_CLOSE = 1
        const val SUCCESS_URL_PARAM = "lentochka://paymentSuccess"
        const val ERROR_URL_PARAM = "lentochka://paymentCancel"
        const val REQUEST_KEY_REPEATED_PAYMENT = "REQUEST_KEY_REPEATED_PAYMENT"
        const val KEY_PAYMENT_RESULT = "KEY_PAYMENT_RESULT"

        @JvmStatic
        fun newInstance(order: Order): OrderPaymentFragment {
            // Without a next action, the success screen follows payment.
            return createOrderPaymentFragment(order, ACTION_NEXT_ORDER_SUCCESS)
        }

        @JvmStatic
        fun newInstance(order: Order, nextAction: Int): OrderPaymentFragment {
            return createOrderPaymentFragment(order, nextAction)
        }

        @JvmStatic
        fun newInstance(
            order: Order, acsUrl: String,
            nextAction: Int
        ): OrderPaymentFragment {
            return createOrderPaymentFragment(order, nextAction, acsUrl)
        }

        @JvmStatic
        fun newInstance(formUrl: String): OrderPaymentFragment {
            val f = OrderPaymentFragment()
            val bundle = Bundle()
            bundle.putString(FORM_URL_KEY, formUrl)
            bundle.putInt(NEXT_ACTION_KEY, ACTION_NEXT_CLOSE)
            f.arguments = bundle
            return f
        }

        private fun createOrderPaymentFragment(
            order: Order, nextAction: Int,
            acsUrl: String = ""
        ): OrderPaymentFragment {
            val f = OrderPaymentFragment()
            // These fields are also stored in the bundle, and onAttach overwrites them from it, so
            // the bundle is what survives recreation; acsUrl defaults to an empty string, not
            // null.
            f.order = order
            f.acsUrl = acsUrl
            f.nextAction = nextAction
            val bundle = Bundle()
            bundle.putSerializable(ORDER_KEY, order)
            bundle.putString(ACS_URL_KEY, acsUrl)
            bundle.putInt(NEXT_ACTION_KEY, nextAction)
            f.arguments = bundle
            return f
        }
    }
}
