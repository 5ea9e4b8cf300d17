/*
 * Dialog with return instructions. Its layout goes into the base dialog through attachCustomView,
 * the title is set once the view exists, and a button sends an ACTION_VIEW intent with a geo URI
 * so a maps app can show a fixed point.
 */
package ru.torletor.lentochka.fragment.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.torletor.lentochka.R
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.view.UtkonosTextView

class ReturnFragment : TitledBaseDialogFragment() {

    companion object {
        fun newInstance(): ReturnFragment {
            return ReturnFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachCustomView returns the whole dialog view with this layout inside, and that view is
        // what onCreateView hands back.
        val contentView: View =
            attachCustomView(inflater, R.layout.fragment_how_to_return, container)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.moneyback))
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.navigateToReturnStoreButton)
            .setOnClickListener { navigateToReturnStore() }
    }

    private fun navigateToReturnStore() {
        // In the geo URI the coordinates form the path and are repeated in q as the marker query,
        // with z as the zoom level.
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("geo:56.122806,37.208301?q=56.122806,37.208301&z=8")
            )
        startActivity(intent)
    }

}
