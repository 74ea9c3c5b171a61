/*
 * Shows either a form for joining a union with a code or the details of the union the user already
 * belongs to, depending on the TeamBean passed in the launching intent. onCreate sets the layout,
 * builds JoinUnionView and reads the team before calling showUnionState, which reads that team, so
 * this order is required. In join mode the confirm action starts disabled and is enabled only
 * while PhoneCodeView reports a complete code. Pressing it posts the code. On success, the
 * resulting TeamBean goes back to the caller with RESULT_OK and the screen closes.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.PhoneCodeView;
import com.common.app.helper.DialogFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.TeamBean;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class JoinUnionActivity extends BaseActivity {
    private JoinUnionView view;
    /**
     * Read from the "intent_data_key" extra that createIntent stores. Only showUnionState reads
     * it.
     */
    private TeamBean team;

    private class JoinUnionView extends ActivityToolbarHelper {
        private View joinView;
        private PhoneCodeView phoneCodeView;
        private TextView confirmButton;

        private View myUnionView;
        private TextView unionIdText;
        private TextView unionNameText;
        private TextView unionDescText;

        JoinUnionView(Activity activity) {
            super(activity);
            joinView = findViewById(R.id.ll_join_view);
            phoneCodeView = (PhoneCodeView) findViewById(R.id.phone_code_view);

            myUnionView = findViewById(R.id.rl_my_union_view);
            unionIdText = (TextView) findViewById(R.id.tv_my_union_id);
            unionNameText = (TextView) findViewById(R.id.tv_my_union_name);
            unionDescText = (TextView) findViewById(R.id.tv_my_union_des);
        }

        private void setupJoinView() {
            addViewAtEnd(createTitleView(getString(R.string.join_union)));
            addStartAction(createColoredTextView(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Kept as a field so that the input listener in bindPhoneInput can switch it on and
            // off.
            confirmButton = createColoredTextView(getString(R.string.confirm), R.color.color_ff3a61);
            addEndAction(confirmButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitJoin();
                }
            });
            // Disabled before the listener is attached, so the action stays off until the first
            // complete code arrives.
            confirmButton.setEnabled(false);
            bindPhoneInput();
        }

        private void setupMyUnionView() {
            addViewAtEnd(createTitleView(getString(R.string.my_union)));
        }

        /**
         * Exactly one of the two panels ends up visible, and the toolbar title is added only for
         * the branch taken. Only the existing-union branch fills the id, name and description
         * texts.
         */
        void showUnionState() {
            if (team.isNoTeam()) {
                myUnionView.setVisibility(View.GONE);
                joinView.setVisibility(View.VISIBLE);
                setupJoinView();
            } else {
                setupMyUnionView();
                myUnionView.setVisibility(View.VISIBLE);
                joinView.setVisibility(View.GONE);
                unionIdText.setText(team.ghid);
                unionNameText.setText(team.name);
                unionDescText.setText(team.desc);
            }
        }

        /**
         * onIncomplete disables confirm and onSuccess enables it, so the button follows whether
         * the code is currently complete. The code passed to onSuccess is ignored; submitJoin
         * reads it from the view again.
         */
        void bindPhoneInput() {
            phoneCodeView.setOnInputListener(new PhoneCodeView.OnCodeInputListener() {
                @Override
                public void onIncomplete() {
                    confirmButton.setEnabled(false);
                }

                @Override
                public void onSuccess(String code) {
                    confirmButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * The extra key must match the one onCreate reads with getParcelableExtra.
     */
    public static Intent createIntent(Context context, TeamBean team) {
        return new Intent(context, JoinUnionActivity.class)
                .putExtra("intent_data_key", team);
    }

    public void submitJoin() {
        // The loading dialog and this activity are handed to the observer together with the
        // request.
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().joinStudio(view.phoneCodeView.getPhoneCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<TeamBean>(this, loadingDialog) {
                    @Override
                    public void onSuccess(TeamBean data) {
                        // The caller receives the joined team under "result_intent_data".
                        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", data));
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_union);
        view = new JoinUnionView(this);
        // Assigned after the view exists but before showUnionState, which reads it.
        team = (TeamBean) getIntent().getParcelableExtra("intent_data_key");
        view.showUnionState();
    }
}
