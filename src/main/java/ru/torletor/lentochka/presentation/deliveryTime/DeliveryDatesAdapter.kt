/*
 * Shows delivery date strings in a RecyclerView list and keeps track of one selected date. Items
 * are diffed by string equality, so two equal dates count as the same item. The selection lives in
 * selectedDate and changes in one of two ways: from outside through setDate, or when a row is
 * clicked. Either way every row is redrawn so the highlight follows the new value, and a click
 * also passes the date to onClick.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.view.UtkonosTextView

class DeliveryDatesAdapter(val onClick: (String) -> Unit) : ListAdapter<String, DeliveryDatesAdapter.DeliveryDateViewHolder>(DeliveryDateDiffUtilCallback()) {
    var selectedDate: String? = null

    fun setDate(date: String) {
        selectedDate = date
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryDateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.delivery_date_list_item, parent, false)
        return DeliveryDateViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryDateViewHolder, position: Int) =
        holder.bind(currentList[position])

    inner class DeliveryDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(date: String) {
            itemView.findViewById<UtkonosTextView>(ru.torletor.R.id.deliveryDate).run {
                setText(date)
                // A row is highlighted when its text equals selectedDate, so if two rows hold the
                // same string, both are highlighted.
                isSelected = date == selectedDate
            }

            // Selecting a date rebinds all items so only the clicked one stays highlighted
            itemView.setOnClickListener {
                selectedDate = currentList[adapterPosition]
                notifyDataSetChanged()
                onClick(selectedDate!!)
            }
        }
    }

    class DeliveryDateDiffUtilCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
