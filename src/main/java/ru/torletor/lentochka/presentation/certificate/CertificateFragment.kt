/*
 * Shows one certificate in a dialog with its banner, title, description, comment, an optional list
 * of services and either an accept button or a disabled label giving the reason it cannot be
 * taken. newInstance stores the certificate and the selected flag in the arguments and sets the
 * listener on the instance, and onViewCreated reads the arguments back to choose the button state
 * and fill the views. Pressing accept opens AcceptCertificateDialog as a child, and its positive
 * click saves the email, starts a VipCertificateSendRequest and dismisses this dialog. The request
 * answers through onVipCertificateSendComplete or onVipCertificateSendError.
 */
package ru.torletor.lentochka.presentation.certificate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.squareup.picasso.Picasso
import java.io.Serializable
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.Certificate
import ru.torletor.lentochka.api.requests.VipCertificateSendRequest
import ru.torletor.lentochka.fragment.TitledBaseDialog
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

/**
 * Диалог показа сертификата
 */
class CertificateFragment : TitledBaseDialog(), AcceptCertificateDialog.OnUserAcceptCertificate,
        VipCertificateSendRequest.VipCertificateSendListener {

    lateinit var certificate: Certificate
    /**
     * Set only in newInstance and never put into the arguments, so a recreated fragment has no
     * listener; both request callbacks check isInitialized before using it.
     */
    lateinit var listener: CertificateSent
    lateinit var mButtonSend: View
    lateinit var mButtonDisabled: View

    private val TAG = "CertificatesFragment"
    var someCertificateSelected = false
    /**
     * Saved by onUserAcceptedCertificate so the success message can name the address the
     * certificate went to.
     */
    var email: String? = null

    /**
     * Runs after the send request succeeds; exceptions from the listener or from showing the
     * message are logged and not rethrown.
     */
    override fun onVipCertificateSendComplete() {
        try {
            if (::listener.isInitialized) listener.onCertificateSent()
            baseActivity.showInfoMessage(
                String.format(
                    UtkonosApplication.getApp().getString(R.string.fragment_certificate_email_confirmation_sent),
                    email
                )
            )
        } catch (e: IllegalStateException) {
            Timber.e(e)
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    /**
     * A failure also calls onCertificateSent, so the listener hears that the attempt ended whether
     * or not it worked.
     */
    override fun onVipCertificateSendError(error: String?) {
        Timber.e(error)
        try {
            if (::listener.isInitialized) listener.onCertificateSent()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * The request is started before dismiss, so closing this dialog does not stop the send; a
     * failing dismiss is logged and not rethrown.
     */
    override fun onDialogPositiveClick(email: String) {
        onUserAcceptedCertificate(email)
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    override fun onDialogNegativeClick() {}

    private fun onUserAcceptedCertificate(email: String) {
        this.email = email
        val userUtils = UtkonosApplication.getApp().userUtils
        // Without a login or an attached context no request is made, and neither callback runs, so
        // the listener is not notified.
        if (userUtils.isLogin && context != null) {
            val request = VipCertificateSendRequest(this)
            request.send(certificate.id, certificate.promoactionId, email)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_certificate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mButtonSend = view.findViewById(R.id.buttonAccept)
        mButtonSend.setOnClickListener(onClickListener)
        mButtonDisabled = view.findViewById(R.id.buttonDisabled)
        // Needs the arguments from newInstance; the certificate set there is replaced by the copy
        // read back from the bundle.
        certificate = arguments!!.getSerializable("certificate") as Certificate
        someCertificateSelected = arguments!!.getBoolean("someCertificateSelected")
        // The checks run in order: readOnly, then selected, then someCertificateSelected. A
        // certificate that is both readOnly and selected shows the read-only text. The accept
        // button is visible only when all three are false.
        if (certificate.readOnly) {
            mButtonSend.visibility = View.GONE
            mButtonDisabled.visibility = View.VISIBLE
            (mButtonDisabled as AppCompatTextView).text = "Получение сертификата невозможно"
        } else {
            if (certificate.selected) {
                mButtonSend.visibility = View.GONE
                mButtonDisabled.visibility = View.VISIBLE
                (mButtonDisabled as AppCompatTextView).text = "Сертификат уже отправлен"
            } else {
                if (someCertificateSelected) {
                    mButtonSend.visibility = View.GONE
                    mButtonDisabled.visibility = View.VISIBLE
                    (mButtonDisabled as AppCompatTextView).text = "Другой сертификат уже отправлен"
                } else {
                    mButtonSend.visibility = View.VISIBLE
                    mButtonDisabled.visibility = View.GONE
                }
            }
        }
        updateUI()
    }

    override fun onStart() {
        super.onStart()
        // The banner height follows dialogWidth: 3:1 on tablets, 16:9 on phones. With dialogWidth
        // 960 that gives 320 or 540 (9*960/16, integer division). The params are assigned back so
        // the new size takes effect.
        var layoutParams = requireView().findViewById<FrameLayout>(ru.torletor.R.id.certificateBannerLayout).layoutParams
        if (resources.getBoolean(R.bool.isTablet)) {
            layoutParams.width = dialogWidth
            layoutParams.height = dialogWidth / 3
        } else {
            layoutParams.width = dialogWidth
            layoutParams.height = 9 * dialogWidth / 16
        }
        requireView().findViewById<FrameLayout>(ru.torletor.R.id.certificateBannerLayout).layoutParams = layoutParams
    }

    /**
     * Only buttonAccept is handled. Looking the dialog up by its tag first means repeated taps
     * open no second confirmation dialog.
     */
    private val onClickListener = View.OnClickListener() { view ->
        when (view.id) {
            R.id.buttonAccept -> {
                val fm = childFragmentManager
                var tag = "AcceptCertificateDialog"
                var dialog = fm.findFragmentByTag(tag) as AcceptCertificateDialog?
                if (dialog == null) {
                    // The account email and this fragment, as the callback for the positive and
                    // negative clicks, are passed to the new dialog.
                    val userMail = UtkonosApplication.getApp().userUtils.userEmail
                    // Диалог подтверждения получения сертификата
                    dialog = AcceptCertificateDialog.newInstance(userMail, this)
                    dialog.show(fm, tag)
                }
            }
        }
    }

    private fun updateUI() {
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.certificateTitle).text = certificate.title
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.certificateDescription).text = certificate.description
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.certificateComment).text = certificate.comment
        Picasso.get().load(certificate.banner).into(requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.certificateBanner))

        // With no services and a blank service description, the services section keeps its layout
        // default and nothing is added to it.
        if (certificate.serviceList.isEmpty() && certificate.serviceDesc.isBlank())
            return
        requireView().findViewById<LinearLayout>(ru.torletor.R.id.certificateServicesLayout).visibility = View.VISIBLE
        var inflater: LayoutInflater? = null
        val ctxt = context
        if (ctxt != null) {
            inflater = ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        // The description row is added first, then one row per entry of serviceList, all from the
        // same item layout.
        if (!certificate.serviceDesc.isBlank()) {
            val child = inflater?.inflate(R.layout.item_certificate_option, null)
            (child?.findViewById<View>(R.id.optionTitle) as AppCompatTextView).text = certificate.serviceDesc
            requireView().findViewById<LinearLayout>(ru.torletor.R.id.certificateServicesLayout).addView(child)
        }
        if (certificate.serviceList.isNotEmpty()) {
            for (serv in certificate.serviceList) {
                val child = inflater?.inflate(R.layout.item_certificate_option, null)
                (child?.findViewById<View>(R.id.optionTitle) as AppCompatTextView).text = serv
                requireView().findViewById<LinearLayout>(ru.torletor.R.id.certificateServicesLayout).addView(child)
            }
        }
    }

    interface CertificateSent: Serializable {
        fun onCertificateSent()
    }

    companion object {
        @JvmStatic
        fun newInstance(certificate: Certificate, certificateSelected: Boolean, listener: CertificateSent): CertificateFragment {
            // The certificate and flag are set on the instance and also saved in the arguments, so
            // they survive recreation; the listener is only on the instance.
            val fragment = CertificateFragment()
            fragment.certificate = certificate
            fragment.someCertificateSelected = certificateSelected
            fragment.listener = listener
            val args = Bundle()
            args.putSerializable("certificate", certificate)
            args.putBoolean("someCertificateSelected", certificateSelected)
            fragment.arguments = args
            return fragment
        }
    }
}
