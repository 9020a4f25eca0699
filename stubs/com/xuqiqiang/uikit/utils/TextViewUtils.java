// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): coloured and clickable text spans.
package com.xuqiqiang.uikit.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * A coloured range. A negative index counts from the end: -1 is the text's length, so
     * Span(-1 - n, -1, c) colours the last n characters.
     */
    public static class Span {
        final int start;
        final int end;
        final int color;

        public Span(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    public static CharSequence createSpan(String text, Span... spans) {
        SpannableString result = new SpannableString(text);
        int length = text.length();
        for (Span span : spans) {
            int start = clamp(span.start < 0 ? length + 1 + span.start : span.start, length);
            int end = clamp(span.end < 0 ? length + 1 + span.end : span.end, length);
            if (start < end) {
                result.setSpan(new ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Makes characters start..end of the TextView's text a link in the given colour (underlined
     * if asked) that calls the listener; highlightColor is the colour shown while it is pressed.
     */
    public static void setSpan(TextView textView, boolean underline, int color, int start, int end,
                               int highlightColor, View.OnClickListener listener) {
        CharSequence text = textView.getText();
        SpannableString result = new SpannableString(text);
        int s = clamp(start, text.length());
        int e = clamp(end, text.length());
        if (s < e) {
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(underline);
                }
            }, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(result);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(highlightColor);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(index, length));
    }
}
