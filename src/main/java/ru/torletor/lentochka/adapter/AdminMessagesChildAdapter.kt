package ru.torletor.lentochka.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.AdminMessage
import ru.torletor.lentochka.view.UtkonosTextView

/**
 * This adapter is used for binding admin messages to UI elements in activity
 */
class AdminMessagesChildAdapter(private val items: ArrayList<AdminMessage>) : RecyclerView.Adapter<AdminMessagesChildAdapter.AdminMessagesViewHolder>() {

    /**
     * Implementation of standard action for creating hierarchy of messages items
     *
     * @param viewGroup instance of ViewGroup element, used as a container for binding components
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AdminMessagesViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_message_child, viewGroup, false)
        return AdminMessagesViewHolder(view)
    }

    /**
     * Implementation of standard action for getting count of items in collection, which is used for building children of collection in parent's hierarchy
     *
     * @return number of items binded to layout components
     */
    override fun getItemCount(): Int {
        // The adapter keeps the caller's list. Changes to that list need a notify call to show up.
        return items.size
    }

    /**
     * Implementation of standard action for binding values to layout components, which may have some actions associated with them after binding
     *
     * @param holder reference to viewholder, container of binded elements
     */
    override fun onBindViewHolder(holder: AdminMessagesViewHolder, position: Int) {
        // The date is shown as given. The message is parsed as HTML, so its tags are rendered
        // rather than shown as text.
        items[position].let {
            holder.messageDate.text = it.date
            holder.messageContent.text = Html.fromHtml(it.getMessage())
        }
    }

    /**
     * Both ids must exist in item_message_child, or creating the holder fails.
     */
    class AdminMessagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var messageDate: UtkonosTextView = itemView.findViewById(R.id.messageDate)
        var messageContent: UtkonosTextView = itemView.findViewById(R.id.messageContent)
    }

}
