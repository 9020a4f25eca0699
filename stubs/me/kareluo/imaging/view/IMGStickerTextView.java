// Stand-in for the me.kareluo.imaging image editor (not served by any registry): a movable text sticker.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.core.sticker.IMGSticker;

/**
 * Drag moves it. A tap selects it (frame and remove button shown); a tap on a selected sticker is
 * reported as a content tap.
 */
public class IMGStickerTextView extends FrameLayout implements IMGSticker {
    private final TextView mTextView;
    private final TextView mRemoveView;
    private final GradientDrawable mFrame = new GradientDrawable();
    private final int mTouchSlop;
    private Callback mCallback;
    private boolean mShowing;
    private boolean mMoved;
    private float mDownX;
    private float mDownY;

    public IMGStickerTextView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mTextView.setPadding(pad, pad, pad, pad);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0x99000000);
        mRemoveView = new TextView(context);
        mRemoveView.setText("×");
        mRemoveView.setTextColor(Color.WHITE);
        mRemoveView.setGravity(Gravity.CENTER);
        mRemoveView.setBackground(round);
        mRemoveView.setVisibility(GONE);
        mRemoveView.setOnClickListener(v -> remove());
        // This stub adds only a remove button. The library's sticker view also has an adjust
        // handle for rotating and scaling, so here a sticker can only be dragged.
        addView(mRemoveView, new LayoutParams(pad * 2 - pad / 2, pad * 2 - pad / 2, Gravity.TOP | Gravity.END));

        mFrame.setStroke((int) Math.max(1, density), Color.WHITE);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void onText(IMGText text) {
        mTextView.setText(text.getText());
        mTextView.setTextColor(text.getColor());
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void show() {
        if (mShowing) {
            return;
        }
        if (getParent() instanceof IMGView) {
            ((IMGView) getParent()).dismissStickers();
        }
        mShowing = true;
        setBackground(mFrame);
        mRemoveView.setVisibility(VISIBLE);
        if (mCallback != null) {
            mCallback.onShowing(this);
        }
    }

    @Override
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        setBackground(null);
        mRemoveView.setVisibility(GONE);
        if (mCallback != null) {
            mCallback.onDismiss(this);
        }
    }

    private void remove() {
        if (mCallback == null || !mCallback.onRemove(this)) {
            dismiss();
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mDownX = event.getRawX() - getTranslationX();
                mDownY = event.getRawY() - getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                float tx = event.getRawX() - mDownX;
                float ty = event.getRawY() - mDownY;
                if (mMoved || Math.hypot(tx - getTranslationX(), ty - getTranslationY()) > mTouchSlop) {
                    mMoved = true;
                    setTranslationX(tx);
                    setTranslationY(ty);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    if (mShowing) {
                        if (mCallback != null) {
                            mCallback.onContentTap(this);
                        }
                    } else {
                        show();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
