/*
 * Dialog that asks for a greeting text and hands the trimmed text to a listener on confirm. It is
 * made only through Builder, which applies R.style.Dialog and sets the listener. Views are looked
 * up in onCreate, so they exist only once the dialog is shown. Confirming empty input shows a hint
 * toast and keeps the dialog open; otherwise the listener, if set, receives the text and the
 * dialog closes.
 */
package com.common.app.widget.greet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

/**
 * 文字招呼添加的对话框
 */
public class GreetAddTextDialog extends Dialog {

    private AppCompatEditText editText;
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Optional; set through Builder and may stay null.
     */
    private OnTextConfirmListener listener;

    public static class Builder {
        GreetAddTextDialog dialog;

        public Builder(Context context) {
            dialog = new GreetAddTextDialog(context, R.style.Dialog);
        }

        public GreetAddTextDialog build() {
            return dialog;
        }

        public Builder setListener(OnTextConfirmListener listener) {
            dialog.listener = listener;
            return this;
        }
    }

    private GreetAddTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Trimmed, so input made only of spaces is treated as empty.
     */
    private String getInputText() {
        return editText.getEditableText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_greet_add_text_dialog);
        editText = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input keeps the dialog open with a hint instead of calling the listener.
                if (TextUtils.isEmpty(getInputText())) {
                    ToastUtils.showToast(getContext(), R.string.greet_input_hint);
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(getInputText());
                }
                // Closes even when no listener is set.
                dismiss();
            }
        });
    }

    public interface OnTextConfirmListener {
        void onConfirm(String text);
    }
}
