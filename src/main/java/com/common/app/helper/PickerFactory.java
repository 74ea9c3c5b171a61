/*
 * Prepares a date picker builder with the app's colours and the given title; the caller builds the
 * picker and shows it.
 */
package com.common.app.helper;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.mobi.ensugar.R;

public class PickerFactory {

    public static TimePickerBuilder createTimePicker(Context context, String title, OnTimeSelectListener listener) {
        // The six flags stand for year, month, day, hour, minute and second, so only the date
        // columns appear, while labels are still given for all six in that order.
        TimePickerBuilder pvTime = new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setContentTextSize(17)
                .setTitleSize(17)
                .setTitleText(title)
                .setOutSideCancelable(true)
                .setTitleColor(ContextCompat.getColor(context, R.color.color_white))
                .setTitleBgColor(ContextCompat.getColor(context, R.color.color_ff4180))
                .setBgColor(ContextCompat.getColor(context, R.color.color_white))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_white))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.color_222222))
                .setLabel(context.getString(R.string.unit_year),
                        context.getString(R.string.unit_month),
                        context.getString(R.string.unit_day),
                        context.getString(R.string.unit_hours),
                        context.getString(R.string.unit_mins),
                        context.getString(R.string.unit_seconds))
                .isCenterLabel(false);
        // Returns the builder rather than a built picker, so callers can still change settings
        // before building.
        return pvTime;
    }
}
