package com.common.app.helper;

import android.content.Context;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.mobi.ensugar.R;

public class PickerFactory {

    public static TimePickerBuilder createTimePicker(Context context, String title, OnTimeSelectListener listener) {
        // The six type flags follow the label order, so only year, month and day columns are
        // shown. The hour, minute and second labels are set but stay hidden.
        TimePickerBuilder pvTime = new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .d(Gravity.CENTER)
                .m(Gravity.CENTER)
                .n(title)
                .g(true)
                .l(ContextCompat.getColor(context, R.color.color_white))
                .k(ContextCompat.getColor(context, R.color.color_ff4180))
                .c(ContextCompat.getColor(context, R.color.color_white))
                .i(ContextCompat.getColor(context, R.color.color_white))
                .j(ContextCompat.getColor(context, R.color.color_222222))
                .setLabel(context.getString(R.string.unit_year),
                        context.getString(R.string.unit_month),
                        context.getString(R.string.unit_day),
                        context.getString(R.string.unit_hours),
                        context.getString(R.string.unit_mins),
                        context.getString(R.string.unit_seconds))
                .b(false);
        return pvTime;
    }
}
