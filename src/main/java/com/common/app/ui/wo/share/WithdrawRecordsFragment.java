/*
 * Lists share/withdraw records of one type as a paged list. requestPage asks getShareWithdrawLog
 * for recordType with the given form. Each row's RecordHolder fills in status, time and amount,
 * taking the amount text from amountText. ExchangeRecordsFragment overrides just these two hooks
 * to list rose exchanges on the same layout.
 */
package com.common.app.ui.wo.share;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.account.ApiClient;
import com.common.app.common.base.PagedListFragment;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.WithdrawRecord;
import com.mobi.ensugar.R;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Paged list of the invite earnings taken out as money (share/withdraw type "0"): status, time and
 * amount per row.
 */
public class WithdrawRecordsFragment extends PagedListFragment<WithdrawRecord> {

    /** The share/withdraw type this page lists: "0" money. */
    protected String recordType() {
        return "0";
    }

    /** The row's amount text. */
    protected String amountText(WithdrawRecord record) {
        // Shown as the server sends it, with no formatting; tv_rose takes this text in both tabs.
        return record.amount;
    }

    @Override
    protected Observable<BaseResponse<ListInfo<WithdrawRecord>>> requestPage(Map<String, String> form) {
        return ApiClient.getInstance().getApiService().getShareWithdrawLog(recordType(), form);
    }

    @Override
    protected com.jude.easyrecyclerview.adapter.BaseViewHolder<WithdrawRecord> createRowHolder(ViewGroup parent) {
        return new RecordHolder(parent);
    }

    /**
     * Rows are recycled, so setData sets every view on each bind, including the status color.
     */
    private class RecordHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<WithdrawRecord> {
        private TextView statusView, timeView, amountView;

        RecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdraw_records);
            statusView = $(R.id.tv_status);
            timeView = $(R.id.tv_time);
            amountView = $(R.id.tv_rose);
        }

        @Override
        public void setData(WithdrawRecord record) {
            super.setData(record);
            // timestamp is in seconds.
            timeView.setText(TimeUtils.formatTime(record.timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            // amountText is overridable, so the subclass's rose text lands here without a holder
            // of its own.
            amountView.setText(amountText(record));
            // 0: in progress, 1: done, anything else: failed.
            switch (record.state) {
                case 0:
                    statusView.setText(R.string.withdraw_status_on);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    break;
                case 1:
                    statusView.setText(R.string.withdraw_status_success);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_282828));
                    break;
                // Any state other than 0 or 1, for example 2 or -1, is shown as failed in red.
                default:
                    statusView.setText(R.string.withdraw_status_fail);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3a61));
                    break;
            }
        }
    }
}
