/*
 * Robolectric tests of the anti-addiction screen: its on/off switch, and the custom rules screen
 * with play and rest lengths and up to nine non-overlapping time ranges. The tests turn the switch
 * or wheels through SettingFlow helpers, then read back the JSON kept under "anti" to check state,
 * lengths in seconds and range starts. Two of the tests check refusals: a failed status call
 * leaves the switch off, and an overlapping range is rejected with a toast.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.wheelpicker.WheelPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.DateTimeUtils;

/** Anti-addiction (AiActivity) on/off, and its custom rules (CustomActivity). */
public class AntiAddictionTest extends SettingFlow {

    private JSONObject anti() {
        return keptMap("anti");
    }

    /**
     * Gives the value that `DateTimeUtils.todayHmToSeconds` returns for a time of day, which is
     * how the saved `startT` and `endT` fields are compared.
     */
    private static long at(String hm) {
        return DateTimeUtils.todayHmToSeconds(hm);
    }

    /** Opens a row's time dialog, turns the four wheels and confirms. */
    private static Dialog times(View row, int h1, int m1, int h2, int m2) {
        // Returns the dialog it used: when the chosen range is refused, the dialog stays on
        // screen, so the caller can turn the wheels again or cancel.
        row.performClick();
        Dialog d = dialog();
        pick((WheelPicker) in(d.getWindow().getDecorView(), "start_hour"), h1);
        pick((WheelPicker) in(d.getWindow().getDecorView(), "start_minute"), m1);
        pick((WheelPicker) in(d.getWindow().getDecorView(), "end_hour"), h2);
        pick((WheelPicker) in(d.getWindow().getDecorView(), "end_minute"), m2);
        clickIn(d, "tv_yes");
        return d;
    }

    /**
     * The lengths are chosen by wheel index, not by value: in the test, index 4 shows "30" and
     * index 1 shows "10".
     */
    private static void minutes(CustomActivity c, View field, int index) {
        field.performClick();
        Dialog d = dialog();
        pick((WheelPicker) in(d.getWindow().getDecorView(), "wheel_view_wv"), index);
        clickIn(d, "tv_yes");
    }

    @Test
    public void onOffAndCustomRules() throws Exception {
        parent(true);
        AiActivity ai = tile(settingTab(), "sv_ai_ai", AiActivity.class);
        tap(ai.toggle);
        // The first time the switch is turned on, it saves a default range of 01:00 to 23:00.
        waitFor("on with 01:00-23:00", () -> anti().optInt("state") == 1 && ai.toggle.isChecked());
        JSONObject range = anti().getJSONArray("timeRange").getJSONObject(0);
        assertEquals(at("01:00"), range.getLong("startT"));
        assertEquals(at("23:00"), range.getLong("endT"));
        tap(ai.toggle);
        waitFor("off", () -> anti().optInt("state") == 0 && !ai.toggle.isChecked());
        tap(ai.toggle);
        waitFor("on again", () -> anti().optInt("state") == 1 && ai.customView.getVisibility() == View.VISIBLE);

        click(ai, "tv");
        CustomActivity c = next(CustomActivity.class);
        // 30 minutes of play and 10 of rest are saved in seconds, so later `interT` should be 30 ×
        // 60 = 1800 and `restT` 10 × 60 = 600.
        minutes(c, c.et_part, 4);
        minutes(c, c.et_rest, 1);
        assertShown("30", c.et_part);
        assertShown("10", c.et_rest);
        times(c.ll_time_row.getChildAt(0), 8, 0, 12, 0);
        click(c, "addBtn");
        // 10:00–11:00 lies inside the first row's 08:00–12:00, so it is refused. Changing only the
        // hours to 14 and 16 (minutes stay 0) gives 14:00–16:00, which is accepted.
        Dialog d = times(c.ll_time_row.getChildAt(1), 10, 0, 11, 0);
        assertEquals("时段不能重合", toast());
        pick((WheelPicker) in(d.getWindow().getDecorView(), "start_hour"), 14);
        pick((WheelPicker) in(d.getWindow().getDecorView(), "end_hour"), 16);
        clickIn(d, "tv_yes");
        assertShown("14:00", in(c.ll_time_row.getChildAt(1), "et_start"));
        c.tb_restrict.getRightText().performClick();
        waitFor("saved", c::isFinishing);
        JSONObject saved = anti();
        assertEquals(1800, saved.getInt("interT"));
        assertEquals(600, saved.getInt("restT"));
        JSONArray ranges = saved.getJSONArray("timeRange");
        assertEquals(2, ranges.length());

        click(ai, "tv");
        CustomActivity again = next(CustomActivity.class);
        assertShown("30", again.et_part);
        assertEquals(2, again.ll_time_row.getChildCount());
        // Two rows already exist, so seven adds reach the limit of nine and the eighth is refused,
        // leaving the "at most 9 periods" toast.
        for (int i = 0; i < 8; i++) click(again, "addBtn");
        assertEquals(9, again.ll_time_row.getChildCount());
        assertEquals("最多9个时间段", toast());
    }

    @Test
    public void refusedOnStaysOff() {
        parent(true);
        MainActivity main = settingTab();
        AiActivity ai = tile(main, "sv_ai_ai", AiActivity.class);
        tap(ai.toggle);
        waitFor("on", () -> anti().optInt("state") == 1 && ai.toggle.isChecked());
        tap(ai.toggle);
        waitFor("off", () -> anti().optInt("state") == 0 && !ai.toggle.isChecked());
        server.fail("getWeStatus", 1);
        tap(ai.toggle);
        waitToast("refused");
        // The tile is looked up again, so the check reads the screen as it is now rather than the
        // earlier reference.
        assertFalse(tile(main, "sv_ai_ai", AiActivity.class).toggle.isChecked());
    }

    /** A refused re-edit keeps the row's range; after a middle row is deleted, each row edits and saves its own. */
    @Test
    public void rowsKeepTheirRanges() throws Exception {
        parent(true);
        AiActivity ai = tile(settingTab(), "sv_ai_ai", AiActivity.class);
        tap(ai.toggle);
        waitFor("on", () -> anti().optInt("state") == 1 && ai.customView.getVisibility() == View.VISIBLE);
        click(ai, "tv");
        CustomActivity c = next(CustomActivity.class);
        times(c.ll_time_row.getChildAt(0), 8, 0, 12, 0);
        click(c, "addBtn");
        times(c.ll_time_row.getChildAt(1), 13, 0, 14, 0);
        click(c, "addBtn");
        times(c.ll_time_row.getChildAt(2), 15, 0, 16, 0);
        // Re-editing the third row to 10:00–11:00 overlaps 08:00–12:00. After the cancel, that row
        // must still hold 15:00–16:00.
        Dialog d = times(c.ll_time_row.getChildAt(2), 10, 0, 11, 0);
        assertEquals("时段不能重合", toast());
        d.cancel();
        // Deleting the middle row (13:00–14:00) leaves 08:00 and 15:00. The row added next becomes
        // index 2 and is set to 18:00, so the saved starts are 08:00, 15:00 and 18:00.
        in(c.ll_time_row.getChildAt(1), "tv_del").performClick();
        click(c, "addBtn");
        times(c.ll_time_row.getChildAt(2), 18, 0, 19, 0);
        c.tb_restrict.getRightText().performClick();
        waitFor("saved", c::isFinishing);
        JSONArray ranges = anti().getJSONArray("timeRange");
        List<Long> starts = new ArrayList<>();
        for (int i = 0; i < ranges.length(); i++) starts.add(ranges.getJSONObject(i).getLong("startT"));
        assertEquals(Arrays.asList(at("08:00"), at("15:00"), at("18:00")), starts);
    }
}
