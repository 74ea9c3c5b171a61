/*
 * Shows rose packages fetched from the server and starts a purchase when one is tapped. onCreate
 * builds the header helper, the adapter and a BillingManager. loadRoses then fills the adapter
 * and, only after a successful load, asks the billing manager to connect and restore. Tapping a
 * row runs buyRose, which logs an event, shows a loading dialog and passes the package id and both
 * intent extras to BillingManager.pay. The PayCallback methods close that dialog, and onSuccess
 * also finishes the screen; every destroy sends a request whose result is ignored.
 */
package com.common.app.ui.wo.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.analytics.AdjustEventTracker;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Rose;
import com.common.app.pay.BillingManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * Registers itself as the billing callback, so onCancel, onSuccess and onFail below are where a
 * purchase outcome arrives.
 */
public class RechargeRoseActivity extends BaseActivity implements BillingManager.PayCallback {

    private BillingManager presenter;
    /**
     * Values read from the launching intent and passed unchanged to every pay call; dataKeyTwo
     * falls back to 0 when the extra is absent.
     */
    private String dataKey;
    private int dataKeyTwo;
    /**
     * Holds the dialog from the latest buyRose; it is null until the first purchase attempt, which
     * is why each callback checks for null before dismissing.
     */
    private MessageDialog loadingDialog;
    private RoseHeader header;
    private RoseAdapter adapter;

    /**
     * The extra keys here must match the ones read in onCreate, or the values arrive as null and
     * 0.
     */
    public static Intent createIntent(Context context, String dataKey, int dataKeyTwo) {
        return new Intent(context, RechargeRoseActivity.class)
                .putExtra("intent_data_key", dataKey)
                .putExtra("intent_data_key_two", dataKeyTwo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_rose);
        // Created right after setContentView because its constructor looks up views in that
        // layout, and the later steps use its recyclerView and loadingView.
        header = new RoseHeader(this);

        dataKey = getIntent().getStringExtra("intent_data_key");
        dataKeyTwo = getIntent().getIntExtra("intent_data_key_two", 0);
        adapter = new RoseAdapter(this);
        header.recyclerView.setAdapter(adapter);
        // The callback is attached before the first load so that any pay result reaches this
        // activity.
        presenter = new BillingManager(this);
        presenter.setCallback(this);
        // Pull-to-refresh reruns the whole load, which on success also calls connectAndRestore
        // again.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoses();
            }
        });

        loadRoses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume rather than once, so the label shows whatever UserStore holds
        // when the screen comes back to the front.
        header.showRoseBalance();
    }

    private void loadRoses() {
        // The request runs on the io scheduler and results are delivered on the main thread, which
        // the adapter and view updates in the callbacks need.
        ApiClient.getInstance().getApiService().getGolds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Rose>>() {
                    @Override
                    public void onSuccess(List<Rose> roses) {
                        // Clearing first makes a refresh replace the list instead of appending a
                        // second copy.
                        adapter.clear();
                        adapter.addAll(roses);
                        // Billing is contacted only after the packages are shown, so a failed load
                        // never connects.
                        presenter.connectAndRestore();
                    }

                    @Override
                    public void onError(int code, String errMsg, List<Rose> data) {
                        super.onError(code, errMsg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish stops the refresh spinner after both success and error, so the
                        // pull gesture works again.
                        header.loadingView.setRefreshing(false);
                    }
                });
    }

    private void buyRose(Rose data) {
        new AdjustEventTracker("vmy799")
                .setOrderType(AdjustEventTracker.roseType)
                .track();
        loadingDialog = DialogFactory.showLoadingDialog(getSelf());
        // The rose prefix goes with the package id, which lets the billing manager tell this order
        // apart from a VIP order.
        presenter.pay(data.id, BillingManager.rosePrefix, dataKey, dataKeyTwo);
    }

    @Override
    public void onCancel() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        if (loadingDialog != null) loadingDialog.dismiss();
        // Finishing returns to the caller, and onDestroy then sends the exit request.
        finish();
    }

    @Override
    public void onFail() {
        if (loadingDialog != null) loadingDialog.dismiss();;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportExit();
    }

    /**
     * The response is ignored; the empty onSuccess leaves any error handling to BaseObserver.
     */
    private void reportExit() {
        ApiClient.getInstance().getApiService().getRechargeTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }

    /**
     * Binds one Rose to item_recharge_rose, showing its name, price and an optional vip tag.
     */
    private class RoseViewHolder extends BaseViewHolder<Rose> {

        private TextView roseText;
        private TextView priceText;
        private TextView vipText;

        RoseViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_recharge_rose);
            roseText = $(R.id.tv_rose);
            priceText = $(R.id.tv_price);
            vipText = $(R.id.tv_vip);
        }

        @Override
        public void setData(Rose data) {
            super.setData(data);
            roseText.setText(data.name);
            // Example: a price of 4.99 is shown as $4.99; the dollar sign is fixed text.
            priceText.setText(String.format("%s%s", "$", data.price));
            vipText.setText(data.vip);
            // GONE when vip is null or empty, so rows without a tag collapse that space.
            vipText.setVisibility(TextUtils.isEmpty(data.vip) ? View.GONE : View.VISIBLE);

            // Set again on every bind because holders are recycled; the whole row starts a
            // purchase of the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyRose(data);
                }
            });
        }
    }

    private class RoseAdapter extends RecyclerArrayAdapter<Rose> {

        RoseAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Rose> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoseViewHolder(parent);
        }
    }

    /**
     * Sets up the toolbar title and looks up the list, balance label and loading view; the
     * activity reads these private fields directly.
     */
    private class RoseHeader extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;
        private TextView roseNumText;
        private LoadingView loadingView;

        RoseHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(RechargeRoseActivity.this.getString(R.string.recharge_rose)));
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Row dividers use the EEEEEE colour resource, a thickness of 2 and a 12dp value
            // converted to pixels.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) DisplayUtils.dpToPx(activity, 12.0F), 0));
            roseNumText = findViewById(R.id.tv_rose_num);
            loadingView = findViewById(R.id.loading_view);
        }

        void showRoseBalance() {
            roseNumText.setText(String.valueOf(UserStore.getInstance().getBalance()));
        }
    }
}
