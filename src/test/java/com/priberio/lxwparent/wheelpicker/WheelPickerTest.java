/*
 * Checks that the day wheel rebuilds its list of days whenever the year or month changes. It also
 * checks that the chosen day is clamped into the new month and is not raised back later.
 */
package com.priberio.lxwparent.wheelpicker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.priberio.lxwparent.wheelpicker.widgets.WheelDayPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The day wheel offers exactly the days of the chosen month, and a chosen day past its end falls back to the last day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerTest {

    @Test
    public void dayCountFollowsYearAndMonth() {
        WheelDayPicker days = new WheelDayPicker(RuntimeEnvironment.getApplication());
        days.setYear(2024);
        // Months count from 1: January 2024 gives 31 entries, and position 30 is day 31.
        days.setMonth(1);
        assertEquals(31, days.getData().size());
        days.setSelectedItemPosition(30, false);
        assertEquals(31, days.getCurrentDay());

        days.setMonth(2);
        // February 2024 is a leap month, so there are 29 labels and day 31 falls back to 29.
        assertEquals(29, days.getData().size());
        assertEquals("29日", days.getData().get(28));
        assertEquals(29, days.getCurrentDay());

        days.setYear(2023);
        assertEquals(28, days.getData().size());
        // February 2023 has 28 days, so day 29 drops to 28.
        assertEquals(28, days.getCurrentDay());

        days.setMonth(4);
        assertEquals(30, days.getData().size());
        // April's 30 days still contain 28, so the day stays at 28 rather than returning to the
        // earlier 31.
        assertEquals(28, days.getCurrentDay());
    }
}
