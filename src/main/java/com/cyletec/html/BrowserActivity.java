/*
 * Simple browser screen with an address bar, a go button and a progress bar over an SWebComponent.
 * Typed URLs go through loadUrl(), which adds a missing scheme before loading. The custom
 * WebViewClient writes each started page's URL back into mUrl and the address bar. The chrome
 * client drives the progress bar. The back key first asks the component to go back, and otherwise
 * sends the task to the background.
 */
package com.cyletec.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyletec.html.components.SWebComponent;
import com.cyletec.html.components.SWebView;
import com.cyletec.html.components.WebProgress;
import com.xuqiqiang.uikit.activity.BaseAppCompatActivity;

public class BrowserActivity extends BaseAppCompatActivity implements TextWatcher {

    /**
     * Start page, loaded once in onCreate and then overwritten by every load and page start.
     */
    private String mUrl = "http://www.baidu.com";
    private EditText etUrl;
    private TextView tvGo;
    private SWebComponent mSWebComponent;
    private WebProgress mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mSWebComponent = (SWebComponent) findViewById(R.id.web_component);
        mSWebComponent.getWebView().setWebViewClient(new SWebViewClient(mSWebComponent.getWebView()));
        mSWebComponent.getWebView().setWebChromeClient(new CustomWebChromeClient(mSWebComponent.getWebView()));
        tvGo = (TextView) findViewById(R.id.tv_go);
        etUrl = (EditText) findViewById(R.id.et_url);
        etUrl.addTextChangedListener(this);
        // Returns false even for the go action, so the editor's default handling of the action
        // still runs after the page is loaded.
        etUrl.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loadUrl();
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            return false;
        });
        // Setting the text fires afterTextChanged, so the go label gets its colour before any
        // typing.
        etUrl.setText(mUrl);
        mSWebComponent.loadUrl(mUrl);
        mProgressBar = (WebProgress) findViewById(R.id.web_progress);
        findViewById(R.id.bt_go).setOnClickListener(view -> loadUrl());
    }

    private void loadUrl() {
        String url = etUrl.getText().toString().trim();
        if (TextUtils.isEmpty(url))
            return;
        mUrl = url;
        if (!(mUrl.startsWith("http") || mUrl.startsWith("file"))) {
            // 有很多网址输入时是不填 http:// 的，需要做特殊处理
            mUrl = "http://" + mUrl;
            etUrl.setText(mUrl);
        }
        mSWebComponent.loadUrl(mUrl);
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    // 重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: the component handles it when it can go back, and
        // otherwise the task moves behind others instead of the activity finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mSWebComponent.onBack())
                moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Blue go label when the trimmed text is non-empty, grey when it is blank.
        if (!TextUtils.isEmpty(editable.toString().trim())) {
            tvGo.setTextColor(0xFF2257FF);
        } else {
            tvGo.setTextColor(0xFFBEBEBE);
        }
    }

    /**
     * 自定义WebViewClient
     */
    public class SWebViewClient extends SWebView.SWebViewClient {

        /**
         * Runs at each page start, including ones the user did not type, and keeps mUrl and the
         * address bar showing the URL actually loading.
         */
        public SWebViewClient(SWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mUrl = url;
            etUrl.setText(mUrl);
        }

    }

    /**
     * 自定义WebChromeClient
     */
    public class CustomWebChromeClient extends SWebView.SWebChromeClient {

        public CustomWebChromeClient(SWebView webView) {
            super(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 it is shown again if hidden and then updated, so
            // each new load makes it reappear.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == mProgressBar.getVisibility()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

}
