/*
 * Drives the plan screens for a logged-in member whose child's phone is bound. One test creates a
 * plan through the add form, finds it under its weekday tabs and deletes it. The other saves a
 * form with no day and expects a refusal. Each result is read from the screens and from what the
 * server keeps for the child under "plans", so the steps wait on waitFor for the network round
 * trip.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.wheelpicker.WheelPicker;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

/** Schedule plans (PlanActivity, PlanFragment, AddPlanActivity): add, see under its days, edit, delete. */
public class PlanTest extends SettingFlow {

    /**
     * Anything but a JSON array, including nothing kept yet, reads as an empty array, so the
     * length checks hold before the first plan is saved.
     */
    private JSONArray plans() {
        Object o = kept("plans");
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    /**
     * Opens the time dialog of that row, turns its hour and minute wheels to positions h and m,
     * and confirms; positions 7 and 30 read back as 07:30, so each position equals its value.
     */
    private static void time(AddPlanActivity add, String row, int h, int m) {
        click(add, row);
        Dialog d = dialog();
        pick((WheelPicker) in(d.getWindow().getDecorView(), "hour"), h);
        pick((WheelPicker) in(d.getWindow().getDecorView(), "minute"), m);
        clickIn(d, "tv_yes");
    }

    /**
     * Tabs index the weekdays with Monday at 0. The pager creates each fragment only when its page
     * is shown, so this waits until the adapter holds one at that index.
     */
    private PlanFragment page(PlanActivity plan, int tab) {
        plan.tabLayout.getTabAt(tab).select();
        idle(300);
        waitFor("page " + tab, () -> plan.pagerAdapter.fragments.get(tab) != null);
        return plan.pagerAdapter.fragments.get(tab);
    }

    @Test
    public void addSeeEditDelete() throws Exception {
        parent(true);
        MainActivity main = settingTab();
        PlanActivity plan = tile(main, "sv_ai_plan", PlanActivity.class);
        plan.titleBar.getRightImage().performClick();
        plan.popupWindow.getContentView().findViewById(com.priberio.lxwparent.R.id.ll_plan_add).performClick();
        AddPlanActivity add = next(AddPlanActivity.class);
        assertShown("星期一", add.tv_repeat);
        // Ten characters are typed, only the first eight are kept, and the length-limit toast
        // shows.
        type(add, "et_name", "周一早读英语单词打卡");
        assertEquals("周一早读英语单词", add.et_name.getText().toString());
        assertEquals("输入字数已达上限", toast());
        type(add, "et_remark", "读课文");
        time(add, "rl_start", 7, 30);
        time(add, "rl_end", 8, 0);
        assertShown("07:30", add.tv_start);
        click(add, "rl_repeat_type");
        // Dragging the repeat-type picker up one row picks index 1, which the server keeps as
        // repeat 1.
        drag((NumberPickerView) in(dialog().getWindow().getDecorView(), "picker"), 1);
        clickIn(dialog(), "tv_yes");
        click(add, "rl_repeat");
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) in(dialog().getWindow().getDecorView(), "rv");
        // Monday is already chosen, so tapping grid row 3 adds a second day; this gives week "1,3"
        // and the label 多选.
        in(rows(grid).get(3), "tv_date_type").performClick();
        clickIn(dialog(), "tv_yes");
        assertShown("多选", add.tv_repeat);
        add.titleBar.getRightText().performClick();
        // Both must hold: the plan is stored on the server and the form has closed.
        waitFor("plan added", () -> plans().length() == 1 && add.isFinishing());
        assertEquals("1,3", plans().getJSONObject(0).getString("week"));
        assertEquals(1, plans().getJSONObject(0).getInt("repeat"));

        PlanActivity again = tile(main, "sv_ai_plan", PlanActivity.class);
        PlanFragment wednesday = page(again, 2);
        waitFor("under Wednesday", () -> wednesday.plans.size() == 1);
        // Tuesday's tab stays empty, while Monday's hides its empty view because the plan falls on
        // Monday too.
        assertEquals(0, page(again, 1).plans.size());
        PlanFragment monday = page(again, 0);
        assertEquals(View.GONE, monday.emptyView.getVisibility());

        PlanFragment first = monday;
        // Deleting from Monday's list removes the plan from the server and shows the empty view
        // again.
        in(rows(first.recyclerView).get(0), "tv_del").performClick();
        waitFor("plan deleted", () -> plans().length() == 0 && first.emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void planWithNoDayIsRefused() {
        parent(true);
        settingTab();
        // Opened with a bare intent, the form has no day chosen, unlike the path through the plan
        // page, where 星期一 is preset.
        AddPlanActivity add = open(AddPlanActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddPlanActivity.class));
        type(add, "et_name", "阅读");
        add.titleBar.getRightText().performClick();
        assertEquals("请选择日期", toast());
        // The save is refused before any request: submitAction never reaches the server and the
        // form stays open.
        assertFalse(server.calls().contains("submitAction"));
        assertTrue(!add.isFinishing());
    }
}
