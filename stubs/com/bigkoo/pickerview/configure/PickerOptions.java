/*
 * Stand-in for com.bigkoo.pickerview.configure.PickerOptions (Android-PickerView, not served here):
 * the settings a TimePickerBuilder collects for its TimePickerView.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    /** Which of year, month, day, hours, minutes, seconds are shown. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String titleText = "";
    public int titleSize = 18;
    public int contentSize = 18;
    public int titleColor = Color.BLACK;
    public int titleBgColor = Color.rgb(0xF5, 0xF5, 0xF5);
    public int bgColor = Color.WHITE;
    public int submitColor = Color.rgb(0x05, 0x7D, 0xFF);
    public int textColorCenter = Color.rgb(0x2A, 0x2A, 0x2A);
    public boolean cancelable = true;
    public boolean centerLabel = true;
}
