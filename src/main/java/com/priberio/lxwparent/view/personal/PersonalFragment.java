/*
 * Renders the personal tab and routes its taps to other screens. Opening the tab fetches the user
 * info; onUserInfoLoaded then draws the member card, the device-bind age, the avatar and the
 * nickname, and calls any refresh and update listeners held by the app's own callback bus. The
 * fragment subscribes to greenrobot EventBus and unsubscribes in onDestroy; events 1014 and 1015
 * redraw only the member card, from the session copy of the user info. Title and avatar taps open
 * ParentActivity for a result, and membership taps branch on product id or level.
 */
package com.priberio.lxwparent.view.personal;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.RowView;
import com.bumptech.glide.Glide;

import app.ui.base.BaseFragment;
import app.callback.UserInfoCallback;
import app.user.AppSession;
import app.user.TokenStore;
import app.user.Analytics;
import app.net.ApiRequests;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;
import app.util2.SystemUtils;
import app.util2.DataCodec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener, UserInfoCallback {
    public View titleLayout, memberLayout, memberBackground;
    public RowView rowFriend, rowChildDevice, rowAccount, rowNotice, rowHelp, rowContactUs, rowWe;
    public ImageView avatarView, centerImage, payImage;
    public TextView subTitleText, nicknameText, memberStatusText;
    /**
     * Request code used by both the title tap and the avatar tap when they open ParentActivity.
     */
    public static final int REQUEST_CODE_PARENT = 111;
    public RelativeLayout newMemberLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_personal;
    }

    @Override
    public void initViews() {
        // Paired with the unregister in onDestroy; greenrobot EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        View statusBarView = rootView.findViewById(R.id.v_status);
        // 获取状态栏高度
        int statusBarHeight = SystemUtils.getStatusBarHeight(getActivity());
        // 给statusBarView设置高度为手机的状态栏高度
        statusBarView.getLayoutParams().height = statusBarHeight;
        avatarView = rootView.findViewById(R.id.iv_icon);
        titleLayout = rootView.findViewById(R.id.ll_title);
        subTitleText = rootView.findViewById(R.id.tv_sub_title);
        memberLayout = rootView.findViewById(R.id.ll_member);
        memberStatusText = rootView.findViewById(R.id.tv_member);
        rowFriend = rootView.findViewById(R.id.rv1);
        rowChildDevice = rootView.findViewById(R.id.rv2);
        rowAccount = rootView.findViewById(R.id.rv3);
        rowNotice = rootView.findViewById(R.id.rv4);
        rowHelp = rootView.findViewById(R.id.rv5);
        rowContactUs = rootView.findViewById(R.id.rv6);
        rowWe = rootView.findViewById(R.id.rv7);
        memberBackground = rootView.findViewById(R.id.riv_member);
        nicknameText = rootView.findViewById(R.id.tv_title);
        centerImage = rootView.findViewById(R.id.iv_center);
        payImage = rootView.findViewById(R.id.iv_pay);
        newMemberLayout = rootView.findViewById(R.id.rl_new_member);
    }

    @Override
    public void initData() {
        // The user info is fetched only here; afterwards the member card changes only through the
        // EventBus events.
        requestUserInfo();
    }

    @Override
    public void initListeners() {
        titleLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        memberBackground.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        rowFriend.setOnClickListener(this);
        rowChildDevice.setOnClickListener(this);
        rowAccount.setOnClickListener(this);
        rowNotice.setOnClickListener(this);
        rowHelp.setOnClickListener(this);
        rowContactUs.setOnClickListener(this);
        rowWe.setOnClickListener(this);
        centerImage.setOnClickListener(this);
        payImage.setOnClickListener(this);

        // This is the app's callback bus, a separate type from greenrobot's; onUserInfoLoaded
        // later reads its refresh and update listeners.
        app.callback.EventBus.getInstance().register(this);
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the "know" view, which opens the join
     * screen and then dismisses the dialog.
     */
    private void showChargingRules() {
        View rulesView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_charging_rules, null);
        View knowView = rulesView.findViewById(R.id.tv_know);
        final Dialog rulesDialog = new Dialog(getActivity(), R.style.IsDelDialog);
        rulesDialog.setContentView(rulesView);
        rulesDialog.setCancelable(false);
        Window dialogWindow = rulesDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // The dialog is three quarters of the screen width, for example 1080 px wide gives 810 px.
        lp.width = d.widthPixels * 3 / 4;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        knowView.setOnClickListener(v -> {
            JoinMemberActivity.Companion.start(getActivity());
            rulesDialog.dismiss();
        });
        rulesDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                startActivityForResult(new Intent(getActivity(), ParentActivity.class), REQUEST_CODE_PARENT);
                break;
            case R.id.iv_center:
                MemberActivity.Companion.show(getActivity(), true);
                break;
            case R.id.iv_pay:
                // A product id of 4 or less shows the charging rules first, and the join screen
                // opens from the dialog's button; higher ids go straight to the join screen.
                if (AppSession.getInstance().getWeInfo().getProductId() <= 4) {
                    showChargingRules();
                    return;
                }
                JoinMemberActivity.Companion.start(getActivity());
                break;
            case R.id.iv_icon:
                startActivityForResult(new Intent(getActivity(), ParentActivity.class), REQUEST_CODE_PARENT);
                break;
            case R.id.ll_member:
            case R.id.riv_member:
                // Both member views are reported first; level 0 then leads to the join screen and
                // any other level to MemberActivity.
                Analytics.reportMember(getActivity());
                WeBean weBean = AppSession.getInstance().getWeInfo();
                if (weBean.getLevel() == 0) {
                    JoinMemberActivity.Companion.start(getActivity());
                    return;
                }
                startActivity(new Intent(getActivity(), MemberActivity.class));
                break;
            case R.id.rv1:
                startActivity(new Intent(getActivity(), FriendActivity.class));
                break;
            case R.id.rv2:
                // The child-device screen needs a bound device id; without one a toast asks the
                // user to bind the child side first.
                String did = AppSession.getInstance().getDeviceId();
                if (TextUtils.isEmpty(did)) {
                    ToastUtils.show("请先绑定孩子端");
                    return;
                }
                startActivity(new Intent(getActivity(), ChildDeviceActivity.class));
                break;
            case R.id.rv3:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.rv4:
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
            case R.id.rv5:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.rv6:
                startActivity(new Intent(getActivity(), ContactWeActivity.class));
                break;
            case R.id.rv7:
                startActivity(new Intent(getActivity(), WeActivity.class));
                break;
        }
    }

    @Override
    public void onUserInfoLoaded(WeBean weBean) {
        // Draws the member card from the fresh data, the same path the EventBus events use with
        // the session copy.
        updateMemberState(weBean);
        UserBean.DidBean didBean = AppSession.getInstance().getDeviceBean();
        if (didBean != null && !TextUtils.isEmpty(didBean.getBindTime())) {
            // bindTime holds seconds as text and is scaled to milliseconds in long arithmetic, for
            // example "1600000000" gives 1600000000000; a non-numeric string makes parseInt throw.
            int addDate = DateTimeUtils.getDayCount(Integer.parseInt(didBean.getBindTime()) * 1000L);
            subTitleText.setText(String.format(getString(R.string.personal1), addDate + ""));
        } else {
            subTitleText.setText("当前未绑定设备");
        }
        Glide.with(getActivity())
                .load(weBean.getHeadimg())
                .centerCrop()
                .placeholder(R.mipmap.parent_icon2)
                .error(R.mipmap.parent_icon2)
                .into(avatarView);
        nicknameText.setText(weBean.getNickname());
        // Each listener is optional and is called only when one has been set on the callback bus.
        if (app.callback.EventBus.getInstance().getRefreshListener() != null) {
            app.callback.EventBus.getInstance().getRefreshListener().loadData();
        }
        if (app.callback.EventBus.getInstance().getUpdateListener() != null) {
            app.callback.EventBus.getInstance().getUpdateListener().refreshUserInfo();
        }
    }

    private void requestUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(getActivity()).getToken());
            ApiRequests.getWeInfo(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<WeBean>>(getActivity()) {
                @Override
                public void onNext(ResultBean<WeBean> value) {
                    super.onNext(value);
                    // Code 0 passes the data to onUserInfoLoaded; any other code only shows the
                    // server message and leaves the views as they are.
                    if (value.getCode() == 0) {
                        onUserInfoLoaded(value.getData());
                    } else {
                        ToastUtils.show(value.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLazyLoadFinished() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        // VIPActivity posts 1015 after it stores fresh user info in the session, so reading the
        // session here shows the new membership.
        if (event.getCode() == 1014 || event.getCode() == 1015) {
            updateMemberState(AppSession.getInstance().getWeInfo());
        }
    }

    private void updateMemberState(WeBean weBean) {
        // expireTime is in seconds; 1000L makes the product long, for example 1700000000 gives
        // 1700000000000 ms, which cannot overflow an int.
        long expire = weBean.getExpireTime() * 1000L;
        // A time equal to the expiry still counts as active.
        if (System.currentTimeMillis() > expire) {
            // 过期
            memberBackground.setBackgroundResource(R.mipmap.bg_member_nonactivated);
            memberLayout.setVisibility(View.GONE);
            newMemberLayout.setVisibility(View.VISIBLE);
        } else {
            // Both branches treat a super VIP the same way; the product id matters only for which
            // background a non-super member gets.
            if (weBean.getProductId() <= 4) {
                if (weBean.isSuperVip()) {
                    memberStatusText.setText("查看详情");
                    memberStatusText.setBackgroundResource(R.drawable.shape_member_ash_bg);
                    memberLayout.setVisibility(View.VISIBLE);
                    newMemberLayout.setVisibility(View.GONE);
                } else {
                    memberLayout.setVisibility(View.GONE);
                    newMemberLayout.setVisibility(View.VISIBLE);
                    memberBackground.setBackgroundResource(R.mipmap.bg_member_vip);
                }
            } else {
                if (weBean.isSuperVip()) {
                    memberStatusText.setText("查看详情");
                    memberStatusText.setBackgroundResource(R.drawable.shape_member_ash_bg);
                    memberLayout.setVisibility(View.VISIBLE);
                    newMemberLayout.setVisibility(View.GONE);
                } else {
                    memberLayout.setVisibility(View.GONE);
                    newMemberLayout.setVisibility(View.VISIBLE);
                    // legalType 1, 2 and 3 choose the background; any other value leaves whatever
                    // background the card already had.
                    switch (weBean.getLegalType()) {
                        case 1:
                            memberBackground.setBackgroundResource(R.mipmap.bg_member_svip);
                            break;
                        case 2:
                            memberBackground.setBackgroundResource(R.mipmap.bg_member_vip);
                            break;
                        case 3:
                            memberBackground.setBackgroundResource(R.mipmap.bg_member_experience);
                            break;
                    }
                }
            }
        }
    }
}
