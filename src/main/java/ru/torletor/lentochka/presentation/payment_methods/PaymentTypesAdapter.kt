/*
 * Renders a mixed payment-methods list of headers, saved cards, payment categories and two static
 * rows (add card and no cards) in one RecyclerView. Each row type maps to a view-type constant in
 * getItemViewType, that constant picks the layout and holder in onCreateViewHolder, and
 * onBindViewHolder casts the holder back by row class. These three mappings must stay in step. The
 * current selection is kept in the adapter, not in the items, and card and category holders read
 * it while binding. Because of that, setSelectedPaymentType forces a full rebind.
 */
package ru.torletor.lentochka.presentation.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.utils.cardIcon
import ru.torletor.tools.backend.pojo.PaymentTypeData

/**
 * Rows are submitted through ListAdapter.submitList and diffed in the background by
 * PaymentItemDiffUtil.
 */
class PaymentTypesAdapter : ListAdapter<PaymentTypeItem, RecyclerView.ViewHolder>(PaymentItemDiffUtil()) {

    /**
     * Null means nothing is selected, so no row binds as selected.
     */
    private var selectedPaymentType: PaymentTypeData? = null


    /**
     * Selection is not part of any row's equality, so a diff would see no change. All visible rows
     * are rebound so the old and new selected rows update.
     */
    fun setSelectedPaymentType(selectedPaymentPaymentTypeCategory: PaymentTypeData) {
        selectedPaymentType = selectedPaymentPaymentTypeCategory
        // todo diffUtil vs notifyDataSetChange() ??
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Each row class gets its own view type. A new PaymentTypeItem subclass makes this `when`
        // non-exhaustive until it is added here and in onCreateViewHolder.
        return when (currentList[position]) {
            is Header -> HEADER_VIEW_TYPE
            is Card -> CARD_VIEW_TYPE
            is PaymentTypeCategory -> OTHER_VIEW_TYPE
            is AddCard -> ADD_CARD_VIEW_TYPE
            is NoCards -> NO_CARDS_TYPE
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        // Layouts are inflated unattached (false) so RecyclerView can add them itself. An unknown
        // view type throws IllegalStateException.
        return when (viewType) {
            HEADER_VIEW_TYPE -> HeaderViewHolder(layoutInflater.inflate(R.layout.payment_header, viewGroup, false))
            CARD_VIEW_TYPE -> CardViewHolder(layoutInflater.inflate(R.layout.payment_card_item, viewGroup, false))
            OTHER_VIEW_TYPE -> CategoryViewHolder(
                layoutInflater.inflate(
                    R.layout.item_select_payment_type,
                    viewGroup,
                    false
                )
            )
            ADD_CARD_VIEW_TYPE -> AddCreditCardViewHolder(layoutInflater.inflate(R.layout.payment_card_add_item, viewGroup, false))
            NO_CARDS_TYPE -> NoCreditCardsViewHolder(layoutInflater.inflate(R.layout.payment_no_cards_item, viewGroup, false))
            else -> error("Wrong view type")
        }
    }

    /**
     * Rows are the same item when their ids match, and unchanged when they are equal.
     */
    class PaymentItemDiffUtil : DiffUtil.ItemCallback<PaymentTypeItem>() {

        override fun areItemsTheSame(oldItem: PaymentTypeItem, newItem: PaymentTypeItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PaymentTypeItem, newItem: PaymentTypeItem): Boolean {
            // Uses the row classes' equals, so the result depends on how each subclass defines
            // equality.
            return oldItem == newItem
        }
    }

    /**
     * The cast for each branch is safe only while getItemViewType and onCreateViewHolder map that
     * row class to the matching holder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (val paymentItem = currentList[position]) {
            is PaymentTypeCategory -> (viewHolder as CategoryViewHolder).bind(paymentItem)
            is Card -> (viewHolder as CardViewHolder).bind(paymentItem)
            is Header -> (viewHolder as HeaderViewHolder).bind(paymentItem.title)
            // AddCard and NoCards are matched as values, not types. Their layouts hold no per-row
            // data, so nothing is bound.
            AddCard, NoCards -> Unit
        }
    }

    /**
     * Declared inner so bind can read the adapter's selectedPaymentType.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: AppCompatImageView = itemView.findViewById(R.id.icon)
        private val item: AppCompatTextView = itemView.findViewById(R.id.item)
        private val cardNumber: AppCompatTextView = itemView.findViewById(R.id.cardNumber)

        /**
         * Every field is set on each bind, so a recycled holder keeps nothing from an earlier
         * card.
         */
        fun bind(card: Card) {
            icon.setImageDrawable(card.provider.cardIcon(itemView.context))
            cardNumber.text = card.cardNumber
            // Compares the card id with the selection's cardId. With no selection, null never
            // equals an id, so the row is unselected.
            item.isSelected = card.id == selectedPaymentType?.cardId
        }
    }

    /**
     * Nested rather than inner because it needs no adapter state.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.group_title)

        fun bind(title: String) {
            this.title.text = title
        }

    }

    /**
     * Inner, like CardViewHolder, to read the current selection.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val item: AppCompatTextView = itemView.findViewById(R.id.item)
        private val title: AppCompatTextView = itemView.findViewById(R.id.title)
        private val icon = itemView.findViewById<AppCompatImageView>(R.id.icon)

        fun bind(category: PaymentTypeCategory) {

            // Only the category with id exactly "210" shows the Google Pay icon. Every other
            // category clears and hides the icon, so a recycled holder never keeps it.
            if (category.id == "210") {
                icon.setImageDrawable(
                    ContextCompat.getDrawable(item.context, R.drawable.ic_google_pay)
                )
                icon.visibility = View.VISIBLE
            } else {
                icon.setImageDrawable(null)
                icon.visibility = View.GONE
            }
            title.text = category.name
            // Categories match on the selection's typeId, while cards match on cardId.
            item.isSelected = category.id == selectedPaymentType?.typeId
        }
    }

    class NoCreditCardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AddCreditCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The values only need to be distinct from each other.
     */
    companion object {
        const val HEADER_VIEW_TYPE = 1
        const val CARD_VIEW_TYPE = 2
        const val ADD_CARD_VIEW_TYPE = 3
        const val OTHER_VIEW_TYPE = 4
        const val NO_CARDS_TYPE = 5
    }

}
