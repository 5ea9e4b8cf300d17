/*
 * Shows a list of Button items as clickable buttons in a RecyclerView and passes each tap to the
 * callback given to the constructor. getItemViewType maps each item's type to one of two layout
 * codes. onCreateViewHolder inflates the layout for that code, and onBindViewHolder sets the title
 * and click listener. When a new list is submitted, the DiffUtil callback matches items by id and
 * compares their contents with equals.
 */
package ru.torletor.lentochka.dialog.full_screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.tools.backend.pojo.Button

/**
 * onClicked receives the exact Button that is bound to the tapped row.
 */
class FullScreenButtonsAdapter(
    val onClicked: (Button) -> Unit
) : ListAdapter<Button, FullScreenButtonsAdapter.ButtonViewHolder>(ButtonDiffUtilCallback()) {

    companion object {
        private const val SUCCESS_VIEW_TYPE = 0
        private const val CANCEL_VIEW_TYPE = 1
    }

    /**
     * Only codes 0 and 1 come from getItemViewType, and any other code throws
     * IllegalStateException through error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        return when (viewType) {
            SUCCESS_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.full_screen_success_button_view_holder, parent, false)
                ButtonSuccessViewHolder(view)
            }

            CANCEL_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.full_screen_cancel_button_view_holder, parent, false)
                ButtonCancelHolder(view)
            }
            else -> {
                error("Wrong view type")
            }
        }
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * A SUCCESS button gets the success layout, and every other type falls into the cancel layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).type) {
            Button.Type.SUCCESS -> SUCCESS_VIEW_TYPE
            else -> CANCEL_VIEW_TYPE
        }
    }

    inner class ButtonSuccessViewHolder(itemView: View) : ButtonViewHolder(itemView)
    inner class ButtonCancelHolder(itemView: View) : ButtonViewHolder(itemView)

    /**
     * Both layouts must contain an AppCompatButton with id button. The listener is replaced on
     * each bind, so a recycled holder reports its current item.
     */
    abstract inner class ButtonViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(button: Button){
            itemView.findViewById<AppCompatButton>(R.id.button).apply {
                text = button.title
                setOnClickListener {
                    onClicked.invoke(button)
                }
            }
        }
    }

    /**
     * Matching by id lets a changed item animate in place, while the content check relies on
     * Button's equals.
     */
    class ButtonDiffUtilCallback : DiffUtil.ItemCallback<Button>(){
        override fun areItemsTheSame(oldItem: Button, newItem: Button): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Button, newItem: Button): Boolean {
            return oldItem == newItem
        }

    }
}
