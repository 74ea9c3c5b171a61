/*
 * Moves the caret and shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.common.app.helper;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void moveCursorToEnd(EditText editText) {
        Editable e = editText.getEditableText();
        int position = e.length();

        Selection.setSelection(e, position);
    }

    public static void hideKeyboard(Context context, EditText editTx) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editTx.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editTx) {
        editTx.setFocusable(true);
        editTx.setFocusableInTouchMode(true);
        // The view is made focusable and focused first because showSoftInput acts on the view that
        // holds input focus.
        editTx.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTx, 0);
    }

}
