/*
 * Shows a list of user addresses, one text row each, from an internal list that the adapter owns.
 * setItems replaces the whole contents and refreshes every row, while remove deletes one row with
 * an item-level notification.
 */
package ru.torletor.lentochka.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.requests.FullAddress

class UserAddressAdapter : RecyclerView.Adapter<UserAddressAdapter.UserAddressViewHolder>() {

    private val items = arrayListOf<FullAddress>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UserAddressViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_user_address_list, viewGroup, false)
        return UserAddressViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: ArrayList<FullAddress>) {
        // The new items are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter without another setItems.
        this.items.clear()
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        // position must be within the list, or removeAt throws IndexOutOfBoundsException before
        // any notification is sent.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun getItem(position: Int) = items[position]

    class UserAddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvUserAddress: AppCompatTextView = itemView.findViewById(R.id.tvUserAddress)

        fun bind(fullAddress: FullAddress) {
            tvUserAddress.text = fullAddress.userAddressFormat.address
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: UserAddressViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

}
