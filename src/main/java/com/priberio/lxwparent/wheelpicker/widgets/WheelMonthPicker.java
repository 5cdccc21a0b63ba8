/*
 * Offers the twelve months as wheel items, starts on the current month and reads the selection
 * back as a month from 1 to 12.
 */
package com.priberio.lxwparent.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.priberio.lxwparent.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Months 1..12, shown as "3月"; opens on this month. */
public class WheelMonthPicker extends WheelPicker {

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) months.add(m + "月");
        setData(months);
        // Calendar.MONTH counts from 0, so it is already the list index: March gives 2, which is
        // the "3月" item.
        setSelectedItemPosition(Calendar.getInstance().get(Calendar.MONTH), false);
    }

    public int getCurrentMonth() {
        // Position 0 is "1月", so adding one turns the position back into the month.
        return getCurrentItemPosition() + 1;
    }
}
