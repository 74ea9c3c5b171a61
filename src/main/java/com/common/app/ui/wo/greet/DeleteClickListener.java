/*
 * Handles a tap on an item's delete control by opening a confirmation dialog with the delete
 * message. No deletion happens here. The confirm handler gets this listener and later reads back
 * its holder and item to run the delete.
 */
package com.common.app.ui.wo.greet;

import android.view.View;

import com.common.app.common.widget.CommonDialog;
import com.common.app.network.response.GreetInfo;
import com.mobi.ensugar.R;

class DeleteClickListener implements View.OnClickListener {

    final GreetInfo info;
    final GreetSettingActivity.GreetInfoViewHolder holder;

    DeleteClickListener(GreetSettingActivity.GreetInfoViewHolder holder, GreetInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        new CommonDialog.CommonDialogBuilder(
                holder.getActivity().getSelf())
                .setMessage(holder.getActivity().getString(R.string.greet_info_delete_msg))
                .setConfirmListener(new ConfirmDeleteListener(this))
                .create()
                .show();
    }
}
