/*
 * Lists FullAddress items for autocomplete as one text row each, using the shared layout resource.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.view.UtkonosTextView

class AutocompleteAddressAdapter(context: Context, items: List<FullAddress>) :
    ArrayAdapter<FullAddress>(context, layout, items) {
    /**
     * Overridden so rows show shortFriendlyAddress in R.id.item; a recycled convertView is reused,
     * otherwise a row is inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null)
        }
        view!!.findViewById<UtkonosTextView>(R.id.item).text = item?.shortFriendlyAddress
        return view
    }
}
