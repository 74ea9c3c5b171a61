/*
 * Full-screen popup shell: the constructor asks the subclass for its content view, configures the
 * window around it, then passes the same view to initContentView. Because initPopup runs first,
 * subclasses receive a view that is already the content and already dismisses the popup on click,
 * a listener they may replace. showAt places the popup at the bottom of the anchor's window.
 */
package com.common.app.common.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.app.helper.DisplayUtils;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

public abstract class BasePopupWindow extends PopupWindow {
    private View contentView;

    protected View anchorView;
    protected Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs inside this constructor, before the subclass constructor body, so subclass fields
        // are not yet initialised when createContentView is called.
        contentView = createContentView(inflater);

        initPopup();

        initContentView(contentView);
    }

    protected abstract View createContentView(LayoutInflater layoutInflater);

    protected abstract void initContentView(View root);

    private void initPopup() {
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Sized to the whole screen, and with clipping off below, so the dimmed background can
        // cover the full display.
        setWidth(DisplayUtils.getScreenWidth(context));
        setHeight(DisplayUtils.getScreenHeight(context));

        setFocusable(true);

        setAnimationStyle(R.style.PopupAnimation);

        // ARGB black with alpha 0x66, about 40% opacity, drawn behind the content; a non-null
        // background also lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setOutsideTouchable(true);
        setClippingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(true);
        }

        // 点击内容视图时关闭弹窗
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BasePopupWindow.this.dismiss();
            }
        });
    }

    public void showAt(View anchor) {

        this.anchorView = anchor;
        // With Gravity.BOTTOM the y offset counts up from the bottom edge, here the status bar
        // height in pixels.
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, StatusBarHelper.getStatusBarHeight(context));
    }

    protected void clearBackground() {
        // An empty ColorDrawable removes the dim while keeping a background set.
        setBackgroundDrawable(new ColorDrawable());
    }

}
