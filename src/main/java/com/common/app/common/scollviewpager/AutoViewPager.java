/*
 * Banner view that inflates a pager and a dot group and hands both to ScrollViewPagerImpl, which
 * builds the pages and auto-scrolls them. Tapping a page with a non-empty link opens it in
 * WebViewActivity. Window attach and detach resume and pause the scrolling, so no step runs while
 * the view is off screen. Nothing shows until setData is called, and the first call also creates
 * and starts the scroller.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.helper.ActivityNavigator;
import com.mobi.ensugar.R;

import java.util.List;

public class AutoViewPager extends FrameLayout {

    private ScrollViewPagerImpl pagerImpl;

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot false, so the next lines add it explicitly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.x_auto_viewpager, this, false);
        ViewPager pager = view.findViewById(R.id.viewPager_banner);
        RadioGroup group = view.findViewById(R.id.radioGroup_banner);
        addView(view);
        pagerImpl = new ScrollViewPagerImpl(getContext(), pager, group);
        pagerImpl.setOnClickImgListener(new ScrollViewPagerImpl.OnClickImgListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData data) {
                if (!TextUtils.isEmpty(data.linkUrl)) {
                    // 跳转链接
                    ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(data.title, data.linkUrl)));
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first setData no scroller exists yet, so this does nothing until pages are
        // set up.
        if (pagerImpl != null) {
            pagerImpl.resumeAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pagerImpl != null) {
            pagerImpl.pauseAutoScroll();
        }
    }

    /**
     * Order matters: setData creates the dot list that setupPages fills.
     */
    public void setData(List<ScrollViewPagerImpl.ImgData> imgDatas) {
        pagerImpl.setData(imgDatas);
        pagerImpl.setupPages();
    }
}
