/*
 * List entry wrapping one order for the sticky-header adapter, drawn with the order history
 * layout. It sticks only after setShouldSticky(true), because the flag starts false.
 */
package ru.torletor.lentochka.presentation.orderlist

import java.io.Serializable
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.Order
import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter

class OrderItem(val order: Order) : DataBean(), Serializable {
    private var stickyFlag: Boolean = false

    fun setShouldSticky(shouldSticky: Boolean) {
        this.stickyFlag = shouldSticky
    }

    override fun shouldSticky(): Boolean = stickyFlag

    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter): Int = R.layout.item_order_history
}
