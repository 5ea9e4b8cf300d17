/*
 * Shows a goods item tooltip as a fixed-width dialog with a title, text, an optional link button
 * and a close button. The title and tooltip arrive as constructor properties, are written to the
 * saved state bundle and are read back in onViewCreated, so a recreated dialog shows the same
 * content. Tapping the link opens the tooltip URL in a WebViewFragment through the host activity.
 */
package ru.torletor.lentochka.presentation.good

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import ru.torletor.lentochka.R
import ru.torletor.lentochka.activity.BaseActivity
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.fragment.info.WebViewFragment
import ru.torletor.lentochka.view.UtkonosRegularTextView
import ru.torletor.lentochka.view.UtkonosTextView

class GoodsItemTooltipFragment(
        var title: String? = null,
        var tooltip: GoodsItem.Tooltip? = null,
) : DialogFragment() {
    override fun onStart() {
        super.onStart()
        if (dialog == null) return
        val displayMetrics = context?.resources?.displayMetrics
        // Width is 312 dp converted to pixels, e.g. density 2.0 gives 624 px; the height follows
        // the content.
        dialog?.window?.setLayout((312 * displayMetrics!!.density).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("tooltip", tooltip)
        // A null title is stored as an empty string, so after a restore the title view shows empty
        // text.
        outState.putString("title", title ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before the layout is inflated, because a window feature has to be requested before
        // content is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_goods_item_tooltip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            tooltip = savedInstanceState.getSerializable("tooltip") as GoodsItem.Tooltip?
            title = savedInstanceState.getString("title")
        }

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.tvGoodsItemTooltipTitle).text = title
        requireView().findViewById<UtkonosRegularTextView>(ru.torletor.R.id.tvGoodsItemTooltipText).text = tooltip?.text
        // The link button shows only when urlTitle has visible characters; a null or blank
        // urlTitle hides it.
        if (tooltip?.urlTitle.isNullOrBlank()) {
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnGoodsItemTooltipLink)?.visibility = View.GONE
        } else {
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnGoodsItemTooltipLink)?.text = tooltip?.urlTitle ?: "Подробнее"
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnGoodsItemTooltipLink)?.visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.tvGoodsItemTooltipCloseButton).setOnClickListener {
            dismiss()
        }

        // The host activity must be a BaseActivity, or this cast throws when the link is tapped.
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnGoodsItemTooltipLink).setOnClickListener {
            (requireActivity() as BaseActivity).startFragment(WebViewFragment.newInstance(tooltip?.urlHref, title))
        }

    }
}
