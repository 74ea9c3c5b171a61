/*
 * Serves a fixed array of already-created fragments to a ViewPager through FragmentPagerAdapter,
 * one page per array entry.
 */
package com.common.app.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance every time; the array is neither copied nor changed here.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
