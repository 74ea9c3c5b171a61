/*
 * Collects free-text feedback and sends it to the server. The header adds a submit action to the
 * toolbar. Tapping it validates the trimmed text and posts it only if validation passes, and the
 * screen closes once the server accepts it. The response body is ignored.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FeedBackActivity extends BaseActivity {

    private FeedBackHeader header;

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedBackActivity.class);
    }

    /**
     * Posts the trimmed text on an IO thread with a loading dialog. Only success closes the
     * screen, so after a failure the typed text stays for another try.
     */
    private void submitFeedback() {
        MessageDialog progressDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .sendFeedback(header.getContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, progressDialog) {
                    @Override
                    public void onSuccess(Object response) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        header = new FeedBackHeader(this);
    }

    private class FeedBackHeader extends ActivityToolbarHelper {

        private AppCompatEditText contentInput;

        FeedBackHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.feedback)));
            contentInput = (AppCompatEditText) findChildView(R.id.et_content);
            addEndAction(createColoredTextView(getString(R.string.submit), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reaches the header through the outer field, which onCreate has assigned
                    // before any tap can happen.
                    if (header.validateContent()) {
                        submitFeedback();
                    }
                }
            });
        }

        String getContent() {
            return contentInput.getEditableText().toString().trim();
        }

        /**
         * Rejects empty text, then anything shorter than 5 characters after trimming, each with
         * its own toast. For example, "  ok  " trims to "ok" (2 characters) and fails the second
         * check, while "works" passes.
         */
        boolean validateContent() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(activity, R.string.please_input_idea);
                return false;
            }
            // getContent is read again here, so both checks and the submission see the same
            // trimmed text.
            if (getContent().length() < 5) {
                ToastUtils.show(activity, R.string.idea_min_five_size);
                return false;
            }
            return true;
        }
    }
}
