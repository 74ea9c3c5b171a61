/*
 * Lets the user edit the nickname stored in a MyInfo passed in the launching intent. onCreate
 * inflates the layout, builds the toolbar controller (which finds the text field), then copies the
 * current nickname into that field. If the extra is absent, onCreate returns early and the field
 * stays blank. Cancel finishes the screen. Confirm sends the trimmed text under the key "nickname"
 * through EditFieldHelper.updateField, or shows a toast when the trimmed text is empty.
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

public class EditNicknameActivity extends BaseActivity {
    private MyInfo info;
    private EditNicknameController controller;

    public static Intent newIntent(Context context, MyInfo info) {
        // The extra key here must match the one onCreate reads with getParcelableExtra.
        return new Intent(context, EditNicknameActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        // Built after setContentView, because the controller's constructor finds the edit field in
        // the inflated view tree.
        controller = new EditNicknameController(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) {
            return;
        }
        controller.editText.setText(info.nickname);
    }

    private class EditNicknameController extends ActivityToolbarHelper {
        private AppCompatEditText editText;

        EditNicknameController(final Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(EditNicknameActivity.this.getString(R.string.edit_nickname)));
            // The field id must exist in activity_edit_name, or the cast field is null and setText
            // in onCreate fails.
            editText = (AppCompatEditText) findViewById(R.id.et_nickname);
            addStartAction(createColoredTextView(EditNicknameActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditNicknameActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(EditNicknameActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Trimming happens before the check, so "   " counts as empty and
                            // triggers the toast rather than an update.
                            if (!TextUtils.isEmpty(getText())) {
                                EditFieldHelper.updateField(EditNicknameActivity.this.getSelf(), "nickname", getText());
                            } else {
                                ToastUtils.showToast(EditNicknameActivity.this.getSelf(), R.string.nickname_not_null);
                            }
                        }
                    });
        }

        String getText() {
            // getEditableText gives the live contents, and trim removes the leading and trailing
            // whitespace that would otherwise be submitted.
            return editText.getEditableText().toString().trim();
        }

    }
}
