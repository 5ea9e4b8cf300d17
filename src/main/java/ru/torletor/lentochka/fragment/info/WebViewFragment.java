/*
 * In-app browser screen that loads a URL from its arguments into a WebView, under an optional
 * title row. absoluteUrl places a scheme-less address on the shop's site before it is loaded.
 * onSaveInstanceState saves the WebView's history, and onViewCreated restores it. The URL is
 * loaded again only on a first start or when the restore fails. InAppWebViewClient keeps http and
 * https pages in this screen and sends other schemes to other apps, and onDestroyView stops and
 * destroys the WebView.
 */
package ru.torletor.lentochka.fragment.info;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.torletor.lentochka.Links;
import ru.torletor.lentochka.fragment.BaseFragment;

import timber.log.Timber;

/**
 * In-app browser screen: shows the page at the given URL (deep links, banners, documents, order
 * receipts) under an optional title. A site path without a host ("/doc/info/...") is opened on the
 * shop's site. Links stay inside the screen.
 */
public class WebViewFragment extends BaseFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    private WebView webView;

    /**
     * Variant with no title, so no title row is shown.
     */
    public static WebViewFragment newInstance(String url) {
        return newInstance(url, null);
    }

    public static WebViewFragment newInstance(String url, @Nullable String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A path or host-less address is resolved against the shop's site; null gives null.
     */
    @Nullable
    static String absoluteUrl(@Nullable String url) {
        // Null and empty input give null, which onViewCreated logs instead of loading anything.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        // An address with any scheme, web or not, comes back unchanged apart from trimming.
        if (uri.getScheme() != null) {
            return uri.toString();
        }
        String path = uri.toString();
        // A slash is added where it is missing: "doc/info/a" and "/doc/info/a" both become the
        // site prefix plus "/doc/info/a".
        return Links.PRODUCTION_API + (path.startsWith("/") ? path : "/" + path);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        // The title row is added only for a non-empty title; otherwise the WebView starts at the
        // top.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(inflater.getContext());
            // Converts 16dp to pixels for this screen's density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText(title);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        webView = new WebView(inflater.getContext());
        // Height 0 with weight 1 fills the space left below the optional title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new InAppWebViewClient());

        // restoreState returns null when the bundle holds no usable WebView state. Only then, or
        // on a first start, is the URL loaded, so a restored screen keeps its page history.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            String url = absoluteUrl(getArguments() != null ? getArguments().getString(ARG_URL) : null);
            if (url != null) {
                webView.loadUrl(url);
            } else {
                Timber.w("WebViewFragment opened without a URL");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is null once onDestroyView has run, for example while the fragment sits in the
        // back stack and its state is still saved.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading stops before destroy. Clearing the field keeps later onSaveInstanceState
            // calls away from a destroyed WebView.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Web pages open in this screen; other schemes (tel:, mailto:, intent: of other apps) go to
     * the apps that handle them.
     */
    static class InAppWebViewClient extends WebViewClient {
        /**
         * Used from API 24 on; the String overload serves older versions. Returning false lets the
         * WebView load the page itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openOutside(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openOutside(view, Uri.parse(url));
        }

        private boolean openOutside(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            // The comparison ignores case and handles a null scheme: equalsIgnoreCase called on
            // the constant returns false for null.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            try {
                // The WebView's context starts the viewer. If no app matches, the error is only
                // logged.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            // Returns true even when no app took the link, so the WebView does not load the
            // non-web link itself.
            return true;
        }
    }
}
