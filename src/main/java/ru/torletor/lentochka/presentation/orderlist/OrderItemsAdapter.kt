/*
 * Shows an order's goods as a row of 48dp thumbnails, each with an 8dp right margin, loaded by
 * Picasso with a placeholder. The item list is built once at construction: every item with a
 * positive quantity, followed by its replacement item when there is one. Tapping any thumbnail
 * reports the whole order to the listener, not the single item.
 */
package ru.torletor.lentochka.presentation.orderlist

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.Order
import timber.log.Timber

class OrderItemsAdapter(val order: Order, private val onOrderItemListener: OnOrderItemListener) : RecyclerView.Adapter<OrderItemsAdapter.Companion.OrderItemsViewHolder>() {

	private val orderItems = mutableListOf<Order.OrderItem>()

	interface OnOrderItemListener {
		fun onOrderItemClick(order: Order)
	}

	init {
		populateOrderItems()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderItemsViewHolder(
		AppCompatImageView(parent.context).apply {
			try {
				layoutParams = ViewGroup.MarginLayoutParams(parent.context.resources.getDimensionPixelSize(R.dimen.dp48), parent.context.resources.getDimensionPixelSize(R.dimen.dp48))
					.apply {
						rightMargin = parent.context.resources.getDimensionPixelSize(R.dimen.dp8)
					}
			} catch (e: IllegalStateException) {
				Timber.e(e)
			}
		}
	)

	override fun onBindViewHolder(holder: OrderItemsViewHolder, position: Int) {
		holder.itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				onOrderItemListener.onOrderItemClick(order)
			}
		})
		Picasso.get()
			.load(orderItems[position].ImageSmallUrl)
			.placeholder(R.drawable.placeholder_good_photo)
			.into(holder.itemView as AppCompatImageView)
	}

	private fun populateOrderItems() {
		order.OrderItemList?.forEach {
			if (it.Quantity > 0) {
				orderItems += it
				it.replacementItem?.also { replacement ->
					orderItems += replacement
				}
			}
		}
	}

	override fun getItemCount() = orderItems.size

	companion object {

		class OrderItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
	}
}
