/*
 * Runs the setting tab's network, safe-area, voice-message, screenshot and recording screens end
 * to end under Robolectric. Each test starts from LaunchActivity, with a parent logged in whose
 * child is bound on the test server. A tile click on MainActivity starts a screen, and next builds
 * it from the started intent. The until helper advances the main looper in 50 ms steps while
 * polling a condition, so the app's timers run while the server answers. Results are checked on
 * screen (rows, labels, toasts, dialogs) and in the child's data kept by the server, which stored
 * reads under the server's lock.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.ScreenhostBean;
import com.priberio.lxwparent.view.LaunchActivity;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.view.home.SafeActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.user.AppSession;
import app.util2.AudioPlayer;
import standin.Account;
import standin.Child;
import standin.StandInTest;

/** Issue 7: the setting tab's net, places, voice, screenshot and recording jobs, from the app's start. */
public class NetJobsTest extends StandInTest {
    /**
     * Set by start and used by every test: the parent account, its bound child, whose data holds
     * the stored settings, and the main screen.
     */
    private Account parent;
    private Child child;
    private MainActivity main;

    /** A parent (a member when asked: the test's own grant) with the child's phone bound, the app started
     *  from the launcher, logged in, on the setting tab. */
    private void start(boolean member) {
        parent = newAccount("13900000005", "pw123456", "13900000005");
        child = bindChild(parent);
        // Membership is granted before log-in, so the account the app loads already has it.
        if (member) server.grantMembership(parent, 5);
        logIn(parent);
        // Clearing the session's user info makes the account-loaded wait below depend on the app
        // fetching it again.
        AppSession.getInstance().setWeInfo(null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent starts LaunchActivity as a home-screen tap would; next waits for it
        // to start MainActivity.
        main = next(Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get(), MainActivity.class);
        until("account loaded", () -> AppSession.getInstance().getWeInfo() != null && AppSession.getInstance().getDeviceBean() != null);
        main.findViewById(R.id.ll_setting).performClick();
        // Lets the tab switch settle before any tile is clicked.
        idle(300);
    }

    private <T extends Activity> T tile(int id, Class<T> type) {
        // Clicks the tile on the main screen and builds whichever activity it started.
        main.findViewById(id).performClick();
        return next(main, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup creates, starts and resumes the activity built from the started intent, so the new
        // screen runs its own loading.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Waits until the source has started some activity, then takes that intent and fails
        // unless it names the expected class.
        until(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Runs the app (its clock too) until the condition holds; 15 s of wall time at most. */
    private static void until(String what, Callable<Boolean> condition) {
        // The deadline uses wall time, because idle moves looper time ahead 50 ms on every pass;
        // the 10 ms sleep gives background work real time to run.
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                idle(50);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every posted task that falls
        // due, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitToast(String text) {
        try {
            until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Adds the last toast actually seen and the server's call list, to show where the flow
            // stopped.
            throw new AssertionError(e.getMessage() + " (last: " + ShadowToast.getTextOfLatestToast() + ", calls " + server.calls() + ")");
        }
    }

    /** A quick finger tap (MyToggle and the record button read touches, not clicks). */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Each event uses the current uptime and the point (1,1) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        // The idle runs the work the tap posted before the caller checks anything.
        idle(50);
    }

    /** Taps a switch whose request the stand-in fails: it is held while asked, and usable again after. */
    private static void tapFailing(View toggle, String path) {
        // Waits for the switch first, so a request still out from an earlier tap does not
        // interfere.
        until("switch usable", toggle::isEnabled);
        server.fail(path, 0);
        touch(toggle, MotionEvent.ACTION_DOWN);
        touch(toggle, MotionEvent.ACTION_UP);
        // The switch must already be disabled straight after the touch, before the looper runs the
        // request.
        assertFalse(toggle.isEnabled());
        until("switch usable after a failed " + path, toggle::isEnabled);
        // Clears the failure so later steps are not refused.
        server.pass(path);
    }

    private static int rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // -1 tells "no adapter yet" apart from an empty list, so a wait for 0 rows cannot pass
        // before the screen loads.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The row view at the position (after a layout pass). */
    private static View row(Activity a, int id, int position) {
        RecyclerView rv = a.findViewById(id);
        // A 1080 by 20000 box is tall enough for the rows these tests use to be laid out;
        // findViewHolderForAdapterPosition finds only laid-out rows and returns null otherwise.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void rightText(Activity a, int titleBar) {
        ((TitleBar) a.findViewById(titleBar)).getRightText().performClick();
        idle(100);
    }

    /** Fills the latest dialog's fields and confirms it. */
    private static Dialog dialog(int field1, String text1, int field2, String text2, int ok) {
        // Acts on whichever dialog was shown last, so the caller must have just opened it; a field
        // id of 0 leaves that field as it is.
        Dialog d = ShadowDialog.getLatestDialog();
        if (field1 != 0) ((EditText) d.findViewById(field1)).setText(text1);
        if (field2 != 0) ((EditText) d.findViewById(field2)).setText(text2);
        d.findViewById(ok).performClick();
        idle(100);
        return d;
    }

    private JSONArray stored(String key) {
        synchronized (server) {
            // Gives an empty array when the key was never stored, so length checks see 0 instead
            // of null.
            JSONArray a = child.data.optJSONArray(key);
            return a == null ? new JSONArray() : a;
        }
    }

    private void addSite(InternetBlackListActivity list, String name, String url) {
        list.findViewById(R.id.tv_add).performClick();
        // tv_content1 takes the site's name and tv_content its address.
        dialog(R.id.tv_content1, name, R.id.tv_content, url, R.id.tv_rigth);
    }

    @Test
    public void greenNetAndItsBlacklist() throws Exception {
        start(true);
        GreenActivity green = tile(R.id.sv_net_green, GreenActivity.class);
        View toggle = green.findViewById(R.id.toggle);
        tap(toggle);
        // The tap stores openGreenNet 1 in the child's data, and then the tip changes to green2.
        until("green net on", () -> child.data.optInt("openGreenNet") == 1);
        until("tip", () -> green.getString(R.string.green2).equals(((TextView) green.findViewById(R.id.tv_det)).getText().toString()));

        // The green-net title bar's right text opens the blacklist.
        rightText(green, R.id.tb_green_online);
        InternetBlackListActivity list = next(green, InternetBlackListActivity.class);
        // tv_explain shows while the blacklist is empty.
        until("empty list", () -> list.findViewById(R.id.tv_explain).getVisibility() == View.VISIBLE);
        addSite(list, "", "www.4399.com");
        // An empty name is rejected with a toast right away and leaves the dialog open, so it is
        // dismissed before the next add.
        assertEquals("请输入黑名单网址名称", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        addSite(list, "坏网址", "not a site");
        // The malformed-address toast is awaited rather than read at once.
        waitToast("网址格式不正确");
        addSite(list, "小游戏", "www.4399.com");
        addSite(list, "视频", "https://www.bilibili.com/");
        // Both valid sites are listed, in the order they were added.
        until("two sites", () -> rows(list, R.id.rv_blacklist) == 2);

        // Editing row 0 changes only its name; the stored entry's title follows.
        row(list, R.id.rv_blacklist, 0).findViewById(R.id.tv_edit).performClick();
        dialog(R.id.tv_content1, "4399游戏", 0, null, R.id.tv_rigth);
        waitToast("修改成功");
        assertEquals("4399游戏", stored("blacklist").getJSONObject(0).getString("title"));

        // tb_status is the row's intercept switch: turning it off stores check 0 and relabels the
        // row.
        tap(row(list, R.id.rv_blacklist, 1).findViewById(R.id.tb_status));
        until("switched off", () -> stored("blacklist").getJSONObject(1).getInt("check") == 0
                && "未拦截".equals(((TextView) row(list, R.id.rv_blacklist, 1).findViewById(R.id.tv_Intercept)).getText().toString()));

        // Deleting row 0 leaves the other site first, both on screen and in the stored array.
        row(list, R.id.rv_blacklist, 0).findViewById(R.id.tv_delete).performClick();
        waitToast("删除成功");
        assertEquals(1, rows(list, R.id.rv_blacklist));
        assertEquals("https://www.bilibili.com/", stored("blacklist").getJSONObject(0).getString("url"));

        // The switch sends getStatsReport: after turning green net off, a failing request must
        // leave the value at 0 and the switch usable.
        tap(toggle);
        until("green net off", () -> child.data.optInt("openGreenNet") == 0);
        tapFailing(toggle, "getStatsReport");
        assertEquals(0, child.data.optInt("openGreenNet"));
    }

    @Test
    public void accessRecordsPageAndBlacklistOne() throws Exception {
        start(true);
        GreenActivity green = tile(R.id.sv_net_green, GreenActivity.class);
        tap(green.findViewById(R.id.toggle));
        // Here the session's green-net state is awaited rather than the stored value.
        until("green net on", () -> AppSession.getInstance().getGreenNetState() == 1);
        rightText(green, R.id.tb_green_online);
        InternetBlackListActivity list = next(green, InternetBlackListActivity.class);
        // The blacklist's title bar opens the access records.
        rightText(list, R.id.tb_blacklist);
        AccessRecordActivity records = next(list, AccessRecordActivity.class);
        // The first page holds 20 records.
        until("first page", () -> rows(records, R.id.rv_access_records) == 20);
        // pulled down, and scrolled before the answer comes
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        RecyclerView rv = records.findViewById(R.id.rv_access_records);
        // A 400-pixel-high layout lets the list scroll, so a scroll can land while the refresh is
        // still out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        // The refresh listener is read from SmartRefreshLayout's private field and called
        // directly, which starts a refresh without a drag.
        java.lang.reflect.Field onRefresh = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        onRefresh.setAccessible(true);
        ((OnRefreshListener) onRefresh.get(refresh)).onRefresh(refresh);
        rv.scrollBy(0, 300);
        // After the refresh, with a scroll in between, the list holds exactly the first page
        // again, not two copies.
        until("first page again", () -> rows(records, R.id.rv_access_records) == 20);
        // a refused, then a failed load-more is asked again for the same page
        server.fail("getAccessRecords", 1);
        refresh.autoLoadMore();
        waitToast("refused");
        until("load-more refused", () -> refresh.getState() == RefreshState.None);
        // The number of getAccessRecords calls so far, so the next wait can see that one more
        // request was made.
        int asked = Collections.frequency(server.calls(), "getAccessRecords");
        // With argument 0 the request fails outright; the wait needs both a new call and the
        // layout back at rest.
        server.fail("getAccessRecords", 0);
        refresh.autoLoadMore();
        until("load-more failed", () -> Collections.frequency(server.calls(), "getAccessRecords") > asked && refresh.getState() == RefreshState.None);
        server.pass("getAccessRecords");
        refresh.autoLoadMore();
        // Once the request passes, load-more fetches the second page and adds 3 records, 20 + 3 =
        // 23, so neither failure skipped or doubled a page.
        until("second page", () -> rows(records, R.id.rv_access_records) == 23);

        View first = row(records, R.id.rv_access_records, 0);
        assertEquals("www.baidu.com", ((TextView) first.findViewById(R.id.tv_url)).getText().toString());
        assertEquals("game.example.org", ((TextView) row(records, R.id.rv_access_records, 2).findViewById(R.id.tv_url)).getText().toString());
        // Row 2's record is not marked as blacklisted before the add.
        assertFalse("黑名单网站".equals(((TextView) row(records, R.id.rv_access_records, 2).findViewById(R.id.tv_add_black)).getText().toString()));
        first.findViewById(R.id.tv_add_black).performClick();
        // Adding from a record prefills the address with the https form of its URL; only the name
        // is typed.
        Dialog d = dialog(R.id.tv_content1, "百度", 0, null, R.id.tv_rigth);
        assertEquals("https://www.baidu.com", ((EditText) d.findViewById(R.id.tv_content)).getText().toString());
        // The blacklist screen underneath is still alive and picks up the new site.
        until("listed in the blacklist", () -> rows(list, R.id.rv_blacklist) == 1);
        // The record screen reloads its first 20 records and marks the added one.
        until("record marked", () -> rows(records, R.id.rv_access_records) == 20
                && "黑名单网站".equals(((TextView) row(records, R.id.rv_access_records, 0).findViewById(R.id.tv_add_black)).getText().toString()));
    }

    @Test
    public void unpaidGreenSwitchOpensTheExpiryDialog() {
        start(false);
        GreenActivity green = tile(R.id.sv_net_green, GreenActivity.class);
        tap(green.findViewById(R.id.toggle));
        // The dialog must be showing and must have tv_left; no getStatsReport request is made and
        // nothing is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left));
        assertFalse(server.calls().contains("getStatsReport"));
        assertEquals(0, child.data.optInt("openGreenNet"));
    }

    @Test
    public void safeAreas() throws Exception {
        start(true);
        // Seeds three checked areas with ids 1 to 3 and radius 300 straight into the child's data,
        // under the server lock; nextAreaId is set one past the seeded ids.
        synchronized (server) {
            JSONArray areas = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                areas.put(new JSONObject().put("recordId", String.valueOf(i)).put("desc", "区域" + i).put("addr", "北京市海淀区" + i + "号")
                        .put("long", "116.32").put("lati", "39.98").put("safeValue", 300).put("check", 1));
            }
            child.data.put("areas", areas).put("nextAreaId", 4);
        }
        main.findViewById(R.id.sv_monitor_area).performClick();
        // Kept as a controller so the screen can be paused and resumed later.
        ActivityController<AreaActivity> ctl = Robolectric.buildActivity(AreaActivity.class, started(main, AreaActivity.class)).setup();
        AreaActivity area = ctl.get();
        until("three areas", () -> rows(area, R.id.rv) == 3);

        // tb is the area's switch: one tap stores check 0, and the switch is held until the answer
        // comes, so the wait also needs it enabled before the next tap.
        tap(row(area, R.id.rv, 0).findViewById(R.id.tb));
        until("off", () -> stored("areas").getJSONObject(0).getInt("check") == 0 && row(area, R.id.rv, 0).findViewById(R.id.tb).isEnabled());
        tap(row(area, R.id.rv, 0).findViewById(R.id.tb));
        until("on", () -> stored("areas").getJSONObject(0).getInt("check") == 1);
        // getDetailInfo is the request this switch sends.
        tapFailing(row(area, R.id.rv, 0).findViewById(R.id.tb), "getDetailInfo");

        row(area, R.id.rv, 1).findViewById(R.id.tv_reset).performClick();
        // 50 is out of range and only toasts; the dialog stays open, so the next call fills the
        // same dialog with 600.
        Dialog range = dialog(R.id.et_range, "50", 0, null, R.id.tv_define);
        assertEquals("超出范围", ShadowToast.getTextOfLatestToast());
        dialog(R.id.et_range, "600", 0, null, R.id.tv_define);
        until("radius", () -> stored("areas").getJSONObject(1).getInt("safeValue") == 600 && !range.isShowing());
        assertEquals("范围: 600米", ((TextView) row(area, R.id.rv, 1).findViewById(R.id.tv_area)).getText().toString());

        // Right text enters edit mode, where clicking a row checks its box.
        rightText(area, R.id.tb);
        row(area, R.id.rv, 1).performClick();
        rightText(area, R.id.tb);  // cancelled: the next edit starts with nothing checked
        rightText(area, R.id.tb);
        assertFalse(((CheckBox) row(area, R.id.rv, 1).findViewById(R.id.cb)).isChecked());
        // Checking rows 0 and 2 and deleting removes both entries in one step, leaving only the
        // area with id 2.
        row(area, R.id.rv, 0).performClick();
        row(area, R.id.rv, 2).performClick();
        area.findViewById(R.id.ll_del).performClick();
        until("two deleted", () -> stored("areas").length() == 1 && rows(area, R.id.rv) == 1);
        assertEquals("2", stored("areas").getJSONObject(0).getString("recordId"));

        // delete_text opens SafeActivity to add an area.
        area.findViewById(R.id.delete_text).performClick();
        SafeActivity safe = next(area, SafeActivity.class);
        // tv_yes is pressed again on each pass until the naming dialog with et_name appears.
        until("located", () -> {
            safe.findViewById(R.id.tv_yes).performClick();
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_name) != null;
        });
        // Fills in the name and a radius of 500 and confirms; SafeActivity finishes once the area
        // is added.
        dialog(R.id.et_name, "学校", R.id.et_range, "500", R.id.tv_rigth);
        until("added", safe::isFinishing);
        // Pausing and resuming make the area list load again, now with the new area in row 1.
        ctl.pause().resume();
        until("listed", () -> rows(area, R.id.rv) == 2);
        assertEquals("学校", ((TextView) row(area, R.id.rv, 1).findViewById(R.id.desc_text)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static AudioPlayer player(Object activity, String field) throws Exception {
        // Reads a private field by reflection; a Kotlin Lazy delegate is resolved through
        // getValue, which creates the player if it does not exist yet.
        java.lang.reflect.Field f = activity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Object v = f.get(activity);
        return (AudioPlayer) (v instanceof kotlin.Lazy ? ((kotlin.Lazy<Object>) v).getValue() : v);
    }

    @Test
    public void voiceMessages() throws Exception {
        start(true);
        LeavActivity leav = tile(R.id.sv_monitor_message, LeavActivity.class);
        // The child's data starts with two messages.
        until("the child's messages", () -> rows(leav, R.id.rv_leav) == 2);
        View button = leav.findViewById(R.id.rl_leav);

        // A press released at once is under one second and only shows a toast.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("对讲时间不能低于1秒", ShadowToast.getTextOfLatestToast());

        // The recorder's file field is read so record can write audio into it.
        java.lang.reflect.Field file = LeavActivity.class.getDeclaredField("mAudioFile");
        file.setAccessible(true);
        // A recording over one second, then released: its audio is uploaded and one message is
        // sent and listed.
        record(leav, button, file);
        touch(button, MotionEvent.ACTION_UP);
        waitToast("呼叫成功");
        until("sent and listed", () -> rows(leav, R.id.rv_leav) == 3);
        // The stored message's key names the upload, which the server must hold.
        String key = stored("leaves").getJSONObject(0).getString("key");
        assertNotNull(server.uploaded(key));

        // A Kotlin delegated property keeps its delegate in a field named audioPlayer$delegate.
        AudioPlayer audio = player(leav, "audioPlayer$delegate");
        row(leav, R.id.rv_leav, 0).findViewById(R.id.ll_dialog).performClick();  // the child's
        // Each row plays its own file; durations of 6000 ms and 200 ms tell the child's message
        // from the parent's.
        until("child's playing", () -> audio.mediaPlayer.isPlaying() && audio.mediaPlayer.getDuration() == 6000);
        row(leav, R.id.rv_leav, 2).findViewById(R.id.ll_dialog).performClick();  // the parent's
        until("parent's playing", () -> audio.mediaPlayer.isPlaying() && audio.mediaPlayer.getDuration() == 200);

        // A long press opens a popup whose tv item deletes the message.
        row(leav, R.id.rv_leav, 0).findViewById(R.id.ll_dialog).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv).performClick();
        waitToast("删除成功");
        assertEquals(2, rows(leav, R.id.rv_leav));

        // Right text asks to clear all; confirming empties both the list and the stored data.
        rightText(leav, R.id.tb);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rigth).performClick();
        waitToast("清空成功");
        assertEquals(0, rows(leav, R.id.rv_leav));
        assertEquals(0, stored("leaves").length());

        // held past the 30 s countdown, which sends it: the lift sends nothing more
        record(leav, button, file);
        // 31 s of looper time runs out the 30 s countdown while the button is still pressed.
        idle(31_000);
        touch(button, MotionEvent.ACTION_UP);
        until("sent and listed", () -> rows(leav, R.id.rv_leav) == 1);
        assertEquals(2, Collections.frequency(server.calls(), "getQiniuToken"));  // the first message's and this one's
        assertEquals(1, stored("leaves").length());

        server.fail("upload", 0);  // the storage fails: nothing is reported sent
        record(leav, button, file);
        touch(button, MotionEvent.ACTION_UP);
        waitToast("呼叫失败");
    }

    /** Presses the record button and speaks for a second: AMR's silent frames ('|') in the recorder's file. */
    private static void record(LeavActivity leav, View button, java.lang.reflect.Field file) throws Exception {
        // Writes the AMR header and silent frames into the file the press set up, so the upload
        // has content; the 1.1 s sleep carries the press past the one-second minimum.
        touch(button, MotionEvent.ACTION_DOWN);
        try (FileOutputStream out = new FileOutputStream((File) file.get(leav))) {
            out.write("#!AMR\n||||||||||".getBytes("UTF-8"));
        }
        Thread.sleep(1100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved JPEG
    public void screenshotsByDay() throws Exception {
        start(true);
        ScreenActivity screen = tile(R.id.sv_monitor_screen, ScreenActivity.class);
        // The first load gives at most five days.
        until("first days", () -> !screen.getMItem().isEmpty());
        assertTrue(screen.getMItem().size() <= 5);
        ((SmartRefreshLayout) screen.findViewById(R.id.srl_screen)).autoLoadMore();
        until("all eight", () -> {
            int n = 0;
            for (ScreenhostBean day : screen.getMItem()) n += day.dayDatas.size();
            return n == 8;
        });

        RecyclerView grid = row(screen, R.id.rv_screen, 0).findViewById(R.id.rv_date);
        // Each pass idles and lays the first day's inner grid out again, until its first thumbnail
        // has a drawable from the decoded image.
        until("thumbnail", () -> {
            idle(100);
            View shot = row(screen, R.id.rv_screen, 0);
            RecyclerView g = shot.findViewById(R.id.rv_date);
            g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            g.layout(0, 0, 1080, 2000);
            return g.getChildCount() > 0 && ((android.widget.ImageView) g.getChildAt(0).findViewById(R.id.iv_screenshot)).getDrawable() != null;
        });
        RecyclerView g = row(screen, R.id.rv_screen, 0).findViewById(R.id.rv_date);
        g.getChildAt(0).performClick();
        Intent open = started(screen, ImageActivity.class);
        // The tapped shot opens ImageActivity with that shot's url.
        assertEquals(screen.getMItem().get(0).dayDatas.get(0).url, open.getStringExtra("url"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        until("image loaded", () -> image.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        // Saving goes to external storage under the package name, then images.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), image.getPackageName() + "/images");
        dir.getParentFile().getParentFile().mkdirs();
        // A plain file at the package folder's path makes the folder impossible to create, so the
        // first save shows a failure toast; once the file is deleted the second save writes one
        // file.
        new FileOutputStream(dir.getParentFile()).close();  // a file where the folder should go
        image.findViewById(R.id.tv_save_phone).performClick();
        waitToast("图片保存失败");
        assertTrue(dir.getParentFile().delete());
        image.findViewById(R.id.tv_save_phone).performClick();
        waitToast("保存成功");
        assertEquals(1, dir.listFiles().length);

        rightText(screen, R.id.tb_screen);
        // In edit mode a tap marks the shot as selected.
        assertTrue(screen.isEditMode());
        g = row(screen, R.id.rv_screen, 0).findViewById(R.id.rv_date);
        g.getChildAt(0).performClick();
        assertTrue(screen.getMItem().get(0).dayDatas.get(0).isSelect);
    }

    @Test
    public void recordingsPlayOnTap() throws Exception {
        start(true);
        RecordActivity record = tile(R.id.sv_monitor_record, RecordActivity.class);
        // The child has two recordings; tapping one plays it, which is checked by its 12000 ms
        // duration, and labels the row.
        until("two recordings", () -> rows(record, R.id.rv_record) == 2);
        row(record, R.id.rv_record, 0).performClick();
        until("playing", () -> record.audioPlayer.mediaPlayer.isPlaying() && record.audioPlayer.mediaPlayer.getDuration() == 12000);
        assertEquals("播放中", ((TextView) row(record, R.id.rv_record, 0).findViewById(R.id.tv_state)).getText().toString());
        // an address that serves nothing
        record.sounds.get(1).setUrl(server.url() + "sound/none.amr");
        // When nothing is served, playback fails: a failure toast and an empty state label.
        row(record, R.id.rv_record, 1).performClick();
        waitToast("播放失败");
        assertEquals("", ((TextView) row(record, R.id.rv_record, 1).findViewById(R.id.tv_state)).getText().toString());
    }
}
