/*
 * Provides a sticky month header for the order history list, built once from a date into a
 * capitalised "Month, year" label.
 */
package ru.torletor.lentochka.presentation.orderlist

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.torletor.lentochka.R
import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter

class DateHeader(date: Date) : DataBean(), Serializable {

    val header: String

    init {
        // LLLL is the standalone month name in the default locale. For example, a March 2021 date
        // in an English locale gives "March, 2021".
        val formatter = SimpleDateFormat("LLLL, yyyy", Locale.getDefault())
        val dateString = formatter.format(date)
        // Upper-cases only the first character, so "март, 2021" becomes "Март, 2021". The pattern
        // never yields an empty string, so substring(0, 1) is in range.
        header = "${dateString.substring(0, 1).toUpperCase()}${dateString.substring(1)}"
    }

    override fun getItemLayoutId(adapter: StickyHeaderViewAdapter): Int {
        return R.layout.item_order_history_header
    }

    /**
     * Returning true lets the sticky adapter pin this header at the top while its section scrolls.
     */
    override fun shouldSticky(): Boolean {
        return true
    }


}
