/*
 * Shows delivery intervals as a selectable list, where each row gets a time label, a selection
 * mark, a price and an optional notice about the next price. The selected interval lives in
 * selectedInterval, which both setInterval and a row tap write to. Each write is followed by a
 * full redraw, so the old row loses its mark and the new one gains it. List updates are diffed by
 * DeliveryTimeDiffUtilCallback, which matches intervals by Id alone.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.DeliveryInterval
import ru.torletor.lentochka.utils.timeDifferenceText
import ru.torletor.lentochka.view.UtkonosTextView

class DeliveryTimesAdapter(val onClick: (DeliveryInterval) -> Unit) :
    ListAdapter<DeliveryInterval, DeliveryTimesAdapter.DeliveryTimeViewHolder>(
        DeliveryTimeDiffUtilCallback()
    ) {
    /**
     * Each row's Id is compared with this one in bind to set the selection mark, and while it is
     * null no row is marked.
     */
    var selectedInterval: DeliveryInterval? = null

    fun setInterval(interval: DeliveryInterval) {
        selectedInterval = interval
        // A full redraw is used because the position of the row that held the mark before is not
        // tracked, and that row must be rebound to clear it.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryTimeViewHolder {
        return DeliveryTimeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.delivery_time_list_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: DeliveryTimeViewHolder, position: Int) =
        holder.bind(currentList[position])

    /**
     * toInt truncates, so a price of 149.9 shows as 149, and zero or a negative price shows the
     * free-delivery text.
     */
    private fun deliveryPrice(price: Double, context: Context): String {
        return if (price > 0) {
            context.getString(R.string.delivery_price, price.toInt())
        } else {
            context.getString(R.string.free_delivery)
        }
    }

    /**
     * Both amounts are truncated to whole numbers, and a next price of zero or less uses the
     * free-delivery wording, which takes only the basket threshold.
     */
    private fun deliveryPriceNotice(basketTotalForNextPrice: Double, nextPrice: Double, context: Context): String {
        return if (nextPrice > 0) {
            context.getString(R.string.delivery_next_price, nextPrice.toInt(), basketTotalForNextPrice.toInt())
        } else {
            context.getString(R.string.delivery_next_price_free, basketTotalForNextPrice.toInt())
        }
    }

    inner class DeliveryTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(timeRange: DeliveryInterval) {
            val interval = timeRange
            // Non-planned intervals starting within two hours show the remaining time instead of the range
            val deliveryTime =
                if (TimeUnit.MILLISECONDS.toHours(interval.startDateTimeDelivery.timeInMillis - Calendar.getInstance().timeInMillis) < 2
                    && interval.intervalType != DeliveryInterval.IntervalType.PLANNED
                )
                    // toHours truncates, so a start 1 h 59 min away gives 1 and shows the
                    // remaining time, while 2 h 30 min gives 2 and shows the range; a start
                    // already past gives a negative value and also counts.
                    itemView.context.timeDifferenceText(interval.startDateTimeDelivery)
                else
                    interval.timeRange
            itemView.findViewById<UtkonosTextView>(ru.torletor.R.id.deliveryTimeRange).text = deliveryTime
            // The match is by Id, so a different object with the same Id is still marked as
            // selected.
            itemView.findViewById<UtkonosTextView>(ru.torletor.R.id.selection).isSelected =
                timeRange.Id == selectedInterval?.Id

            itemView.findViewById<UtkonosTextView>(R.id.deliveryPrice).text = deliveryPrice(interval.price, itemView.context)
            itemView.findViewById<UtkonosTextView>(R.id.deliveryPriceNotice).apply {
                // Clearing the text matters because views are recycled and would otherwise keep an
                // earlier row's notice. When NextPrice is set, BasketTotalForNextPrice must be set
                // too, or the !! below throws.
                if (interval.NextPrice == null) {
                    visibility = View.GONE
                    text = ""
                } else {
                    visibility = View.VISIBLE
                    text = deliveryPriceNotice(
                        interval.BasketTotalForNextPrice!!,
                        interval.NextPrice!!,
                        context
                    )
                }
            }

            // A tap records the interval, hands it to the caller and then redraws every row so
            // only this one carries the mark.
            itemView.setOnClickListener {
                selectedInterval = interval
                onClick(selectedInterval!!)
                notifyDataSetChanged()
            }
        }
    }

    class DeliveryTimeDiffUtilCallback : DiffUtil.ItemCallback<DeliveryInterval>() {
        override fun areItemsTheSame(
            oldItem: DeliveryInterval,
            newItem: DeliveryInterval
        ): Boolean {
            return oldItem.Id == newItem.Id
        }

        override fun areContentsTheSame(
            oldItem: DeliveryInterval,
            newItem: DeliveryInterval
        ): Boolean {
            return oldItem.Id == newItem.Id
        }
    }
}
