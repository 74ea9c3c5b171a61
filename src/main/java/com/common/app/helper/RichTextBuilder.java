/*
 * Turns a list of segments into one styled string for a TextView: image segments become vertically
 * centred drawables, and text segments become coloured text that can also be clickable. Segments
 * are appended in list order, and each span covers only its own segment.
 */
package com.common.app.helper;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.common.app.ui.App;

import java.util.List;

public class RichTextBuilder {

    /**
     * A segment with imageResId above 0 is an image, and its text and color are ignored; otherwise
     * color must be a string Color.parseColor accepts, such as "#FF4180", or building throws.
     */
    public static class TextSegment {
        public String text;
        public int imageResId;
        public String color;
        public View.OnClickListener clickListener;

        public TextSegment(String text, String color, View.OnClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        public TextSegment(String text, String color) {
            this.text = text;
            this.color = color;
        }

        public TextSegment(int imageResId) {
            this.imageResId = imageResId;
        }
    }

    private static SpannableString createImageSpan(int imageResId) {
        // The resource id goes into the img tag as decimal text and the ImageGetter parses it
        // back, sizing the drawable to its intrinsic bounds; the trailing space keeps the next
        // segment apart from the image.
        Spanned redSpanned = Html.fromHtml("<img src='" + imageResId + "'/> ", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (!TextUtils.isEmpty(source)) {
                    int id = Integer.parseInt(source);
                    Drawable drawable = App.getInstance().getResources().getDrawable(id);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    return drawable;
                }
                return null;
            }
        }, null);
        SpannableString imgSpan = new SpannableString(redSpanned);
        // Laying a CenteredImageSpan over the first character, which is the image placeholder,
        // centres the icon on the line instead of resting it on the baseline.
        imgSpan.setSpan(new CenteredImageSpan(App.getInstance(), imageResId), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return imgSpan;
    }

    public static SpannableStringBuilder buildRichText(List<TextSegment> segments) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (final TextSegment segment : segments) {
            if (segment.imageResId > 0) {
                SpannableString spannableString = createImageSpan(segment.imageResId);
                builder.append(spannableString);
            } else {
                SpannableString spannableString = new SpannableString(segment.text);
                if (segment.clickListener != null) {
                    //设置点击事件
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            segment.clickListener.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Replaces the default link colour and underline, so a clickable
                            // segment looks like the plain coloured ones.
                            ds.setColor(Color.parseColor(segment.color));
                            ds.setUnderlineText(false);
                        }
                    }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    //设置颜色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(segment.color));
                    spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(spannableString);
            }
        }
        return builder;
    }
}
