/*
 * Base fragment that inflates getLayoutId(), passes the root to bindViews, and calls initView once
 * the activity is created, so views are bound before initView runs. It stores the host activity in
 * onAttach, and on destroy it drops any EventBus registration and every message pending on its
 * handler.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected int pageIndex;
    protected Activity activity;
    protected boolean hasMore;

    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroy clears everything
     * queued on it.
     */
    private Handler handler = new Handler();

    private Thread uiThread;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so any other kind of host context throws
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiThread = Thread.currentThread();

        int layoutId = getLayoutId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutId, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        handler.removeCallbacksAndMessages(null);
    }

    public abstract int getLayoutId();

    protected abstract void bindViews(View root);

    protected abstract void initView();
}
