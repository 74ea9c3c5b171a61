package com.common.app.helper;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Styles the first occurrence of a part of the text a TextView already shows. Nothing changes
 * when the part is empty or not in the text.
 */
public class SpanUtils {

    /** Colors the part with the given color value (not a resource id). */
    public static void highlight(TextView textView, String part, int color) {
        apply(textView, part, new ForegroundColorSpan(color));
    }

    public static void highlightText(TextView textView, String part, int color) {
        highlight(textView, part, color);
    }

    public static void applyColorSpan(TextView textView, String part, int color) {
        highlight(textView, part, color);
    }

    /** Sets the part's text size in sp. */
    public static void applySpan(TextView textView, String part, int sp) {
        apply(textView, part, new AbsoluteSizeSpan(sp, true));
    }

    private static void apply(TextView textView, String part, Object span) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) return;
        int start = text.toString().indexOf(part);
        if (start < 0) return;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, start + part.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
