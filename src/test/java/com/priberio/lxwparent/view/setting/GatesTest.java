/*
 * Runs each member-gated feature once for a non-member: it opens the tile, performs the gated
 * action, and waits for exactly one more expiry dialog. The table pairs each tile id with the
 * activity it starts and a Gate lambda, because each screen triggers in its own way: a switch
 * touch, a popup menu item, raw touch events, the first plugin row, or an app's detail switch.
 * After the loop, the latest dialog's button must start JoinMemberActivity. Membership is then
 * granted, and the anti-addiction switch goes through with no new dialog.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.view.personal.JoinMemberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The member gates: an unpaid parent meets the expiry dialog on each gated feature; its button leads to Join;
 *  once membership is granted the feature goes through. */
public class GatesTest extends SettingFlow {

    /**
     * One gated action, performed on the activity a tile opened.
     */
    interface Gate { void tap(Activity screen); }

    /** The expiry dialogs shown so far (a loading popup may be the latest dialog). */
    private static List<Dialog> expiryDialogs() {
        List<Dialog> out = new ArrayList<>();
        // An expiry dialog is one that has tv_rigth and is still showing, so a loading popup shown
        // after it is not counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_rigth) != null && d.isShowing()) out.add(d);
        return out;
    }

    @Test
    public void unpaidFeaturesMeetTheExpiryDialogUntilGranted() {
        parent(false);
        MainActivity main = settingTab();
        Object[][] gates = {
                {"sv_ai_ai", AiActivity.class, (Gate) a -> tap(((AiActivity) a).toggle)},
                {"sv_ai_plan", PlanActivity.class, (Gate) a -> {
                    ((PlanActivity) a).titleBar.getRightImage().performClick();
                    ((PlanActivity) a).popupWindow.getContentView().findViewById(R.id.ll_plan_add).performClick();
                }},
                {"sv_monitor_area", AreaActivity.class, (Gate) a -> click(a, "delete_text")},
                {"sv_monitor_message", LeavActivity.class, (Gate) a -> {
                    // The leave-message button reads raw touches, so a down and, 50 ms later, an
                    // up are dispatched instead of a click.
                    long t = SystemClock.uptimeMillis();
                    view(a, "rl_leav").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
                    view(a, "rl_leav").dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
                }},
                {"sv_plugin_manage", PluginManagerActivity.class, (Gate) a -> {
                    RecyclerView rv = (RecyclerView) view(a, "rv_plugin");
                    // The plugin list loads asynchronously, so the first row must exist before its
                    // disable button is pressed.
                    waitFor("plugins", () -> rv.getAdapter().getItemCount() > 0);
                    in(rows(rv).get(0), "tv_disable").performClick();
                }},
                {"sv_net_admin", SoftActivity.class, (Gate) a -> {
                    waitFor("apps", () -> AppManagementTest.fragment((SoftActivity) a, SoftAllFragment.class) != null
                            && AppManagementTest.fragment((SoftActivity) a, SoftAllFragment.class).adapter.getItemCount() > 0);
                    RecyclerView apps = AppManagementTest.fragment((SoftActivity) a, SoftAllFragment.class).recyclerView;
                    in(AppManagementTest.row(apps, "微信"), "tv_control").performClick();
                    AppSettingActivity app = next(AppSettingActivity.class);
                    // The detail request must have been made before the switch is tapped, so the
                    // gate is met on a loaded screen.
                    waitFor("details", () -> server.calls().contains("getAppDetail"));
                    tap(view(app, "toggle"));
                }},
        };
        for (Object[] g : gates) {
            @SuppressWarnings("unchecked") Activity screen = tile(main, (String) g[0], (Class<Activity>) g[1]);
            // Counting before the tap makes each step need exactly one new dialog, not just any
            // dialog left over from earlier tiles.
            int before = expiryDialogs().size();
            ((Gate) g[2]).tap(screen);
            waitFor("expiry dialog on " + g[0], () -> expiryDialogs().size() == before + 1);
        }

        List<Dialog> shown = expiryDialogs();
        // The latest expiry dialog's tv_rigth leads on; started asserts that JoinMemberActivity
        // was launched.
        shown.get(shown.size() - 1).findViewById(R.id.tv_rigth).performClick();
        started(JoinMemberActivity.class);

        // Changed under the server's monitor, as the other direct edits and reads of its data in
        // these tests are.
        synchronized (server) {
            server.grantMembership(account, 5);
        }
        AiActivity ai = tile(settingTab(), "sv_ai_ai", AiActivity.class);
        int before = expiryDialogs().size();
        tap(ai.toggle);
        // Once the gate is passed, state 1 is stored under "anti" and the switch is checked, with
        // no dialog added.
        waitFor("anti-addiction on", () -> keptMap("anti").optInt("state") == 1 && ai.toggle.isChecked());
        assertEquals(before, expiryDialogs().size());
        assertTrue(ai.customView.getVisibility() == View.VISIBLE);
    }
}
