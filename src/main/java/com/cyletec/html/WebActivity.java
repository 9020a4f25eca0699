/*
 * Reusable web screen started through start() with a URL, an optional title and a flag that allows
 * page titles to be adopted. initData reads those extras and builds an SWebComponent. When html()
 * is true, it adds a 3 dp progress bar and a chrome client that shows a loading title until the
 * page finishes. Subclasses can override url(), html() and initDownloadListener() to change the
 * default URL, the progress and title handling, and download handling. The web view is destroyed
 * in onDestroy.
 */
package com.cyletec.html;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyletec.html.components.SWebComponent;
import com.cyletec.html.components.WebProgress;
import com.xuqiqiang.uikit.activity.BaseAppActivity;
import com.xuqiqiang.uikit.utils.DisplayUtils;

public class WebActivity extends BaseAppActivity {
    private SWebComponent mSWebComponent;

    /**
     * The field initializer calls the overridable url() during construction, so an override runs
     * before the subclass's own fields are set and must not depend on them.
     */
    private String mUrl = url();

    private CharSequence mTitle = " ";
    private boolean shouldReceivedTitle;

    public static void start(Context context, String url) {
        start(context, url, null, false);
    }

    public static void start(Context context, String url, boolean shouldReceivedTitle) {
        start(context, url, null, shouldReceivedTitle);
    }

    /**
     * The keys written here are the ones initData reads back; a null title is stored as is.
     */
    public static void start(Context context, String url, String title, boolean shouldReceivedTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("shouldReceivedTitle", shouldReceivedTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected boolean useStatusBarImmersion() {
        return false;
    }

    @Override
    protected boolean hideSoftInput() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When extras exist, mTitle is replaced by the title extra even if it is null. For
        // example, start(ctx, url, true) leaves mTitle null, so shouldReceivedTitle() can return
        // true.
        mTitle = getTitle();
        if (html())
            setTitle("加载中…");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            mTitle = extras.getString("title");
            shouldReceivedTitle = extras.getBoolean("shouldReceivedTitle");
            // An empty or missing url extra keeps the default from url().
            if (!TextUtils.isEmpty(url))
                mUrl = url;
        }
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fl_content);
        mSWebComponent = new SWebComponent(this);
        viewGroup.addView(mSWebComponent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSWebComponent.getWebView().setHorizontalScrollBarEnabled(false);
        mSWebComponent.getWebView().setVerticalScrollBarEnabled(false);
        mSWebComponent.getWebView().getSWebSettings().setHandleScheme(false);
        // A null listener from the hook leaves the web view's download handling untouched.
        DownloadListener downloadListener = initDownloadListener();
        if (downloadListener != null)
            mSWebComponent.getWebView().setDownloadListener(downloadListener);
        if (html()) {
            mSWebComponent.getWebView().setWebChromeClient(new CustomWebChromeClient(mSWebComponent));
            // 添加进度条
            WebProgress progressBar = new WebProgress(this);
            viewGroup.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.dip2px(this, 3)));
            mSWebComponent.setProgressBar(progressBar);
        }
        mSWebComponent.loadUrl(mUrl);
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    protected boolean html() {
        return true;
    }

    protected DownloadListener initDownloadListener() {
        return null;
    }

    protected String url() {
        return null;
    }

    /**
     * True only while the flag is set and no title is held. Once a page title is stored, later
     * page titles are ignored.
     */
    protected boolean shouldReceivedTitle() {
        return shouldReceivedTitle && TextUtils.isEmpty(mTitle);
    }

    // 重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the other screens, back falls through to normal handling when the component
        // cannot go back, so the activity can finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSWebComponent.onBack())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass teardown, and only if it was created.
        if (mSWebComponent != null && mSWebComponent.getWebView() != null)
            mSWebComponent.getWebView().destroy();
        super.onDestroy();
    }

    /**
     * 自定义WebChromeClient
     */
    public class CustomWebChromeClient extends SWebComponent.SWebChromeClient {

        public CustomWebChromeClient(SWebComponent sWebComponent) {
            super(sWebComponent);
        }

        @Override
        protected void onProgressStart() {
            setTitle("加载中…");
        }

        @Override
        protected void onProgressEnd() {
            // Shows the held title when loading ends, or an empty title if none was passed or
            // received.
            setTitle(TextUtils.isEmpty(mTitle) ? "" : mTitle);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && shouldReceivedTitle())
                mTitle = title;
        }

    }

}
