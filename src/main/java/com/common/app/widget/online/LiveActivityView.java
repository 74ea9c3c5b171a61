/*
 * Shows live-room activities as an auto-scrolling ViewPager banner with a row of dot indicators.
 * initView builds the holder and an AutoScroller around the pager and hides the view.
 * setActivities then builds one ImageView page per activity, sends clicks to either the lottery
 * screen or a web page, and sets up the dots, the page-change listener and touch handling. The
 * indicators list is shared state: auto scrolling is started only when it is non-empty, which
 * happens only with two or more pages, and attaching to or detaching from the window restarts or
 * stops the scroller.
 */
package com.common.app.widget.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.scollviewpager.AutoScroller;
import com.common.app.common.widget.CFrameLayout;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.tabs.ViewListPagerAdapter;
import com.common.app.network.response.ActivityData;
import com.common.app.ui.lottery.LotteryPoundEggActivity;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

public class LiveActivityView extends CFrameLayout {

    private ActivityHolder holder;
    private List<ActivityData> activities;
    private List<RadioButton> indicators = new ArrayList<>();
    private AutoScroller autoScroller;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public LiveActivityView(Context context) {
        super(context);
    }

    public LiveActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    private List<RadioButton> createIndicators(int size) {
        holder.indicatorGroup.removeAllViews();

        List<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RadioButton button = new RadioButton(getContext());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) DisplayUtils.dpToPx(getContext(), 6), (int) DisplayUtils.dpToPx(getContext(), 6));
            params.setMargins((int) DisplayUtils.dpToPx(getContext(), 2), 0, (int) DisplayUtils.dpToPx(getContext(), 2), 0);
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setBackgroundResource(R.drawable.selector_live_activity_indicator);
            // Indicators only reflect the current page and ignore touches.
            button.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            buttons.add(button);
            holder.indicatorGroup.addView(button, params);
        }
        return buttons;
    }

    @Override
    protected void initView(View view) {
        // The holder is created first because the AutoScroller wraps the holder's pager, and the
        // view stays hidden until setActivities gets a non-empty list.
        holder = new ActivityHolder(view);
        autoScroller = new AutoScroller(holder.viewPager);
        setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setActivities(List<ActivityData> activities) {
        // The list must be non-null. An empty list is stored and the banner hidden, so a later
        // non-empty list always differs in size and is rebuilt.
        if (activities.size() == 0) {
            this.activities = activities;
            setVisibility(View.GONE);
            return;
        }

        // Only the size is compared: a new list with as many entries as the current one returns
        // here without rebuilding pages, images or click targets.
        if (this.activities != null && activities.size() == this.activities.size()) {
            return;
        }

        this.activities = activities;
        setVisibility(View.VISIBLE);

        List<View> views = new ArrayList<>();
        for (ActivityData activity : activities) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Type 1 entries show a bundled drawable from iconId; all other types load
            // activity.img through ImageLoader.
            if (activity.type == 1) {
                view.setImageResource(activity.iconId);
            } else {
                ImageLoader.getInstance().loadImageWithContext(getContext(), activity.img, view, ImageOptions.defaultOptions());
            }
            views.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens the lottery screen. Any other type opens a web page titled with
                    // the activity name, and only when url is non-empty; otherwise the click does
                    // nothing.
                    if (activity.type == 1) {
                        ActivityNavigator.startActivity(getContext(), LotteryPoundEggActivity.getStartIntent(getContext()));
                        return;
                    }

                    if (!TextUtils.isEmpty(activity.url)) {
                        ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(activity.name, activity.url)));
                    }
                }
            });
        }
        ViewListPagerAdapter<View> adapter = new ViewListPagerAdapter<>(views);

        holder.viewPager.setAdapter(adapter);
        // Old dots are dropped and scrolling stopped before choosing again. With one page both
        // stay off. With N > 1 pages, N dots are created, scrolling starts and the first dot is
        // checked.
        indicators.clear();
        autoScroller.stop();

        if (views.size() > 1) {
            indicators.addAll(createIndicators(views.size()));
            autoScroller.start();
            indicators.get(0).setChecked(true);
        } else {
            autoScroller.stop();
            holder.indicatorGroup.removeAllViews();
        }

        // Removes the listener added by an earlier call so that only one page-change listener from
        // this view stays on the pager.
        if (pageChangeListener != null) {
            holder.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checks the dot for the selected page; the size check skips positions that have
                // no dot, as in a one-page banner with no dots.
                if (!indicators.isEmpty() && indicators.size() > position) {
                    indicators.get(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        holder.viewPager.addOnPageChangeListener(pageChangeListener);
        // Pause auto scrolling while the user touches the pager.
        holder.viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScroller.stop();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Scrolling resumes on release only when dots exist, so a single-page
                        // banner stays still.
                        if (indicators.size() > 0) {
                            autoScroller.start();
                        }
                        break;
                }
                // Returning false lets the pager still handle the touch, so swiping keeps working;
                // this listener only watches the events.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after reattachment only for multi-page banners, the same check the touch handler
        // uses.
        if (indicators.size() > 0) {
            autoScroller.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoScroller.stop();
    }

    private class ActivityHolder extends BaseViewHolder {
        private ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        private RadioGroup indicatorGroup = (RadioGroup) findViewById(R.id.radioGroup);

        ActivityHolder(View view) {
            super(view);
        }
    }
}
