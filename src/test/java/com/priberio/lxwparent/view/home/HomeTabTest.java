/*
 * Drives the home tab end to end under Robolectric against a test server inherited from
 * StandInTest. Each test creates and logs in an account, launches the app through start() with a
 * launcher intent, and follows every screen the app opens with next(), which takes the next
 * started intent that names a component. Helpers share the main field that start() sets, plus
 * Robolectric's global shadows for toasts, dialogs, popups and notifications, so assertions read
 * the latest toast or dialog rather than a reference the app hands back. texts() and card() force
 * a layout pass so RecyclerView rows exist before they are read or clicked, and every
 * server-driven result is wrapped in waitFor.
 */
package com.priberio.lxwparent.view.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karics.library.zxing.android.CaptureActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.LaunchActivity;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.view.personal.PersonalJobsTest;

import org.robolectric.shadows.ShadowLooper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import standin.Account;
import standin.Child;
import standin.StandInTest;

/** The home tab's jobs (issue 5), each from the app's start, logged in, against the stand-in. */
public class HomeTabTest extends StandInTest {
    /**
     * Device id of a second child: added to the account in the device-switch test and sent in a
     * pushed socket frame in the left-add-screen test.
     */
    private static final String SECOND_DID = "5c19e7a2b4f08d36";
    /**
     * Set by start() and then used by next(main, ...) and the notification service lookups, so
     * those calls only work after start() has run in the same test.
     */
    private MainActivity main;

    /** Launcher → LaunchActivity (token kept) → MainActivity. */
    private HomeFragment start() {
        // A launcher MAIN intent makes LaunchActivity do its own routing with the logged-in token,
        // rather than the test building MainActivity directly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        main = next(launch, MainActivity.class);
        // The cast assumes MainActivity placed a HomeFragment in the fragment_home container
        // during setup; a different fragment there fails with ClassCastException.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
    }

    /** The activity {@code from} started (waits for it), created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity s = shadowOf(from);
        // The wait ends only at a start that names a component, so the component check below never
        // sees a null component.
        waitFor(type.getSimpleName(), () -> {
            while (s.peekNextStartedActivity() != null && s.peekNextStartedActivity().getComponent() == null) {
                s.getNextStartedActivity();  // a permission request
            }
            return s.peekNextStartedActivity() != null;
        });
        // getNextStartedActivity removes the intent from the queue, so the same start cannot be
        // returned twice; a second next() on the same activity waits for a new start.
        Intent i = s.getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Built from the captured intent so its extras reach the new activity; setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Every text under the view (after a layout pass), joined. */
    private static String texts(View v) {
        // Detached roots and RecyclerViews are measured at exactly 1080 px wide and at most 4000
        // px high, then laid out, because a RecyclerView creates no rows until it is laid out.
        // Without this pass the walk would find no card texts. Views inside an attached parent are
        // left to that parent's layout.
        if (v.getParent() == null || v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, v.getMeasuredHeight());
        }
        StringBuilder sb = new StringBuilder();
        // EditTexts and buttons are TextView subclasses, so their texts are collected too; the '|'
        // after each text marks where one view's text ends.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            // Depth-first walk, so texts appear in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a toast left over from an earlier step with the
        // same text satisfies the wait at once; tests call ShadowToast.reset() where that matters.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Account parentWithChild(String nickname) {
        Account a = newAccount("13800000001", "pw123456", "13800000001");
        // The child is bound and named before logIn, so the server already holds it when the app
        // first loads the account.
        bindChild(a).nickname = nickname;
        return logIn(a);
    }

    @Test
    public void dashboardShowsHeaderCardsAndNotices() {
        parentWithChild("小明");
        HomeFragment home = start();
        // The header nickname fills in after the account loads. The battery text is read right
        // after it without a wait, so it is expected to be set in the same update.
        waitFor("header", () -> "小明".equals(home.nicknameView.getText().toString()));
        assertEquals("电量:76%", home.powerText.getText().toString());
        // homeBeans is checked first so the adapter count is not read before the first home
        // response; the count of 4 matches the four card kinds checked below.
        waitFor("four cards", () -> home.homeBeans != null && home.recyclerView.getAdapter().getItemCount() == 4);
        String cards = texts(home.recyclerView);
        assertTrue(cards, cards.contains("共打开4款APP"));
        assertTrue(cards, cards.contains("北京市海淀区中关村大街27号"));
        assertTrue(cards, cards.contains("点击添加安全区域"));
        // The expected text is built from the R.string.home2 resource with the app name as its
        // argument, so the check follows the resource wording.
        assertTrue(cards, cards.contains(main.getString(R.string.home2, "王者荣耀")));
        assertTrue(cards, cards.contains(main.getString(R.string.home5)));
        waitFor("notice ticker", () -> home.noticeText.getText().toString().startsWith("家长守护使用指南"));
        // the phone reports one permission off: the banner shows
        waitFor("permission banner", () -> home.unusualLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void switchingDevicePickingDateAndRefreshing() {
        Account a = parentWithChild("小明");
        // The account is changed while holding the server's monitor, as every shared-account edit
        // in this file is.
        synchronized (server) {
            Child second = new Child(SECOND_DID);
            second.nickname = "小红";
            a.children.add(second);
        }
        HomeFragment home = start();
        waitFor("header", () -> "小明".equals(home.nicknameView.getText().toString()));
        // The switch control is expected to be visible because the account now has two children.
        assertEquals(View.VISIBLE, home.switchView.getVisibility());

        // Tapping the title opens devicePopup, whose content view is a RecyclerView. texts(list)
        // lays it out so its rows exist for getChildAt.
        home.titleLayout.performClick();
        RecyclerView list = (RecyclerView) home.devicePopup.getContentView();
        texts(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second child; the header and cards must then switch to it.
        list.getChildAt(1).performClick();
        waitFor("second child", () -> "小红".equals(home.nicknameView.getText().toString()));
        waitFor("its empty day", () -> texts(home.recyclerView).contains("孩子当前未使用APP"));

        // a day before the binding is refused; today is taken and reloaded with its datetime
        Calendar c = Calendar.getInstance();
        home.dateLayout.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the calendar back one day from now, to a day before the binding made in this test.
        c.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("该日期无数据");
        // A refused date leaves selectedDate at 0.
        assertEquals(0, home.selectedDate);
        home.dateLayout.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Back to today.
        c.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks the confirm button posted before the date text is read.
        ShadowLooper.idleMainLooper();
        // Calendar months are 0-based and the text has no zero padding; for example, 5 March of a
        // year Y must read Y-3-5.
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                home.dateText.getText().toString());
        assertTrue(home.selectedDate > 0);

        // autoRefresh triggers the refresh listener as a pull would; success is seen only through
        // the toast.
        home.refreshLayout.autoRefresh();
        waitToast("刷新成功");
    }

    @Test
    public void inviteCodeDialogSubmitsACode() {
        Account inviter = newAccount("13800000009", "pw123456", "13800000009");
        logIn(newAccount("13800000002", "", "13800000002"));  // registered by SMS code: regType 1
        start();
        // The dialog appears by itself after start, with no tap, for the SMS-registered account.
        waitFor("invite dialog", () -> inviteDialog() != null);
        Dialog dialog = inviteDialog();
        EditText code = dialog.findViewById(R.id.tv_content);
        code.setText("424242");
        dialog.findViewById(R.id.tv_rigth).performClick();
        waitToast("邀请码无效");
        // A rejected code leaves the dialog open, so the user can enter another code in the same
        // dialog.
        assertTrue(dialog.isShowing());
        // The inviter account's uid, as a decimal string, is taken as a valid code.
        code.setText(String.valueOf(inviter.uid));
        dialog.findViewById(R.id.tv_rigth).performClick();
        waitToast("邀请成功");
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches every dialog shown so far and picks one that is still showing and whose tv_content
     * EditText has the hint 邀请码; returns null when none matches, which is what the wait in the
     * invite test polls on.
     */
    public static Dialog inviteDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(R.id.tv_content);
            if (d.isShowing() && v instanceof EditText && "邀请码".contentEquals(((EditText) v).getHint())) return d;
        }
        return null;
    }

    @Test
    public void addingADeviceAndItsProfile() throws Exception {
        // This account has no bound child, so the home tab shows the bind prompt.
        Account a = logIn(newAccount("13800000003", "pw123456", "13800000003"));
        HomeFragment home = start();
        waitFor("bind prompt", () -> home.bindLayout.getVisibility() == View.VISIBLE);
        home.bindLayout.performClick();
        AddDevActivity addDev = next(main, AddDevActivity.class);
        // The hint on the add screen must contain the account's randPwd from the server.
        waitFor("random password", () -> addDev.hintText.getText().toString().contains(a.randPwd));
        assertNotNull(addDev.qrImage.getDrawable());

        // a code that is no child's phone: the stand-in's message
        scan(addDev, "not-a-child");
        waitToast("无效的二维码，请扫描孩子端的二维码");

        // Reads the device id from the server's phone state, so the scan below carries a did that
        // the server knows.
        String did = server.state.phone.getJSONObject("device").getString("did");
        scan(addDev, did);
        ChildActivity child = next(addDev, ChildActivity.class);
        // The child is bound on the server by the time ChildActivity opens.
        assertNotNull(a.child(did));

        // nickname, birthday (the wheels' current day), sex, then save → main screen
        child.findViewById(R.id.date).performClick();
        // tv_yes confirms the date wheels as they stand.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(child.findViewById(R.id.tv_save).isEnabled());
        child.findViewById(R.id.tv_save).performClick();
        // Saving with an empty nickname is refused at once, so the toast is read without waiting.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "child.png");
        // A few bytes are enough here: the test only checks that the same bytes arrive at the
        // server.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 7});
        // PersonalJobsTest.picked builds the picker's result intent for this file, delivered as
        // the picture chooser's result.
        child.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, PersonalJobsTest.picked(png));
        waitToast("设置头像成功");
        // The server base URL is stripped from the child's icon URL to get the key under which the
        // server stored the upload, and those stored bytes must equal the file's bytes.
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.uploaded(a.child(did).icon.substring(server.url().length())));
        server.fail("upload", 0);  // the storage fails: no success is shown
        child.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, PersonalJobsTest.picked(png));
        waitToast("设置头像失败");
        ((EditText) child.findViewById(R.id.et_nick)).setText("小明");
        // The girl option is stored as sex 2 on the server, as asserted at the end.
        child.findViewById(R.id.girl).performClick();
        child.findViewById(R.id.tv_save).performClick();
        // A successful save goes on to MainActivity.
        next(child, MainActivity.class);
        assertEquals("小明", a.child(did).nickname);
        assertEquals(2, a.child(did).sex);
    }

    @Test
    public void aDeviceReportDoesNotReachALeftAddScreen() {
        // Account with no child, so the bind prompt shows.
        logIn(newAccount("13800000006", "pw123456", "13800000006"));
        HomeFragment home = start();
        waitFor("bind prompt", () -> home.bindLayout.getVisibility() == View.VISIBLE);
        // The socket must be connected before frames are pushed at the end, or they would have no
        // receiver.
        waitFor("websocket", () -> server.socketConnected());
        home.bindLayout.performClick();
        // The intent is taken directly instead of through next(), so the test keeps the
        // ActivityController and can destroy the add screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(main).getNextStartedActivity();  // a permission request
        org.robolectric.android.controller.ActivityController<AddDevActivity> addDev =
                Robolectric.buildActivity(AddDevActivity.class, intent).setup();
        addDev.pause().stop().destroy();  // left without a scan
        // This frame names a device after the add screen was destroyed. The type 57 frame that
        // follows produces a notification, which marks that the socket has delivered frames past
        // this one.
        server.push("{\"type\":58,\"data\":{\"did\":\"" + SECOND_DID + "\"}}");
        server.push("{\"type\":57,\"data\":{\"type\":2}}");
        android.app.NotificationManager nm = (android.app.NotificationManager)
                main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor("the later frame", () -> notificationTexts(nm).contains("邀请成功"));
        // Once the later frame is seen, the destroyed screen must have started nothing that names
        // a component.
        for (Intent i; (i = shadowOf(addDev.get()).getNextStartedActivity()) != null; ) {
            assertEquals(null, i.getComponent());  // its permission request only
        }
    }

    /** The capture screen stand-in reads the code; its result goes back to AddDevActivity as the camera's would. */
    private static void scan(AddDevActivity addDev, String content) {
        // nextLayout starts the capture screen for a result.
        addDev.nextLayout.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(addDev).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue; consuming it keeps a later
        // next(addDev, ...) from returning the capture screen.
        shadowOf(addDev).getNextStartedActivity();
        assertEquals(AddDevActivity.REQUEST_SCAN, forResult.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, forResult.intent).setup().get();
        capture.contentEdit.setText(content);
        capture.doneButton.performClick();
        // receiveResult hands the capture screen's result code and intent to AddDevActivity's
        // onActivityResult, matched by the intent that started the capture.
        shadowOf(addDev).receiveResult(forResult.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The n-th timeline card (after a layout pass). */
    private static View card(HomeFragment home, int n) {
        // getChildAt counts laid-out children, so n matches a card's position only when the cards
        // are laid out from the top.
        texts(home.recyclerView);
        return home.recyclerView.getChildAt(n);
    }

    @Test
    public void dayListsShowTheChildsDayAndTheToggleIsKept() throws Exception {
        Account a = parentWithChild("小明");
        Child c = a.children.get(0);
        synchronized (server) {
            c.data.put("openGreenNet", 1);  // as the green-net screen sets it
        }
        HomeFragment home = start();
        waitFor("cards", () -> home.homeBeans != null && home.recyclerView.getAdapter().getItemCount() == 4);

        // Card 1 is the location card; its detail link opens the address list.
        card(home, 1).findViewById(R.id.tv_look).performClick();
        AddressActivity address = next(main, AddressActivity.class);
        waitFor("places", () -> address.addresses != null);
        String places = texts(address.addressList);
        assertTrue(places, places.contains("北京市海淀区中关村大街27号") && places.contains("北京市海淀区海淀南路30号"));

        ((RecyclerView) card(home, 0).findViewById(R.id.rv_app)).getChildAt(0).performClick();
        AppActivity apps = next(main, AppActivity.class);
        waitFor("usage", () -> apps.apps != null);
        String usage = texts(apps.appList);
        assertTrue(usage, usage.contains("王者荣耀") && usage.contains("已使用1小时30分钟，打开次数6次，最长在线40分钟"));
        // Icons load after the list, so each poll lays the list out again before reading the first
        // row's image.
        waitFor("app icon", () -> {
            texts(apps.appList);
            return ((android.widget.ImageView) apps.appList.getChildAt(0).findViewById(R.id.iv16)).getDrawable() != null;
        });

        // Card 3 shows a captured web address, and its detail link opens the capture list with
        // three entries.
        assertTrue(texts(card(home, 3)).contains("http://game.example.org/play"));
        card(home, 3).findViewById(R.id.tv_det).performClick();
        GrabActivity grab = next(main, GrabActivity.class);
        RecyclerView sites = grab.findViewById(R.id.rv);
        waitFor("captures", () -> sites.getAdapter().getItemCount() == 3);
        assertTrue(texts(sites).contains("http://game.example.org/play浏览了不适宜内容"));

        ((RecyclerView) card(home, 2).findViewById(R.id.rv_app)).getChildAt(0).performClick();
        AppAuthorityActivity authority = next(main, AppAuthorityActivity.class);
        RecyclerView rows = authority.findViewById(R.id.rv);
        waitFor("apps", () -> rows.getAdapter().getItemCount() == 5);
        texts(rows);
        com.priberio.lxwparent.views.MyToggle toggle = rows.getChildAt(0).findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        // A real touch down/up pair is sent rather than performClick.
        tap(toggle);
        // Waits for the toggle to be both off and enabled again, meaning the change has completed,
        // before the server's record is read.
        waitFor("authority off", () -> !toggle.isChecked() && toggle.isEnabled());
        // After the toggle is turned off, the server's auth map holds 1 for that package.
        assertEquals(1, c.data.optJSONObject("auth").optInt("com.tencent.tmgp.sgame"));

        // offline child: the change is refused before any request
        com.priberio.lxwparent.model.UserBean.DidBean device = app.user.AppSession.getInstance().getDeviceBean();
        // Only the app's session bean is marked offline, not the server's child, so the refusal
        // below comes from the app before any request; the toggle stays off.
        device.online = false;
        tap(toggle);
        assertEquals("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
    }

    /**
     * Sends ACTION_DOWN and ACTION_UP at (5, 5) with the same down time and an up event 50 ms
     * later.
     */
    private static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Waits for the cards and the socket, since live locations arrive over the socket, then taps
     * the map view inside card 1's fl container.
     */
    private RealAddressActivity openRealAddress(HomeFragment home) {
        waitFor("cards", () -> home.homeBeans != null && home.recyclerView.getAdapter().getItemCount() == 4);
        waitFor("websocket", () -> server.socketConnected());
        ViewGroup map = card(home, 1).findViewById(R.id.fl);
        tap(map.getChildAt(0));
        return next(main, RealAddressActivity.class);
    }

    @Test
    public void realTimeLocationComesOverTheWebsocket() {
        parentWithChild("小明");
        RealAddressActivity real = openRealAddress(start());
        // The map first shows the address from the home card.
        assertTrue(texts(real.mapView).contains("北京市海淀区中关村大街27号"));
        // The title bar's right text requests a fresh location; the new address then arrives.
        real.titleBar.getRightText().performClick();
        waitFor("new place", () -> texts(real.mapView).contains("北京市海淀区颐和园路5号"));
        assertEquals("北京市海淀区颐和园路5号", real.locationBean.getAddr());
    }

    @Test
    public void realTimeLocationTimesOutWhenThePhoneDoesNotAnswer() {
        Account a = parentWithChild("小明");
        RealAddressActivity real = openRealAddress(start());
        online(a, false);  // the phone went offline: no report comes
        real.titleBar.getRightText().performClick();
        // The notice toast appears even though the phone is offline.
        waitToast("已通知孩子端上报位置");
        // Moves the main looper 10 seconds ahead, well short of the timeout checked below.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        online(a, true);  // back online before the timeout: the next refresh gets the place
        real.titleBar.getRightText().performClick();
        waitFor("new place", () -> "北京市海淀区颐和园路5号".equals(real.locationBean.getAddr()));
        online(a, false);
        // Cleared so the next wait cannot match the identical toast from the first offline
        // refresh.
        ShadowToast.reset();
        real.titleBar.getRightText().performClick();
        waitToast("已通知孩子端上报位置");
        // each refresh waits its full 30 seconds
        ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("已通知孩子端上报位置", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("刷新超时", ShadowToast.getTextOfLatestToast());
        // A timed-out refresh keeps the last known address.
        assertEquals("北京市海淀区颐和园路5号", real.locationBean.getAddr());
    }

    /**
     * Changes the first child's online flag on the server under the server's monitor.
     */
    private static void online(Account a, boolean online) {
        synchronized (server) {
            a.children.get(0).online = online;
        }
    }

    @Test
    public void newSafeAreaAppearsInTheAreaList() {
        Account a = newAccount("13800000004", "pw123456", "13800000004");
        bindChild(a).nickname = "小明";
        // Product 5 is granted before logIn, so the first account load already carries it.
        server.grantMembership(a, 5);  // billing: this test's own grant
        logIn(a);
        start();
        // Waits for the account info before opening settings, which read it.
        waitFor("account", () -> app.user.AppSession.getInstance().getWeInfo() != null);
        main.findViewById(R.id.ll_setting).performClick();
        main.findViewById(R.id.sv_monitor_area).performClick();
        Activity areas = next(main, com.priberio.lxwparent.view.setting.AreaActivity.class);
        // delete_text on the area list opens SafeActivity.
        areas.findViewById(R.id.delete_text).performClick();
        SafeActivity safe = next(areas, SafeActivity.class);

        // city stays null until the screen has its own location, which the search needs.
        waitFor("own location", () -> safe.city != null);
        safe.searchEdit.setText("北京大学");
        // The search runs on the IME search action, not on each typed character.
        safe.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("suggestions", () -> safe.suggestionAdapter != null && safe.suggestionAdapter.getItemCount() > 0);
        texts(safe.searchRecycler);
        // Choosing the first suggestion fills the address text with its name.
        safe.searchRecycler.getChildAt(0).performClick();
        assertEquals("北京大学", safe.addressText.getText().toString());
        Dialog dialog = saveDialog(safe);
        ((EditText) dialog.findViewById(R.id.et_range)).setText("99999999999");
        dialog.findViewById(R.id.tv_rigth).performClick();
        assertEquals("超出范围", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_range)).setText("50");
        dialog.findViewById(R.id.tv_rigth).performClick();
        assertEquals("超出范围", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_range)).setText("300");
        dialog.findViewById(R.id.tv_rigth).performClick();
        waitToast("添加安全区域成功");
        // A successful save finishes SafeActivity.
        assertTrue(safe.isFinishing());

        // back on the area list: it reloads on resume
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // A pause and resume make the area list reload, which is how the new area appears.
        in.callActivityOnPause(areas);
        in.callActivityOnResume(areas);
        RecyclerView list = areas.findViewById(R.id.rv);
        waitFor("the new area", () -> texts(list).contains("学校"));
        // The server stores the range as the string "300".
        assertEquals("300", a.children.get(0).data.optJSONArray("areas").optJSONObject(0).optString("safeValue"));
    }

    /** Taps "yes" on the safe-area screen and names the area 学校 in the save dialog. */
    private static Dialog saveDialog(SafeActivity safe) {
        // The wait checks for et_range because a dialog shown earlier may still be the latest one.
        safe.yesText.performClick();
        waitFor("save dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_range) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("学校");
        return dialog;
    }

    @Test
    public void safeAreaSaveCanBeTriedAgainAfterAServerError() {
        logIn(newAccount("13800000005", "pw123456", "13800000005"));
        // Built directly, without MainActivity, since only the save path is under test.
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        waitFor("own location", () -> safe.city != null);
        Dialog dialog = saveDialog(safe);
        ((EditText) dialog.findViewById(R.id.et_range)).setText("300");
        server.fail("clearCache", 0);
        // the first save fails: the user's next tap sends it again
        waitFor("a second save", () -> {
            // Each poll taps save again, and the wait ends once the server has seen at least two
            // clearCache calls, that is, after a tap that followed the failed one.
            dialog.findViewById(R.id.tv_rigth).performClick();
            return server.calls().stream().filter("clearCache"::equals).count() >= 2;
        });
    }

    @Test
    public void websocketEventsUpdateTheHeaderAndNotify() {
        Account a = parentWithChild("小明");
        HomeFragment home = start();
        waitFor("websocket", () -> server.socketConnected());
        String did = a.children.get(0).did;
        android.app.NotificationManager nm = (android.app.NotificationManager)
                main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // A type 56 frame with online 0 for this child turns the header dot into shape_rad_point
        // and posts a notification.
        server.push("{\"type\":56,\"data\":{\"did\":\"" + did + "\",\"online\":0}}");
        // getCreatedFromResId identifies the drawable by the resource it was loaded from.
        waitFor("offline dot", () -> shadowOf(home.pointView.getDrawable()).getCreatedFromResId() == R.drawable.shape_rad_point);
        assertTrue(notificationTexts(nm).contains("宝宝端下线"));

        server.push("{\"type\":57,\"data\":{\"type\":2}}");
        waitFor("notification", () -> notificationTexts(nm).contains("邀请成功"));
        android.app.Notification n = null;
        // Keeps the matching notification so its content intent can be launched at the end; the
        // wait above ensures one exists.
        for (android.app.Notification x : shadowOf(nm).getAllNotifications()) {
            if ("邀请成功".contentEquals(shadowOf(x).getContentText())) n = x;
        }

        // voice messages from the child: each plays, and the player of the last one is released
        String voice = "{\"type\":51,\"data\":{\"voiceMsgTask\":{\"url\":\"" + server.url() + "voice/child-1.amr\"}}}";
        server.push(voice);
        waitFor("a player", () -> main.mediaPlayer != null);
        // Only the reference is kept, so the next frame's player can be told apart by identity.
        android.media.MediaPlayer first = main.mediaPlayer;
        server.push(voice);
        waitFor("the next player", () -> main.mediaPlayer != first);
        // END is the state ShadowMediaPlayer gives a player after release(), so the first player
        // is released when the next one starts.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The intent saved in the notification's PendingIntent goes through LaunchActivity and
        // MainActivity, and then to NoticeActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        MainActivity again = next(launch, MainActivity.class);
        next(again, com.priberio.lxwparent.view.personal.NoticeActivity.class);
    }

    private static String notificationTexts(android.app.NotificationManager nm) {
        StringBuilder sb = new StringBuilder();
        // Content texts of all posted notifications, each followed by '|', for contains checks.
        for (android.app.Notification x : shadowOf(nm).getAllNotifications()) sb.append(shadowOf(x).getContentText()).append('|');
        return sb.toString();
    }
}
