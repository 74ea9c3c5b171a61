/*
 * Collects a nickname as the first step of completing a profile after login. The Login passed in
 * the intent prefills the input, and the next button is enabled only while the trimmed text is
 * non-empty. Tapping next sends the nickname through updateProfile. On success the nickname is
 * written back into the same Login, which is handed to CompleteInfoTwoActivity before this screen
 * closes.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.KeyboardUtils;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CompleteInfoActivity extends BaseActivity {

    private NicknameView nicknameView;
    /**
     * Login read from the intent in onCreate; onSuccess mutates it and forwards it to the next
     * step.
     */
    private Login login;

    private class NicknameView extends ActivityToolbarHelper{
        private AppCompatEditText nicknameInput;
        private TextView nextButton;

        NicknameView(Activity activity){
            super(activity);
            // The watcher is attached here in the constructor, before onCreate calls setText, so
            // the prefilled nickname already drives the button state.
            nicknameInput = (AppCompatEditText) findChildView(R.id.et_nickname);
            nextButton = (TextView) findChildView(R.id.tv_next);
            bindTextWatcher();
        }

        String getNickname() {
            // Trimmed, so an input of only spaces counts as empty and keeps the button disabled.
            return nicknameInput.getEditableText().toString().trim();
        }

        //昵称改变监听
        void bindTextWatcher() {
            // Fires on every edit, including the programmatic setText in onCreate, so the button
            // matches the initial text without a separate call.
            nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // 根据昵称是否为空决定下一步按钮是否可点击
                    updateNextButton(isInputValid());
                }
            });
        }

        boolean isInputValid() {
            return !TextUtils.isEmpty(getNickname());
        }

        void updateNextButton(boolean enable) {
            nextButton.setEnabled(enable);
            // The enabled state and the background drawable are switched together, so the look
            // always matches whether the button can be clicked.
            nextButton.setBackgroundResource(enable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }

    private void submitNickname(){
        MessageDialog dialog = DialogFactory.showLoadingDialog(CompleteInfoActivity.this);
        // The field name "nickname" and the trimmed input form the request; the loading dialog is
        // handed to BaseObserver along with the activity.
        ApiClient.getInstance().getApiService().updateProfile("nickname",nicknameView.getNickname())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(CompleteInfoActivity.this,dialog) {
                    @Override
                    public void onSuccess(String s) {
                        // Stores the string the server returned, not the local input, so the next
                        // step sees the server's value.
                        login.nickname = s;
                        ActivityNavigator.startActivity(getSelf(),CompleteInfoTwoActivity.createIntent(getSelf(),login));
                        // Finished after starting step two, so this screen is no longer below step
                        // two in the back stack.
                        finish();
                    }
                });
    }

    public static Intent createIntent(Context context, Login login){
        // The extra key must match the one read in onCreate.
        return new Intent(context,CompleteInfoActivity.class).putExtra("intent_data_key",login);
    }

    public void onClickNext(View view){
        submitNickname();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_nickname);
        login = getIntent().getParcelableExtra("intent_data_key");
        nicknameView = new NicknameView(this);
        setTitle(R.string.complete_info_one);
        nicknameView.nicknameInput.setText(login.nickname);
        // After prefilling, the cursor is placed after the existing text so the user can keep
        // typing at the end.
        KeyboardUtils.moveCursorToEnd(nicknameView.nicknameInput);
    }
}
