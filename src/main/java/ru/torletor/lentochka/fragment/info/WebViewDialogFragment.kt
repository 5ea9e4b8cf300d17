/*
 * Full-screen dialog that shows a web page from a URL, with a toolbar title and a close button.
 * openDocument shows it in a fragment's child fragment manager. The URL and title travel in the
 * arguments, so a dialog that the framework recreates still finds them. onViewCreated sets up the
 * WebView and loads the page, and onDestroyView releases it. openOutside keeps http and https
 * links in the dialog and sends other schemes to other apps.
 */
package ru.torletor.lentochka.fragment.info

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ru.torletor.lentochka.R
import timber.log.Timber

/**
 * Full-screen dialog that shows a legal document (terms, personal data consent, delivery rules)
 * from its URL under the document's title, with a close button.
 */
class WebViewDialogFragment : AppCompatDialogFragment() {

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"

        fun newInstance(url: String, title: String): WebViewDialogFragment =
            WebViewDialogFragment().apply {
                // The values go in the arguments, not in constructor fields, so they survive when
                // the framework recreates the fragment with its no-argument constructor.
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }

        /**
         * Opens the document over the given fragment (in its child fragment manager).
         */
        fun openDocument(fragment: Fragment, url: String, title: String) {
            // Showing the dialog commits a transaction, which would throw after state is saved. A
            // fragment that is not attached has no child fragment manager. In both cases the call
            // does nothing.
            if (fragment.isStateSaved || !fragment.isAdded) return
            newInstance(url, title).show(fragment.childFragmentManager, WebViewDialogFragment::class.java.simpleName)
        }
    }

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is built, and the dialog is
        // built after onCreate.
        setStyle(STYLE_NO_FRAME, R.style.BaseDialog)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window over the whole screen. The dialog and its window exist by
        // onStart.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val toolbar = Toolbar(context).apply {
            title = arguments?.getString(ARG_TITLE)
            setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
            setNavigationOnClickListener { dismiss() }
        }
        root.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val web = WebView(context)
        // Height 0 with weight 1 gives the WebView all the height left under the toolbar.
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        webView = web
        return root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = webView ?: return
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            // Used from API 24 on. Returning false lets the WebView load the link itself; true
            // means the link was handled here.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                openOutside(request.url)

            @Deprecated("Used before API 24")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                openOutside(Uri.parse(url))
        }
        // No WebView state is saved, so a recreated dialog loads the URL from its arguments again.
        val url = arguments?.getString(ARG_URL)
        if (url.isNullOrBlank()) {
            Timber.w("WebViewDialogFragment opened without a URL")
        } else {
            web.loadUrl(url)
        }
    }

    /**
     * Web pages stay in the dialog; mailto:, tel: and other schemes go to the apps that handle them.
     */
    private fun openOutside(uri: Uri): Boolean {
        // The scheme match ignores case, so HTTPS links also stay in the dialog.
        if (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) return false
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // When no app handles the scheme, the error is only logged. True is still returned, so
            // the WebView does not load the link.
            Timber.e(e)
        }
        return true
    }

    override fun onDestroyView() {
        // Stops and destroys the WebView before its view goes away. Clearing the field means the
        // fragment no longer holds the old view.
        webView?.run {
            stopLoading()
            destroy()
        }
        webView = null
        super.onDestroyView()
    }
}
