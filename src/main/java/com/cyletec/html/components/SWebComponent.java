/*
 * Wraps an SWebView and an error layout in a FrameLayout configured from XML attributes, and swaps
 * between them as page loads succeed or fail. Inflation happens once in initialize, either from
 * the constructor or, for lazy views, on the first public call that needs the WebView. The nested
 * SWebViewClient and SWebChromeClient write back into the component's fields. onPageStarted resets
 * the error flag and records the URL, and an error on that same URL or a title containing "404"
 * shows the error layout. onPageFinished restores the WebView unless an error was flagged, and
 * progress updates drive an optional IProgressBar.
 */
package com.cyletec.html.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyletec.html.R;
import com.xuqiqiang.uikit.utils.Logger;

/**
 * 有两个简单的使用方法：
 * 1. 布局文件引入以后，直接调用 loadUrl 方法访问页面
 * 2. 布局文件设置 url、progressbarId，便于初次加载显示进度
 */
public class SWebComponent extends FrameLayout {
    /**
     * Cached once so the error callback can gate API-specific calls without reading the build
     * constant each time.
     */
    private static final int API = Build.VERSION.SDK_INT;

    /**
     * URL of the main navigation currently loading; errors are compared against it so failures of
     * images or scripts do not replace the page. It is null between loads.
     */
    private String mShouldOverrideUrl;
    /**
     * Last URL whose load started; tapping the error layout reloads it, and it stays about:blank
     * if nothing has started yet.
     */
    private String mUrl = "about:blank";

    /**
     * Set by either error path and cleared at each page start; onPageFinished reads it to decide
     * whether to hide the error layout.
     */
    private boolean isError;

    private IProgressBar mProgressBar;
    private SWebView mWebView;
    private ViewGroup mErrorWrapper;

    private final Attrs mAttrs;

    public SWebComponent(Context context) {
        this(context, null);
    }

    public SWebComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SWebComponent(Context context,
                         AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAttrs = new Attrs(context, attrs);
        // With lazy set, nothing is inflated here; the first loadUrl, getWebView or client setter
        // call inflates instead.
        if (!mAttrs.lazy) {
            initialize();
        }
    }

    protected int layout() {
        return R.layout.web_component;
    }

    public void initialize() {
        // Guards against inflating the layout twice, since nearly every public method calls
        // initialize first.
        if (null != mWebView) {
            return;
        }
        View rootView = LayoutInflater.from(getContext()).inflate(layout(), this);
        initView(rootView);
    }

    private void initView(View rootView) {
        // mWebView must be assigned before the clients below are built, because their constructors
        // call getWebView, which re-enters initialize and returns early only because mWebView is
        // no longer null.
        mWebView = rootView.findViewById(R.id.webview);
        mErrorWrapper = rootView.findViewById(R.id.load_error_layout);

        mWebView.initSettings();
        mWebView.setWebViewClient(new SWebViewClient(SWebComponent.this));
        mWebView.setWebChromeClient(new SWebChromeClient(SWebComponent.this));
        // Reloads the last started URL so the error layout acts as a retry button.
        mErrorWrapper.setOnClickListener(v -> mWebView.loadUrl(mUrl));

        if (!mAttrs.scrollBarEnabled) {
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
        }

        mWebView.getSWebSettings().setHandleScheme(mAttrs.handleScheme);
        mWebView.getSWebSettings().setHandleIntent(mAttrs.handleIntent);

        // The progress bar is looked up in the hosting Activity's views, so it is ignored when the
        // context is not an Activity, the id is not found, or the view does not implement
        // IProgressBar.
        if (0 != mAttrs.progressbarId && getContext() instanceof Activity) {
            View view = ((Activity) getContext()).findViewById(mAttrs.progressbarId);
            if (view instanceof IProgressBar) {
                setProgressBar((IProgressBar) view);
            }
        }

        // Loading the XML url last means the clients and progress bar above are already attached,
        // so the first load reports its progress.
        if (!TextUtils.isEmpty(mAttrs.url)) {
            loadUrl(mAttrs.url);
        }
    }

    public void setProgressBar(IProgressBar view) {
        mProgressBar = view;
        // Starts hidden; onProgressChanged shows it when a load begins and compares against
        // INVISIBLE to detect that start.
        if (mProgressBar instanceof View) {
            ((View) mProgressBar).setVisibility(View.INVISIBLE);
        }
    }

    public void loadUrl(String url) {
        initialize();
        mWebView.loadUrl(url);
    }

    public void setWebViewClient(WebViewClient client) {
        initialize();
        // Only the component's own client types are accepted because they keep the error-page and
        // progress state; any other client throws instead of silently dropping that behaviour.
        if (client instanceof SWebViewClient) {
            mWebView.setWebViewClient(client);
        } else {
            throw new RuntimeException("Must use SWebComponent.SWebViewClient");
        }
    }

    public void setWebChromeClient(WebChromeClient client) {
        initialize();
        if (client instanceof SWebChromeClient) {
            mWebView.setWebChromeClient(client);
        } else {
            throw new RuntimeException("Must use SWebComponent.SWebChromeClient");
        }
    }

    private void exitErrorPage() {
        initialize();
        mWebView.setVisibility(View.VISIBLE);
        mErrorWrapper.setVisibility(View.GONE);
    }

    private void showErrorPage() {
        initialize();
        mWebView.setVisibility(View.GONE);
        mErrorWrapper.setVisibility(View.VISIBLE);
    }

    public boolean onBack() {
        // Does not initialize, so an uninflated lazy component reports false instead of inflating
        // just to answer.
        return mWebView != null && mWebView.onBack();
    }

    public boolean onForward() {
        return mWebView != null && mWebView.onForward();
    }

    public SWebView getWebView() {
        initialize();
        return mWebView;
    }

    public static class SWebChromeClient extends SWebView.SWebChromeClient {
        private final SWebComponent sWebComponent;

        public SWebChromeClient(SWebComponent sWebComponent) {
            super(sWebComponent.getWebView());
            this.sWebComponent = sWebComponent;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar must also be a View, since it is cast for visibility. For progress 10, 40
            // and then 100, the 10 makes it visible and fires onProgressStart once, 10 and 40 are
            // passed to setProgress, and 100 hides it and fires onProgressEnd.
            if (null != sWebComponent.mProgressBar) {
                if (newProgress == 100) {
                    ((View) sWebComponent.mProgressBar).setVisibility(View.INVISIBLE);
                    onProgressEnd();
                } else {
                    if (View.INVISIBLE == ((View) sWebComponent.mProgressBar).getVisibility()) {
                        ((View) sWebComponent.mProgressBar).setVisibility(View.VISIBLE);
                        onProgressStart();
                    }
                    sWebComponent.mProgressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d("onReceivedTitle:title ------>" + title);
            // Treats a page whose title contains "404" as failed, even though the load itself
            // reported no error.
            if (title.contains("404")) {
                sWebComponent.isError = true;
                sWebComponent.showErrorPage();
            }
        }

        /**
         * Hooks for subclasses; called once when the bar becomes visible and again when progress
         * reaches 100.
         */
        protected void onProgressStart() {
        }

        protected void onProgressEnd() {
        }
    }

    public static class SWebViewClient extends SWebView.SWebViewClient {
        private final SWebComponent sWebComponent;

        public SWebViewClient(SWebComponent sWebComponent) {
            super(sWebComponent.getWebView());
            this.sWebComponent = sWebComponent;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the base client handles the URL itself, nothing is recorded. Otherwise the URL
            // becomes the one watched for errors and is loaded in this view, and returning true
            // keeps the navigation inside it.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            sWebComponent.mShouldOverrideUrl = url;
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            sWebComponent.isError = false;
            sWebComponent.mShouldOverrideUrl = url;
            sWebComponent.mUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing the watched URL stops late sub-resource errors from flagging the finished
            // page.
            sWebComponent.mShouldOverrideUrl = null;
            if (!sWebComponent.isError) {
                sWebComponent.exitErrorPage();
            }
        }

        /**
         * Android 6.0 以前
         *
         * @param view        加载出错的 WebView 实例
         * @param errorCode   加载错误的错误码
         * @param description 加载错误的描述信息
         * @param failingUrl  加载错误的 Url
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d("onReceivedError: ------->errorCode" + errorCode + ":" + description);
            // Only a failure of the URL being navigated to counts; the case-insensitive match lets
            // scheme or host case differences still compare equal.
            if (!TextUtils.isEmpty(sWebComponent.mShouldOverrideUrl)
                    && sWebComponent.mShouldOverrideUrl.equalsIgnoreCase(failingUrl)) {
                sWebComponent.isError = true;
                sWebComponent.showErrorPage();
            }
        }

        /**
         * Android M，Android 6.0 之后
         *
         * @param view        加载出错的 WebView 实例
         * @param request     加载的请求
         * @param error       错误描述对象
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // request.getUrl needs Lollipop and the error code and description need Marshmallow,
            // so the log is gated separately from the URL comparison.
            if (API >= Build.VERSION_CODES.LOLLIPOP) {
                if (API >= Build.VERSION_CODES.M) {
                    Logger.d("onReceivedError: " + error.getErrorCode()
                            + error.getDescription() +
                            ", getUrl:" + request.getUrl());
                }
                String failingUrl = request.getUrl().toString();
                if (!TextUtils.isEmpty(sWebComponent.mShouldOverrideUrl)
                        && sWebComponent.mShouldOverrideUrl.equalsIgnoreCase(failingUrl)) {
                    sWebComponent.isError = true;
                    sWebComponent.showErrorPage();
                }
            }
        }
    }

    /**
     * Holds the XML attributes with their defaults; a component built in code without an
     * AttributeSet keeps them all, so it loads no URL and looks up no progress bar.
     */
    private static class Attrs {
        String url;// url属性
        boolean lazy;// 延迟初始化
        int progressbarId;// 进度条id
        boolean scrollBarEnabled;// 滚动条
        boolean handleScheme;// 是否开启url scheme处理
        boolean handleIntent;// 是否开启url scheme中的intent处理

        public Attrs(Context context, AttributeSet attrs) {
            url = null;
            lazy = false;
            progressbarId = 0;
            scrollBarEnabled = true;
            handleScheme = true;
            handleIntent = true;
            if (attrs == null) {
                return;
            }
            // The TypedArray is recycled after all values are read; each getter falls back to the
            // default set above when the attribute is absent.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SWebComponent, 0, 0);
            url = arr.getString(R.styleable.SWebComponent_url);
            lazy = arr.getBoolean(R.styleable.SWebComponent_lazy, lazy);
            progressbarId = arr.getResourceId(R.styleable.SWebComponent_progressbar, progressbarId);
            scrollBarEnabled = arr.getBoolean(R.styleable.SWebComponent_scrollBarEnabled, scrollBarEnabled);
            handleScheme = arr.getBoolean(R.styleable.SWebComponent_handleScheme, handleScheme);
            handleIntent = arr.getBoolean(R.styleable.SWebComponent_handleIntent, handleIntent);
            arr.recycle();
        }
    }

}
