/*
 * Shows the invite-friends screen: a share-rate message, the rules, the total amount and a ranking
 * list, all from one getShareInfo call. loadShare runs in every onResume and on pull-to-refresh
 * from the loading view. On success it stores the Share in a field, fills the header texts,
 * replaces the ranking rows and hides the ranking section when it is empty. The stored Share is
 * what onClickShare passes to ShareHelper, so sharing does nothing until one load has succeeded.
 * The other click methods open the invite details and withdraw screens.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.SpanUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Share;
import com.common.app.network.response.ShareRanking;
import com.common.app.share.ShareHelper;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * 描述:推广赚钱
 */

public class ShareActivity extends BaseActivity {
    private ShareHeaderHolder header;
    private RankAdapter adapter;
    /**
     * Null until the first successful load; a later failed load leaves the previous value in
     * place.
     */
    private Share share;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        header = new ShareHeaderHolder(this);
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShare();
            }
        });

        adapter = new RankAdapter(this);
        // Set here in onCreate, which comes before the first onResume, so the adapter exists when
        // the first response arrives.
        header.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the amounts and ranking each time the user comes back from
        // another screen such as withdraw.
        loadShare();
    }

    /**
     * 获得分享
     */
    private void loadShare() {
        ApiClient.getInstance().getApiService()
                .getShareInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Share>(this) {
                    @Override
                    public void onSuccess(Share share) {
                        // Kept so onClickShare can pass the latest data to ShareHelper.
                        ShareActivity.this.share = share;

                        header.bindShare(share);

                        // Clearing first keeps repeated loads from doubling the ranking rows.
                        adapter.clear();
                        adapter.addAll(share.ranking);

                        // With zero rows the whole ranking section is hidden, not only the list.
                        header.rankLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.loadingView.hideAll();
                    }

                    @Override
                    public void onError(int code, String msg, Share success) {
                        super.onError(code, msg, success);
                        // A failed load switches the loading view to its error state.
                        header.loadingView.showError();
                    }
                });
    }

    /**
     * 点击查看邀请详情
     */
    public void onClick2Invite(View view) {
        ActivityNavigator.startActivity((Context) this, InviteDetailsActivity.newIntent(this));
    }

    /**
     * 点击提现
     */
    public void onClick2Withdraw(View v) {
        ActivityNavigator.startActivity((Context) this, WithdrawActivity.newIntent(this));
    }

    /**
     * 分享内容
     */
    public void onClickShare(View view) {
        // Ignores taps until a load has stored share data.
        if (share == null) return;
        hideKeyboard();
        ShareHelper.showShare(this, view, share);
    }


    /*assist*/
    private class ShareHeaderHolder extends ActivityToolbarHelper {
        private TextView shareRate;
        private TextView rule;
        private RecyclerView recyclerView;
        private TextView allAmount;
        private LoadingView loadingView;
        private View rankLayout;

        ShareHeaderHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.invite_friends)));
            shareRate = findView(R.id.tv_share_rate);
            rule = findView(R.id.tv_rule);
            recyclerView = findView(R.id.recyclerView);
            allAmount = findView(R.id.tv_all_amount);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
            loadingView = findView(R.id.loading_view);
            rankLayout = findView(R.id.ll_share_ranking);
        }

        void bindShare(Share share) {
            // The share_rate_msg resource is used as a format string, with rate put into it.
            shareRate.setText(String.format(getString(R.string.share_rate_msg), share.rate));
            rule.setText(share.rules);
            allAmount.setText(share.avl_total);
        }
    }

    /*assist*/
    private class RankItemHolder extends BaseViewHolder<ShareRanking> {
        private TextView rankNumber = $(R.id.tv_number);
        private TextView rankName = $(R.id.tv_name);
        /**
         * This id comes from the io.rong.imkit R class, not from the app's own R.
         */
        private TextView rankContent = $(io.rong.imkit.R.id.tv_content);
        private CircleImageView rankAvatar = $(R.id.iv_face);

        RankItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_share_rank);
        }

        @Override
        public void setData(ShareRanking data) {
            super.setData(data);
            // Displays getDataPosition() plus one, so 0 shows as 1.
            rankNumber.setText(String.valueOf(getDataPosition() + 1));
            rankName.setText(data.nickname);
            ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, rankAvatar, ImageOptions.avatarOptions());

            // The total is put into the formatted sentence and then passed on as the text that
            // SpanUtils highlights in the red colour.
            String highlight = data.total;
            String content = String.format(getString(R.string.share_ranking_content), highlight);
            rankContent.setText(content);

            SpanUtils.highlight(rankContent, highlight, ContextCompat.getColor(getContext(), R.color.color_ff3a61));
        }
    }

    /*assist*/
    private class RankAdapter extends RecyclerArrayAdapter<ShareRanking> {
        RankAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RankItemHolder(parent);
        }
    }
}
