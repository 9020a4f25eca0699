/*
 * Full-screen SWebComponent that opens a bundled asset page on creation. Back goes back in the
 * page history, or else moves the task to the background instead of finishing.
 */
package com.cyletec.html;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cyletec.html.components.SWebComponent;
import com.xuqiqiang.uikit.activity.BaseAppCompatActivity;

public class HtmlActivity extends BaseAppCompatActivity {

    private final String mUrl = "file:///android_asset/index.html";
    private SWebComponent mSWebComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSWebComponent = new SWebComponent(this);
        setContentView(mSWebComponent);
        mSWebComponent.loadUrl(mUrl);
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    // 重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mSWebComponent.onBack())
                moveTaskToBack(true);
            // Always consumes back, so this activity is never finished by the back key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
