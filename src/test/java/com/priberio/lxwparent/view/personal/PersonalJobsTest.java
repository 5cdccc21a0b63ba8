/*
 * Robolectric tests that use the personal tab's screens the way a user would. Each test builds an
 * account, starts the app on the tab through the PersonalFlow helpers, taps views, waits for
 * toasts or text, and then checks both the screen and the data on the server side (the account
 * fields and `server.state`). Some tests use `server.fail` to make named calls fail and then check
 * that the screen can still be used. Helper methods at the end build the picture picker's result
 * intent, find the upgrade dialog and pick the APK install request out of the started activities.
 */
package com.priberio.lxwparent.view.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.view.home.HomeTabTest;
import com.priberio.lxwparent.view.login.SetPasswordActivity;
import com.priberio.lxwparent.view.setting.ImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import standin.Account;
import standin.Child;
import standin.PersonalHandlers;

public class PersonalJobsTest extends PersonalFlow {

    /**
     * Sets the nickname because `startOnPersonalTab` waits until the profile title shows exactly
     * this nickname; an account without one would make that wait fail.
     */
    private static Account parent() {
        Account a = newAccount("parent1", "pass1", "");
        a.nickname = "小明爸爸";
        return a;
    }

    @Test
    public void personalTabShowsProfileCardAndOpensEachEntry() {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        View tab = personal(main);
        // No child has been bound, so the card's subtitle reads "no device currently bound".
        assertEquals("当前未绑定设备", ((TextView) tab.findViewById(R.id.tv_sub_title)).getText().toString());
        // unpaid: the card offers joining
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_new_member).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_member).getVisibility());
        // The child device row only shows a toast until a child is bound, so it is tested apart
        // from the loop and is not in `rows`.
        click(tab, R.id.rv2);
        waitToast("请先绑定孩子端");
        // `rows` and `screens` are paired by index, so both arrays must stay the same length and
        // order: `rows[0]` (`rv1`) must start `FriendActivity`, and so on.
        int[] rows = {R.id.rv1, R.id.rv3, R.id.rv4, R.id.rv5, R.id.rv6, R.id.rv7, R.id.ll_title, R.id.riv_member};
        Class<?>[] screens = {FriendActivity.class, AccountActivity.class, NoticeActivity.class, HelpActivity.class,
                ContactWeActivity.class, WeActivity.class, ParentActivity.class, JoinMemberActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            assertNotNull(screens[i].getSimpleName(), started((Class<? extends Activity>) screens[i]));
        }
    }

    @Test
    public void accountShowsStateAndBindsPhoneByCode() {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.rv3);
        AccountActivity account = next(AccountActivity.class);
        assertEquals(String.valueOf(a.uid), text(account, R.id.tv_username));
        assertEquals("修改密码", text(account, R.id.tv_password));
        assertEquals("未绑定", text(account, R.id.tv_phone));
        assertEquals("未绑定", text(account, R.id.tv_wx));
        click(account, R.id.tv_password);  // the labels inside the rows open what their rows open
        started(EditPassActivity.class);
        click(account, R.id.tv_show_phone);
        SetPasswordActivity bind = next(SetPasswordActivity.class);
        type(bind, R.id.et_phone, "13800000001");
        click(bind, R.id.tv_get_code);
        // The server side keeps the code it sent for each phone number; the test waits for that
        // entry before it uses it.
        waitFor("code sent", () -> server.state.codes.containsKey("13800000001"));
        // A wrong code goes first, to check that it is refused with a toast and the screen stays
        // open. The real code is then read from `server.state.codes` and entered.
        type(bind, R.id.et_code, "000000");
        click(bind, R.id.tv_next_step);
        waitToast("验证码错误");
        type(bind, R.id.et_code, server.state.codes.get("13800000001"));
        click(bind, R.id.tv_next_step);
        // After the phone is bound, the account screen shows the number and its label changes to
        // "phone number"; the account object holds the same number.
        waitText(account, R.id.tv_phone, "13800000001");
        assertEquals("手机号", text(account, R.id.tv_show_phone));
        assertEquals("13800000001", a.phone);
    }

    @Test
    public void parentChangesNicknameAndAvatar() throws Exception {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.ll_title);
        ParentActivity parent = next(ParentActivity.class);
        // An empty nickname must not be sent: the field shows an error instead, and the screen
        // stays open.
        type(parent, R.id.et_parent, "");
        click(parent, R.id.tv);
        assertEquals("昵称不能为空", ((TextView) parent.findViewById(R.id.et_parent)).getError().toString());
        type(parent, R.id.et_parent, "小明妈妈");
        click(parent, R.id.tv);
        // The screen finishes only after the new nickname has reached the account, so both
        // conditions are checked together.
        waitFor("nickname saved", () -> parent.isFinishing() && "小明妈妈".equals(a.nickname));
        // the avatar: the gallery hands back a cropped picture
        ParentActivity again = open(ParentActivity.class, new Intent());
        // Writes a small file whose exact bytes are later compared with what the server received,
        // which proves that the cropped file itself was uploaded.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // Calls `onActivityResult` directly, in place of the picture picker returning, with the
        // intent built by `picked`.
        again.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(png));
        waitToast("设置头像成功");
        // `headimg` holds a full URL on the server; dropping the `server.url()` prefix leaves the
        // key under which the upload was stored.
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.uploaded(a.headimg.substring(server.url().length())));
        click(again, R.id.iv_icon);
        Intent big = started(ImageActivity.class);
        assertEquals("file://" + png.getPath(), big.getStringExtra("url"));
        // failures leave the screen usable
        server.fail("updateNickname", 0);
        type(again, R.id.et_parent, "小明奶奶");
        click(again, R.id.tv);
        // While the nickname call fails, the save button has to become enabled again rather than
        // stay disabled.
        waitFor("save usable again", () -> again.findViewById(R.id.tv).isEnabled());
        server.fail("upload", 1);
        again.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(png));
        waitToast("操作失败");
        // When the token request fails, the toast shows the server's refusal text, and afterwards
        // no loading popup may be left on screen.
        server.fail("getQiniuToken", 1);
        again.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(png));
        waitToast("refused");
        PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(loading == null || !loading.isShowing());
    }

    /**
     * Builds the result intent that the picture picker returns. Both the path and the crop path
     * point at `file`, and the cut flag is set, so code that reads the cropped path also gets this
     * file.
     */
    public static Intent picked(File file) {
        LocalMedia m = new LocalMedia();
        m.setPath(file.getPath());
        m.setCutPath(file.getPath());
        m.setCut(true);
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(m);
        return new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, list);
    }

    @Test
    public void childDeviceEditsRefreshesPermissionsAndUnbinds() throws Exception {
        Account a = parent();
        // Binds a child first, so that the child device row opens its screen instead of only
        // showing a toast.
        Child c = bindChild(a);
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.rv2);
        ChildDeviceActivity device = next(ChildDeviceActivity.class);
        assertEquals(c.model, text(device, R.id.tv_model));
        type(device, R.id.tv_nickname, "小明");
        click(device, R.id.rl_sex);
        // Confirming the sex dialog without turning a wheel sets "male".
        click(dialog(), R.id.tv_yes);
        assertEquals("男", text(device, R.id.tv_sex));
        click(device, R.id.rl_birthday);  // no birthday yet: the wheels open on today
        click(dialog(), R.id.tv_yes);
        // With no birthday stored, confirming right away gives today's date, so only the year
        // prefix (for example "2030年" in that year) is stable enough to assert.
        assertTrue(text(device, R.id.tv_birthday).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "年"));
        ((com.priberio.lxwparent.views.TitleBar) device.findViewById(R.id.def_title_ll)).getRightText().performClick();
        waitToast("保存成功");
        assertEquals("小明", c.nickname);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5});
        device.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(png));
        waitToast("设置头像成功");
        // The same key check as for the parent avatar, this time on the child's `icon` URL.
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.uploaded(c.icon.substring(server.url().length())));
        // Keeps the old random password, because the refresh counts as done only once a non-empty
        // value different from it is shown.
        String before = a.randPwd;
        click(device, R.id.tv_refresh);
        waitFor("new password", () -> !text(device, R.id.tv_pass).isEmpty() && !text(device, R.id.tv_pass).equals(before));
        assertEquals(a.randPwd, text(device, R.id.tv_pass));
        click(device, R.id.tv_refresh);
        // A second refresh right after the first is refused with the "wait one minute" toast.
        waitToast("请一分钟后在操作");
        click(device, R.id.rl_jurisdiction);
        ChildPermissionActivity perms = next(ChildPermissionActivity.class);
        RecyclerView rv = perms.findViewById(R.id.rv);
        // The permission screen lists exactly as many rows as the server's `permissions` array
        // holds.
        assertEquals(server.state.phone.getJSONArray("permissions").length(), rv.getAdapter().getItemCount());
        // failures leave the screen usable
        server.fail("getPassInfo", 0);
        server.fail("upload", 1);
        // A fresh screen is opened while password info and upload are made to fail. The refresh
        // dialog must close, and the avatar upload must show "operation failed".
        ChildDeviceActivity again = open(ChildDeviceActivity.class, new Intent());
        click(again, R.id.tv_refresh);
        Dialog refreshing = ShadowDialog.getLatestDialog();
        waitFor("refresh ended", () -> !refreshing.isShowing());
        again.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(png));
        waitToast("操作失败");
        // Unbinding goes back to the first `device` screen, and it finishes only once the
        // account's children list is empty.
        click(device, R.id.tv_unbind);
        click(dialog(), R.id.tv_rigth);
        waitFor("unbound", () -> device.isFinishing() && a.children.isEmpty());
    }

    @Test
    public void friendShowsCodeAndInviteesAndCopies() {
        Account a = parent();
        for (String phone : new String[]{"13800000011", "13800000012"}) {  // two friends registered by SMS code enter it
            logIn(newAccount(phone, "", phone));
            launch();
            next(MainActivity.class);
            waitFor("invite dialog", () -> HomeTabTest.inviteDialog() != null);
            Dialog invite = HomeTabTest.inviteDialog();
            ((EditText) invite.findViewById(R.id.tv_content)).setText(String.valueOf(a.uid));
            invite.findViewById(R.id.tv_rigth).performClick();
            waitToast("邀请成功");
        }
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.rv1);
        FriendActivity friend = next(FriendActivity.class);
        assertEquals("我的邀请码:" + a.uid, text(friend, R.id.tv_code));
        // The description is formatted from the invitee count, 2, and twice
        // `PersonalHandlers.INVITE_DAYS`, matching the two friends invited above.
        waitText(friend, R.id.tv_des, friend.getString(R.string.friend1, 2, 2 * PersonalHandlers.INVITE_DAYS));
        RecyclerView rv = friend.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        click(friend, R.id.tv_copy);
        ClipboardManager cm = (ClipboardManager) friend.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(a.uid), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void noticesListDetailDeleteAndClear() {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.rv4);
        NoticeActivity list = next(NoticeActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waits for the three notices the server holds for a new account, before any row is
        // touched.
        waitFor("notices", () -> rv.getAdapter().getItemCount() == 3);
        // Robolectric does not lay out the list on its own. Without `measure` and `layout`, no
        // view holders exist and `findViewHolderForAdapterPosition(0)` returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent det = started(NoticeDetActivity.class);
        // The intent the list fired is only recorded, so the detail screen is opened here by hand
        // with that same intent.
        NoticeDetActivity detail = open(NoticeDetActivity.class, det);
        assertEquals("来源:系统通知", text(detail, R.id.tv_origin));
        detail.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        waitFor("deleted", detail::isFinishing);
        // Hands the list the result that the detail screen would return under request code 110, so
        // the list drops the deleted notice (3 becomes 2).
        list.onActivityResult(110, Activity.RESULT_OK, null);
        assertEquals(2, rv.getAdapter().getItemCount());
        list.findViewById(R.id.title_bar).findViewById(R.id.tv_right).performClick();
        click(dialog(), R.id.tv_rigth);
        waitToast("全部清空成功");
        assertEquals(0, rv.getAdapter().getItemCount());
        // Clearing must empty the list on screen and also the account's stored `notices` array.
        assertEquals(0, a.data.optJSONArray("notices").length());
    }

    @Test
    public void helpAndLocalPages() {
        MainActivity main = startOnPersonalTab(parent());
        click(personal(main), R.id.rv5);
        HelpActivity help = next(HelpActivity.class);
        ExpandableListView el = help.findViewById(R.id.el);
        assertEquals(3, el.getExpandableListAdapter().getGroupCount());
        // Builds the first group's first child view straight from the adapter, without expanding
        // the list, to read the local page its WebView loads.
        View child = el.getExpandableListAdapter().getChildView(0, 0, true, null, el);
        WebView wv = child.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/web/Function_h5.html", shadowOf(wv).getLastLoadedUrl());
        click(personal(main), R.id.rv7);
        WeActivity we = next(WeActivity.class);
        click(we, R.id.rl_we2);
        WebActivity web = next(WebActivity.class);
        assertEquals("file:///android_asset/web/Version_h5.html", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals("版本说明", ((TextView) web.findViewById(R.id.tv_center)).getText().toString());
    }

    @Test
    public void contactFeedbackAndWeChatCode() throws Exception {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.rv6);
        ContactWeActivity contact = next(ContactWeActivity.class);
        // The QQ number is loaded from the server, so the test waits for it instead of reading it
        // at once.
        waitText(contact, R.id.tv_qq, "800012345");
        assertEquals(contact.getString(R.string.app_kf), text(contact, R.id.tv_wxkf));
        click(contact, R.id.rl_contact3);
        WXActivity wx = next(WXActivity.class);
        click(wx, R.id.tv_save);
        waitToast("保存成功");
        click(contact, R.id.rl_online_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        type(feedback, R.id.et_phone, "13800000002");
        // Submitting with only a phone number is refused until feedback content is typed.
        click(feedback, R.id.tv_submit);
        waitToast("请填写反馈内容");
        type(feedback, R.id.et_content, "希望增加夜间模式");
        click(feedback, R.id.tv_submit);
        waitFor("feedback sent", feedback::isFinishing);
        // The submitted text must appear as the first entry that the server side recorded.
        assertEquals("希望增加夜间模式", PersonalHandlers.feedback(server.state).getJSONObject(0).getString("content"));
        ContactWe2Activity contact2 = open(ContactWe2Activity.class, new Intent());
        waitText(contact2, R.id.tv_mail, "app@support.example");
    }

    @Test
    public void aboutChecksForUpdatesAndTheDownloadGoesToTheInstaller() throws Exception {
        MainActivity main = startOnPersonalTab(parent());
        click(personal(main), R.id.rv7);
        WeActivity we = next(WeActivity.class);
        assertEquals("星语守护 V1.0", text(we, R.id.tv_title));
        // Version code 1 with "1.0" matches the installed app, so checking for updates reports
        // that it is already the latest version.
        PersonalHandlers.publishRelease(server, 1, "1.0", "", false);  // the version the app is
        click(we, R.id.rl_we1);
        waitToast("已是最新版本");
        PersonalHandlers.publishRelease(server, 2, "9.9", "新功能", false);
        Thread.sleep(600);
        click(we, R.id.rl_we1);
        waitFor("upgrade dialog", () -> upgradeDialog() != null);
        // Confirming the upgrade dialog downloads the release and passes the APK to an install
        // request.
        click(upgradeDialog(), R.id.tv_rigth);
        waitFor("installer", () -> installing() != null);
        // a forced release is fetched at once when the app starts
        PersonalHandlers.publishRelease(server, 1000, "10.0", "必须更新", true);
        // A new login and launch is needed because the forced release is only acted on at start.
        // The check then waits for the install request to name release 1000.
        startOnPersonalTab(newAccount("parent2", "p", ""));
        waitFor("forced download", () -> {
            Intent install = installing();
            return install != null && install.getDataString().contains("app-1000");
        });
    }

    /**
     * Returns the content view of the dialog that is showing and titled for version 9.9, or null
     * while no such dialog is up; other dialogs are skipped.
     */
    private static View upgradeDialog() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tv_title);
            if (d.isShowing() && title != null && "检测到新版本 V9.9".contentEquals(title.getText())) return d.findViewById(android.R.id.content);
        }
        return null;
    }

    /** The install request the app handed on (the APK it downloaded), if any. */
    static Intent installing() {
        // Each call takes started activity intents off Robolectric's queue. Intents that are not
        // APK installs are used up and lost, so later `started` checks cannot see them.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(i.getType())) return i;
        }
        return null;
    }
}
