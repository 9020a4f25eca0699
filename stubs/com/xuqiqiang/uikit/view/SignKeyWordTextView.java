// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a TextView that colours a keyword.
package com.xuqiqiang.uikit.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Every occurrence of the keyword in the text is coloured, also in text set later. */
public class SignKeyWordTextView extends AppCompatTextView {

    private static final int SIGN_COLOR = 0xFF00A169;

    private String mSignText;

    public SignKeyWordTextView(Context context) {
        super(context);
    }

    public SignKeyWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignKeyWordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSignText(String signText) {
        mSignText = signText;
        setText(getText().toString());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || TextUtils.isEmpty(mSignText)) {
            super.setText(text, type);
            return;
        }
        String plain = text.toString();
        SpannableString spannable = new SpannableString(plain);
        int from = 0;
        int index;
        while ((index = plain.indexOf(mSignText, from)) >= 0) {
            spannable.setSpan(new ForegroundColorSpan(SIGN_COLOR), index, index + mSignText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + mSignText.length();
        }
        super.setText(spannable, type);
    }
}
