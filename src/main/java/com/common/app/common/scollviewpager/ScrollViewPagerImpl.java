/*
 * Turns a list of ImgData into ImageView pages for a ViewPager, keeps a row of non-clickable
 * RadioButton dots in step with the selected page, and owns the AutoScroller that advances the
 * pages. Callers must call setData before setupPages, because setData creates the dot list that
 * setupPages and addPoints fill. A click on a page is forwarded to the listener with that item's
 * index. The running flag records whether the scroller's loop is queued, so pause and resume can
 * be called repeatedly without queuing it twice.
 */
package com.common.app.common.scollviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.tabs.ViewListPagerAdapter;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewPagerImpl {

    /**
     * Background drawable for each dot. Change it through setPointResId before setupPages, since
     * only dots built afterwards use it.
     */
    private int pointResId = R.drawable.selector_scoll_point;
    public Context context;
    private ViewPager viewPager;
    private RadioGroup pointGroup;
    private List<ImgData> imgDatas;
    private List<RadioButton> radioButtons;
    private OnClickImgListener clickListener;

    private AutoScroller autoScroller;

    public ScrollViewPagerImpl(Context context, ViewPager viewPager, RadioGroup pointGroup) {
        this.context = context;
        this.viewPager = viewPager;
        this.pointGroup = pointGroup;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addPoints(int num) {
        // Old dots are removed so repeated setups start from an empty group.
        pointGroup.removeAllViews();
        RadioButton radioButton;
        for (int i = 0; i < num; i++) {
            radioButton = new RadioButton(context);
            // Sizes and margins are raw pixels, not dp: each dot is 20 by 20 with 10 on each side.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 0);
            //wrap_Content的RadioButton，默认有一块button格子
            //使用背景图代替点
            radioButton.setButtonDrawable(new ColorDrawable(0));
            radioButton.setBackgroundResource(pointResId);
            radioButtons.add(radioButton);
            // Returning true consumes every touch, so a tap never checks a dot; only
            // onPageSelected changes which one is checked.
            radioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //设置点跳过点击,即只用于幻灯片展示功能
                    return true;
                }
            });
            pointGroup.addView(radioButton, layoutParams);

        }
    }

    public ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (final ImgData data : imgDatas) {
            imageUrls.add(data.imageUrl);
        }
        return imageUrls;
    }

    //开始初始化
    public void setupPages() {
        List<View> views = new ArrayList<>();
        for (final ImgData data : imgDatas) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A positive local resource id wins; otherwise the image is loaded from imageUrl.
            if (data.imageResId > 0) {
                imageView.setImageResource(data.imageResId);
            } else {
                ImageLoader.getInstance().loadImageWithContext(context, data.imageUrl, imageView, ImageOptions.defaultOptions());
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // indexOf compares by identity here, since ImgData does not override
                        // equals, so an instance listed twice reports its first position.
                        clickListener.onImgClick(imgDatas.indexOf(data), data);
                    }
                }
            });
            views.add(imageView);
        }
        ViewListPagerAdapter<View> mAdapter = new ViewListPagerAdapter<View>(views);
        // 设置轮播
        viewPager.setAdapter(mAdapter);

        addPoints(imgDatas.size());
        // Checks the dot for the pager's current item. With no images there are no dots, and the
        // step is skipped.
        if (radioButtons.size() > 0) {
            radioButtons.get(viewPager.getCurrentItem()).setChecked(true);
        }
        // 设置viewpager的监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (radioButtons.size() > 0) {
                    // Checking one RadioButton inside the RadioGroup unchecks the previous one, so
                    // only one dot stays lit.
                    radioButtons.get(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The scroller is created and started on the first setup; later calls restart it if it
        // is marked as running.
        if (autoScroller == null) {
            autoScroller = new AutoScroller(viewPager);
            resumeAutoScroll();
        } else if (running) {
            // Pause then resume removes the queued step and posts a new one, which restarts the
            // 5000 ms wait for the new pages.
            pauseAutoScroll();
            resumeAutoScroll();
        }

    }

    /**
     * True while the scroller's step is queued. It keeps resumeAutoScroll from posting a second
     * step, which would run two loops and advance pages twice as often.
     */
    private boolean running;

    public void pauseAutoScroll() {
        if (autoScroller != null) {
            autoScroller.stop();
            running = false;
        }
    }

    public void resumeAutoScroll() {
        // Does nothing before the first setupPages, while autoScroller is still null.
        if (autoScroller != null && !running) {
            autoScroller.start();
            running = true;
        }
    }


    //点的图片id
    public void setPointResId(int pointResId) {
        this.pointResId = pointResId;
    }

    //设置界面数据
    public void setData(List<ImgData> datas) {
        this.imgDatas = datas;
        this.radioButtons = new ArrayList<>(datas.size());
        // Dots are shown only for two or more images. INVISIBLE rather than GONE keeps their space
        // in the layout.
        pointGroup.setVisibility(imgDatas.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    //设置监听事件
    public void setOnClickImgListener(OnClickImgListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Parcelable item describing one page: its image, given by resource id or URL, plus its link
     * and title text.
     */
    public static class ImgData implements Parcelable {
        public String subtitle;
        public String linkUrl;
        public String imageUrl;
        public String title;
        public int sortOrder;
        public int imageResId;

        public ImgData(String subtitle, String linkUrl, String imageUrl, String title) {
            this.subtitle = subtitle;
            this.linkUrl = linkUrl;
            this.imageUrl = imageUrl;
            this.title = title;
        }

        public ImgData(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public ImgData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor, field by
            // field.
            dest.writeString(this.subtitle);
            dest.writeString(this.linkUrl);
            dest.writeString(this.imageUrl);
            dest.writeString(this.title);
            dest.writeInt(this.imageResId);
            dest.writeInt(this.sortOrder);
        }

        protected ImgData(Parcel in) {
            this.subtitle = in.readString();
            this.linkUrl = in.readString();
            this.imageUrl = in.readString();
            this.title = in.readString();
            this.imageResId = in.readInt();
            this.sortOrder = in.readInt();
        }

        public static final Creator<ImgData> CREATOR = new Creator<ImgData>() {
            @Override
            public ImgData createFromParcel(Parcel source) {
                return new ImgData(source);
            }

            @Override
            public ImgData[] newArray(int size) {
                return new ImgData[size];
            }
        };
    }

    public interface OnClickImgListener {
        void onImgClick(int position, ImgData data);
    }
}
