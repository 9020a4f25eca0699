// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, not served by any registry): the pull-to-refresh row at the top of the list, built in code.
package com.jcodecraeer.xrecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Its height is how far the list has been pulled. Past the threshold a release starts a refresh;
 * when the refresh completes the row shows the done text in the done colours for the done time,
 * then closes.
 */
public class ArrowRefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    /**
     * In this stub the row holds only a spinner and a status text, while XRecyclerView's header
     * also shows an arrow that turns as the pull passes the threshold, and the last refresh time.
     */
    private final LinearLayout mContent;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    /**
     * Pull distance that arms a refresh, and the height kept while refreshing.
     */
    private final int mThreshold;
    private final Runnable mReset = this::reset;
    private ValueAnimator mAnimator;
    private int mState = STATE_NORMAL;
    private int mBackgroundColorNormal = 0xfff3f5f4;
    private int mBackgroundColorDone = 0xfff3f5f4;
    private int mTextColor = 0xff666666;
    private int mTextColorDone = 0xff666666;
    private String mTextDone = "刷新完成";
    private long mDoneTime = 500;
    private int mHeightDone = -1;

    public ArrowRefreshHeader(Context context) {
        super(context);
        mThreshold = (int) (56 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        // The content sits at the bottom and shows from there as the row opens.
        setGravity(Gravity.BOTTOM);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mContent.addView(mProgressBar);
        mStatusText = new TextView(context);
        mStatusText.setTextSize(14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = mThreshold / 6;
        mContent.addView(mStatusText, textParams);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
        setState(STATE_NORMAL);
    }

    public void setBackgroundColorNormal(int color) {
        mBackgroundColorNormal = color;
        setState(mState);
    }

    public void setBackgroundColorDone(int color) {
        mBackgroundColorDone = color;
        setState(mState);
    }

    public void setRefreshStatusTextColor(int color) {
        mTextColor = color;
        setState(mState);
    }

    public void setRefreshStatusTextColorDone(int color) {
        mTextColorDone = color;
        setState(mState);
    }

    /**
     * In sp.
     */
    public void setRefreshStatusTextSize(int size) {
        mStatusText.setTextSize(size);
    }

    public void setTextDone(String text) {
        mTextDone = text;
    }

    /**
     * How long, in ms, the done text stays before the row closes.
     */
    public void setDoneTime(long time) {
        mDoneTime = time;
    }

    /**
     * Height of the row while it shows the done text; -1 keeps the height it has then.
     */
    public void setRefreshHeaderHeightDone(int height) {
        mHeightDone = height;
    }

    int getState() {
        return mState;
    }

    int getVisibleHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params == null ? 0 : params.height;
    }

    void onMove(float delta) {
        if (mState >= STATE_REFRESHING || (getVisibleHeight() <= 0 && delta <= 0)) {
            return;
        }
        setVisibleHeight((int) (getVisibleHeight() + delta));
        setState(getVisibleHeight() > mThreshold ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
    }

    /**
     * The finger lifted: returns true when this starts a refresh.
     */
    boolean releaseAction() {
        if (mState == STATE_NORMAL && getVisibleHeight() <= 0) {
            return false;
        }
        boolean refresh = false;
        if (mState == STATE_RELEASE_TO_REFRESH && getVisibleHeight() > mThreshold) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        if (mState == STATE_REFRESHING) {
            smoothScrollTo(mThreshold, null);
        } else if (mState != STATE_DONE) {
            smoothScrollTo(0, null);
        }
        return refresh;
    }

    void refreshComplete() {
        showDone(mTextDone);
    }

    void refreshError() {
        showDone("刷新失败");
    }

    void reset() {
        removeCallbacks(mReset);
        smoothScrollTo(0, () -> setState(STATE_NORMAL));
    }

    void destroy() {
        removeCallbacks(mReset);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private void showDone(String text) {
        removeCallbacks(mReset);
        setState(STATE_DONE);
        mStatusText.setText(text);
        if (mHeightDone > 0) {
            smoothScrollTo(mHeightDone, null);
        }
        postDelayed(mReset, mDoneTime);
    }

    private void setState(int state) {
        mState = state;
        boolean done = state == STATE_DONE;
        setBackgroundColor(done ? mBackgroundColorDone : mBackgroundColorNormal);
        mStatusText.setTextColor(done ? mTextColorDone : mTextColor);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_NORMAL) {
            mStatusText.setText("下拉刷新");
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            mStatusText.setText("释放立即刷新");
        } else if (state == STATE_REFRESHING) {
            mStatusText.setText("正在刷新...");
        }
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = Math.max(0, height);
        // The done text fills whatever height the row has.
        ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
        contentParams.height = mState == STATE_DONE ? Math.max(params.height, 1) : mThreshold;
        mContent.setLayoutParams(contentParams);
        setLayoutParams(params);
    }

    private void smoothScrollTo(int height, Runnable onEnd) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), height);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(animation -> setVisibleHeight((int) animation.getAnimatedValue()));
        if (onEnd != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean isCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancelled) {
                        onEnd.run();
                    }
                }
            });
        }
        mAnimator.start();
    }
}
