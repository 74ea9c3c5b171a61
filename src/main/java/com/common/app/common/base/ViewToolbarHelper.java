/*
 * View-based counterpart to ActivityToolbarHelper: it finds the toolbar under a root view and,
 * given an activity, installs it as the support action bar or places views on it. Each method that
 * takes an activity does nothing unless that activity is an AppCompatActivity. The constructor
 * does not check that the toolbar exists, so a root without R.id.toolbar leaves it null for the
 * methods that use it. Unlike the activity helper, configureActionBar also hides the action bar
 * title when it installs the toolbar.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mobi.ensugar.R;

public abstract class ViewToolbarHelper extends BaseViewHolder {

    /**
     * Null when the root has no R.id.toolbar; nothing in this class checks for that.
     */
    public Toolbar toolbar;

    protected ViewToolbarHelper(View root) {
        super(root);

        // find the toolbar
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * 创建一个文本View
     */
    private TextView createTextView(CharSequence text, int textSize, int textColorResId, int drawableResId, int horizontalPadding) {
        TextView textView = new TextView(getContext2());
        textView.setText(text);

        // A positive drawable id replaces the text, so the result shows only the end icon.
        if (drawableResId > 0) {
            textView.setText(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
        }

        textView.setTextSize(textSize);

        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext2(), textColorResId));
        return textView;
    }

    /**
     * Icon-only view at 15sp with 40px padding on each side.
     */
    protected TextView createDrawableTextView(int drawableResId) {
        return createTextView(null, 15, R.color.color_282828, drawableResId, 40);
    }

    /**
     * Unlike createTextView, uses the given context, sets no padding, and makes the text bold; the
     * size is read as sp.
     */
    protected TextView createPlainTextView(Context context, CharSequence text, int textSize, int textColorResId) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(ContextCompat.getColor(context, textColorResId));
        return textView;
    }

    /**
     * Adds an action to the start of the action bar.
     */
    protected void addStartAction(Activity activity, View view, View.OnClickListener l) {
        // For any other Activity this is a silent no-op: the view is not added and the listener is
        // not set.
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                // Unlike the activity helper's addStartAction, home-as-up is left unchanged.
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            view.setOnClickListener(l);
            toolbar.addView(view, layoutParams);
        }
    }

    /**
     * Adds an action to the end of the action bar.
     */
    protected void addEndAction(Activity activity, View view, View.OnClickListener l) {
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
            view.setOnClickListener(l);
            toolbar.addView(view, layoutParams);
        }
    }

    /**
     * getSupportActionBar in the add methods returns whatever bar the activity currently has, so
     * call this first if their title change should apply to this toolbar.
     */
    protected void configureActionBar(Activity activity, boolean displayHomeAsUpEnabled, int indicatorId) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
                actionBar.setElevation(0f);
                // indicatorId is a drawable resource id passed straight to setHomeAsUpIndicator.
                actionBar.setHomeAsUpIndicator(indicatorId);
            }
        }
    }
}
