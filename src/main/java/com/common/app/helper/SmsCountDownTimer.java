package com.common.app.helper;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts 60 seconds down on the "get code" button after an SMS code is sent. The button is off
 * and shows the seconds left; at the end, or on cancel, it gets its text back and is on again.
 */
public class SmsCountDownTimer extends CountDownTimer {

    private static final long DURATION = 60_000L;

    private final TextView button;
    private final CharSequence originalText;

    public SmsCountDownTimer(TextView button) {
        super(DURATION, 1000L);
        this.button = button;
        this.originalText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(String.format(Locale.getDefault(), "%ds", (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(originalText);
    }

    public void startCountDown() {
        start();
    }

    public void stopCountDown() {
        cancel();
        onFinish();
    }
}
