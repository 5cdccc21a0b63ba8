/*
 * Lists the days of one month as wheel items and maps the wheel position back to a day number. The
 * year and month fields start at today's date, and each setter rebuilds the list through
 * updateDays, so the count follows the latest pair whatever order the setters are called in.
 */
package com.priberio.lxwparent.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.priberio.lxwparent.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of one month, shown as "28日"; the number of days follows setYear/setMonth
 * (a chosen day past the month's end moves to its last day). Opens on today.
 */
public class WheelDayPicker extends WheelPicker {
    private int year;
    private int month;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added here and updateDays takes it off again.
        month = today.get(Calendar.MONTH) + 1;
        updateDays();
        // This runs after updateDays so that the list exists; the 15th selects position 14.
        setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1, false);
    }

    public void setYear(int year) {
        this.year = year;
        updateDays();
    }

    public void setMonth(int month) {
        this.month = month;
        updateDays();
    }

    public int getCurrentDay() {
        return getCurrentItemPosition() + 1;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the time fields that getInstance filled in, so only this year, this month
        // and day 1 decide the count; a leap year's February gives 29.
        calendar.set(year, month - 1, 1);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A list of the same length is kept, so switching between two 31-day months leaves the
        // wheel untouched.
        if (getData().size() == count) return;
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= count; d++) days.add(d + "日");
        setData(days);
    }
}
