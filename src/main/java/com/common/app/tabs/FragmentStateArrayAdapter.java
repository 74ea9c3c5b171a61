/*
 * Serves a fixed array of already-created fragments, like FragmentArrayPagerAdapter, but through
 * FragmentStatePagerAdapter. That adapter removes fragments of far-off pages and keeps only their
 * saved state.
 */
package com.common.app.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Adapter for fragments of a view pager.
 */

public class FragmentStateArrayAdapter extends FragmentStatePagerAdapter {

    private Fragment[] fragments;

    public FragmentStateArrayAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The array keeps every fragment reachable even while the adapter holds only saved state
        // for it.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
