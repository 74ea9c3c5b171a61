/*
 * An edit text that reports a released back key to a listener before the input method handles it,
 * while still letting the event through.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class TextEditTextView extends AppCompatEditText {
    /**
     * Null until set; once set, it is called on each back key release seen here.
     */
    KeyBoardHideListener keyBoardHideListener;

    public TextEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only ACTION_UP is handled, so one back press notifies the listener once. Returning false
        // lets the input method still receive the key, so it can close the keyboard as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            super.onKeyPreIme(keyCode, event);
            if(keyBoardHideListener!=null){
                keyBoardHideListener.onKeyHide(keyCode,event);
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyBoardHideListener(KeyBoardHideListener keyBoardHideListener){
        this.keyBoardHideListener = keyBoardHideListener;
    }

    public interface KeyBoardHideListener{
        void onKeyHide(int keyCode, KeyEvent event);
    }

}
