/*
 * Lets the user edit the signature in a MyInfo passed in the launching intent. onCreate inflates
 * the layout, creates the toolbar controller, and prefills the field when a signature exists. A
 * missing extra closes the screen. Confirm runs isValid: empty text is accepted and submitted,
 * text of one to four trimmed characters is refused with a toast, and anything longer is sent as
 * "signature" through EditFieldHelper.updateField. Cancel simply finishes.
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

public class EditSignatureActivity extends BaseActivity {
    private MyInfo info;
    private EditSignatureController controller;

    public static Intent newIntent(Context context, MyInfo info) {
        // Uses the same extra key that onCreate reads, so a caller must launch through this method
        // or repeat the key exactly.
        return new Intent(context, EditSignatureActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);

        // Created after setContentView, because the constructor looks up et_signature in the
        // inflated layout.
        controller = new EditSignatureController(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) {
            finish();
            return;
        }
        // Unlike the other fields, signature can be null, and in that case the field is left
        // blank.
        if (info.signature != null) {
            controller.editText.setText(info.signature);
        }
    }

    private class EditSignatureController extends ActivityToolbarHelper {
        private AppCompatEditText editText;

        EditSignatureController(final Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(EditSignatureActivity.this.getString(R.string.signature)));
            editText = (AppCompatEditText) findViewById(R.id.et_signature);
            addStartAction(createColoredTextView(EditSignatureActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditSignatureActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(EditSignatureActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No else branch is needed, because isValid already shows the toast
                            // when it returns false.
                            if (isValid()) {
                                EditFieldHelper.updateField(EditSignatureActivity.this.getSelf(), "signature", getText());
                            }
                        }
                    });
        }

        String getText() {
            // Trimmed text, so length checks in isValid ignore surrounding spaces: "  abcd  "
            // becomes "abcd", length 4.
            return editText.getEditableText().toString().trim();
        }

        // An empty signature is allowed; otherwise it needs at least five characters.
        boolean isValid() {
            // Example: "   " trims to "", returns true, and an empty signature is submitted.
            // "abcd" gives length 4 and is refused. "abcde" gives length 5 and passes.
            if (TextUtils.isEmpty(getText())) {
                return true;
            }
            if (getText().length() < 5) {
                ToastUtils.showToast(EditSignatureActivity.this.getSelf(), R.string.signature_min_five);
                return false;
            }
            return true;
        }

    }
}
