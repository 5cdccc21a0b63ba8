/*
 * Builds one wheel item per year from START_YEAR up to the current year, starts on the last of
 * them and turns the selected position back into a year.
 */
package com.priberio.lxwparent.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.priberio.lxwparent.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Years from 2000 to this year, shown as "2015年"; opens on this year. */
public class WheelYearPicker extends WheelPicker {
    public static final int START_YEAR = 2000;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        for (int y = START_YEAR; y <= thisYear; y++) years.add(y + "年");
        setData(years);
        // The current year is the last item, at index thisYear - START_YEAR.
        setSelectedItemPosition(thisYear - START_YEAR, false);
    }

    public int getCurrentYear() {
        // This reverses the list order: position 0 gives START_YEAR and position 3 gives
        // START_YEAR + 3.
        return START_YEAR + getCurrentItemPosition();
    }
}
