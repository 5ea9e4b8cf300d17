/*
 * Renders the social login screen and performs the view-side actions of SocialLoginFlow. On
 * NavigateToSocialLogin it inflates the layout, wires the toolbar, close button, progress bar and
 * a WebView whose client watches for redirects to the example-shop scheme and reports the
 * extracted token as AuthorizationOnSocialLoginServiceSucceeded. It then reports
 * NavigationToSocialLoginCompleted, the flow fetches the URL and sends it back as
 * OpenSocialLoginServicePage, which is loaded into the same WebView. NavigateToPhoneNumberBinding
 * shows a non-cancelable dialog.
 */
package ru.torletor.for_customers.online_store.authorization.social_login

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.dialog.EditUserPhoneSocialDialog
import ru.torletor.lentochka.view.UtkonosTextView
import android.view.View

/**
 * [Fragment] интерфейса авторизации пользователя через сервис социальной авторизации.
 */
class SocialLoginFragment : SingleStateBaseFragment<SocialLoginFlow>(
        flowClass = SocialLoginFlow::class.java, viewModelClass = SocialLoginViewModel::class.java) {

    override val toolbar: Toolbar
        get() = requireView().findViewById(R.id.toolbarWidget)

    override fun performAction(action: Action) {
        // The base class handles every action first; the branches below add only this screen's
        // view work.
        super.performAction(action)

        when (action) {

            is NavigateToSocialLogin -> {

                // показать интерфейс сервиса социальной авторизации
                setView(R.layout.activity_authorization_social)
                (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
                // The activity title is blanked so the heading comes only from the toolbar_title
                // view set next.
                requireActivity().title = ""
                requireView().findViewById<UtkonosTextView>(R.id.toolbar_title).setText(R.string.authorization)
                requireView().findViewById<FrameLayout>(R.id.closeButton).setOnClickListener {
                    // Closing goes through the activity's back handling, not through a flow
                    // action.
                    requireActivity().onBackPressed()
                }
                val progressBar = requireView().findViewById<CircularProgressBar>(R.id.progressBar)
                // WebChromeClient reports progress as 0 to 100, so this maximum maps it directly
                // onto the bar.
                progressBar.max = 100
                val webView = requireView().findViewById<WebView>(R.id.webView)
                webView.settings.javaScriptEnabled = true
                requireView().findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {

                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // The view is looked up on every callback and the null-safe call skips the
                        // update when it is not found.
                        requireView().findViewById<CircularProgressBar>(R.id.progressBar)?.setProgress(newProgress)
                    }

                })
                requireView().findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {

                    // Returns true only when a token was extracted, which stops the WebView from
                    // loading the custom-scheme URL; any other URL, including the failed one,
                    // loads normally.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        var stringResult: String? = null
                        when {
                            url.startsWith("example-shop://auth/success/vkontakte/") -> {
                                stringResult = url.substring(url.lastIndexOf("/") + 1)
                            }
                            url.startsWith("example-shop://auth/success/facebook?at=") -> {
                                stringResult = url.substring(url.lastIndexOf("=") + 1)
                            }
                            url.startsWith("example-shop://auth/success/facebook/") -> {
                                stringResult = url.substring(url.lastIndexOf("/") + 1)
                            }
                            url.startsWith("example-shop://auth/success/odnoklassniki/") -> {
                                stringResult = url.substring(url.lastIndexOf("/") + 1)
                            }
                            url.startsWith("example-shop://auth/failed") -> {
                                // токена нет, загрузка не перехватывается
                            }
                        }
                        return if (stringResult == null) {
                            false
                        } else {
                            // The flow turns this event into server authorization with the same
                            // token.
                            eventOccurred(AuthorizationOnSocialLoginServiceSucceeded(stringResult))
                            true
                        }
                    }

                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        // The bar is shown for each page start and hidden again in onPageFinished.
                        requireView().findViewById<CircularProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        requireView().findViewById<CircularProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        super.onPageFinished(view, url)
                    }

                    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                        // Cancelling refuses the page with the certificate error; the dialog is
                        // shown only while the fragment still has an activity.
                        handler.cancel()
                        activity?.let {
                            AlertDialog.Builder(it)
                                    .setMessage(R.string.notification_error_ssl_cert_invalid)
                                    .setNegativeButton("Отмена", null)
                                    .show()
                        }
                    }

                })

                // загрузить web-url сервиса социальной авторизации
                obtainAdditionalState()

                // Must follow the WebView setup: the flow answers with a URL request whose result
                // arrives as OpenSocialLoginServicePage and is loaded into that WebView.
                eventOccurred(NavigationToSocialLoginCompleted())

            }

            is OpenSocialLoginServicePage -> {
                // Relies on the layout set by NavigateToSocialLogin, which the flow orders before
                // this action.
                requireView().findViewById<WebView>(R.id.webView).loadUrl(action.socialLoginServicePageUrl)
            }


            is NavigateToPhoneNumberBinding ->{

                 // These entries are handed to the dialog unchanged as its button label and
                 // confirmation text.
                 val params = HashMap<String, String>()
                 params["modify_button_text"] = "Подтвердить"
                 params["modify_text"] = "Телефон подтвержден"
                 val ft = childFragmentManager.beginTransaction()
                 val dialogEditUserPhone = EditUserPhoneSocialDialog.newInstance("", object : EditUserPhoneSocialDialog.OnUserPhoneChanged {
                     override fun onUserPhoneChanged(userPhone: String) {
                         // Confirming and cancelling both report SocialLoginSucceeded, so the flow
                         // finalizes and navigates back either way.
                         eventOccurred(SocialLoginSucceeded())
                     }

                     override fun onCancelDialog() {
                         eventOccurred(SocialLoginSucceeded())
                     }
                 }, params)
                 dialogEditUserPhone.show(ft, EditUserPhoneSocialDialog::class.java.simpleName)
                 // With cancelling disabled, back presses and outside touches cannot dismiss the
                 // dialog, so it ends only through its callbacks.
                 dialogEditUserPhone.isCancelable = false

            }


        }

    }

}
