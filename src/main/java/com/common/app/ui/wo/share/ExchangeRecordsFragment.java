package com.common.app.ui.wo.share;

import com.common.app.network.response.WithdrawRecord;
import com.mobi.ensugar.R;

/**
 * Paged list of the invite earnings exchanged for roses (share/withdraw type "1"), drawn like the
 * money withdrawals with the roses received as the amount.
 */
public class ExchangeRecordsFragment extends WithdrawRecordsFragment {

    @Override
    protected String recordType() {
        return "1";
    }

    @Override
    protected String amountText(WithdrawRecord record) {
        return getString(R.string.rose_s, record.rose);
    }
}
