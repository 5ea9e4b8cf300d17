/*
 * Binds each OrderItem row of the sticky-header order history and forwards every user action to
 * OnOrderListener. bindView first resets the action button to hidden and then lets each later
 * check take it over: editable, then updating, then the status checks in setupOrderIcon. The last
 * one that matches decides the button's text and listener. Holders are recycled, so every bind
 * rebuilds the nested horizontal items list. It also replaces the touch listener stored on the
 * holder, so listeners never pile up on one list.
 */
package ru.torletor.lentochka.presentation.orderlist

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.view.UtkonosTextView
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter
import tellh.com.stickyheaderview_rv.adapter.ViewBinder

class OrderAdapter(val onOrderListener: OnOrderListener) : ViewBinder<OrderItem, OrderAdapter.ViewHolder>() {

    override fun provideViewHolder(itemView: View): OrderAdapter.ViewHolder {
        return OrderAdapter.ViewHolder(itemView)
    }

    override fun bindView(adapter: StickyHeaderViewAdapter, holder: OrderAdapter.ViewHolder, position: Int, entity: OrderItem) {
        val context = holder.itemView.context
        // The repeat button's visibility is never changed here, so it shows whatever the layout
        // sets.
        holder.buttonRepeat.setOnClickListener { onOrderListener.onOrderRepeat(entity.order) }

        // This reset is needed because a recycled holder may still show a button from a previous
        // row. The template listener set next is replaced by every later branch that makes the
        // button visible.
        holder.buttonAction.visibility = View.GONE
        holder.buttonAction.setOnClickListener { onOrderListener.onOrderCreateTemplate(entity.order) }

        if (entity.order.isOrderEditable) {
            holder.buttonAction.visibility = View.VISIBLE
            holder.buttonAction.text = context.getString(R.string.edit_order_with_break)
            holder.buttonAction.setOnClickListener { onOrderListener.onEditOrder(entity.order.Id) }
        }

        // This runs after the editable check, so an order that is both editable and updating shows
        // the cancel-edit action.
        if (entity.order.isOrderUpdating) {
            holder.buttonAction.visibility = View.VISIBLE
            holder.buttonAction.text = context.getString(R.string.edit_order_cancel_with_break)
            holder.buttonAction.setOnClickListener { onOrderListener.onEditOrderCancel(entity.order.Id) }
        }

        // A new layout manager and a new OrderItemsAdapter are set on every bind, so the nested
        // list always reflects the current order.
        holder.listOrderItems.setHasFixedSize(true)
        holder.listOrderItems.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Taps on an item inside the nested list open the whole order, just like tapping the row.
        holder.listOrderItems.adapter = OrderItemsAdapter(entity.order, object : OrderItemsAdapter.OnOrderItemListener {
            override fun onOrderItemClick(order: Order) {
                onOrderListener.onOrderClick(order)
            }
        })
        holder.textOrderAddress.text = entity.order.DeliveryAddress
        holder.textOrderTime.text = entity.order.deliveryTimeTitle
        holder.textOrderGoodsCost.text = AppUtils.getPrice(entity.order.PaySum, "")
        holder.textOrderStatus.text = entity.order.status.text

        setupOrderIcon(entity, holder)

        holder.root.setOnClickListener { onOrderListener.onOrderClick(entity.order) }

        // A tap on the empty area of the items list opens the order
        holder.itemTouchListener?.let { holder.listOrderItems.removeOnItemTouchListener(it) }
        // Only ACTION_UP is checked. When no child lies under the finger, for example in the gap
        // after the last item, the row's order is looked up by the holder's current adapter
        // position instead of the captured entity.
        val touchListener = object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
                    if (childView == null) {
                        val order = (adapter[holder.adapterPosition] as OrderItem).order
                        onOrderListener.onOrderClick(order)
                        // Returning true takes over the gesture, so onTouchEvent (which is empty)
                        // gets the rest of it.
                        return true
                    }
                }
                // Returning false lets taps on actual items reach the nested adapter's own click
                // handling.
                return false
            }

            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }
        // Kept on the holder so the next bind of this holder can remove it before adding a fresh
        // one.
        holder.itemTouchListener = touchListener
        holder.listOrderItems.addOnItemTouchListener(touchListener)
    }

    /**
     * Picks the status icon from orderStatusCode. FAILURE and CANCELED share the cancelled icon,
     * and WAITING and WAITING_CLIENT share the waiting icon. ACCEPTED shows the edit icon while
     * the order is updating, PRELIMINARY reuses the accepted icon, and unmatched codes get the
     * unknown icon. It runs after the edit checks, so the rate and QR branches override the action
     * button.
     */
    private fun setupOrderIcon(entity: OrderItem, viewHolder: ViewHolder) {
        val orderStatus = entity.order.orderStatusCode
        if (orderStatus == Order.StatusCodeItem.FAILURE.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_canceled)
        } else if (orderStatus == Order.StatusCodeItem.CANCELED.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_canceled)
        } else if (orderStatus == Order.StatusCodeItem.WAITING.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_waiting)
        } else if (orderStatus == Order.StatusCodeItem.ACCEPTED.code) {
            viewHolder.iconOrderStatus.setImageResource(if (entity.order.isOrderUpdating) R.drawable.ic_edit_order else R.drawable.ic_icon_order_status_accepted)
        } else if (orderStatus == Order.StatusCodeItem.PRELIMINARY.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_accepted)
        } else if (orderStatus == Order.StatusCodeItem.BUILD.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_build)
        } else if (orderStatus == Order.StatusCodeItem.DELIVERING.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_delivering)
        } else if (orderStatus == Order.StatusCodeItem.DELIVERED.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_delivered)
            // The rate action is offered only for delivered orders that have no feedback yet.
            if (!entity.order.FeedBack) {
                viewHolder.buttonAction.visibility = View.VISIBLE
                viewHolder.buttonAction.setText(R.string.rate)
                viewHolder.buttonAction.setOnClickListener { onOrderListener.onOrderRate(entity.order) }
            }
        } else if (orderStatus == Order.StatusCodeItem.FOODBOX_DROPPED.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_foodbox)
            // Requires a non-null, non-empty QR string. An empty string leaves the button in
            // whatever state the edit checks left it.
            if (entity.order.FoodboxReceiveQr != null && entity.order.FoodboxReceiveQr.length > 0) {
                viewHolder.buttonAction.visibility = View.VISIBLE
                viewHolder.buttonAction.setText(R.string.show_qr)
                viewHolder.buttonAction.setOnClickListener { onOrderListener.onOrderShowQr(entity.order) }
            }
        } else if (orderStatus == Order.StatusCodeItem.PHARMACY_DROPPED.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_pharmacy)
        } else if (orderStatus == Order.StatusCodeItem.WAITING_CLIENT.code) {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_waiting)
        } else {
            viewHolder.iconOrderStatus.setImageResource(R.drawable.ic_icon_order_status_unknown)
        }
    }

    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int {
        return R.layout.item_order_history
    }

    /**
     * Looks up every view once per holder. itemTouchListener tracks the listener currently
     * attached to listOrderItems, and is null until the first bind.
     */
    class ViewHolder(rootView: View) : ViewBinder.ViewHolder(rootView) {
        val root: View = rootView.findViewById(R.id.root)
        val iconOrderStatus: AppCompatImageView = rootView.findViewById(R.id.iconOrderStatus)
        val textOrderAddress: UtkonosTextView = rootView.findViewById(R.id.textOrderAddress)
        val textOrderGoodsCost: UtkonosTextView = rootView.findViewById(R.id.textOrderGoodsCost)
        val textOrderTime: UtkonosTextView = rootView.findViewById(R.id.textOrderTime)
        val textOrderStatus: UtkonosTextView = rootView.findViewById(R.id.textOrderStatus)
        val listOrderItems: RecyclerView = rootView.findViewById(R.id.listOrderItems)
        val buttonRepeat: UtkonosTextView = rootView.findViewById(R.id.buttonRepeat)
        val buttonAction: UtkonosTextView = rootView.findViewById(R.id.buttonAction)
        var itemTouchListener: RecyclerView.OnItemTouchListener? = null
    }

    /**
     * The edit and cancel-edit callbacks receive only the order Id, while every other callback
     * receives the whole Order.
     */
    interface OnOrderListener {
        fun onOrderClick(order: Order)
        fun onOrderRepeat(order: Order)
        fun onOrderCreateTemplate(order: Order)
        fun onOrderRate(order: Order)
        fun onOrderShowQr(order: Order)
        fun onEditOrder(orderId: String)
        fun onEditOrderCancel(orderId: String)
    }
}
