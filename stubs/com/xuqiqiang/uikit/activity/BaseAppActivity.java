// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): the base activity with a
// title bar (back button, title, menu text) above a content frame, an immersive status bar,
// toast messages and a progress dialog. Its layout lives in the app's res (uikit_activity_base).
package com.xuqiqiang.uikit.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.utils.StatusBarUtils;

public class BaseAppActivity extends BaseAppCompatActivity {

    private View mStatusBarView;
    private View mTitleBar;
    private TextView mTvTitle;
    private TextView mTvMenu;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hideSoftInput()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (useStatusBarImmersion()) {
            StatusBarUtils.immerse(getWindow());
            StatusBarUtils.setDarkTheme(getWindow(), false);
        }
        initLayout(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * Sets the content view before initData runs. By default: the title bar over an empty
     * fl_content frame.
     */
    protected void initLayout(Bundle savedInstanceState) {
        setTitleBarContentView(0);
    }

    /**
     * Sets the title-bar layout as the content view and, if layoutResID is not 0, inflates that
     * layout into its fl_content frame.
     */
    protected void setTitleBarContentView(int layoutResID) {
        setContentView(R.layout.uikit_activity_base);
        mStatusBarView = findViewById(R.id.uikit_status_bar);
        mTitleBar = findViewById(R.id.uikit_title_bar);
        mTvTitle = findViewById(R.id.tv_title);
        mTvMenu = findViewById(R.id.tv_menu);
        boolean fullScreen = (getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        ViewGroup.LayoutParams lp = mStatusBarView.getLayoutParams();
        lp.height = useStatusBarImmersion() && !fullScreen ? StatusBarUtils.getStatusBarHeight(this) : 0;
        mStatusBarView.setLayoutParams(lp);
        mTvTitle.setText(getTitle());
        findViewById(R.id.btn_title_back).setOnClickListener(v -> onBackPressed());
        if (layoutResID != 0) {
            getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.fl_content), true);
        }
    }

    public void initData(Bundle savedInstanceState) {
    }

    /**
     * True (the default): the window draws under a transparent status bar with dark icons, and the
     * title bar leaves room for it.
     */
    protected boolean useStatusBarImmersion() {
        return true;
    }

    /**
     * True keeps the soft keyboard closed when the screen opens.
     */
    protected boolean hideSoftInput() {
        return false;
    }

    /**
     * Shows the title in the title bar (text a screen puts there itself stays).
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Shows text at the right of the title bar; a click on it calls listener. size is in sp.
     */
    public void setTitleMenuText(String text, float size, int color, View.OnClickListener listener) {
        if (mTvMenu == null) {
            return;
        }
        mTvMenu.setText(text);
        mTvMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mTvMenu.setTextColor(color);
        mTvMenu.setOnClickListener(listener);
        mTvMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Colours the title bar and the status bar area above it.
     */
    public void setColorTitle(int color) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
            mStatusBarView.setBackgroundColor(color);
        }
        getWindow().setStatusBarColor(color);
    }

    /**
     * darkTheme: the status bar lies on a dark colour, so its icons turn light.
     */
    public void setStatusBarDarkTheme(boolean darkTheme) {
        StatusBarUtils.setDarkTheme(getWindow(), darkTheme);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void displayProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
