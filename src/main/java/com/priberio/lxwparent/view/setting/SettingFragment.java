/*
 * Shows the parent-side settings grid. It binds the square tiles from the layout, sizes several of
 * them to match the measured width of the area tile, and fills their toggle states either from a
 * reset or from a settings request. initViews must run before initListeners and
 * onLazyLoadFinished, because both use the view fields it assigns. Each load resets session state
 * when no device is bound; otherwise it fetches the bound device's settings and copies them into
 * both AppSession and the tiles. A click opens a feature screen only when a device id is present.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.SettingBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.SquareView;

import app.callback.PageLifecycle;
import app.callback.EventBus;
import app.net.ApiRequests;
import app.ui.base.BaseFragment;
import app.user.Analytics;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DensityUtil;
import app.util2.SystemUtils;
import app.util2.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PageLifecycle and registers with EventBus in initListeners, so that notifier can
 * reach this fragment once listeners are set up.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, PageLifecycle {
    private TextView nicknameText;
    private SquareView aiAiView;
    private SquareView aiPlanView;
    private SquareView greenNetView;
    private SquareView eyeCareView;
    private SquareView netAdminView;
    private SquareView monitorAreaView;
    private SquareView monitorRecordView;
    private SquareView monitorMessageView;
    private SquareView monitorScreenView;
    private SquareView pluginManageView;
    private View hideSection;
    /**
     * Width in pixels of the area tile after its first layout; it stays zero until then.
     */
    private int width;

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Every field used here is assigned in initViews, so calling this first would throw a
        // NullPointerException.
        aiAiView.setOnClickListener(this);
        aiPlanView.setOnClickListener(this);
        greenNetView.setOnClickListener(this);
        eyeCareView.setOnClickListener(this);
        netAdminView.setOnClickListener(this);
        monitorAreaView.setOnClickListener(this);
        monitorRecordView.setOnClickListener(this);
        monitorMessageView.setOnClickListener(this);
        monitorScreenView.setOnClickListener(this);
        pluginManageView.setOnClickListener(this);
        EventBus.getInstance().register(this);
    }

    @Override
    public void initViews() {
        // Setting the spacer view's height to the status bar height pushes the content below the
        // system bar.
        View statusView = rootView.findViewById(R.id.v_status);
        int statusBarHeight = SystemUtils.getStatusBarHeight(getActivity());
        statusView.getLayoutParams().height = statusBarHeight;

        nicknameText = rootView.findViewById(R.id.tv_center);
        aiAiView = rootView.findViewById(R.id.sv_ai_ai);
        aiPlanView = rootView.findViewById(R.id.sv_ai_plan);
        greenNetView = rootView.findViewById(R.id.sv_net_green);
        eyeCareView = rootView.findViewById(R.id.sv_net_eye);
        netAdminView = rootView.findViewById(R.id.sv_net_admin);
        monitorAreaView = rootView.findViewById(R.id.sv_monitor_area);
        monitorRecordView = rootView.findViewById(R.id.sv_monitor_record);
        monitorMessageView = rootView.findViewById(R.id.sv_monitor_message);
        monitorScreenView = rootView.findViewById(R.id.sv_monitor_screen);
        pluginManageView = rootView.findViewById(R.id.sv_plugin_manage);
        hideSection=rootView.findViewById(R.id.s3);

        // Both casts assume the two tiles sit directly in a LinearLayout; any other parent type
        // would throw a ClassCastException here.
        LinearLayout.LayoutParams aiAiParams = (LinearLayout.LayoutParams) aiAiView.getLayoutParams();
        LinearLayout.LayoutParams aiPlanParams = (LinearLayout.LayoutParams) aiPlanView.getLayoutParams();

        // Once laid out, give the other squares the measured width of the area square
        monitorAreaView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes this body run once, on the first layout pass;
                // later size changes of the area tile are not copied.
                monitorAreaView.removeOnLayoutChangeListener(this);
                width = monitorAreaView.getWidth();
                aiAiParams.width = width;
                aiPlanParams.width = width;
                aiAiView.setLayoutParams(aiAiParams);
                // The admin and plugin tiles get the same params instance as the AI tile, so all
                // three share one width, and any later edit to that object reaches each of them.
                netAdminView.setLayoutParams(aiAiParams);
                pluginManageView.setLayoutParams(aiAiParams);
                // This is 20 dp converted to pixels for the current screen density, for example 60
                // px at density 3.0.
                aiPlanParams.setMarginEnd(DensityUtil.dpToPx(getActivity(),20.0F));
                aiPlanView.setLayoutParams(aiPlanParams);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    @Override
    public void loadData() {
        // Loading just reruns the refresh, so both entry points end in the same state.
        onLazyLoadFinished();
    }

    @Override
    public void onLazyLoadFinished() {
        super.onLazyLoadFinished();
        // Without a device bean the nickname is cleared rather than left at an earlier value.
        if (AppSession.getInstance().getDeviceBean() != null) {
            nicknameText.setText(AppSession.getInstance().getDeviceBean().getNickname());
        } else {
            nicknameText.setText("");
        }
        // An empty or null device id means no child device is bound. The session settings are then
        // reset to a fresh AntiBean with both switches zeroed, so later screens do not read stale
        // values.
        if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
            AppSession.getInstance().setAntiSetting(new SettingBean.AntiBean());
            AppSession.getInstance().setGreenNetState(0);
            AppSession.getInstance().setEyeCareState(0);
            aiAiView.setToggle(false);
            greenNetView.setToggle(false);
            eyeCareView.setToggle(false);
            // With no device, the message tile is hidden and the s3 section is shown, the same
            // layout as a response with hide == 1.
            monitorMessageView.setVisibility(View.GONE);
            hideSection.setVisibility(View.VISIBLE);
        } else {
            try {
                JSONObject object = new JSONObject();
                // The token and device id are packed as JSON and passed through
                // DataCodec.encodeData before the request. A JSONException skips the request and
                // leaves the views unchanged.
                object.put("token", TokenStore.getInstance(getActivity()).getToken());
                object.put("did", AppSession.getInstance().getDeviceId());
                ApiRequests.getSettingBean(DataCodec.encodeData(object.toString()),
                        new CustomObserver<ResultBean<SettingBean>>(getActivity()) {
                            @Override
                            public void onNext(ResultBean<SettingBean> beanResultBean) {
                                super.onNext(beanResultBean);
                                // Only code 0 counts as success; any other code shows the server
                                // message and leaves the session and tiles unchanged.
                                if (beanResultBean.getCode() == 0) {
                                    SettingBean settingBean = beanResultBean.getData();
                                    AppSession.getInstance().setAntiSetting(settingBean.getAnti());
                                    AppSession.getInstance().setGreenNetState(settingBean.getOpenGreenNet());
                                    AppSession.getInstance().setEyeCareState(settingBean.getOpenEyeCare());
                                    // Each flag is on only when it equals 1; 0 or any other value
                                    // switches the tile off. The AI toggle follows getOpenAnti,
                                    // while the session stores the whole AntiBean.
                                    if (settingBean.getOpenAnti() == 1) {
                                        aiAiView.setToggle(true);
                                    } else {
                                        aiAiView.setToggle(false);
                                    }
                                    if (settingBean.getOpenGreenNet() == 1) {
                                        greenNetView.setToggle(true);
                                    } else {
                                        greenNetView.setToggle(false);
                                    }
                                    if (settingBean.getOpenEyeCare() == 1) {
                                        eyeCareView.setToggle(true);
                                    } else {
                                        eyeCareView.setToggle(false);
                                    }
                                    // hide == 1 swaps the message tile for the s3 section; any
                                    // other value shows the tile and hides the section.
                                    if (settingBean.getHide() == 1) {
                                        monitorMessageView.setVisibility(View.GONE);
                                        hideSection.setVisibility(View.VISIBLE);
                                    } else {
                                        monitorMessageView.setVisibility(View.VISIBLE);
                                        hideSection.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtils.showToast(beanResultBean.getMessage());
                                }
                            }
                        }
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every tile needs a bound device, so without an id a toast is shown and no screen opens.
        if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
            ToastUtils.showToast("请先绑定孩子端");
            return;
        }
        // Each case reports an analytics event before starting its screen, except plugin
        // management, which opens with no report; an id not listed does nothing.
        switch (v.getId()) {
            case R.id.sv_ai_ai:
                Analytics.reportAi(getActivity());
                startActivity(new Intent(getActivity(), AiActivity.class));
                break;
            case R.id.sv_ai_plan:
                Analytics.reportPlan(getActivity());
                startActivity(new Intent(getActivity(), PlanActivity.class));
                break;
            case R.id.sv_net_green:
                Analytics.reportGreen(getActivity());
                startActivity(new Intent(getActivity(), GreenActivity.class));
                break;
            case R.id.sv_net_eye:
                Analytics.reportEye(getActivity());
                startActivity(new Intent(getActivity(), EyeActivity.class));
                break;
            case R.id.sv_net_admin:
                Analytics.reportSoft(getActivity());
                startActivity(new Intent(getActivity(), SoftActivity.class));
                break;
            case R.id.sv_monitor_area:
                Analytics.reportArea(getActivity());
                startActivity(new Intent(getActivity(), AreaActivity.class));
                break;
            case R.id.sv_monitor_record:
                Analytics.reportRecord(getActivity());
                startActivity(new Intent(getActivity(), RecordActivity.class));
                break;
            case R.id.sv_monitor_message:
                Analytics.reportLeave(getActivity());
                // These three screens start through their Companion start helpers instead of a
                // plain Intent.
                LeavActivity.Companion.start(getActivity());
                break;
            case R.id.sv_monitor_screen:
                Analytics.reportScreen(getActivity());
                ScreenActivity.Companion.start(getActivity());
                break;
            case R.id.sv_plugin_manage:
                PluginManagerActivity.Companion.start(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
