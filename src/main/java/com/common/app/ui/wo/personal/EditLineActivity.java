/*
 * Lets the user edit the line account value of a MyInfo passed in the launching intent. onCreate
 * inflates the layout, builds the toolbar controller (which finds the text field), then reads the
 * MyInfo extra and fills the field. If the extra is missing, the screen closes. The cancel action
 * finishes the activity. The confirm action passes the trimmed text under the key "line" to
 * EditFieldHelper.updateField, and refuses empty input with a toast instead.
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

public class EditLineActivity extends BaseActivity {
    private MyInfo info;
    private EditLineController controller;

    /**
     * Stores the MyInfo under the same extra key that onCreate reads back, so the two keys must
     * stay identical.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EditLineActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_line);

        // The controller has to be built after setContentView, because its constructor looks up
        // the edit field in the inflated layout.
        controller = new EditLineController(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) {
            finish();
            return;
        }
        // Runs only when the extra was present, so info is non-null here.
        controller.editText.setText(info.line);
    }

    private class EditLineController extends ActivityToolbarHelper {
        private AppCompatEditText editText;

        EditLineController(final Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(EditLineActivity.this.getString(R.string.line_account)));
            editText = (AppCompatEditText) findViewById(R.id.et_nickname);
            addStartAction(createColoredTextView(EditLineActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditLineActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(EditLineActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Emptiness is judged on trimmed text, so input made only of spaces is
                            // rejected as well.
                            if (!TextUtils.isEmpty(getText())) {
                                EditFieldHelper.updateField(EditLineActivity.this.getSelf(), "line", getText());
                            } else {
                                ToastUtils.showToast(EditLineActivity.this.getSelf(), R.string.line_is_not_null);
                            }
                        }
                    });
        }

        /**
         * Reads the field fresh on each call, so the emptiness check and the submitted value both
         * see the text at click time.
         */
        String getText() {
            return editText.getEditableText().toString().trim();
        }

    }
}
