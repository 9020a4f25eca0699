package com.cyletec.html.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * WebView with the usual settings and a client that hands non-web URL schemes (tel:, mailto:,
 * intent:, app schemes...) to the system instead of loading them.
 */
public class SWebView extends WebView {

    private static final String TAG = "SWebView";

    private final SWebSettings mSWebSettings = new SWebSettings();

    public SWebView(Context context) {
        super(context);
    }

    public SWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public SWebSettings getSWebSettings() {
        return mSWebSettings;
    }

    /**
     * Goes back one page in history; false when there is none.
     */
    public boolean onBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Goes forward one page in history; false when there is none.
     */
    public boolean onForward() {
        if (canGoForward()) {
            goForward();
            return true;
        }
        return false;
    }

    /**
     * Hands a non-web URL to the system. Returns true when the URL was taken over here and must
     * not be loaded by the WebView.
     */
    boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url) || !mSWebSettings.handleScheme) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        switch (scheme) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "blob":
                return false;
            case "intent":
                return mSWebSettings.handleIntent && startIntentUrl(url);
            default:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivitySafely(intent);
                return true;
        }
    }

    private boolean startIntentUrl(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad intent url: " + url, e);
            return true;
        }
        // Only browsable activities may be reached from a page, never an explicit component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        if (!startActivitySafely(intent)) {
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (!TextUtils.isEmpty(fallback)) {
                loadUrl(fallback);
            }
        }
        return true;
    }

    private boolean startActivitySafely(Intent intent) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    /**
     * handleScheme: non-web schemes go to the system. handleIntent: intent: URLs too (only while
     * handleScheme is on). Both start enabled.
     */
    public static class SWebSettings {
        private boolean handleScheme = true;
        private boolean handleIntent = true;

        public void setHandleScheme(boolean handleScheme) {
            this.handleScheme = handleScheme;
        }

        public void setHandleIntent(boolean handleIntent) {
            this.handleIntent = handleIntent;
        }
    }

    public static class SWebViewClient extends WebViewClient {
        protected final SWebView mWebView;

        public SWebViewClient(SWebView webView) {
            mWebView = webView;
        }

        /**
         * True when the URL was handed to the system; false lets the WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mWebView.handleUrl(url);
        }
    }

    public static class SWebChromeClient extends WebChromeClient {
        protected final SWebView mWebView;

        public SWebChromeClient(SWebView webView) {
            mWebView = webView;
        }
    }
}
