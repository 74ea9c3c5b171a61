/*
 * Wraps an AppCompatActivity's Toolbar (id toolbar) so subclasses can install it as the support
 * action bar and place their own views on it. The constructor checks the activity type, finds the
 * toolbar and installs it at once with home-as-up on and the btn_start indicator, so both checks
 * must pass before any other method can run. The create methods build TextViews that subclasses
 * then hand to the add methods, which attach views to the toolbar with different widths and
 * gravities. Each add method also turns off the action bar's own title, and the start variants
 * change home-as-up in opposite ways.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mobi.ensugar.R;

/**
 * Android Toolbar的帮助类
 */
public abstract class ActivityToolbarHelper extends ActivityHolder {

    /**
     * Assigned once in the constructor and never null afterwards, because a missing toolbar throws
     * before construction finishes.
     */
    public Toolbar toolbar;

    /**
     * The same object as the inherited activity, kept with its AppCompat type so the add methods
     * can call getSupportActionBar without casting again.
     */
    private AppCompatActivity appCompatActivity;

    protected ActivityToolbarHelper(Activity activity) {
        super(activity);
        // Checked before any cast, so a plain Activity fails with this message rather than a
        // ClassCastException.
        if (!(activity instanceof AppCompatActivity))
            throw new IllegalArgumentException(activity.getLocalClassName() + " must be instanceof AppCompatActivity");

        this.appCompatActivity = (AppCompatActivity) activity;
        // find the toolbar
        this.toolbar = findViewById(R.id.toolbar);
        // The activity's content view must already be set when this helper is built; otherwise the
        // lookup returns null and this throws.
        if (toolbar == null)
            throw new IllegalArgumentException(activity.getLocalClassName() + " must have a Toolbar with id=toolbar");

        // Installs the toolbar right away; setupActionBar can later install it again with another
        // indicator icon.
        initActionBar((AppCompatActivity) activity);
    }

    /**
     * 创建一个文本View
     */
    private TextView createTextView(CharSequence text, int textSize, int textColorResId, int endDrawableResId, int horizontalPadding) {
        TextView textView = new TextView(activity);
        textView.setText(text);

        // A positive drawable id replaces the text: the text is cleared and the drawable is drawn
        // at the end, so such a view shows only the icon.
        if (endDrawableResId > 0) {
            textView.setText(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, endDrawableResId, 0);
        }

        // The int is widened to the float overload, which reads the size as sp.
        textView.setTextSize(textSize);

        // Padding is in raw pixels, unlike the sp text size, so 40 gives a different visual width
        // on each screen density.
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(activity, textColorResId));

        return textView;
    }

    private void initActionBar(AppCompatActivity activity) {
        configureActionBarWithIcon(activity, true);
    }

    /**
     * setSupportActionBar must run before getSupportActionBar so the returned bar wraps this
     * toolbar; the bar is null-checked before use.
     */
    private void configureActionBar(AppCompatActivity activity, int iconResId, boolean displayHomeAsUpEnabled) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
            actionBar.setHomeAsUpIndicator(iconResId);
            actionBar.setElevation(0f);
        }
    }

    private void configureActionBarWithIcon(AppCompatActivity activity, boolean displayHomeAsUpEnabled) {
        configureActionBar(activity, R.drawable.btn_start, displayHomeAsUpEnabled);
    }

    /**
     * Icon-only view: no text, 15sp, 40px padding on each side, and color_282828 as the text
     * color.
     */
    protected TextView createDrawableTextView(int endDrawableResId) {
        return createTextView(null, 15, R.color.color_282828, endDrawableResId, 40);
    }

    /**
     * Bold single-line title at 17sp that ends in an ellipsis when it does not fit.
     */
    protected TextView createTitleView(CharSequence text) {
        return createEllipsizedTextView(text, 17, R.color.color_282828);
    }

    /**
     * Passes 0 as the drawable id, which fails the positive-id test, so the text is kept and no
     * icon is added.
     */
    protected TextView createColoredTextView(CharSequence text, int textColorResId) {
        return createTextView(text, 15, textColorResId, 0, 40);
    }

    /**
     * Unlike createTextView, sets no padding and no drawable, but limits the text to one bold
     * line.
     */
    protected TextView createEllipsizedTextView(CharSequence text, int textSize, int textColorRes) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(ContextCompat.getColor(activity, textColorRes));
        return textView;
    }

    /**
     * Adds a view spanning the toolbar width, vertically centered.
     */
    protected void addViewAtStart(View view) {
        // Turning home-as-up back on keeps the back arrow beside the full-width view, undoing any
        // earlier addStartAction that turned it off.
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        toolbar.addView(view, layoutParams);
    }

    /**
     * Adds a view centered in the toolbar.
     */
    protected void addViewAtEnd(View view) {
        // Delegates with fillHorizontal false and an end margin of 0.
        addViewWithMargin(view, false, 0);
    }

    protected void addViewWithMargin(View view, boolean fillHorizontal, int endMargin) {
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        Toolbar.LayoutParams layoutParams;
        // true gives full width, centered vertically; false gives wrap-content, centered on both
        // axes.
        if (fillHorizontal) {
            layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        } else {
            layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }

        // The margin goes into rightMargin as pixels, so it always lands on the physical right
        // side whatever the layout direction.
        layoutParams.rightMargin = endMargin;
        toolbar.addView(view, layoutParams);
    }

    /**
     * Adds an action to the start of the action bar.
     */
    public void addStartAction(View view, View.OnClickListener l) {
        // Home-as-up is switched off so the back arrow is hidden and this view serves as the start
        // control; the listener is set before the view is added.
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        view.setOnClickListener(l);
        toolbar.addView(view, layoutParams);
    }

    /**
     * Adds an action to the end of the action bar.
     */
    public void addEndAction(View view, View.OnClickListener l) {
        // Leaves home-as-up as it is, so a back arrow that is already shown stays next to any end
        // actions.
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        view.setOnClickListener(l);
        toolbar.addView(view, layoutParams);
    }

    /**
     * Installs the same toolbar again with a different indicator icon and home-as-up kept on.
     */
    protected void setupActionBar(AppCompatActivity activity, int iconResId) {
        configureActionBar(activity, iconResId, true);
    }

}
