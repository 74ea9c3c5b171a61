/*
 * Lets the user edit the WeChat number stored in a MyInfo passed in the launching intent. onCreate
 * inflates the layout, builds the toolbar controller (which finds the text field), and fills in
 * the current value. If the extra is missing, the screen finishes. Cancel closes the screen.
 * Confirm sends the trimmed text as "wechat" through EditFieldHelper.updateField, and refuses
 * empty input with a toast instead.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.ToastUtils;
import com.common.app.network.response.MyInfo;
import com.mobi.ensugar.R;

public class EditWechatActivity extends BaseActivity {
    private MyInfo info;
    private EditWechatController controller;

    public static Intent newIntent(Context context, MyInfo info) {
        // The key "intent_data_key" has to match the one onCreate reads back with
        // getParcelableExtra.
        return new Intent(context, EditWechatActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wechat);

        // Must come after setContentView, because the constructor resolves the edit field from the
        // inflated layout.
        controller = new EditWechatController(this);
        // Returning right after finish keeps the code below from reading fields of a null info.
        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) {
            finish();
            return;
        }
        controller.editText.setText(info.wechat);
    }

    private class EditWechatController extends ActivityToolbarHelper {
        private AppCompatEditText editText;

        EditWechatController(final Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(EditWechatActivity.this.getString(R.string.wechat_num)));
            editText = (AppCompatEditText) findViewById(R.id.et_nickname);
            addStartAction(createColoredTextView(EditWechatActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditWechatActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(EditWechatActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The check runs on trimmed text, so whitespace-only input is treated
                            // as empty.
                            if (!TextUtils.isEmpty(getText())) {
                                EditFieldHelper.updateField(EditWechatActivity.this.getSelf(), "wechat", getText());
                            } else {
                                ToastUtils.showToast(EditWechatActivity.this.getSelf(), R.string.wechat_is_not_null);
                            }
                        }
                    });
        }

        /**
         * The text is read at click time through getEditableText and trimmed before both the check
         * and the submit.
         */
        String getText() {
            return editText.getEditableText().toString().trim();
        }

    }
}
