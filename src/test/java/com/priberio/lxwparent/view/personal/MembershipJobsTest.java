/*
 * Membership screens reached from the personal tab, built on the PersonalFlow helpers: next()
 * yields the created screen, started() only the intent that would open it, and open() builds a
 * screen from an intent. Each test starts from a fresh account, walks from the join screen through
 * plan choice to payment, or opens the member status screen, and checks both what the screens show
 * and what the server recorded, such as orders in state.bag and the account level. A grant made
 * with grantMembership is only seen after the personal tab is started again, which member() does
 * for each product.
 */
package com.priberio.lxwparent.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.member.benefits.MemberBenefitsFragment;
import app.user.AppSession;
import standin.Account;
import standin.PersonalHandlers;

public class MembershipJobsTest extends PersonalFlow {

    /**
     * The empty third argument is kept as is; the nickname is what Member2Activity shows.
     */
    private static Account parent() {
        Account a = newAccount("parent1", "pass1", "");
        a.nickname = "小明爸爸";
        return a;
    }

    /** Join from the personal tab's card: the plans, a choice, the two tabs, then payment. */
    private static JoinMemberActivity join(MainActivity main) {
        click(personal(main), R.id.riv_member);
        JoinMemberActivity join = next(JoinMemberActivity.class);
        RecyclerView options = join.findViewById(R.id.rly_options);
        // The plan list is filled from the server; four plans are expected.
        waitFor("plans", () -> options.getAdapter().getItemCount() == 4);
        return join;
    }

    @Test
    public void joinShowsPlansTabsAndGoesToPaymentWithTheChosenPlan() {
        MainActivity main = startOnPersonalTab(parent());
        JoinMemberActivity early = Robolectric.buildActivity(JoinMemberActivity.class).create().get();  // tapped before the plans arrive
        early.findViewById(R.id.tv_open_now).performClick();
        // With no plans loaded yet, opening is refused with a toast.
        waitToast("请先选择套餐");
        JoinMemberActivity join = join(main);
        assertEquals("立即开通", text(join, R.id.tv_open_now));
        RecyclerView options = join.findViewById(R.id.rly_options);
        // measure(0, 0) uses unspecified specs, and the layout that follows creates the view
        // holders, so findViewHolderForAdapterPosition(1) is not null.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        // Plan position 1 is the one whose extras are checked below: productId 6, money 128.0,
        // VIP年卡 and oldMoney 216.
        options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_layout).performClick();
        ViewPager pages = join.findViewById(R.id.vp_features);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()) instanceof MemberBenefitsFragment);  // its tab "会员权益" is first
        // The notes list sits inside a page fragment, so it is found from the root view rather
        // than from the activity.
        RecyclerView notes = pages.getRootView().findViewById(R.id.rv_explanation);
        waitFor("purchase notes", () -> notes.getAdapter().getItemCount() == 4);
        pages.setCurrentItem(1);
        // Lets the page change settle before the open button is tapped.
        idle(100);
        click(join, R.id.tv_open_now);
        // started() does not create PayActivity, so only the extras are checked.
        Intent pay = started(PayActivity.class);
        assertEquals(6, pay.getIntExtra("productId", 0));
        assertEquals(128.0, pay.getDoubleExtra("money", 0), 0.001);
        assertEquals("VIP年卡", pay.getStringExtra("vipdesc"));
        assertEquals(216, pay.getIntExtra("oldMoney", 0));
    }

    @Test
    public void payCreatesTheOrderButWeChatRefusesSoTheAccountStaysUnpaid() throws Exception {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        JoinMemberActivity join = join(main);
        click(join, R.id.tv_open_now);
        PayActivity pay = next(PayActivity.class);
        // The default plan is VIP月卡, and its order below carries productId 5.
        assertEquals("VIP月卡", text(pay, R.id.tv_member_type));
        click(pay, R.id.tv_pay);
        waitToast("您未安装微信");
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the package manager makes the install
        // check pass on the next tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        click(pay, R.id.tv_pay);
        // The order exists on the server before any pay response arrives.
        waitFor("order", () -> server.state.bag.containsKey("orders") && ((JSONObject) server.state.bag.get("orders")).length() == 1);
        JSONObject order = (JSONObject) server.state.bag.get("orders");
        assertEquals(5, order.getJSONObject(order.keys().next()).getInt("productId"));
        // WeChat answers the pay request: cancelled, then (as WeChat would say) done; the stand-in decides
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // WXPayEntryActivity is built but not created, and onResp is called directly with each
        // result.
        Robolectric.buildActivity(WXPayEntryActivity.class).get().onResp(resp);
        waitToast("支付失败");
        resp.errCode = PayResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).get().onResp(resp);
        waitToast("支付成功");
        started(MemberActivity.class);
        // Even after the success toast and MemberActivity, the level stays 0 in the session and on
        // the server, so a success response alone does not upgrade the account.
        assertEquals(0, AppSession.getInstance().getWeInfo().getLevel());
        assertEquals(0, a.level);
        // an order paid on a web page opens in the browser
        PersonalHandlers.useH5Pay(server, true);
        PayActivity h5 = open(PayActivity.class, new Intent().putExtra("productId", 7).putExtra("money", 198.0));
        click(h5, R.id.tv_pay);
        waitFor("browser", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The browser intent is read from the application's queue; it must be ACTION_VIEW with
            // a URL under the server's pay/ path, and the pay screen then finishes.
            return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getDataString().startsWith(server.url() + "pay/");
        });
        assertTrue(h5.isFinishing());
    }

    @Test
    public void activationCardIsRefused() {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        JoinMemberActivity join = join(main);
        click(join, R.id.tv_activation_code);
        VIPActivity vip = next(VIPActivity.class);
        click(vip, R.id.tv_submit);
        waitToast("激活码为空");
        // An empty code is refused without leaving a loading popup on screen.
        assertFalse(loading());
        type(vip, R.id.et_content, "VIP-2024-0001");
        click(vip, R.id.tv_submit);
        waitToast("激活码无效或已被使用");
        // The refused code leaves the account level at 0.
        assertEquals(0, a.level);
        server.fail("getMemberPrices", 1);  // a refused plan list ends the loading too
        open(JoinMemberActivity.class, new Intent());
        // The failure text from the server is shown as a toast, and the loading popup is closed.
        waitToast("refused");
        assertFalse(loading());
    }

    /** Whether a loading popup is on screen. */
    private static boolean loading() {
        // Only the latest popup window of the application is checked; returns false when none was
        // shown.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing();
    }

    @Test
    public void memberShowsUnpaidExpiredAndPaidStatesAndRenews() {
        Account a = parent();
        MainActivity main = startOnPersonalTab(a);
        click(personal(main), R.id.iv_center);
        MemberActivity unpaid = next(MemberActivity.class);
        // An account that never paid is shown as expired, with an open button.
        assertEquals("乐宝会员已过期", text(unpaid, R.id.tv_expiration_date));
        assertEquals("开通会员", text(unpaid, R.id.tv_renew));
        TabLayout tabs = unpaid.findViewById(R.id.tl_title);
        assertEquals(2, tabs.getTabCount());
        // The first selected tab shows 不限时段 for the second privilege, and tab 1 shows 3个时段.
        waitFor("SVIP privileges", () -> "不限时段".equals(privilege(unpaid)));
        tabs.getTabAt(1).select();
        assertEquals("3个时段", privilege(unpaid));
        a.level = 1;
        // expireTime is in seconds: now minus 86400, one day in the past.
        a.expireTime = System.currentTimeMillis() / 1000 - 86400;
        MainActivity expiredMain = startOnPersonalTab(a);
        click(personal(expiredMain), R.id.riv_member);
        MemberActivity expired = next(MemberActivity.class);
        assertEquals("乐宝会员已过期", text(expired, R.id.tv_expiration_date));
        MemberActivity vip = member(a, 6);  // VIP年卡
        assertEquals("您是尊贵的VIP用户，享受VIP的所有权益", text(vip, R.id.tv_member_hint));
        waitFor("VIP privileges", () -> "3个时段".equals(privilege(vip)));
        click(vip, R.id.tv_renew);
        started(JoinMemberActivity.class);
        MemberActivity svip = member(a, 7);  // SVIP年卡
        assertEquals("您是尊贵的SVIP用户，享受SVIP的所有权益", text(svip, R.id.tv_member_hint));
        waitFor("SVIP privileges", () -> "不限时段".equals(privilege(svip)));
        MemberActivity permanent = member(a, 8);  // SVIP永久
        // The permanent plan shows the permanent label and hides the date row.
        assertEquals(View.VISIBLE, permanent.findViewById(R.id.tv_permanent_member).getVisibility());
        assertEquals(View.GONE, permanent.findViewById(R.id.rl_member_date).getVisibility());
        MemberActivity paid = member(a, 1);  // an old plan
        assertTrue(text(paid, R.id.tv_expiration_date).startsWith("会员到期时间："));
        assertEquals("续费会员", text(paid, R.id.tv_renew));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_charging_rules).getVisibility());
        RecyclerView privileges = paid.findViewById(R.id.rv_privilege);
        assertEquals(12, privileges.getAdapter().getItemCount());
        click(paid, R.id.tv_renew);
        // For a paid member, renewing shows a dialog first; tv_know continues to the join screen.
        click(dialog(), R.id.tv_know);
        started(JoinMemberActivity.class);
    }

    /** MemberActivity from the personal tab after the test's own grant of the product. */
    private static MemberActivity member(Account a, int productId) {
        server.grantMembership(a, productId);
        click(personal(startOnPersonalTab(a)), R.id.riv_member);
        return next(MemberActivity.class);
    }

    /** The frequency text of the second privilege (防沉迷) as the selected tab shows it. */
    private static String privilege(MemberActivity m) {
        // The list is measured and laid out to 3000 px high so the holder at position 1 exists.
        RecyclerView rv = m.findViewById(R.id.rv_privilege);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 3000);
        return ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_frequency)).getText().toString();
    }

    @Test
    public void olderPurchaseScreensShowPlansAndGoToPayment() {
        Account a = parent();
        startOnPersonalTab(a);
        Member1Activity m1 = open(Member1Activity.class, new Intent());
        waitText(m1, R.id.tv_des1, "月度会员");
        // ll_price3 selects productId 3, as checked on the pay intent.
        click(m1, R.id.ll_price3);
        click(m1, R.id.tv_open);
        Intent pay = started(PayActivity.class);
        assertEquals(3, pay.getIntExtra("productId", 0));
        Member2Activity m2 = open(Member2Activity.class, new Intent());
        assertEquals("小明爸爸", text(m2, R.id.tv_name));
        // Waits for Member2Activity's loading before renew opens the plan dialog.
        idle(500);
        click(m2, R.id.tv_renew);
        RecyclerView grid = dialog().findViewById(R.id.rv);
        waitFor("plans", () -> grid.getAdapter().getItemCount() == 4);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1000);
        // The dialog's plan at position 1 leads to productId 2.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.member).performClick();
        click(dialog(), R.id.tv_member);
        assertEquals(2, started(PayActivity.class).getIntExtra("productId", 0));
    }
}
