/*
 * Second and final profile step: the user picks a gender from two checked text views that behave
 * as a radio pair. The finish button starts disabled and is enabled by the first tap on either
 * option. Submitting sends a gender code through updateProfile. On success the returned value goes
 * into the Login forwarded from step one. That Login is saved to UserStore, MainActivity is
 * started, a "login" EventMessage is posted, and this screen closes.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class CompleteInfoTwoActivity extends BaseActivity {

    /**
     * Login received from CompleteInfoActivity, already carrying the nickname set there.
     */
    private Login login;
    private GenderView genderView;
    private class GenderView extends ActivityToolbarHelper{
        private AppCompatCheckedTextView manCheck;
        private AppCompatCheckedTextView womanCheck;
        private TextView finishButton;
        GenderView(Activity activity) {
            super(activity);
            manCheck = (AppCompatCheckedTextView) findChildView(R.id.tv_man);
            womanCheck = (AppCompatCheckedTextView) findChildView(R.id.tv_woman);
            finishButton = (TextView) findChildView(R.id.tv_finish);
            // Starts disabled so nothing can be submitted before one of the two options has been
            // tapped.
            updateFinishButton(false);
            bindClickListeners();
        }

        String getGender() {
            // Returns "1" when the man option is checked and "2" otherwise. Finish is only enabled
            // after a tap, and each tap checks one option, so at submit time "2" means the woman
            // option.
            return manCheck.isChecked() ? "1" : "2";
        }

        void bindClickListeners() {
            // Each listener sets both checked states explicitly, keeping exactly one selected.
            // Tapping the option that is already selected leaves it selected.
            manCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFinishButton(true);
                    manCheck.setChecked(true);
                    womanCheck.setChecked(false);
                }
            });

            womanCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFinishButton(true);
                    manCheck.setChecked(false);
                    womanCheck.setChecked(true);
                }
            });
        }

        void updateFinishButton(boolean enable) {
            finishButton.setEnabled(enable);
            // The background drawable changes together with the enabled state.
            finishButton.setBackgroundResource(enable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);

        }
    }

    private void submitGender(){
        MessageDialog dialog = DialogFactory.showLoadingDialog(CompleteInfoTwoActivity.this);
        // The field name "gender" and the code from getGender form the request.
        ApiClient.getInstance().getApiService().updateProfile("gender",genderView.getGender())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(CompleteInfoTwoActivity.this,dialog) {
                    @Override
                    public void onSuccess(String s) {
                        // The gender is stored before saveLogin, so the persisted Login holds both
                        // completed fields.
                        login.gender = s;
                        UserStore.getInstance().saveLogin(login);
                        ActivityNavigator.startActivity(getSelf(), MainActivity.getStartIntent(getSelf()));
                        // Broadcast on the default EventBus so any subscriber keyed on "login" can
                        // react; the handler in ForgetPasswordActivity ignores this name.
                        EventBus.getDefault().post(new EventMessage("login"));
                        // Closed after MainActivity is started, so back does not return to the
                        // profile steps.
                        finish();
                    }
                });
    }

    public static Intent createIntent(Context context, Login login){
        return new Intent(context,CompleteInfoTwoActivity.class).putExtra("intent_data_key",login);
    }

    public void onClickFinish(View view){
        submitGender();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_sex);
        // Same extra key as createIntent; the Login must have been supplied by the caller.
        login = getIntent().getParcelableExtra("intent_data_key");
        genderView = new GenderView(this);
        setTitle(R.string.complete_info_two);
    }
}
