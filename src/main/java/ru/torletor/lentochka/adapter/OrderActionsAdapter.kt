/*
 * Lists order actions as rows of a text and an optional icon, built from a fixed enum, and hands
 * the tapped action to a listener. Binding looks the action up by position, fills the label from
 * the action's string resource and shows or hides the icon depending on whether the action has
 * one.
 */
package ru.torletor.lentochka.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.utils.setOneShotClickListener
import ru.torletor.lentochka.view.UtkonosTextView

/**
 * types must be non-null by the time the list is counted, since getItemCount dereferences it with
 * !!.
 */
class OrderActionsAdapter(
    private val types: ArrayList<Action>?,
    private val listener: OnActionClick
) :
    RecyclerView.Adapter<OrderActionsAdapter.ActionsViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ActionsViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_order_action, viewGroup, false)
        return ActionsViewHolder(view)
    }

    // Returns the action at the given position, or null when the position is out of range
    private fun getTypeByIndex(position: Int): Action? {
        // The loop counts i down for each element, and the element seen while i is zero is the
        // result: for position 2, i is 2, 1 and then 0 at the third action, which is returned, and
        // the loop breaks at the fourth.
        var i = position
        var answer: Action? = null

        types?.let {
            for (type in types) {
                if (i < 0) break
                if (i == 0 && (!types.isEmpty() && itemCount > position && position >= 0)) {
                    answer = type
                }
                i--
            }
        }
        return answer
    }

    override fun getItemCount() = types!!.size

    override fun onBindViewHolder(holder: ActionsViewHolder, position: Int) {

        val item = this.getTypeByIndex(position)

        item?.let {
            holder.actionText.text = holder.itemView.context.getString(item.textRes)
        }

        // ORDER_CHECK has no icon, so its row hides the logo with GONE instead of leaving an empty
        // slot; the else branch also resets a recycled row that showed an icon before.
        item?.icon?.let { res ->
            holder.actionLogo.visibility = View.VISIBLE
            holder.actionLogo.setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, res)
            )
        } ?: run { holder.actionLogo.visibility = View.GONE }

        // The listener receives the looked-up action, which is null when the position lies outside
        // the list.
        holder.itemView.setOneShotClickListener { listener.onActionClick(item) }
    }

    class ActionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionText: UtkonosTextView = itemView.findViewById(R.id.actionText) as UtkonosTextView
        val actionLogo: AppCompatImageView = itemView.findViewById(R.id.actionLogo) as AppCompatImageView
    }

    enum class Action(val textRes: Int, val icon: Int?) {
        CALL_COURIER(R.string.call_couirer, R.drawable.ic_phone),
        REPEAT_ORDER(R.string.repeat_order, R.drawable.ic_repeat),
        CHAT_SUPPORT(R.string.ask_question, R.drawable.ic_bold_chat),
        RATE_ORDER(R.string.rate_order, R.drawable.ic_star),
        EDIT_ORDER(R.string.edit_order, R.drawable.ic_edit_order),
        EDIT_ORDER_CANCEL(R.string.edit_order_cancel, R.drawable.ic_edit_order_cancel),
        ORDER_CHECK(R.string.show_check, null)
    }

    interface OnActionClick {
        fun onActionClick(actionType: Action?)
    }
}
