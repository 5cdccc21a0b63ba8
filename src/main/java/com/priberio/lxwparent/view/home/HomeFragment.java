/*
 * Runs the home screen for a linked device. It fetches account info, selects the active device
 * into AppSession, and then shows one of two layouts: an add-device prompt, or a header with
 * nickname, battery and status dot above a timeline. loadHomeData fetches the timeline as HomeBean
 * rows, and TimelineAdapter draws them as usage, location map, installed-app or green-net cards;
 * the usage and app cards hold icon strips capped at four. A weak-reference Handler rotates notice
 * banners every ten seconds and redraws the status dot when other components report a device
 * change. selectedDate is shared by the timeline request, the row click-throughs and the device
 * switch popup, which resets it. The greenrobot EventBus registration made in initViews is undone
 * in onDestroyView, and onDestroy drops all pending handler messages.
 */
package com.priberio.lxwparent.view.home;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.AdvertisingDateMode;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.H1Bean;
import com.priberio.lxwparent.model.HomeBean;
import com.priberio.lxwparent.model.Notice2Bean;
import com.priberio.lxwparent.model.PermissionBean;
import com.priberio.lxwparent.model.PublicModel;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.utils.LogCook;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.view.personal.ChildDeviceActivity;
import com.priberio.lxwparent.view.personal.ChildPermissionActivity;
import com.priberio.lxwparent.view.personal.WebActivity;
import com.priberio.lxwparent.view.setting.AccessRecordActivity;
import com.priberio.lxwparent.view.setting.AreaActivity;
import com.priberio.lxwparent.view.setting.LeavActivity;
import com.priberio.lxwparent.views.HomeDividerItemDecoration;
import com.priberio.lxwparent.views.MarginDecoration;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import app.callback.EventBus;
import app.callback.RefreshListener;
import app.net.ApiRequests;
import app.ui.base.BaseFragment;
import app.user.Analytics;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DensityUtil;
import app.util2.DialogHelper;
import app.util2.DidManager;
import app.util2.NotificationHelper;
import app.util2.PrefsUtils;
import app.util2.StatusBarHelper;
import app.util2.SystemUtils;
import app.util2.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the BaseFragment hooks, onDataChanged, onRefreshRequested and onDeviceStateChanged are
 * entry points other components call to reload the timeline, refresh the account or redraw the
 * device state.
 */
public class HomeFragment extends BaseFragment implements RefreshListener {
    public SmartRefreshLayout refreshLayout;
    public TextView nicknameView, powerText, dateText;
    public ImageView avatarView, switchView;
    public View addView, dateLayout, bindLayout, titleLayout, emptyLayout, noticeLayout, noticeCloseView, unusualLayout, unusualCloseView, handView, unusualTextView;
    public ImageView pointView;
    /**
     * Set when the user closes the permission warning. After that, loadPermissions hides the
     * warning and sends no request for the rest of this fragment instance, because nothing shown
     * here clears the flag.
     */
    public boolean unusualDismissed;
    public TextView tipText, noticeText, noticeNumText;
    /**
     * Notices for the rotating banner. Only loadNotices replaces the list, and that call also
     * resets noticeIndex.
     */
    public List<Notice2Bean> notices;
    /**
     * Index of the next notice MainHandler will show. It advances after each shown notice and
     * wraps to 0 at the end of the list.
     */
    public int noticeIndex;

    public HomeDividerItemDecoration itemDecoration;
    public TimelineAdapter mainAdapter;
    /**
     * Rows of the current timeline, replaced as a whole by each successful loadHomeData. The field
     * is null until the first response, and TimelineAdapter.getItemCount treats null as zero rows.
     */
    public List<HomeBean> homeBeans;
    public RecyclerView recyclerView;
    /**
     * Kept as a field so a row click in DeviceSwitchAdapter can dismiss the popup that contains
     * it. A new popup is built on every title tap.
     */
    public PopupWindow devicePopup;
    /**
     * Epoch millis of the day chosen in the date picker, or 0 for today. loadHomeData sends it in
     * seconds, and every row click-through passes it unchanged under the "date" extra.
     */
    public long selectedDate;
    public View noticeItemLayout;
    /**
     * True while an invite code request is in flight, so a second tap on the confirm button is
     * refused. sendInviteCode clears it in both onNext and onError.
     */
    public boolean inviting;

    /**
     * Created together with the fragment. The no-argument Handler constructor binds it to the
     * looper of the thread that builds the fragment, and every message below runs there.
     */
    public final MainHandler handler = new MainHandler(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * fragment alive. Once the fragment has been collected, every message is dropped.
     */
    public static class MainHandler extends Handler {
        public final WeakReference<HomeFragment> fragmentRef;

        public MainHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                // Device state change: reads the online state from AppSession rather than from the
                // message, sets the status dot, and posts a system notification through
                // NotificationHelper with id 0.
                case 1:
                    if (AppSession.getInstance().getDeviceBean().isOnline()) {
                        fragment.pointView.setImageResource(R.drawable.shape_green_point);
                        NotificationHelper.getInstance().showNotification(fragment.getActivity(), 0, fragment.getString(R.string.app_name), "宝宝端上线");
                    } else {
                        fragment.pointView.setImageResource(R.drawable.shape_rad_point);
                        NotificationHelper.getInstance().showNotification(fragment.getActivity(), 0, fragment.getString(R.string.app_name), "宝宝端下线");
                    }
                    break;
                case 2:
                    // The rotation continues only while the list is non-null and the index is
                    // inside it. If either check fails, the message is not re-queued and the loop
                    // ends.
                    if (fragment.notices != null && fragment.noticeIndex < fragment.notices.size()) {
                        Notice2Bean noticeBean = fragment.notices.get(fragment.noticeIndex);
                        if (!TextUtils.isEmpty(noticeBean.getContent())) {
                            fragment.noticeText.setText(noticeBean.getContent());
                            // Marquee scrolling only runs on single-line text whose view is
                            // selected, so all of these are set together on every tick.
                            fragment.noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            fragment.noticeText.setSingleLine(true);
                            fragment.noticeText.setSelected(true);
                            fragment.noticeText.setFocusable(true);
                            fragment.noticeText.setFocusableInTouchMode(true);

                            // The listener is rebound on every tick, so a tap opens the url of the
                            // notice on screen in WebActivity and reports the tap through
                            // Analytics first.
                            fragment.noticeText.setOnClickListener(v -> {
                                Analytics.reportNotice(fragment.getActivity());
                                Intent intent = new Intent(fragment.getActivity(), WebActivity.class);
                                intent.putExtra("title", "公告");
                                intent.putExtra("url", noticeBean.getUrl());
                                fragment.startActivity(intent);
                            });

                            // Example with three notices: indexes 0, 1 and 2 are shown in turn,
                            // then the index wraps to 0, with one notice every ten seconds.
                            fragment.noticeIndex++;
                            if (fragment.noticeIndex >= fragment.notices.size()) {
                                fragment.noticeIndex = 0;
                            }
                        }

                        // Re-queues the same message. The loop stops only when the guard above
                        // fails, when the close button calls removeMessages(2), or when onDestroy
                        // clears the queue.
                        sendEmptyMessageDelayed(2, 10 * 1000);
                    }
                    break;
            }
        }
    }



    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the notice rotation and any pending state message, so neither touches views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initViews. greenrobot EventBus throws if the same
        // subscriber registers twice, so the unregister must happen before initViews runs again on
        // a recreated view.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        switch (event.getCode()) {
            case 1002:
                loadHomeData(true);
                break;
            case 1004:
                // The cast unboxes the event data, so a 1004 event must carry a non-null Boolean.
                if ((boolean) event.getData()) {
                    DialogHelper.showConfirmDialog(getActivity(), "解绑说明", getString(R.string.unbind_prompt), "我知道了", true);
                }

                // This check does not depend on the flag above, so when the device model equals
                // this string, ignoring case, both dialogs can appear for the same event.
                if (AppSession.getInstance().getDeviceBean().getModel().equalsIgnoreCase("HUAWEI")) {
                    DialogHelper.showConfirmDialog(getActivity(), "解绑说明", getString(R.string.huawei_unbind), "我知道了", true);
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches account info and redraws the header, so changes made on other
        // screens appear when the user returns.
        onLazyLoadFinished();

        // Runs without waiting for the account request. When the account callback finds a bound
        // device, it requests permissions again.
        loadPermissions();
    }

    @Override
    public void onLazyLoadFinished() {
        try {
            JSONObject body = new JSONObject();
            body.put("token", TokenStore.getInstance(getActivity()).getToken());
            // The body is the token as JSON, passed through DataCodec.encodeData before sending.
            // Every request in this class is built the same way.
            ApiRequests.getWeInfo(DataCodec.encodeData(body.toString()), new CustomObserver<ResultBean<WeBean>>(getActivity()) {
                @Override
                public void onNext(ResultBean<WeBean> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        WeBean weBean = resultBean.getData();
                        // Starts the socket client on the host on every successful account load.
                        // checkLogin casts the host to MainActivity.
                        checkLogin();
                        AppSession.getInstance().setWeInfo(weBean);
                        // Selects the active device from the linked list. The rest of this
                        // callback reads that device through AppSession, so this call must come
                        // before them.
                        DidManager.selectDid(getActivity(), weBean.getLinkDids());

                        // An empty device id after selection means no device is bound. The
                        // add-device prompt and pulsing hand are shown, and the header, timeline
                        // and notice badge are hidden.
                        if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                            bindLayout.setVisibility(View.VISIBLE);
                            handView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            avatarView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            powerText.setVisibility(View.GONE);
                            addView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            noticeLayout.setVisibility(View.GONE);
                        } else {
                            bindLayout.setVisibility(View.GONE);
                            handView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            avatarView.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            powerText.setVisibility(View.VISIBLE);
                            addView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            nicknameView.setText(AppSession.getInstance().getDeviceBean().getNickname());
                            powerText.setText("电量:" + AppSession.getInstance().getDeviceBean().getBattery() + "%");
                            // An empty icon uses the bundled default image. Otherwise Glide loads
                            // the icon, but only while the activity is alive, because Glide.with
                            // rejects a destroyed activity.
                            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceBean().getIcon())) {
                                avatarView.setImageResource(R.mipmap.home_child_default);
                            } else {
                                if (!SystemUtils.isActivityDestroyed(getActivity())) {
                                    Glide.with(getActivity()).load(AppSession.getInstance().getDeviceBean().getIcon()).placeholder(R.mipmap.parent_icon2).error(R.mipmap.parent_icon2).centerCrop().into(avatarView);
                                }
                            }
                            // Status order: deposit mode wins first, then online and locked, then
                            // online, then offline. Example: openDeposit 0, online and not locked
                            // gives the green dot and the greeting built from getAmPmLabel.
                            if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                                tipText.setText("孩子当前处于脱管状态");
                                pointView.setImageResource(R.drawable.shape_yellow);
                            } else {
                                if (AppSession.getInstance().getDeviceBean().isOnline()) {
                                    if (AppSession.getInstance().getDeviceBean().isLock()) {
                                        tipText.setText("孩子当前处于锁屏状态");
                                        pointView.setImageResource(R.drawable.shape_gray_point);
                                    } else {
                                        pointView.setImageResource(R.drawable.shape_green_point);
                                        tipText.setText(getString(R.string.home0, DateTimeUtils.getAmPmLabel()));
                                    }
                                } else {
                                    pointView.setImageResource(R.drawable.shape_rad_point);
                                    tipText.setText("孩子当前处于离线状态");
                                }
                            }

                            // The switch arrow appears only with two or more linked devices. The
                            // title click listener applies the same check before opening the
                            // popup.
                            if (weBean.getLinkDids() != null && weBean.getLinkDids().size() > 1) {
                                switchView.setVisibility(View.VISIBLE);
                            } else {
                                switchView.setVisibility(View.GONE);
                            }

                            // With a bound device, the timeline, notice badge and permission
                            // warning are requested one after another. The three requests answer
                            // independently.
                            loadHomeData(false);

                            loadNoticeBadge();

                            loadPermissions();
                        }
                        // Registration type 1 gets a one-time invite prompt per account. The prefs
                        // value holds the uids already prompted, joined by commas. With "a,b"
                        // stored and uid c, the prompt shows and the value becomes "a,b,c". With
                        // uid b, nothing happens.
                        if (weBean.getRegType() == 1) {
                            String str = PrefsUtils.getString(getActivity(), "wx_first_login_str");
                            if (!TextUtils.isEmpty(str)) {
                                String[] strs = str.split(",");
                                boolean appear = false;
                                for (String s : strs
                                ) {
                                    if (TextUtils.equals(weBean.getUid(), s)) {
                                        appear = true;
                                        break;
                                    }
                                }
                                if (!appear) {
                                    showInviteDialog(getActivity(), "请输入邀请码", "邀请码", "跳过", "确定");
                                    // The uid is saved right after the dialog opens, so skipping
                                    // the dialog still counts as prompted.
                                    PrefsUtils.putString(getActivity(), "wx_first_login_str", str + "," + weBean.getUid());
                                }
                            } else {
                                showInviteDialog(getActivity(), "请输入邀请码", "邀请码", "跳过", "确定");
                                PrefsUtils.putString(getActivity(), "wx_first_login_str", weBean.getUid());
                            }
                        }

                        // Other screens get the new account info through the app-level bus, but
                        // only if they have set a listener.
                        if (EventBus.getInstance().getUserListener() != null) {
                            EventBus.getInstance().getUserListener().onUserInfoLoaded(weBean);
                        }

                        if (EventBus.getInstance().getRefreshListener() != null) {
                            EventBus.getInstance().getRefreshListener().loadData();
                        }
                    } else {
                        // A non-zero code only shows the server message. The layout keeps its
                        // previous state.
                        ToastUtils.show(resultBean.getMessage());
                    }

                    hideLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is destroyed. Otherwise it casts the host to MainActivity, so
     * any other host throws ClassCastException.
     */
    private void checkLogin() {
        if (!SystemUtils.isActivityDestroyed(getActivity())) {
            ((MainActivity) getActivity()).initSocketClient();
        }
    }


    @Override
    public void initViews() {
        // Registered before any request goes out, so a 1002 or 1004 event posted while data is
        // loading still reaches onEventReceived.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        StatusBarHelper.setTransparent(getActivity());
        // The spacer takes the status bar height, so the header starts below the bar once the bar
        // is made transparent.
        View statusView = rootView.findViewById(R.id.v_status);
        int statusHeight = SystemUtils.getStatusBarHeight(getActivity());
        statusView.getLayoutParams().height = statusHeight;
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        avatarView = rootView.findViewById(R.id.riv_avatar);
        switchView = rootView.findViewById(R.id.iv_switch);
        addView = rootView.findViewById(R.id.ll_add);
        powerText = rootView.findViewById(R.id.tv_power);
        dateText = rootView.findViewById(R.id.tv_date);
        dateLayout = rootView.findViewById(R.id.ll_date);
        bindLayout = rootView.findViewById(R.id.ll_bind);
        titleLayout = rootView.findViewById(R.id.ll_title);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        pointView = rootView.findViewById(R.id.iv_point);
        tipText = rootView.findViewById(R.id.tv_tip);
        noticeText = rootView.findViewById(R.id.tv_notice);
        noticeLayout = rootView.findViewById(R.id.ll_notice);
        noticeNumText = rootView.findViewById(R.id.tv_num);
        noticeItemLayout = rootView.findViewById(R.id.ll_notice_item);
        noticeCloseView = rootView.findViewById(R.id.iv_close);
        unusualLayout = rootView.findViewById(R.id.ll_unusual);
        unusualCloseView = rootView.findViewById(R.id.iv_unusual_close);
        handView = rootView.findViewById(R.id.ll_hand);
        unusualTextView = rootView.findViewById(R.id.tv_unusual);
        // The hand starts blinking immediately. It is only visible while the unbound layout is
        // shown.
        startHandAnimation();
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // loadHomeData passes row refresh times to this instance through setData, so the
        // decoration must stay attached to the list the callback redraws.
        itemDecoration = new HomeDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter reads homeBeans directly. Because the field starts null, the list begins
        // empty.
        mainAdapter = new TimelineAdapter();
        recyclerView.setAdapter(mainAdapter);

        // Only pull-to-refresh is used; the timeline has no paging.
        refreshLayout.setEnableLoadMore(false);

        // The advertising check runs once per view creation, not on every resume.
        loadPublicNotice();
    }

    @Override
    public void initData() {
        // Default greeting, shown until an account load sets the real device status.
        tipText.setText(getString(R.string.home0, DateTimeUtils.getAmPmLabel()));

        // Notices need only the token, so they load without waiting for account info or a bound
        // device.
        loadNotices();

        loadAccountInfo();
    }

    @Override
    public void initListeners() {
        // finishRefresh runs immediately, so the spinner closes before the request answers. The
        // success toast only confirms that a reload was sent.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshLayout.finishRefresh();

            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                ToastUtils.show("请先绑定孩子端");
                return;
            }
            onLazyLoadFinished();

            ToastUtils.show("刷新成功");
        });

        // Shared by the bind prompt and the add button. It logs an analytics event and then opens
        // AddDevActivity.
        View.OnClickListener listener = v -> {
            MobclickAgent.onEventObject(getActivity(), "click_go_add_device", Analytics.buildEventParams());
            Intent intent = new Intent(getActivity(), AddDevActivity.class);
            startActivity(intent);
        };
        bindLayout.setOnClickListener(listener);
        addView.setOnClickListener(listener);
        // Opens the leave list. Like the avatar click, it requires a bound device and otherwise
        // shows a toast.
        noticeLayout.setOnClickListener(v -> {
            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                ToastUtils.show("请先绑定孩子端");
                return;
            }
            LeavActivity.Companion.start(getActivity());
        });
        avatarView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                ToastUtils.show("请先绑定孩子端");
                return;
            }
            Intent intent = new Intent(getActivity(), ChildDeviceActivity.class);
            startActivity(intent);
        });

        unusualTextView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChildPermissionActivity.class);
            startActivity(intent);
        });

        // Closing the banner also stops the ten-second rotation. Only a later loadNotices with a
        // non-empty list starts it again.
        noticeCloseView.setOnClickListener(v -> {
            handler.removeMessages(2);
            noticeItemLayout.setVisibility(View.GONE);
        });

        // Reads the linked list that the account callbacks store in AppSession. The arrow turns
        // 180 degrees here, and the popup's dismiss listener turns it back to 0.
        titleLayout.setOnClickListener(v -> {
            if (AppSession.getInstance().getWeInfo().getLinkDids().size() > 1) {
                switchView.animate().rotation(180);
                showDeviceSwitchPopup();
            }
        });

        dateLayout.setOnClickListener(v -> showDatePicker());

        // Registers with the app-level bus, which is separate from the greenrobot bus that
        // delivers Event objects.
        EventBus.getInstance().register(this);

        // Hides the permission warning for the rest of this fragment instance; see
        // unusualDismissed.
        unusualCloseView.setOnClickListener(v -> {
            unusualDismissed = true;
            unusualLayout.setVisibility(View.GONE);
        });
    }

    @Override
    public void onDataChanged() {
        loadHomeData(false);
    }

    @Override
    public void onRefreshRequested() {
        // Runs the same account refresh as pull-to-refresh, without the toast.
        onLazyLoadFinished();
    }

    @Override
    public void onDeviceStateChanged() {
        // Passes the update to MainHandler case 1, so the status dot and notification change on
        // the handler's looper thread rather than the caller's thread.
        handler.sendEmptyMessage(1);
    }

    /**
     * Fetches timeline rows for the active device and selectedDate. On success it replaces
     * homeBeans, gives the row times to the divider and redraws. When showPoint is true, it also
     * posts event 1003 with the last location found, which may be null.
     */
    private void loadHomeData(boolean showPoint) {
        try {
            // Without a device there is nothing to request, and the timeline keeps its current
            // rows.
            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                return;
            }
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            // A value of 0 means today and sends no datetime. A chosen day is sent in seconds; for
            // example, 1700000000000 ms becomes 1700000000.
            if (selectedDate != 0) {
                object.put("datetime", selectedDate / 1000);
            }
            ApiRequests.getHomeBeans(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<List<HomeBean>>>(getActivity()) {
                @Override
                public void onNext(ResultBean<List<HomeBean>> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        homeBeans = resultBean.getData();
                        List<Long> list = new ArrayList<>();
                        HomeBean.LocationBean locationBean = null;
                        // A later row with a location overwrites an earlier one, so the posted
                        // location is the last non-null one in list order.
                        for (HomeBean item : homeBeans) {
                            if (item.getLocation() != null) {
                                locationBean = item.getLocation();
                            }
                            // Refresh times arrive in seconds and are scaled to millis. There is
                            // one entry per row, so divider positions line up with the rows.
                            list.add(item.getRefreshTime() * 1000L);
                        }

                        if (showPoint) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Event(1003, locationBean));
                        }

                        // The new times are set before notifyDataSetChanged, so the redraw uses
                        // them.
                        itemDecoration.setData(list);
                        mainAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                    // hideLoading runs after success, error code and transport error alike.
                    hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a picker on today's date. Only days from the bind day through now are accepted; an
     * accepted day becomes selectedDate and reloads the timeline.
     */
    public void showDatePicker() {
        // Only year, month and day are read from this calendar, so the dialog opens on today.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year1, month1, dayOfMonth) -> {
            // Without a device or a bind time there is no lower bound for the range, so the pick
            // is refused.
            if (AppSession.getInstance().getDeviceBean() == null || AppSession.getInstance().getDeviceBean().getBindTime() == null) {
                ToastUtils.show("请先绑定孩子端");
                return;
            }
            // The bind time is seconds stored as a string. For example, "1700000000" becomes
            // 1700000000000 ms and then the start of that day, so any time on the bind day passes
            // the check.
            long start = DateTimeUtils.startOfDayMillis(Long.valueOf(AppSession.getInstance().getDeviceBean().getBindTime()) * 1000L);
            long picked = DateTimeUtils.buildDateMillisZeroBasedMonth(year1, month1, dayOfMonth);
            // Read after the picked date (which carries the current time of day), so today is in range.
            long end = DateTimeUtils.currentMillis();
            // A refused date leaves the shown day (and selectedDate) as it was.
            if (picked >= start && picked <= end) {
                selectedDate = picked;
                // month1 is zero-based from the picker, so a March pick arrives as 2 and is shown
                // as 3.
                dateText.setText("" + year1 + "-" + (month1 + 1) + "-" + dayOfMonth);
                loadHomeData(false);
            } else {
                ToastUtils.show("该日期无数据");
            }
        }, year, month, day);
        datePickerDialog.setMessage("请选择日期");
        datePickerDialog.show();
    }

    /**
     * Lists the linked devices in a popup anchored below the switch arrow.
     */
    private void showDeviceSwitchPopup() {
        // The popup layout's root view is the list itself
        RecyclerView contentView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.popup_home_switch, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        contentView.setLayoutManager(layoutManager);
        contentView.setAdapter(new DeviceSwitchAdapter());
        // measure(0, 0) measures with unspecified size, so the content width is known before the
        // popup is shown; the x offset below needs that width.
        contentView.measure(0, 0);
        // The popup is focusable and has a transparent background, so a tap outside dismisses it
        // and the dismiss listener resets the arrow.
        devicePopup = new PopupWindow(contentView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        devicePopup.setFocusable(true);
        devicePopup.setOutsideTouchable(true);
        devicePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        switchView.getLocationInWindow(location);
        // Aligns the popup's right side near the arrow. Example: with the arrow at x 900, content
        // 300 px wide and 51 dp equal to 153 px at 3x density, x is 900 - 300 + 153 = 753.
        int x = location[0] - devicePopup.getContentView().getMeasuredWidth() + DensityUtil.dp2px(getActivity(), 51.0f);
        // The popup's top edge sits directly below the arrow.
        int y = location[1] + switchView.getMeasuredHeight();
        devicePopup.showAtLocation(switchView, Gravity.NO_GRAVITY, x, y);
        devicePopup.setOnDismissListener(() -> switchView.animate().rotation(0));
    }

    /**
     * Shows the count badge on the notice entry from the H1Bean response. The entry is hidden when
     * there is no device or the count is zero.
     */
    private void loadNoticeBadge() {
        try {
            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                noticeLayout.setVisibility(View.GONE);
                return;
            }

            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getHomeOne(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<H1Bean>>(getActivity()) {
                @Override
                public void onNext(ResultBean<H1Bean> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        // A count of zero hides the entry. Otherwise the count is shown, with one
                        // background for counts below 10 and another from 10 up; for example, 7
                        // uses shape_red and 12 uses shape_red2.
                        if (resultBean.getData().getTotalNum() == 0) {
                            noticeLayout.setVisibility(View.GONE);
                        } else {
                            noticeLayout.setVisibility(View.VISIBLE);
                            int total = resultBean.getData().getTotalNum();
                            if (total < 10) {
                                noticeNumText.setBackgroundResource(R.drawable.shape_red);
                            } else {
                                noticeNumText.setBackgroundResource(R.drawable.shape_red2);
                            }
                            noticeNumText.setText(total + "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches banner notices. When there are any, it resets the index and starts the rotation
     * immediately; an empty list hides the banner.
     */
    private void loadNotices() {
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());

            ApiRequests.getNotices2(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<List<Notice2Bean>>>(getActivity()) {
                @Override
                public void onNext(ResultBean<List<Notice2Bean>> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        notices = resultBean.getData();
                        if (notices.isEmpty()) {
                            noticeItemLayout.setVisibility(View.GONE);
                        } else {
                            noticeItemLayout.setVisibility(View.VISIBLE);
                            noticeIndex = 0;
                            // Sends the first tick immediately. MainHandler then re-queues it
                            // every ten seconds.
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the warning row when any permission other than ids 9, 5 and 102 is reported closed,
     * and stores the full permission list in AppSession.
     */
    private void loadPermissions() {
        try {
            if (unusualDismissed) {
                unusualLayout.setVisibility(View.GONE);
                return;
            }

            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                unusualLayout.setVisibility(View.GONE);
                return;
            }
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getPermissionList(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<List<PermissionBean>>>(getActivity()) {
                @Override
                public void onNext(ResultBean<List<PermissionBean>> resultBean) {
                    // The row is hidden first, so a reply with every permission open, or a
                    // non-zero code, clears an earlier warning.
                    unusualLayout.setVisibility(View.GONE);
                    if (resultBean.getCode() == 0) {
                        List<PermissionBean> permissionBeans = resultBean.getData();
                        AppSession.getInstance().setPermissions(permissionBeans);
                        // Example with ids 5 (closed), 3 (open) and 7 (closed): 5 is skipped, 3
                        // passes, and 7 shows the row and ends the loop.
                        for (int i = 0; i < permissionBeans.size(); i++) {
                            int id = permissionBeans.get(i).getId();
                            if (id == 9 || id == 5 || id == 102) {
                                continue;
                            }
                            if (permissionBeans.get(i).getIsOpen() == 0) {
                                unusualLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHandAnimation() {
        // Alpha moves between 0.2 and 0.7 five times in each 4000 ms pass, so each step takes 800
        // ms. REVERSE with INFINITE repeat plays the pass forward and backward indefinitely.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofKeyframe("alpha",
                Keyframe.ofFloat(0, 0.2f), Keyframe.ofFloat(0.2f, 0.7f),
                Keyframe.ofFloat(0.4f, 0.2f), Keyframe.ofFloat(0.6f, 0.7f),
                Keyframe.ofFloat(0.8f, 0.2f), Keyframe.ofFloat(1, 0.7f));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(handView, pvhAlpha);
        animator.setDuration(4000);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    /**
     * Maps HomeBean types 1 to 4 to their own card layouts. getItemViewType maps any other type to
     * the usage card.
     */
    public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_USAGE = 1;
        public static final int TYPE_LOCATION = 2;

        public static final int TYPE_APPS = 3;

        public static final int TYPE_GREEN_NET = 4;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                // Usage and app cards each get a horizontal nested list whose adapter is created
                // once per holder. Binding only swaps the list data.
                case TYPE_USAGE: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_type2, parent, false);
                    UsageViewHolder holder = new UsageViewHolder(view);
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(RecyclerView.HORIZONTAL);
                    holder.getAppList().setLayoutManager(manager);
                    holder.getAppList().addItemDecoration(new MarginDecoration(getActivity()));
                    holder.getAppList().setAdapter(new AppsAdapter());

                    return holder;
                }

                case TYPE_LOCATION: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_type3, parent, false);
                    LocationViewHolder holder = new LocationViewHolder(view);
                    return holder;
                }
                case TYPE_APPS: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_type4, parent, false);
                    AppListViewHolder holder = new AppListViewHolder(view);
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(RecyclerView.HORIZONTAL);
                    holder.getAppList().setLayoutManager(manager);
                    holder.getAppList().addItemDecoration(new MarginDecoration(getActivity()));
                    holder.getAppList().setAdapter(new AuthShotsAdapter());

                    return holder;
                }
                case TYPE_GREEN_NET: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_type5, parent, false);
                    AccessViewHolder holder = new AccessViewHolder(view);
                    return holder;
                }
            }
            // Reached only for a view type not handled above, which getItemViewType never returns.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            HomeBean homeBean = homeBeans.get(position);
            if (homeBean.getType() == 1) {
                return TYPE_USAGE;
            } else if (homeBean.getType() == 2) {
                return TYPE_LOCATION;
            } else if (homeBean.getType() == 3) {
                return TYPE_APPS;
            } else if (homeBean.getType() == 4) {
                return TYPE_GREEN_NET;
            }

            return TYPE_USAGE;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Uses the same mapping as getItemViewType, so the holder cast inside each bind helper
            // matches the layout created for it.
            switch (getItemViewType(position)) {
                case TYPE_USAGE:
                    bindUsageItem(holder, position);
                    break;
                case TYPE_LOCATION:
                    bindLocationItem(holder, position);
                    break;
                case TYPE_APPS:
                    bindAppsItem(holder, position);
                    break;
                case TYPE_GREEN_NET:
                    bindGreenNetItem(holder, position);
                    break;
            }
        }

        /**
         * Zero use time shows the idle text. Otherwise the text combines the first-online clock
         * time (seconds scaled to millis), the number of opened apps, and the duration returned by
         * formatMinutesDuration.
         */
        private void bindUsageItem(RecyclerView.ViewHolder holder, int position) {
            HomeBean homeBean = homeBeans.get(position);
            UsageViewHolder viewHolder = (UsageViewHolder) holder;
            int useTime = homeBean.getTotalUseTime();
            if (useTime == 0) {
                viewHolder.getDetailText().setText("孩子当前未使用APP");
            } else {
                String date = DateTimeUtils.formatClockTime(new Date(homeBean.getFirtOnline() * 1000L));
                int appNum = homeBean.getOpenApkNum();
                String time = DateTimeUtils.formatMinutesDuration(useTime);
                viewHolder.getDetailText().setText("" + date + "开始在线，共打开" + appNum + "款APP，累计在线" + time);
            }

            // The nested AppsAdapter shows at most four of these icons.
            AppsAdapter adapter = (AppsAdapter) viewHolder.getAppList().getAdapter();
            List<HomeBean.ApksBean> list = homeBean.getApks();
            adapter.setData(list);
        }

        /**
         * Fills the address, the safe-area line, the map and the history link for a location card.
         */
        private void bindLocationItem(RecyclerView.ViewHolder holder, int position) {
            HomeBean homeBean = homeBeans.get(position);
            LocationViewHolder viewHolder = (LocationViewHolder) holder;
            if (homeBean.getLocation() != null) {
                if (!TextUtils.isEmpty(homeBean.getLocation().getAddr())) {
                    viewHolder.getAddressText().setText(homeBean.getLocation().getAddr());
                } else {
                    viewHolder.getAddressText().setText("");
                }
            } else {
                viewHolder.getAddressText().setText("");
            }

            View.OnClickListener areaListener = v -> startActivity(new Intent(getActivity(), AreaActivity.class));
            // With the area feature on (openArea 1), the line reports status: danger "0" means
            // inside the area, and any other value means outside. With the feature off, the line
            // invites adding an area when none exist or opening one when some do, and taps go to
            // AreaActivity.
            if (homeBean.getOpenArea() == 1) {
                if (homeBean.getLocation() == null) {
                    viewHolder.getSafeText().setText("未获取到坐标");
                } else {
                    if (TextUtils.equals("0", homeBean.getLocation().getDanger())) {
                        viewHolder.getSafeText().setText("孩子处于安全范围内");
                        viewHolder.getSafeText().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_blue2));
                    } else {
                        viewHolder.getSafeText().setText("孩子当前离开安全区域");
                        viewHolder.getSafeText().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_red));
                    }
                }
            } else {
                if (homeBean.getAreaNum() == 0) {
                    viewHolder.getSafeText().setText("点击添加安全区域");
                    viewHolder.getSafeText().setOnClickListener(areaListener);
                } else {
                    viewHolder.getSafeText().setText("点击打开安全区域");
                    viewHolder.getSafeText().setOnClickListener(areaListener);
                }
            }

            // The map is rebuilt on every bind; see showMap.
            showMap(homeBean, viewHolder.getMapLayout());

            // The history link passes selectedDate, which is 0 for today.
            viewHolder.getLookText().setOnClickListener(view -> {
                Analytics.reportAddress(getActivity());

                Intent intent = new Intent(getActivity(), AddressActivity.class);
                intent.putExtra("date", selectedDate);
                startActivity(intent);
            });
        }

        /**
         * A non-empty list shows a summary naming the first app through the home2 format, plus up
         * to four icons. An empty or null list shows the idle text and clears the nested list with
         * null.
         */
        private void bindAppsItem(RecyclerView.ViewHolder holder, int position) {
            HomeBean homeBean = homeBeans.get(position);
            AppListViewHolder viewHolder = (AppListViewHolder) holder;
            List<HomeBean.AuthShotsBean> list = homeBean.getAuthShots();
            if (list != null && list.size() > 0) {
                viewHolder.getDetailText().setText(String.format(getString(R.string.home2), list.get(0).getAppname()));
                AuthShotsAdapter adapter = (AuthShotsAdapter) viewHolder.getAppList().getAdapter();
                adapter.setData(homeBean.getAuthShots());
            } else {
                viewHolder.getDetailText().setText("孩子当前未安装APP");
                AuthShotsAdapter adapter = (AuthShotsAdapter) viewHolder.getAppList().getAdapter();
                adapter.setData(null);
            }
        }

        /**
         * With the feature off (openGreenNet 0), home5 is shown. With it on and a snapshot
         * present, home3 is shown as HTML with a blue url and the wording. With it on but no
         * snapshot, home6 is shown.
         */
        private void bindGreenNetItem(RecyclerView.ViewHolder holder, int position) {
            AccessViewHolder viewHolder = (AccessViewHolder) holder;
            HomeBean homeBean = homeBeans.get(position);
            HomeBean.GreenNetShotsBean greenNetShotsBean = homeBean.getGreenNetShots();
            if (homeBean.getOpenGreenNet() == 0) {
                viewHolder.getDescText().setText(getString(R.string.home5));
            } else {
                if (greenNetShotsBean != null) {
                    String affiliated_site = greenNetShotsBean.getRandUrl();
                    // The url is wrapped in a font tag before formatting so Html.fromHtml colours
                    // it. The home3 resource is filled with two string arguments.
                    String string = String.format(getString(R.string.home3), "<font color=\"#2E83EB\">" + affiliated_site + "</font>", greenNetShotsBean.getWording());
                    viewHolder.getDescText().setText(Html.fromHtml(string));
                } else {
                    viewHolder.getDescText().setText(getString(R.string.home6));
                }
            }
            // Tapping the text opens GrabActivity only while the feature is on.
            viewHolder.getDescText().setOnClickListener(v -> {
                if (homeBean.getOpenGreenNet() != 0) {
                    Intent intent = new Intent(getActivity(), GrabActivity.class);
                    intent.putExtra("date", selectedDate);
                    startActivity(intent);
                }
            });

            if (homeBean.getOpenGreenNet() != 0) {
                viewHolder.getActionText().setVisibility(View.VISIBLE);
                viewHolder.getActionText().setText("查看访问记录");
            } else {
                viewHolder.getActionText().setVisibility(View.VISIBLE);
            }

            // The action link is visible in both states. With the feature off, a tap only shows a
            // toast asking the user to turn the feature on.
            viewHolder.getActionText().setOnClickListener(v -> {
                if (homeBean.getOpenGreenNet() == 0) {
                    ToastUtils.show("请打开绿色上网功能之后再查看");
                } else {
                    AccessRecordActivity.Companion.start(getActivity());
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list before the first response counts as zero rows.
            return homeBeans != null ? homeBeans.size() : 0;
        }

        /**
         * Holder for usage cards. appList receives the AppsAdapter installed in
         * onCreateViewHolder.
         */
        public class UsageViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleText;

            public final TextView detailText;
            public final RecyclerView appList;

            public UsageViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_title);

                detailText = itemView.findViewById(R.id.tv_det);
                appList = itemView.findViewById(R.id.rv_app);
            }

            private RecyclerView getAppList() {
                return appList;
            }

            private TextView getDetailText() {
                return detailText;
            }
        }

        /**
         * Holder for location cards. mapLayout hosts the TextureMapView that showMap adds.
         */
        public class LocationViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;

            public final TextView addressText;

            public final FrameLayout mapLayout;

            public final TextView safeText;
            public final TextView lookText;

            public LocationViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_title);

                addressText = itemView.findViewById(R.id.tv_address);
                mapLayout = itemView.findViewById(R.id.fl);
                safeText = itemView.findViewById(R.id.tv_safe);
                lookText = itemView.findViewById(R.id.tv_look);
            }

            private TextView getAddressText() {
                return addressText;
            }

            private TextView getSafeText() {
                return safeText;
            }

            private FrameLayout getMapLayout() {
                return mapLayout;
            }

            private TextView getLookText() {
                return lookText;
            }

        }

        /**
         * Holder for app cards. appList receives an AuthShotsAdapter.
         */
        public class AppListViewHolder extends RecyclerView.ViewHolder {
            public final TextView detailText;
            public final RecyclerView appList;

            public AppListViewHolder(@NonNull View itemView) {
                super(itemView);
                detailText = itemView.findViewById(R.id.tv_det);
                appList = itemView.findViewById(R.id.rv_app);
            }

            private RecyclerView getAppList() {
                return appList;
            }

            private TextView getDetailText() {
                return detailText;
            }
        }

        /**
         * Holder for green-net cards: descText holds the summary and actionText the records link.
         */
        public class AccessViewHolder extends RecyclerView.ViewHolder {
            public final TextView descText;

            public final TextView actionText;

            public AccessViewHolder(@NonNull View itemView) {
                super(itemView);

                descText = itemView.findViewById(R.id.tv_det);
                actionText = itemView.findViewById(R.id.tv);
            }

            private TextView getDescText() {
                return descText;
            }

            private TextView getActionText() {
                return actionText;
            }
        }
    }

    /**
     * Icon strip inside the usage card.
     */
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

        public List<HomeBean.ApksBean> apps;

        public void setData(List<HomeBean.ApksBean> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (apps != null) {
                // Capped at four icons: six apps show four, and two apps show two.
                return Math.min(apps.size(), 4);
            }
            return 0;
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            AppViewHolder holder = new AppViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            HomeBean.ApksBean app = apps.get(position);
            // Glide needs a live activity, so the icon is not loaded once the activity is
            // destroyed.
            if (!SystemUtils.isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(app.getIcon()).centerCrop().into(holder.getIconView());
            }

            // Every icon opens AppActivity for the selected day; the specific app tapped is not
            // passed.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), AppActivity.class);
                intent.putExtra("date", selectedDate);
                startActivity(intent);
            });
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_icon);
            }

            private ImageView getIconView() {
                return iconView;
            }
        }
    }

    /**
     * Icon strip for installed apps, also capped at four. Taps open AppAuthorityActivity with
     * selectedDate.
     */
    public class AuthShotsAdapter extends RecyclerView.Adapter<AuthShotsAdapter.AuthShotViewHolder> {

        public List<HomeBean.AuthShotsBean> authShots;

        /**
         * Accepts null, which getItemCount treats as zero items.
         */
        public void setData(List<HomeBean.AuthShotsBean> authShots) {
            this.authShots = authShots;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (authShots != null) {
                return Math.min(authShots.size(), 4);
            }
            return 0;
        }

        @NonNull
        @Override
        public AuthShotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            AuthShotViewHolder holder = new AuthShotViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AuthShotViewHolder holder, int position) {
            HomeBean.AuthShotsBean authShots = this.authShots.get(position);
            if (!SystemUtils.isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(authShots.getIcon()).centerCrop().into(holder.getIconView());
            }
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), AppAuthorityActivity.class);
                intent.putExtra("date", selectedDate);
                startActivity(intent);
            });
        }

        public class AuthShotViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;

            public AuthShotViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_icon);
            }

            private ImageView getIconView() {
                return iconView;
            }
        }
    }

    /**
     * Reads the linked device list from AppSession on every call, so getWeInfo and its list must
     * be set before the popup opens.
     */
    public class DeviceSwitchAdapter extends RecyclerView.Adapter<DeviceSwitchAdapter.DeviceViewHolder> {

        @Override
        public int getItemCount() {
            return AppSession.getInstance().getWeInfo().getLinkDids().size();
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_text, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            UserBean.DidBean bean = AppSession.getInstance().getWeInfo().getLinkDids().get(position);
            // The row of the current device is marked selected by matching device ids.
            if (TextUtils.equals(AppSession.getInstance().getDeviceId(), bean.getDid())) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            holder.getNameText().setText(bean.getNickname());
            // Choosing a device resets the date to today, stores the device, closes the popup and
            // asks MainActivity to refresh its fragments. The date is cleared before that refresh.
            holder.itemView.setOnClickListener(v -> {
                selectedDate = 0;
                dateText.setText("今天");
                DidManager.saveDid(getActivity(), bean);

                devicePopup.dismiss();

                ((MainActivity) getActivity()).refreshFragments();
            });
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv);
            }

            private TextView getNameText() {
                return nameText;
            }
        }
    }

    /**
     * Replaces the frame's map with a new static map centred on the row location at zoom 18, with
     * one marker. A missing location or a blank coordinate leaves the frame empty.
     */
    private void showMap(HomeBean homeBean, FrameLayout mapLayout) {
        // The frame's old map is destroyed before it is removed below.
        for (int i = 0; i < mapLayout.getChildCount(); i++) {
            ((TextureMapView) mapLayout.getChildAt(i)).onDestroy();
        }
        // A null location or blank coordinates remove the destroyed map and leave the frame empty.
        if (homeBean.getLocation() == null) {
            mapLayout.removeAllViews();
            return;
        }

        String lat = homeBean.getLocation().getLati();
        String lon = homeBean.getLocation().getLongX();

        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            mapLayout.removeAllViews();
            return;
        }

        // All gestures and controls are turned off, so the map responds only to taps.
        BaiduMapOptions options = new BaiduMapOptions();
        options.mapType(BaiduMap.MAP_TYPE_NORMAL);
        options.compassEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scrollGesturesEnabled(false);
        options.overlookingGesturesEnabled(false);
        options.zoomControlsEnabled(false);
        options.zoomGesturesEnabled(false);
        options.scaleControlEnabled(false);
        TextureMapView mapView = new TextureMapView(getActivity(), options);
        BaiduMap baiduMap = mapView.getMap();
        // Coordinates arrive as strings, and Double.valueOf throws NumberFormatException for
        // non-numeric text.
        LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker);
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(option);
        // The first update centres the map on the point; the second applies zoom 18.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Tapping the map or a point of interest opens RealAddressActivity with this row's
        // location. Returning true marks the POI tap as handled.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(getActivity(), RealAddressActivity.class);
                intent.putExtra("data", homeBean.getLocation());
                startActivity(intent);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                Intent intent = new Intent(getActivity(), RealAddressActivity.class);
                intent.putExtra("data", homeBean.getLocation());
                startActivity(intent);
                return true;
            }
        });
        // The old views are removed only after the new map is fully built.
        mapLayout.removeAllViews();
        mapLayout.addView(mapView);
    }


    /**
     * Shows a custom dialog three quarters of the screen width; for example, a 1080 px screen
     * gives 810 px. The left button dismisses it, and the right one sends a non-empty code unless
     * a request is already in flight.
     */
    public void showInviteDialog(Context context, String title, String content, String left, String right) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        EditText tvContent = view.findViewById(R.id.tv_content);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_rigth);
        tvTitle.setText(title);
        tvContent.setHint(content);
        tvLeft.setText(left);
        tvRight.setText(right);
        Dialog dialog = new Dialog(context, R.style.IsDelDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        lp.width = screenWidth * 3 / 4;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        tvLeft.setOnClickListener(view1 -> dialog.dismiss());

        tvRight.setOnClickListener(view2 -> {
            String code = tvContent.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("邀请码不能为空");
                return;
            }
            if (inviting) {
                ToastUtils.show("正在处理");
                return;
            }
            // Set before the request is sent, so a double tap is refused with a toast.
            inviting = true;
            sendInviteCode(code, dialog);

        });

        dialog.show();
    }

    /**
     * Sends the code with the token through ApiRequests.getDeviceList. Success shows a toast and
     * closes the dialog, while a non-zero code keeps the dialog open and shows the server message.
     * Both paths and transport errors clear inviting.
     */
    private void sendInviteCode(String code, Dialog dialog) {
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
            object.put("code", code);
            ApiRequests.getDeviceList(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(getActivity()) {
                @Override
                public void onNext(ResultBean resultModeBean) {
                    super.onNext(resultModeBean);
                    if (resultModeBean.getCode() == 0) {
                        ToastUtils.show("邀请成功");

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        ToastUtils.show(resultModeBean.getMessage());
                    }
                    inviting = false;
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    inviting = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests public info and, when the code is 0 and the type is 1, lets DialogHelper decide
     * whether to show the advertising dialog.
     */
    private void loadPublicNotice() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the put above fails, the body is still sent, just without the token.
        ApiRequests.getPublicInfo(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<PublicModel>>(getActivity()) {
            @Override
            public void onNext(ResultBean<PublicModel> publicModelResultBean) {
                super.onNext(publicModelResultBean);

                //判断是否展示弹框
                if (publicModelResultBean.getCode() == 0 && publicModelResultBean.getData().getType() == 1) {
                    DialogHelper.showAdvertisingIfNeeded(getActivity(), publicModelResultBean.getData());
                }
            }
        });
    }

    /**
     * Serializes the date and count with Gson and stores the JSON under the "advertising" cache
     * key.
     */
    private void saveAdvertisingDate(String date, int num) {
        AdvertisingDateMode dateMode = new AdvertisingDateMode();
        dateMode.setCurrentTime(date);
        dateMode.setNum(num);
        Gson gson = new Gson();
        String jsonString = gson.toJson(dateMode);
        PrefsUtils.putJsonCache(getActivity(), "advertising", jsonString);
    }

    /**
     * Full account load, run from initData. Beyond onLazyLoadFinished it sets the push alias,
     * shows upgrade and membership dialogs, shows the start dialog when no device is bound, and
     * calls showLoading.
     */
    public void loadAccountInfo() {
        try {
            JSONObject body = new JSONObject();
            body.put("token", TokenStore.getInstance(getActivity()).getToken());
            ApiRequests.getWeInfo(DataCodec.encodeData(body.toString()), new CustomObserver<ResultBean<WeBean>>(getActivity()) {
                @Override
                public void onNext(ResultBean<WeBean> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        // Sets the push alias to the username, with alias type username + "_type".
                        // The result is only logged.
                        PushAgent.getInstance(getActivity()).setAlias(
                                resultBean.getData().getUsername(), resultBean.getData().getUsername() + "_type",
                                (isSuccess, message) -> LogCook.info(message + isSuccess));

                        WeBean weBean = resultBean.getData();
                        // Same session steps as onLazyLoadFinished. The device selected here is
                        // the one the checks below read.
                        checkLogin();
                        AppSession.getInstance().setWeInfo(weBean);
                        DidManager.selectDid(getActivity(), weBean.getLinkDids());


                        // Upgrade reminder: the dialog shows when the server version is newer than
                        // the device's app version and newer than the last version reminded, and
                        // that version is then stored. Example: server 5, app 4 and stored 4 shows
                        // the dialog and stores 5; the next load finds 5 and shows nothing.
                        int serVersion = AppSession.getInstance().getDeviceBean().getSerVersion();
                        int appVersion = AppSession.getInstance().getDeviceBean().getAppVersion();

                        if (serVersion > appVersion) {
                            int currentVersion = PrefsUtils.getInt(getActivity(), "upgrade_reminder");
                            if (AppSession.getInstance().getDeviceBean().getSerVersion() > currentVersion) {
                                PrefsUtils.putInt(getActivity(), "upgrade_reminder", AppSession.getInstance().getDeviceBean().getSerVersion());
                                DialogHelper.showConfirmDialog(getActivity(), "升级提醒", getString(R.string.upgrade_reminder), "我知道了", true);
                            }
                        }

                        // The vip_old flag skips all membership prompts. The expire time arrives
                        // in seconds and is scaled to millis.
                        if (!PrefsUtils.getBoolean(getActivity(), "vip_old")) {
                            long remoteTime = weBean.getExpireTime() * 1000L;
                            // Past expiry at level 0 shows the expired dialog. Otherwise paying
                            // users are warned within three days (259200000 ms) and other users
                            // within one day (86400000 ms). A negative diff also falls under both
                            // thresholds.
                            if (System.currentTimeMillis() > remoteTime && weBean.getLevel() == 0) {
                                DialogHelper.showExpireDialog(getActivity(), "");
                            } else {
                                long diff = remoteTime - System.currentTimeMillis();
                                if (weBean.getPayUser() == 1) {
                                    // 付费用户
                                    if (diff < 3 * 24 * 60 * 60 * 1000) {
                                        DialogHelper.showExpireDialogWithMessage(getActivity(), "", "您的会员即将过期，过期后孩子端的所有管控将失效，请及时续费");
                                    }
                                } else {
                                    // 非付费用户
                                    if (diff < 24 * 60 * 60 * 1000) {
                                        DialogHelper.showExpireDialogWithMessage(getActivity(), "", "您的体验会员即将过期，过期后孩子端的所有管控将失效，请及时续费");
                                    }
                                }
                            }
                        }

                        if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                            // The start dialog appears only in this full load, not in the resume
                            // refresh.
                            DialogHelper.showStartDialog(getActivity());
                            bindLayout.setVisibility(View.VISIBLE);
                            handView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            avatarView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            powerText.setVisibility(View.GONE);
                            addView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            noticeLayout.setVisibility(View.GONE);
                        } else {
                            bindLayout.setVisibility(View.GONE);
                            handView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            avatarView.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.VISIBLE);
                            powerText.setVisibility(View.VISIBLE);
                            addView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            nicknameView.setText(AppSession.getInstance().getDeviceBean().getNickname());
                            powerText.setText("电量:" + AppSession.getInstance().getDeviceBean().getBattery() + "%");
                            // The icon goes straight to Glide, with parent_icon2 as both
                            // placeholder and error image.
                            if (!SystemUtils.isActivityDestroyed(getActivity())) {
                                Glide.with(getActivity()).load(AppSession.getInstance().getDeviceBean().getIcon()).placeholder(R.mipmap.parent_icon2).error(R.mipmap.parent_icon2).centerCrop().into(avatarView);
                            }
                            if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                                tipText.setText("孩子当前处于脱管状态");
                                pointView.setImageResource(R.drawable.shape_yellow);
                            } else {
                                if (AppSession.getInstance().getDeviceBean().isOnline()) {
                                    if (AppSession.getInstance().getDeviceBean().isLock()) {
                                        tipText.setText("孩子当前处于锁屏状态");
                                        pointView.setImageResource(R.drawable.shape_gray_point);
                                    } else {
                                        pointView.setImageResource(R.drawable.shape_green_point);
                                        tipText.setText(getString(R.string.home0, DateTimeUtils.getAmPmLabel()));
                                    }
                                } else {
                                    pointView.setImageResource(R.drawable.shape_rad_point);
                                    tipText.setText("孩子当前处于离线状态");
                                }
                            }
                            // Level 0 replaces whatever status text was just set.
                            if (weBean.getLevel() == 0) {
                                tipText.setText("您的会员已过期，孩子端管控已失效");
                            }
                            if (weBean.getLinkDids() != null && weBean.getLinkDids().size() > 1) {
                                switchView.setVisibility(View.VISIBLE);
                            } else {
                                switchView.setVisibility(View.GONE);
                            }

                            // Only this account load calls showLoading.
                            showLoading();

                            loadHomeData(false);

                            loadNoticeBadge();

                            loadPermissions();
                        }
                        // Same once-per-uid invite prompt as in onLazyLoadFinished, using the same
                        // prefs entry, so an account is prompted at most once across both paths.
                        if (weBean.getRegType() == 1) {
                            String str = PrefsUtils.getString(getActivity(), "wx_first_login_str");
                            if (!TextUtils.isEmpty(str)) {
                                String[] strs = str.split(",");
                                boolean appear = false;
                                for (String s : strs
                                ) {
                                    if (TextUtils.equals(weBean.getUid(), s)) {
                                        appear = true;
                                        break;
                                    }
                                }
                                if (!appear) {
                                    showInviteDialog(getActivity(), "请输入邀请码", "邀请码", "跳过", "确定");
                                    PrefsUtils.putString(getActivity(), "wx_first_login_str", str + "," + weBean.getUid());
                                }
                            } else {
                                showInviteDialog(getActivity(), "请输入邀请码", "邀请码", "跳过", "确定");
                                PrefsUtils.putString(getActivity(), "wx_first_login_str", weBean.getUid());
                            }
                        }

                        if (EventBus.getInstance().getUserListener() != null) {
                            EventBus.getInstance().getUserListener().onUserInfoLoaded(weBean);
                        }

                        if (EventBus.getInstance().getRefreshListener() != null) {
                            EventBus.getInstance().getRefreshListener().loadData();
                        }
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }

                    // Closes the loading indicator opened above. It also runs after a non-zero
                    // code.
                    hideLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
