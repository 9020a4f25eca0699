// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a loading / empty / error overlay, built in code.
package com.xuqiqiang.uikit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xuqiqiang.uikit.utils.DisplayUtils;

/**
 * Covers its area with a spinner and a message (loading), a message (empty) or a message that
 * retries when tapped (error). It starts hidden; onComplete hides it again. A view given to
 * bindView is hidden while a state shows and shown again by onComplete.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private View mBindView;
    private Runnable mFetchData;
    private Runnable mRetry;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(
                (int) DisplayUtils.dip2px(context, 36), (int) DisplayUtils.dip2px(context, 36)));
        mTextView = new TextView(context);
        mTextView.setTextColor(0xFF999999);
        mTextView.setTextSize(14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(0, (int) DisplayUtils.dip2px(context, 12), 0, 0);
        content.addView(mTextView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Touches stop here while a state is shown, so the hidden content below gets none.
        setClickable(true);
        setOnClickListener(v -> {
            Runnable retry = mRetry;
            if (retry != null) retry.run();
        });
        setVisibility(GONE);
    }

    public void bindView(View view) {
        mBindView = view;
    }

    /** What a tap on the error state runs when showError is given no task of its own. */
    public void setFetchData(Runnable fetchData) {
        mFetchData = fetchData;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showLoading(String text) {
        show(text, true, null);
    }

    public void showEmpty(String text) {
        show(text, false, null);
    }

    public void showError(String text) {
        show(text, false, mFetchData);
    }

    public void showError(String text, Runnable retry) {
        show(text, false, retry);
    }

    public void onComplete() {
        mRetry = null;
        setVisibility(GONE);
        if (mBindView != null) mBindView.setVisibility(VISIBLE);
    }

    private void show(String text, boolean loading, Runnable retry) {
        mRetry = retry;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mTextView.setText(text);
        setVisibility(VISIBLE);
        if (mBindView != null) mBindView.setVisibility(INVISIBLE);
    }
}
