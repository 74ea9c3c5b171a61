/*
 * Action sheet with report, block or unblock, and cancel for a user, optionally tied to a post.
 * The static show builds the popup, binds the ids and shows it. bind relies on the holder that
 * initContentView created. Report opens ReportActivity with the user id and the report type. Block
 * sends blockUser, then shows a toast and broadcasts a "black" event on EventBus with the server's
 * value.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.ui.home.details.ReportActivity;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class MorePopup extends BasePopupWindow {

    public static void show(final Context context, View optionView, String userId, String black) {
        // Without a post the report type is empty.
        show(context, optionView, userId, black, "");
    }

    /**
     * postId is the reported post (sent as the report's post_id); empty for a user report.
     */
    public static void show(Context context, View optionView, String userId, String black, String postId) {
        // bind runs before showAt, so the block label is already set when the sheet appears.
        MorePopup mp = new MorePopup(context);
        mp.bind(userId, black, postId);
        mp.showAt(optionView);
    }

    private String userId;
    private String blackState;
    /**
     * Holds the postId passed to show and is forwarded unchanged to ReportActivity; it is "" for a
     * user report.
     */
    private String reportType;
    private MoreViewHolder holder;

    private MorePopup(Context context) {
        super(context);
    }

    /**
     * Touches holder, so it can only run after the content view exists. The third parameter is the
     * postId from show.
     */
    public void bind(String userId, String black, String type) {
        this.userId = userId;
        this.blackState = black;
        this.reportType = type;
        // An empty black value hides the block button altogether.
        if (TextUtils.isEmpty(black)) {
            holder.blackView.setVisibility(View.GONE);
        } else {
            // "1" shows the cancel label; any other non-empty value shows the block label.
            if (TextUtils.equals(black, "1")) {
                holder.blackView.setText(R.string.black_cancel);
            } else {
                holder.blackView.setText(R.string.black_pull);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_more_view, null);
    }

    @Override
    protected void initContentView(View view) {
        holder = new MoreViewHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes userId and reportType to ReportActivity, then closes the sheet.
                ActivityNavigator.startActivity(context, ReportActivity.newIntent(context, userId, reportType));
                dismiss();
            }
        });
        holder.blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed at once while the block request is still in flight; the
                // observer keeps using the captured context.
                blockUser();
                dismiss();
            }
        });
    }

    private void blockUser() {
        // The loading dialog goes to BaseObserver with the context.
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().blockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(context, messageDialog) {
                    @Override
                    public void onSuccess(ResultData data) {
                        ToastUtils.show(context, R.string.api_success);
                        // Broadcasts the server's black value under the key "black" so other
                        // screens can react.
                        EventBus.getDefault().post(new EventMessage("black", data.black));
                    }
                });
    }

    private class MoreViewHolder extends BaseViewHolder {

        private TextView reportView, blackView, cancelView;

        MoreViewHolder(View view) {
            super(view);
            reportView = (TextView) findViewById(R.id.tv_report);
            blackView = (TextView) findViewById(R.id.tv_add_black);
            cancelView = (TextView) findViewById(R.id.tv_cancel);
        }
    }
}
