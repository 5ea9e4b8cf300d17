/*
 * Shows the authorized profile's menu as a RecyclerView list, with one row per MenuItemData in the
 * fixed array. Rows are inflated from layout_profile_menu_item and bound with an icon, a title, a
 * divider and an optional count badge. A tap passes the row's event to listener, which decides
 * what to do with it.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.brivitor.flow_architecture.Event
import ru.torletor.R

class AuthorizedUserProfileMenuAdapter(
    val data: Array<MenuItemData>,
    val listener: (Event) -> Unit
) : RecyclerView.Adapter<AuthorizedUserProfileMenuAdapter.MenuItemViewHolder>() {

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
        val divider: View = itemView.findViewById(R.id.divider)
        val trailing: TextView = itemView.findViewById(R.id.trailing)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.layout_profile_menu_item, viewGroup, false)
        return MenuItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val itemData = data[position]
        // Both branches set the background and the divider visibility, because a recycled holder
        // keeps whatever the previous item set.
        if (itemData.hasDivider) {
            holder.title.background =
                ContextCompat.getDrawable(holder.title.context, R.color.content_background)
            holder.divider.visibility = View.VISIBLE
        }
        else {
            holder.title.background =
                ContextCompat.getDrawable(holder.title.context, R.drawable.background_stroke)
            holder.divider.visibility = View.GONE
        }
        holder.icon.setImageResource(itemData.iconResource)
        holder.title.text = itemData.title
        holder.itemView.setOnClickListener {
            listener.invoke(itemData.event)
        }
        val messagesCount = itemData.messagesCount
        // A null or non-positive count hides the badge; for example, 3 shows "3" and 0 hides it.
        if (messagesCount != null && messagesCount > 0) {
            holder.trailing.text = messagesCount.toString()
            holder.trailing.visibility = View.VISIBLE
        }
        else holder.trailing.visibility = View.GONE
    }

}
