/*
 * List entry that renders the support-chat button layout in the sticky-header order history list.
 */
package ru.torletor.lentochka.presentation.orderlist

import ru.torletor.lentochka.R
import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter

class SupportItem : DataBean() {
    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter?): Int = R.layout.layout_support_chat_button
}
