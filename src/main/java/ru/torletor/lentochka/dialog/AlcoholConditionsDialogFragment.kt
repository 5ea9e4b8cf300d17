/*
 * Shows the alcohol purchase conditions and, when the user confirms, hands them on to the age
 * check. In onViewCreated the goods item is read from the fragment's arguments, so it is ready
 * before the confirm button can be pressed. On confirm the dialog closes, records that the user
 * has been told about alcohol delivery, and then, unless adulthood is already confirmed, shows an
 * AreYouAdultDialogFragment in the parent fragment's child fragment manager, forwarding the same
 * goods item.
 */
package ru.torletor.lentochka.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.view.FontManager
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

class AlcoholConditionsDialogFragment : DialogFragment() {
    private val TAG = "AlcoholConditionsDialog"

    /**
     * Filled from the "goodsItem" argument and passed unchanged to the age dialog under the same
     * key.
     */
    var goodsItem: GoodsItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alcohol_conditions_dialog_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontManager.setFont(view)

        // достаем данные о товаре, который думаем добавить в корзину
        goodsItem = arguments?.getSerializable("goodsItem") as GoodsItem?

        view.findViewById<UtkonosTextView>(ru.torletor.R.id.buttonConfirm).setOnClickListener {
            dismiss()
            // запомнить, что мы показали юзеру информацию о покупке алкоголя
            AppUtils.setNotifiedAboutAlcoholDelivery(true)

            // показать диалог - вам есть 18 лет
            showAreYou18Dialog()
        }
    }

    private fun showAreYou18Dialog() {
        // Returns early once adulthood is confirmed, so the age dialog appears only while that
        // confirmation is missing.
        if (AppUtils.isConfirmedAdult()) return
        try {
            val fragmentManager = parentFragment?.childFragmentManager
            val frag = fragmentManager?.findFragmentByTag("AreYouAdultDialogFragment")
            // Reuses a dialog already registered under the tag; otherwise builds a new one.
            val dialog = frag as AreYouAdultDialogFragment? ?: AreYouAdultDialogFragment.newInstance()
            val bundle = Bundle()
            bundle.putSerializable("goodsItem", goodsItem)
            dialog.arguments = bundle
            // The host context receives the age dialog's result.
            val listener = context as AreYouAdultDialogFragment.AreYouAdultDialogListener
            dialog.listener = listener
            dialog.show(fragmentManager!!, "AreYouAdultDialogFragment")
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): AlcoholConditionsDialogFragment = AlcoholConditionsDialogFragment()
    }
}
