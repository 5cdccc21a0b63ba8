/*
 * A Robolectric test of per-app control for one app, reached from the row of the app list labelled
 * "微信". It turns the control switch on, picks weekdays and a daily length in the dialog that
 * opens, then edits and removes single plans. After each step it compares the JSON kept under
 * "control" for that package with the plan rows on screen.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.views.MyToggle;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

/** Per-app control (AppSettingActivity, opened from the app list): the switch and weekday duration plans. */
public class AppControlTest extends SettingFlow {

    /**
     * Null until control has been turned on for the package, which is why the first wait checks
     * for null.
     */
    private JSONObject control() {
        return keptMap("control").optJSONObject("com.tencent.mm");
    }

    @Test
    public void switchAndWeekdayPlans() throws Exception {
        parent(true);
        SoftActivity soft = tile(settingTab(), "sv_net_admin", SoftActivity.class);
        waitFor("all apps", () -> AppManagementTest.allApps(soft));
        RecyclerView apps = AppManagementTest.fragment(soft, SoftAllFragment.class).recyclerView;
        in(AppManagementTest.row(apps, "微信"), "tv_control").performClick();
        AppSettingActivity app = next(AppSettingActivity.class);
        waitFor("details", () -> "微信".equals(((TextView) view(app, "tv_name")).getText().toString()));
        MyToggle toggle = (MyToggle) view(app, "toggle");
        assertFalse(toggle.isChecked());

        tap(toggle);
        waitFor("control on", () -> control() != null && control().optInt("openControl") == 1 && toggle.isChecked());
        Dialog d = dialog();
        RecyclerView week = (RecyclerView) in(d.getWindow().getDecorView(), "rv_week");
        // Rows 0 and 2 of the week list are Monday and Wednesday. With 1 hour and 30 minutes, each
        // plan is 1 × 3600 + 30 × 60 = 5400 seconds, stored under keys such as `month3` for
        // Wednesday.
        in(rows(week).get(0), "tv_date_type").performClick();
        in(rows(week).get(2), "tv_date_type").performClick();
        drag((NumberPickerView) in(d.getWindow().getDecorView(), "npv_hour"), 1);
        drag((NumberPickerView) in(d.getWindow().getDecorView(), "npv_minute"), 30);
        clickIn(d, "tv_ok");
        waitFor("two weekday plans", () -> control().getJSONObject("options").length() == 2 && !d.isShowing());
        assertEquals(5400, control().getJSONObject("options").getInt("month3"));
        RecyclerView plans = (RecyclerView) view(app, "rv_control_time");
        assertEquals(Arrays.asList("星期一", "星期三"), texts(plans, "tv_week"));
        assertEquals("1小时30分钟", texts(plans, "tv_time").get(0));

        in(rows(plans).get(0), "tv_time").performClick();
        Dialog edit = dialog();
        // Editing one plan hides the weekday list, so only its length changes. Setting the hour to
        // 2 gives 2 × 3600 + 30 × 60 = 9000 for `month1`.
        assertEquals(View.GONE, in(edit.getWindow().getDecorView(), "rv_week").getVisibility());
        drag((NumberPickerView) in(edit.getWindow().getDecorView(), "npv_hour"), 2);
        Thread.sleep(600);  // OK taps within 0.5 s (wall clock) count as one
        clickIn(edit, "tv_ok");
        waitFor("Monday edited", () -> control().getJSONObject("options").getInt("month1") == 9000);
        waitFor("shown", () -> texts(plans, "tv_time").contains("2小时30分钟"));

        // Removing the second plan row (Wednesday) deletes the `month3` key and leaves only Monday
        // on screen.
        in(rows(plans).get(1), "tv_remove").performClick();
        waitFor("Wednesday deleted", () -> !control().getJSONObject("options").has("month3")
                && texts(plans, "tv_week").equals(Arrays.asList("星期一")));

        tap(toggle);
        waitFor("control off", () -> control().optInt("openControl") == 0 && !toggle.isChecked());
    }
}
