/*
 * Dialog that lists legal documents: once the view exists it sets the toolbar title and wires
 * three rows. Each row opens a fixed document link in WebViewDialogFragment.openDocument, titled
 * with a string resource.
 */
package ru.torletor.lentochka.fragment.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import ru.torletor.lentochka.R
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.view.UtkonosTextView

class JuristicDocumentsFragment : TitledBaseDialogFragment() {

    companion object {
        fun newInstance(): JuristicDocumentsFragment = JuristicDocumentsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated directly rather than through attachCustomView, so this layout itself must
        // contain the toolbar_title view that initView looks up.
        return inflater.inflate(R.layout.fragment_juristic_documents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs from onViewCreated, so requireView succeeds; each lookup is typed non-null and expects
     * the id to exist in the inflated layout.
     */
    private fun initView() {
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)
            .setText(R.string.juristic_documents)

        // Row for consent to personal data processing; it passes this fragment as the host along
        // with the link and title.
        requireView().findViewById<LinearLayout>(ru.torletor.R.id.btnJuristicDocumentsAgreement)
            .setOnClickListener {
                WebViewDialogFragment.openDocument(
                    this, url = "https://docs.example/doc/1/personaldata",
                    title = getString(R.string.consent_to_the_processing_personal_data)
                )
            }
        // Row for the personal data processing policy, opened in the same way.
        requireView().findViewById<LinearLayout>(ru.torletor.R.id.btnJuristicDocumentsPolicy)
            .setOnClickListener {
                WebViewDialogFragment.openDocument(
                    this, url = "https://docs.example/buyer/data/confirm",
                    title = getString(R.string.policy_on_the_processing_personal_data)
                )
            }
        // Row for the delivery, refund and payment terms, opened in the same way.
        requireView().findViewById<LinearLayout>(ru.torletor.R.id.btnJuristicDocumentsDelivery)
            .setOnClickListener {
                WebViewDialogFragment.openDocument(
                    this,
                    url = "https://docs.example/doc/1/delivery-info",
                    title = getString(R.string.terms_of_delivery_refund_and_payment)
                )
            }
    }
}
