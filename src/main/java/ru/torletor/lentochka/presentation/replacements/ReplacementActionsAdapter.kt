/*
 * Shows replacement actions in a RecyclerView, one inflated row per item, and reports taps through
 * the onClick callback. ListAdapter diffs each submitted list with
 * ReplacementItemDiffUtilCallback, matching rows by id and redrawing a row when its item is no
 * longer equal. selectReplacementAction should be set before submitList so that each row marks the
 * chosen item as it binds.
 */
package ru.torletor.lentochka.presentation.replacements

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.ReplacementAction

class ReplacementActionsAdapter(
    private val onClick: (ReplacementAction) -> Unit
) : ListAdapter<ReplacementAction, ReplacementActionsAdapter.ReplacementActionViewHolder>(ReplacementItemDiffUtilCallback()) {

    /**
     * The item drawn as selected, matched with equals, so null marks no row. Setting it does not
     * rebind rows already shown; they change only when they are bound again.
     */
    var selectReplacementAction: ReplacementAction? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReplacementActionViewHolder {
        return ReplacementActionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.replacement_action_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ReplacementActionViewHolder, position: Int) {
        holder.bind(currentList[position])
    }

    inner class ReplacementActionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val actionTitle: UtkonosTextView = itemView.findViewById(R.id.actionTitle)
        private val actionDescription: UtkonosTextView = itemView.findViewById(R.id.actionDescription)
        private val selection: UtkonosTextView = itemView.findViewById(R.id.selection)

        fun bind(replacementAction: ReplacementAction) {
            actionTitle.text = replacementAction.text
            actionDescription.text = replacementAction.description
            // TextUtils.isEmpty is true for both null and "", so either hides the description row.
            actionDescription.isVisible = !TextUtils.isEmpty(replacementAction.description)
            selection.isSelected = replacementAction == selectReplacementAction

            itemView.setOnClickListener {
                // Reads the item at click time through adapterPosition rather than capturing the
                // bound item, so the callback gets whatever item the row holds when it is tapped.
                onClick(currentList[adapterPosition])
            }
        }
    }

    /**
     * A matching id makes the same row, so it is updated in place. Equal contents also skip the
     * rebind, which means a change to selectReplacementAction alone does not reach rows whose
     * items are unchanged.
     */
    class ReplacementItemDiffUtilCallback : DiffUtil.ItemCallback<ReplacementAction>() {
        override fun areItemsTheSame(oldItem: ReplacementAction, newItem: ReplacementAction): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ReplacementAction, newItem: ReplacementAction): Boolean {
            return oldItem == newItem
        }
    }
}
