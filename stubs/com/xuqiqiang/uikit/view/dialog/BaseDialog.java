// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a rounded dialog with a
// title, a message or a custom content view, and negative / positive buttons.
package com.xuqiqiang.uikit.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixretia.tagphoto.R;

/**
 * Button clicks do not close the dialog by themselves: a button without a listener closes it, a
 * listener closes it with dialog.cancel() when it is done (and may leave it open, e.g. on invalid
 * input).
 */
public class BaseDialog extends android.app.Dialog {
    private final View mRootView;
    private View mInnerView;
    private int mWidth;

    private BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = LayoutInflater.from(context).inflate(R.layout.uikit_dialog, null);
        setContentView(mRootView);
        mWidth = (int) (280 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The custom content view given to Builder.setContentView, or else the message view.
     */
    public View getInnerView() {
        return mInnerView;
    }

    /**
     * A message with a single confirm button.
     */
    public static BaseDialog show(Context context, String title, String message) {
        BaseDialog dialog = new Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).create();
        dialog.show();
        return dialog;
    }

    /**
     * A confirm / cancel question. Each listener returns true to close the dialog, false to keep it
     * open; a null listener just closes it.
     */
    public static BaseDialog show(Context context, String title, String message,
                                  OnDialogListener positiveListener, OnDialogListener negativeListener) {
        BaseDialog dialog = new Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", wrap(positiveListener))
                .setNegativeButton("取消", wrap(negativeListener)).create();
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener wrap(OnDialogListener listener) {
        if (listener == null) {
            return null;
        }
        return (dialog, which) -> {
            if (listener.onClick(dialog)) {
                dialog.cancel();
            }
        };
    }

    public interface OnDialogListener {
        /**
         * Returns true to close the dialog.
         */
        boolean onClick(DialogInterface dialog);
    }

    public interface OnContentViewListener {
        void onContentView(View contentView);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private int mWidth;
        private int mContentLayout;
        private OnContentViewListener mContentViewListener;
        private String mPositiveText;
        private int mPositiveColor;
        private DialogInterface.OnClickListener mPositiveListener;
        private String mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Dialog width in pixels.
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        /**
         * Inflates layoutResId as the dialog's content; listener gets the inflated view.
         */
        public Builder setContentView(int layoutResId, OnContentViewListener listener) {
            mContentLayout = layoutResId;
            mContentViewListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, 0, listener);
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(textResId), 0, listener);
        }

        /**
         * color 0 keeps the default text colour.
         */
        public Builder setPositiveButton(String text, int color, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveColor = color;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(textResId), listener);
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(mContext);
            View root = dialog.mRootView;
            if (mWidth > 0) {
                dialog.mWidth = mWidth;
            }
            TextView tvTitle = root.findViewById(R.id.uikit_dialog_title);
            if (!TextUtils.isEmpty(mTitle)) {
                tvTitle.setText(mTitle);
                tvTitle.setVisibility(View.VISIBLE);
            }
            TextView tvMessage = root.findViewById(R.id.uikit_dialog_message);
            if (!TextUtils.isEmpty(mMessage)) {
                tvMessage.setText(mMessage);
                tvMessage.setVisibility(View.VISIBLE);
            }
            dialog.mInnerView = tvMessage;
            if (mContentLayout != 0) {
                FrameLayout content = root.findViewById(R.id.uikit_dialog_content);
                View contentView = LayoutInflater.from(mContext).inflate(mContentLayout, content, false);
                content.addView(contentView);
                content.setVisibility(View.VISIBLE);
                dialog.mInnerView = contentView;
                if (mContentViewListener != null) {
                    mContentViewListener.onContentView(contentView);
                }
            }
            TextView btPositive = root.findViewById(R.id.uikit_dialog_positive);
            TextView btNegative = root.findViewById(R.id.uikit_dialog_negative);
            initButton(dialog, btPositive, mPositiveText, mPositiveColor, mPositiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, btNegative, mNegativeText, 0, mNegativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            if (mPositiveText != null && mNegativeText != null) {
                root.findViewById(R.id.uikit_dialog_button_divider).setVisibility(View.VISIBLE);
            }
            if (mPositiveText == null && mNegativeText == null) {
                root.findViewById(R.id.uikit_dialog_divider).setVisibility(View.GONE);
                ((View) btPositive.getParent()).setVisibility(View.GONE);
            }
            return dialog;
        }

        private static void initButton(BaseDialog dialog, TextView button, String text, int color,
                                       DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                return;
            }
            button.setText(text);
            if (color != 0) {
                button.setTextColor(color);
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.cancel();
                }
            });
        }
    }
}
