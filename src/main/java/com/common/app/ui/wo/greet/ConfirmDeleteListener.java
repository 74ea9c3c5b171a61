/*
 * Confirm handler for the delete prompt: on confirm, it asks the owning greet screen to delete the
 * item that the prompt was opened for.
 */
package com.common.app.ui.wo.greet;

import android.view.View;

import com.common.app.common.widget.CommonDialog;

class ConfirmDeleteListener implements CommonDialog.CommonDialogListener {

    final DeleteClickListener clickListener;

    ConfirmDeleteListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(CommonDialog dialog, View view) {
        clickListener.holder.getActivity().deleteInfo(clickListener.info);
    }
}
