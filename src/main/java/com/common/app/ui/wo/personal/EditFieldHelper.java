/*
 * Sends one profile field change to the server through updateProfile while a loading dialog shows.
 * On success it returns the server's reply to the screen that opened this one.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Intent;

import com.common.app.account.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EditFieldHelper {

    static void updateField(final Activity context, String field, String value) {
        final MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().updateProfile(
                field, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context, dialog) {
                    public void onSuccess(String data) {
                        ToastUtils.showToast(context, R.string.api_change_success);
                        // The server's reply goes back under the key result_intent_data with
                        // RESULT_OK, and finish then closes this screen.
                        context.setResult(Activity.RESULT_OK, new Intent().putExtra("result_intent_data", data));
                        context.finish();
                    }
                });
    }
}
