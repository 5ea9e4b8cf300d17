/*
 * Shows a bank card payment page in a WebView inside a parent OrderPaymentFragment and reports the
 * result back to that parent. The order and two optional URLs come in as arguments in onAttach,
 * are replaced by saved state in onViewCreated, and are written back in onSaveInstanceState.
 * onViewCreated sets up the WebView and waits for the first layout pass before calling loadUrl.
 * Every navigation goes through handleUri, which spots success and cancel URLs, logs failures to
 * analytics and monitoring, and closes the parent with a success flag.
 */
package ru.torletor.lentochka.fragment.order

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.Order
import ru.torletor.tools.ToolsModule

import timber.log.Timber

class SberWebViewFragment : Fragment() {
    /**
     * Cast with as, not as?, so a missing parent gives null but a parent of another type throws
     * ClassCastException in onAttach.
     */
    private var parentFragment: OrderPaymentFragment? = null
    private var order: Order? = null

    /**
     * In loadUrl a non-empty acsUrl takes priority over formUrl. The order-built URL is used only
     * when both are null or empty.
     */
    private var acsUrl: String? = null
    private var formUrl: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment = getParentFragment() as OrderPaymentFragment?
        val args = arguments
        if (args != null) {
            order = args.getSerializable(ARG_ORDER) as Order?
            acsUrl = args.getString(ARG_ACS_URL)
            formUrl = args.getString(ARG_FORM_URL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_sber, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state replaces the argument values, so the same URLs are loaded again after the
        // fragment is recreated.
        if (savedInstanceState != null) {
            order = savedInstanceState.getSerializable(ARG_ORDER) as Order?
            acsUrl = savedInstanceState.getString(ARG_ACS_URL)
            formUrl = savedInstanceState.getString(ARG_FORM_URL)
        }

        val webView = view.findViewById<View>(R.id.webView) as WebView
        val progressBar = view.findViewById<View>(R.id.progress) as ProgressBar

        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // Turns off the HTTP cache, so each payment page is fetched fresh from the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.displayZoomControls = false
        webView.webChromeClient = object : WebChromeClient() {
            // progress runs from 0 to 100, and the bar is hidden only when it reaches 100.
            override fun onProgressChanged(view: WebView, progress: Int) {
                progressBar.progress = progress
                if (progress == 100) {
                    progressBar.visibility = View.GONE
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            // This overload serves older API levels and the request-based one serves API 24 and
            // up. Both return whatever handleUri decides.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUri(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUri(view, request.url.toString())
            }

            // The bar is shown again at the start of each page, including redirects, and hidden
            // when the page finishes.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String,
                                         failingUrl: String) {
                val exceptionMessage = "ERROR $errorCode: $description, url: $failingUrl"
                AnalyticsImpl.logErrorPurchase(
                    "creditCard",
                    "webViewError",
                    exceptionMessage,
                )
                ToolsModule.provideMonitoring().paymentProcessFailed(
                    order?.PaymentTypeId?.toString(),
                    order?.Id,
                    Exception(exceptionMessage),
                )
            }

            // Calls the legacy overload and then reports again. Each error of this kind therefore
            // reaches analytics once and monitoring twice, the second time with the error
            // description only.
            override fun onReceivedError(
                view: WebView,
                req: WebResourceRequest,
                rerr: WebResourceError,
            ) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.errorCode, rerr.description.toString(), req.url.toString())
                ToolsModule.provideMonitoring().paymentProcessFailed(
                    order?.PaymentTypeId?.toString(),
                    order?.Id,
                    Exception(rerr.description?.toString() ?: "unknownError, url: ${req.url?.toString()}"),
                )
            }
        }

        // The listener removes itself after its first call, so later layout passes do not reload
        // the page.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // pass the url to the web view if view tree is ready
                loadUrl()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Tries, in order: POST to acsUrl with an empty body, then GET formUrl, then a URL built from
     * the order. It must run after the view exists, because it looks the WebView up again through
     * view.
     */
    fun loadUrl() {
        try {
            // view is null once the fragment's view is destroyed. The WebView is then null and the
            // first two branches load nothing.
            val view = view
            val webView = view?.findViewById<View>(R.id.webView) as WebView?
            if (!TextUtils.isEmpty(acsUrl)) {
                if (webView != null) {
                    webView.postUrl(acsUrl!!, ByteArray(0))
                }
            } else if (!TextUtils.isEmpty(formUrl)) {
                if (webView != null) {
                    webView.loadUrl(formUrl!!)
                }
            } else {
                // If the order is present but the WebView is null, webView?.loadUrl gives null.
                // The run block then returns null, so the elvis branch still reports a failure.
                order?.run {
                    webView?.loadUrl(
                        StringBuffer()
                            .append(OrderPaymentFragment.BASE_PAYMENT_URL)
                            .append("?orderId=")
                            .append(Id)
                            .append("&successUrl=")
                            .append("lentochka://paymentSuccess")
                            .append("&errorUrl=")
                            .append("lentochka://paymentCancel")
                            .append("&paymentUrl=")
                            .append(PaymentUrl).toString()
                    )
                } ?: run {
                    ToolsModule.provideMonitoring().paymentProcessFailed(
                        order?.PaymentTypeId?.toString(),
                        order?.Id,
                        NullPointerException(),
                    )
                }
            }
        } catch (e: IllegalStateException) {
            AnalyticsImpl.logErrorPurchase(
                "creditCard",
                "webViewError",
                "error during sberbank webview initialization"
            )
            ToolsModule.provideMonitoring().paymentProcessFailed(
                order?.PaymentTypeId?.toString(),
                order?.Id ?: null,
                e
            )
            parentFragment?.close(false)
            Timber.e(e)
        }
    }

    /**
     * Returns true when the app has handled the URL itself and false to let the WebView continue.
     * The custom-scheme success and cancel URLs never reach the network, because they are matched
     * by prefix first.
     */
    private fun handleUri(webView: WebView, url: String): Boolean {
        val serverManager = ToolsModule.provideBackendApi().serverManager
        if (url.startsWith("lentochka://paymentCancel")) {
            AnalyticsImpl.logErrorPurchase(
                "creditCard",
                "webViewError",
                "lentochka://paymentCancel in sberbank response",
            )
            ToolsModule.provideMonitoring().paymentProcessFailed(
                order?.PaymentTypeId?.toString(),
                order?.Id ?: null,
                Exception(url),
            )
            parentFragment?.close(false)
        } else if (url.startsWith("${serverManager.url}/basketok/sber/?canceled=1")
            || url.startsWith("${serverManager.url}/basketok/sber?canceled=1")
        ) {
            // This cancel is logged as canceledByUser, while the custom cancel scheme is logged as
            // webViewError.
            AnalyticsImpl.logErrorPurchase("creditCard", "canceledByUser", "cancelled=1 in sberbank response")
            ToolsModule.provideMonitoring().paymentProcessFailed(
                order?.PaymentTypeId?.toString(),
                order?.Id ?: null,
                Exception(url),
            )
            parentFragment?.close(false)
        } else if (url.startsWith("lentochka://paymentSuccess")) {
            // The only path that closes the parent with true, that is, a successful payment.
            parentFragment?.close(true)
        } else if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url)
            return false
        } else {
            webView.loadUrl(url)
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes back the same keys that onAttach and onViewCreated read.
        outState.putSerializable(ARG_ORDER, order)
        outState.putString(ARG_ACS_URL, acsUrl)
        outState.putString(ARG_FORM_URL, formUrl)
    }

    companion object {
        private const val ARG_ORDER = "order"
        private const val ARG_ACS_URL = "acsUrl"
        private const val ARG_FORM_URL = "formUrl"

        /**
         * acsUrl and formUrl default to empty strings, so loadUrl skips both and builds the URL
         * from the order. Passing null has the same effect, because TextUtils.isEmpty treats null
         * as empty.
         */
        fun newInstance(order: Order?, acsUrl: String? = "", formUrl: String? = ""): SberWebViewFragment {
            return SberWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ACS_URL, acsUrl)
                    putString(ARG_FORM_URL, formUrl)
                    putSerializable(ARG_ORDER, order)
                }
            }
        }
    }
}
