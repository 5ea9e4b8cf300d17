/*
 * Shows a screen for choosing a delivery date and time interval and returns the chosen interval to
 * the caller as a fragment result. newInstance puts the full interval list and the current
 * selection into the arguments, and initUi reads them back into the view model's intervals
 * LiveData. Date and time clicks are sent on as events. Actions arriving in performAction rebuild
 * the time list, or send back the result and close the screen.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.DeliveryInterval
import ru.torletor.lentochka.view.UtkonosTextView

class DeliveryTimeFragment : SingleStateBaseFragment<DeliveryTimeFlow>(
    DeliveryTimeFlow::class.java,
    DeliveryTimeViewModel::class.java
) {
    companion object {
        private const val INTERVALS_KEY = "intervals"
        /**
         * The result is sent under this request key, and SELECTED_INTERVAL_KEY names the interval
         * both in the arguments and in the result bundle.
         */
        const val REQUEST_KEY_SELECT_INTERVAL = "REQUEST_KEY_SELECT_INTERVAL"
        const val SELECTED_INTERVAL_KEY = "selected_interval"

        fun newInstance(intervals: List<DeliveryInterval>, selectedInterval: DeliveryInterval): Fragment =
            DeliveryTimeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(INTERVALS_KEY, intervals as Serializable)
                    putSerializable(SELECTED_INTERVAL_KEY, selectedInterval as Serializable)
                }
            }
    }

    private val viewModel: DeliveryTimeViewModel by viewModels()

    private val deliveryDatesAdapter = DeliveryDatesAdapter(
        ::onDateClick
    )
    private val deliveryTimesAdapter = DeliveryTimesAdapter(
        ::onTimeRangeClick
    )

    override fun performAction(action: Action) {
        super.performAction(action)
        when(action){
            is NavigateToDeliveryTimeFragment -> {
                // The layout, adapters and observer are set up only when this action arrives, not
                // in onViewCreated.
                initUi()
            }
            is UpdateDeliveryTimeRanges -> {
                // Replaces the time list with the intervals whose dateTitle equals the action's
                // date.
                deliveryTimesAdapter.submitList(viewModel.createTimes(action.date))
            }
            is SetDeliveryInterval -> {
                // The result is set before navigating back, so a listener registered under this
                // key can receive it once the previous screen is active again.
                setFragmentResult(REQUEST_KEY_SELECT_INTERVAL, bundleOf(SELECTED_INTERVAL_KEY to action.interval))
                fragmentNavigationController.navigateBack()
            }
        }
    }

    private fun initUi() {
        setView(R.layout.fragment_delivery_time)

        requireView().findViewById<View>(ru.torletor.R.id.toolbarShadow)!!.visibility = View.GONE

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)!!
            .setText(R.string.title_fragment_date_and_time_delivery)

        viewModel.intervals.value = requireArguments().getSerializable(INTERVALS_KEY) as? List<DeliveryInterval>
        val selectedInterval = requireArguments().getSerializable(SELECTED_INTERVAL_KEY) as DeliveryInterval

        requireView().findViewById<RecyclerView>(ru.torletor.R.id.deliveryDates).adapter = deliveryDatesAdapter
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.deliveryTimeRanges).adapter = deliveryTimesAdapter
        // Because intervals was set just above, the observer receives that value once the fragment
        // is active. It runs again on each later change and each time resets the selection to the
        // interval from the arguments.
        viewModel.intervals.observe(this, Observer {
            // Dates are the distinct dateTitle values in order of first appearance. For example,
            // intervals dated A, A, B give dates A, B, so an interval dated B scrolls to position
            // 1.
            deliveryDatesAdapter.submitList(viewModel.createDates())
            deliveryDatesAdapter.setDate(selectedInterval.dateTitle)
            deliveryTimesAdapter.submitList(viewModel.createTimes(selectedInterval.dateTitle))
            deliveryTimesAdapter.setInterval(selectedInterval)
            // Scroll the date list to the selected interval's date
            val datePosition = deliveryDatesAdapter.currentList.indexOf(selectedInterval.dateTitle)
            requireView().findViewById<RecyclerView>(ru.torletor.R.id.deliveryDates).scrollToPosition(datePosition)
        })

        requireView().findViewById<FrameLayout>(ru.torletor.R.id.closeButton).setOnClickListener {
            fragmentNavigationController.navigateBack()
        }
    }

    private fun onDateClick(date: String) {
        eventOccurred(DeliveryDateClicked(date))
    }

    private fun onTimeRangeClick(timeRange: DeliveryInterval) {
        // Any interval type other than EXPRESS is logged as planned.
        AnalyticsImpl.logSubmitShippingTime(
            if (timeRange.intervalType == DeliveryInterval.IntervalType.EXPRESS) "express"
            else "planned",
            timeRange.deliveryDateTimeToTitle,
            timeRange.Price.toString())
        eventOccurred(DeliveryIntervalClicked(timeRange))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsImpl.logViewDeliveryIntervals()
    }
}
