/*
 * Builds AppCompatCheckedTextView tab labels: centered, sized in sp, colored from a color resource
 * and optionally bold. Every other method forwards to create with given or fixed values. With a
 * selector resource, the checked state that callers set through setChecked picks the text color.
 */
package com.common.app.common.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;

import com.mobi.ensugar.R;

/**
 * Builds the checked text views used as custom tab views; the color resource is a selector that
 * tells the checked tab apart.
 */
public class TabItemFactory {

    public static AppCompatCheckedTextView create(Context context, String text, int colorRes, int sp, boolean bold) {
        AppCompatCheckedTextView view = new AppCompatCheckedTextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // TextView.setTextSize with one argument reads the value as sp.
        view.setTextSize(sp);
        // A selector resource makes the color follow the checked state; a plain color stays the
        // same whether the tab is checked or not.
        view.setTextColor(ContextCompat.getColorStateList(context, colorRes));
        if (bold) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return view;
    }

    public static AppCompatCheckedTextView createTab(Context context, String text, int colorRes, int sp, boolean bold) {
        return create(context, text, colorRes, sp, bold);
    }

    public static AppCompatCheckedTextView createTabView(Context context, String text, int colorRes, int sp, boolean bold) {
        return create(context, text, colorRes, sp, bold);
    }

    public static AppCompatCheckedTextView createTab(Context context, String text) {
        // Fixed defaults: the top-tab selector, 15 sp and bold.
        return create(context, text, R.color.selector_top_tab_text, 15, true);
    }

    public static AppCompatCheckedTextView createTopTab(Context context, String text, int sp) {
        return create(context, text, R.color.selector_top_tab_text, sp, true);
    }

    /** A tab drawn on its own background selector (for a segmented row of tabs). */
    public static AppCompatCheckedTextView createCheckedTab(Context context, String text, int backgroundRes) {
        // Smaller and not bold; the background selector goes behind the text and can mark the
        // checked tab as well.
        AppCompatCheckedTextView view = create(context, text, R.color.selector_top_tab_text, 14, false);
        view.setBackgroundResource(backgroundRes);
        return view;
    }
}
