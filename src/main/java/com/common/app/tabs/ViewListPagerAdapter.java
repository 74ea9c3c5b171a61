/*
 * Pages through a list of existing views. instantiateItem adds the view at a position to the
 * pager's container and returns that view as the page key, and destroyItem removes it again.
 */
package com.common.app.tabs;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    public ViewListPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because the key is the view itself, a page matches only by identity.
        return view == object;
    }
}
