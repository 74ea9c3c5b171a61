/*
 * Full-area status view that shows one of three inflated panels (progress, error or empty) inside
 * a SwipeRefreshLayout, or hides itself entirely through hideAll. Each show method makes the view
 * visible and leaves exactly one panel visible. It starts in the progress state. setRefreshing
 * forwards the spinner state and then hides the whole view, whichever value is passed.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobi.ensugar.R;

public class LoadingView extends RelativeLayout {

    private View progressView;
    private View errorView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    public LoadingView(Context context) {
        super(context);
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void hideAll() {
        // The view itself is set GONE, so none of it is drawn or takes layout space.
        this.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    void initViews() {
        refreshLayout = new SwipeRefreshLayout(getContext());
        addView(refreshLayout);

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        // The refresh layout wraps a single RelativeLayout holding the three panels. The panels
        // are inflated against it for their layout params but added explicitly.
        refreshLayout.addView(mainLayout);
        progressView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, mainLayout, false);
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, mainLayout, false);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, mainLayout, false);
        // An empty click listener makes the view clickable, so it consumes taps instead of letting
        // them reach views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mainLayout.addView(errorView);
        mainLayout.addView(emptyView);
        // Added last, the progress panel draws above the other two.
        mainLayout.addView(progressView);

        showProgress();
    }

    public void showEmpty() {
        this.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        this.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showProgress() {
        this.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // setEnabled(true) turns pull-to-refresh on at the same time the listener is installed.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        hideAll();
    }
}
