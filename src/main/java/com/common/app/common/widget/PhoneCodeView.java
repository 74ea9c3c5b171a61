/*
 * Six-digit code entry built from six TextViews, fed by one EditText that is kept empty. Each
 * typed entry is moved from the EditText into the codes list, and a delete key press removes the
 * last entry. After every change the six views are redrawn and the listener is told whether
 * exactly six entries are present. setSmsCode replaces the whole list in one step.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodeView extends RelativeLayout {

    private Context context;
    private InputMethodManager inputMethodManager;
    private TextView code1View;
    private TextView code2View;
    private TextView code3View;
    private TextView code4View;
    private TextView code5View;
    private TextView code6View;
    public EditText codeEdit;
    /**
     * Entered characters in order, one list entry per accepted input. The six views and
     * getPhoneCode are both derived from it.
     */
    private List<String> codes = new ArrayList<>();

    private OnCodeInputListener inputListener;


    public PhoneCodeView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    private void notifyInput() {
        if (inputListener == null) {
            return;
        }
        // Success needs exactly six entries: setSmsCode with "1234" reports incomplete, and with
        // "123456" reports the joined code.
        if (codes.size() == 6) {
            inputListener.onSuccess(this.getPhoneCode());
        } else {
            inputListener.onIncomplete();
        }
    }

    private void bindListeners() {
        // 监听输入和删除键
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // 输入验证码
                if (editable != null && editable.length() > 0) {
                    // Clearing the field keeps it empty so the next key is seen on its own. The
                    // nested afterTextChanged this causes sees length 0 and does nothing.
                    codeEdit.setText("");
                    // Input beyond six entries is dropped.
                    if (codes.size() < 6) {
                        codes.add(editable.toString());
                        refreshCodeViews();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        this.codeEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 删除验证码事件(backspace)
                // 按下才触发
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codes.size() > 0) {
                    codes.remove(codes.size() - 1);
                    refreshCodeViews();
                    return true;
                }
                // Other keys, and delete with an empty list, fall through to the default handling.
                return false;
            }
        });
    }

    private void bindViews(View view) {
        this.code1View = view.findViewById(R.id.tv_code1);
        this.code2View = view.findViewById(R.id.tv_code2);
        this.code3View = view.findViewById(R.id.tv_code3);
        this.code4View = view.findViewById(R.id.tv_code4);
        this.code5View = view.findViewById(R.id.tv_code5);
        this.code6View = view.findViewById(R.id.tv_code6);
        this.codeEdit = view.findViewById(R.id.et_code);
    }

    private void init() {
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_phone_code, this);
        this.bindViews(view);
        this.bindListeners();
    }

    private void refreshCodeViews() {

        // Missing positions become empty strings, so after a deletion the vacated view is cleared
        // too.
        String c1 = codes.size() >= 1 ? codes.get(0) : "";
        String c2 = codes.size() >= 2 ? codes.get(1) : "";
        String c3 = codes.size() >= 3 ? codes.get(2) : "";
        String c4 = codes.size() >= 4 ? codes.get(3) : "";
        String c5 = codes.size() >= 5 ? codes.get(4) : "";
        String c6 = codes.size() >= 6 ? codes.get(5) : "";

        code1View.setText(c1);
        code2View.setText(c2);
        code3View.setText(c3);
        code4View.setText(c4);
        code5View.setText(c5);
        code6View.setText(c6);

        notifyInput();

    }

    public String getPhoneCode() {
        StringBuilder pcode = new StringBuilder();
        for (String code : codes) {
            pcode.append(code);
        }
        return pcode.toString();
    }

    public void setOnInputListener(OnCodeInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setSmsCode(String smsCode) {
        // Each character becomes one entry, with no length check. A seven-character code fills the
        // six views with its first six characters and reports incomplete.
        char[] chars = smsCode.toCharArray();
        this.codes.clear();
        for (char c : chars) {
            this.codes.add(String.valueOf(c));
        }
        this.refreshCodeViews();
    }

    public interface OnCodeInputListener {

        void onSuccess(String code);

        void onIncomplete();
    }

}
