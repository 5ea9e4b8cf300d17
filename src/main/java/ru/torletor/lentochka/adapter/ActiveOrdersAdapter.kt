/*
 * Shows each active order as a card in a RecyclerView: the status code picks the icon, background
 * colour and button label, and the texts come straight from the Order. Binding first writes
 * default texts, then the status chain overrides some of them, and for accepted orders
 * setChangeToTime may swap the address for a late notice. Taps are not handled here but posted to
 * the default EventBus as OrderIconClickEvent or OrderClickEvent, so whoever subscribes decides
 * what happens.
 */
package ru.torletor.lentochka.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.events.OrderClickEvent
import ru.torletor.lentochka.events.OrderIconClickEvent

import timber.log.Timber

class ActiveOrdersAdapter(
    private val mContext: Context,
    private val items: List<Order>
) : RecyclerView.Adapter<ActiveOrdersAdapter.ActiveOrdersViewHolder>() {

    /**
     * Width in pixels forced onto each newly created card; 0 means the layout's own width is kept.
     */
    private var bannerWidth = 0

    /**
     * Call this before the list creates its views: only onCreateViewHolder reads the width, so
     * cards already created keep theirs. For example, setBannerSize(600) makes each card inflated
     * afterwards 600 px wide.
     */
    fun setBannerSize(width: Int) {
        bannerWidth = width
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveOrdersViewHolder {
        // Inflating with the parent but attachToRoot false gives the root view layout params,
        // which the width override below edits.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_add_goods_to_active_order, parent, false)
        // Zero or negative widths are skipped, so the layout's own width applies.
        if (bannerWidth > 0) {
            val params = view.layoutParams
            params.width = bannerWidth
            view.layoutParams = params
        }
        return ActiveOrdersViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: ActiveOrdersViewHolder,
        position: Int
    ) {
        // Recycled holders keep what the previous order set, so the next four lines reset the
        // status, date, address and button label before the chain below changes any of them;
        // without this a rating label or a late notice could stay on another order's card.
        val order = items[position]
        holder.textOrderStatus.text = order.orderStatusText
        holder.textDateTime.text = order.deliveryTimeTitleShort
        holder.textChangeTo.text = order.DeliveryAddress
        holder.buttonToOrderLabel.text = mContext.getString(R.string.goods_item_ads_link)
        // The chain compares the code with each status in turn and the first match wins; every
        // branch sets both icon and background, so no colour carries over between recycled cards.
        // Failure is light red, canceled gray-blue, waiting through delivering yellow, and
        // delivered, the drop-offs and waiting-client the active colour.
        val statusCode = order.orderStatusCode
        if (statusCode == Order.StatusCodeItem.FAILURE.code) {
            holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_canceled)
            holder.background.setBackgroundColor(
                mContext.getColor(R.color.styleLightRed)
            )
        } else {
            if (statusCode == Order.StatusCodeItem.CANCELED.code) {
                holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_canceled)
                holder.background.setBackgroundColor(
                    mContext.getColor(R.color.styleLightGrayBlue)
                )
            } else {
                if (statusCode == Order.StatusCodeItem.WAITING.code) {
                    holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_waiting)
                    holder.background.setBackgroundColor(
                        mContext.getColor(R.color.styleLightYellow)
                    )
                } else {
                    if (statusCode == Order.StatusCodeItem.ACCEPTED.code) {
                        holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_accepted)
                        holder.background.setBackgroundColor(
                            mContext.getColor(R.color.styleLightYellow)
                        )
                        // Only an accepted order is checked for lateness, and only its address
                        // text can be replaced.
                        setChangeToTime(holder, order)
                    } else {
                        if (statusCode == Order.StatusCodeItem.PRELIMINARY.code) {
                            holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_accepted)
                            holder.background.setBackgroundColor(
                                mContext.getColor(R.color.styleLightYellow)
                            )
                        } else {
                            if (statusCode == Order.StatusCodeItem.BUILD.code) {
                                holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_build)
                                holder.background.setBackgroundColor(
                                    mContext.getColor(R.color.styleLightYellow)
                                )
                            } else {
                                if (statusCode == Order.StatusCodeItem.DELIVERING.code) {
                                    holder.orderStatusIcon.setImageResource(R.drawable.ic_biker)
                                    holder.background.setBackgroundColor(
                                        mContext.getColor(R.color.styleLightYellow)
                                    )
                                } else {
                                    if (statusCode == Order.StatusCodeItem.DELIVERED.code) {
                                        holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_delivered)
                                        // A delivered order shows its number instead of the
                                        // delivery time, for example "№ 123" for Id 123.
                                        holder.textDateTime.text = String.format("№ %s", order.Id)
                                        holder.background.setBackgroundColor(
                                            mContext.getColor(R.color.styleLightActive)
                                        )
                                        // Delivered cards relabel the button for rating; the
                                        // default label comes back on the next bind.
                                        holder.buttonToOrderLabel.text = mContext.getString(R.string.rate)
                                    } else {
                                        if (statusCode == Order.StatusCodeItem.FOODBOX_DROPPED.code) {
                                            holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_foodbox)
                                            holder.background.setBackgroundColor(
                                                mContext.getColor(R.color.styleLightActive)
                                            )
                                            // A foodbox drop-off shows the access-code label
                                            // instead.
                                            holder.buttonToOrderLabel.text = mContext.getString(R.string.delivery_access_code)
                                        } else {
                                            if (statusCode == Order.StatusCodeItem.PHARMACY_DROPPED.code) {
                                                holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_pharmacy)
                                                holder.background.setBackgroundColor(
                                                    mContext.getColor(R.color.styleLightActive)
                                                )
                                            } else if (statusCode == Order.StatusCodeItem.WAITING_CLIENT.code) {
                                                holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_waiting)
                                                holder.background.setBackgroundColor(
                                                    mContext.getColor(R.color.styleLightActive)
                                                )
                                            } else {
                                                // Any code not matched above gets the unknown icon
                                                // on the yellow background.
                                                holder.orderStatusIcon.setImageResource(R.drawable.ic_icon_order_status_unknown)
                                                holder.background.setBackgroundColor(
                                                    mContext.getColor(R.color.styleLightYellow)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The price is formatted by AppUtils.getPrice with an empty second argument.
        holder.textTotalPrice.text = AppUtils.getPrice(order.PaySum, "")
        // Listeners are set on every bind so that each one captures the current order; a tap on
        // the background area posts OrderIconClickEvent, and a tap on the root posts
        // OrderClickEvent.
        holder.background.setOnClickListener {
            EventBus.getDefault().post(
                OrderIconClickEvent(order)
            )
        }
        holder.root.setOnClickListener { EventBus.getDefault().post(OrderClickEvent(order)) }
    }

    /**
     * Replaces the address with the late notice only when the current moment is after the end of
     * the delivery window; otherwise the address stays.
     */
    private fun setChangeToTime(activeOrdersViewHolder: ActiveOrdersViewHolder, order: Order) {
        // If the combined text does not match the pattern, the error is only logged and the
        // address set during binding stays.
        try {
            // The delivery date and the time-only value such as "18:30:00" give the window's end.
            val timeStandard: Date? = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("ru")).parse(order.DeliveryDate + " " + order.DeliveryTimeTo)
            if (timeStandard != null) {
                // Compares against the device clock, while the parsed value uses
                // SimpleDateFormat's default time zone. With a window end of 18:30:00 on the
                // delivery day, a check at 18:31 shows the late notice and one at 18:29 keeps the
                // address.
                if (Calendar.getInstance().getTime().after(timeStandard)) {
                    activeOrdersViewHolder.textChangeTo.text = mContext.getString(R.string.order_is_being_late)
                }
            }
        } catch (e: ParseException) {
            Timber.e(e)
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only assigns values;
     * the layout must contain all eight ids.
     */
    class ActiveOrdersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textDateTime: TextView
        var textTotalPrice: TextView
        var textOrderStatus: TextView
        var textChangeTo: TextView
        var orderStatusIcon: AppCompatImageView
        var buttonToOrderLabel: AppCompatTextView
        var root: View
        var background: View

        init {
            textDateTime = itemView.findViewById(R.id.textDateTime)
            textTotalPrice = itemView.findViewById(R.id.textTotalPrice)
            textOrderStatus = itemView.findViewById(R.id.textOrderStatus)
            textChangeTo = itemView.findViewById(R.id.textChangeTo)
            orderStatusIcon = itemView.findViewById(R.id.orderStatusIcon)
            buttonToOrderLabel = itemView.findViewById(R.id.buttonToOrderLabel)
            root = itemView.findViewById(R.id.root)
            background = itemView.findViewById(R.id.background)
        }
    }
}
