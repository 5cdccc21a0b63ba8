/*
 * Hosts the three-tab main screen and the app-wide work tied to it. initView finds the tab views,
 * asks for permissions, starts a version check and may show prompts about a cleared gesture
 * password or disabled notifications. initData then collects the three fragments from the layout
 * and shows the home one, and initListener binds each tab to switchTab. initData reads the tab
 * views that initView assigns, and initListener reads the array that initData builds, so they only
 * work in that order. EventBus events can close the screen, drop the socket client or play a sound
 * from a URL.
 */
package com.priberio.lxwparent.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.VersionBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.personal.NoticeActivity;
import com.priberio.lxwparent.view.setting.SetUpGestureActivity;

import app.ui.base.BaseFragment;
import app.parent.core.listener.StateListener;
import app.net.ApiRequests;
import app.util2.DialogHelper;
import app.util2.ToastUtils;
import app.util2.ApkInstaller;
import app.util2.HttpHelper;
import app.util2.PermissionHelper;
import app.util2.NavigationBarHelper;
import app.util2.SystemUtils;
import app.util2.DataCodec;
import app.util2.PrefsUtils;
import app.util2.NotificationHelper;
import app.parent.core.util.DownloadFileHelper;
import app.user.ApiUrls;
import app.user.Analytics;
import app.parent.core.socket.SocketClient;
import app.socket.SocketListener;
import app.parent.core.task.ProgressRunnable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements StateListener {

    /**
     * Fragment positions in the fragments array; they hold the same values as the tab constants
     * below, so one index can serve both arrays.
     */
    public static final int HOME_INDEX = 0;
    public static final int SETTING_INDEX = 1;
    public static final int PERSONAL_INDEX = 2;
    public static final int HOME_TAB = 0;
    public static final int SETTING_TAB = 1;
    public static final int PERSONAL_TAB = 2;
    /**
     * Filled by initData in the order of the index constants; switchTab, clearFragments and
     * refreshFragments all index into it.
     */
    public Fragment[] fragments;
    /**
     * Static, and set to null by clearFragments, which is why switchTab checks it before touching
     * the tabs.
     */
    public static LinearLayout[] tabViews;
    public LinearLayout homeTab, settingTab, personalTab;
    public PermissionHelper permissionHelper;
    public MediaPlayer mediaPlayer;
    /**
     * Set from a successful version-check reply; the upgrade dialog reads its name, description
     * and download URL.
     */
    public VersionBean versionInfo;
    /**
     * The progress widgets and dialog are assigned by showProgressDialog and set back to null when
     * a download fails.
     */
    public ProgressBar downloadProgressBar;
    public TextView downloadProgressText;
    public Dialog progressDialog;
    /**
     * Created once a downloaded file is saved, so onActivityResult can retry the install with its
     * path.
     */
    public ApkInstaller installer;
    /**
     * Time of the last back press that showed the exit hint; onBackPressed compares new presses
     * against it.
     */
    public long lastBackPressTime;
    public SocketClient socketClient;

    /**
     * Builds the optional-upgrade dialog from versionInfo, so it must only run after a version
     * reply has been stored.
     */
    private void showUpgradeDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_rigth);
        tvTitle.setText("检测到新版本 V" + versionInfo.getVerName());
        tvContent.setText(versionInfo.getDesc());

        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog takes three quarters of the screen width, e.g. 810 px on a 1080 px wide
        // display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        tvLeft.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Starts the download, which opens its own progress dialog, before dismissing this one.
        tvRight.setOnClickListener(v -> {
            downloadApk(versionInfo.getUrl());
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Keeps the bar and text in fields so that download progress and failure handling can reach
     * them after this method returns.
     */
    private void showProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        downloadProgressBar = view.findViewById(R.id.pb);
        downloadProgressText = view.findViewById(R.id.tv);

        progressDialog = new Dialog(this, R.style.IsDelDialog);
        progressDialog.setContentView(view);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Not cancelable, so the user cannot dismiss it while the download is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Sends the installed version code and name, plus type 0, as an encoded JSON string and acts
     * on the server's reply.
     */
    private void checkVersion() {
        try {
            JSONObject jsonObject = new JSONObject();
            int versionCode = SystemUtils.getVersionCode(this);
            String versionName = SystemUtils.getVersionName(this);

            jsonObject.put("verCode", versionCode);
            jsonObject.put("verName", versionName);
            jsonObject.put("type", 0);
            String info = DataCodec.encodeData(jsonObject.toString());
            ApiRequests.getVersionInfo(info, new CustomObserver<ResultBean<VersionBean>>(this) {
                @Override
                public void onNext(ResultBean<VersionBean> resultBean) {
                    super.onNext(resultBean);
                    // Replies with a non-zero code are ignored, so no dialog or download follows.
                    if (resultBean.getCode() == 0) {
                        versionInfo = resultBean.getData();
                        // A power value of 1 downloads at once with no dialog and no version
                        // comparison; any other value shows the dialog only when the server's code
                        // is higher, e.g. 12 against an installed 11 shows it, while 11 does not.
                        if (versionInfo.getPower() == 1) {
                            // 强制更新
                            downloadApk(versionInfo.getUrl());
                        } else {
                            if (versionInfo.getVerCode() > versionCode) {
                                showUpgradeDialog();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building or encoding the request is printed and the check is
            // skipped.
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        if (NavigationBarHelper.hasNavigationBar(this))
            NavigationBarHelper.attach(findViewById(android.R.id.content));

        // Registration lets onEventReceived get events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        //设置首页底部按钮
        homeTab = findViewById(R.id.ll_home);
        settingTab = findViewById(R.id.ll_setting);
        personalTab = findViewById(R.id.ll_personal);

        permissionHelper = new PermissionHelper(this);
        permissionHelper.requestPermissions();
        checkVersion();

        // The flag is cleared before the dialog appears, so the prompt shows only once per
        // clearing.
        boolean isclear = PrefsUtils.getBoolean(this, "isclear");
        if (isclear) {
            PrefsUtils.putBoolean(MainActivity.this, "isclear", false);
            DialogHelper.showPromptDialog(this, "设置手势密码", "旧的手势密码已被清除，是否重新设置？", "取消", "重新设置", (action, isRightBtnClick) -> {
                // Only the right-button action opens gesture setup; cancelling just closes the
                // prompt.
                if ("showPromptDialog.RIGHT".equals(action)) {
                    SetUpGestureActivity.Launcher.launch(this, "-1", false);
                }
            });
        }

        // Offers a shortcut to the system notification settings when notifications are off for
        // this app.
        if (!NotificationHelper.isNotificationEnabled(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("系统检测到您还没有开启通知栏权限，是否前去开启")
                    .setPositiveButton("好的", (dialog, which) -> {
                        NotificationHelper.openNotificationSettings(this);
                    })
                    .setNegativeButton("取消", ((dialog, which) -> {
                        dialog.dismiss();
                    }))
                    .show();
        }
    }

    @Override
    public void initData() {
        fragments = new Fragment[3];
        fragments[HOME_INDEX] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        fragments[SETTING_INDEX] = getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
        fragments[PERSONAL_INDEX] = getSupportFragmentManager().findFragmentById(R.id.fragment_personal);

        tabViews = new LinearLayout[3];
        tabViews[HOME_TAB] = homeTab;
        tabViews[SETTING_TAB] = settingTab;
        tabViews[PERSONAL_TAB] = personalTab;

        // The home tab is selected on start.
        switchTab(HOME_TAB);
    }

    @Override
    public void initListener() {

        tabViews[HOME_TAB].setOnClickListener(view -> {
            switchTab(HOME_TAB);
        });
        tabViews[SETTING_TAB].setOnClickListener(view -> {
            switchTab(SETTING_TAB);
        });
        tabViews[PERSONAL_TAB].setOnClickListener(view -> {
            switchTab(PERSONAL_TAB);
        });
    }

    /**
     * Hides all three fragments and shows the chosen one in a single transaction, so exactly one
     * stays visible; index must be 0, 1 or 2.
     */
    public void switchTab(int index) {
        getSupportFragmentManager().beginTransaction().hide(fragments[HOME_INDEX]).hide(fragments[SETTING_INDEX])
                .hide(fragments[PERSONAL_INDEX]).show(fragments[index]).commit();
        if (tabViews != null) {
            tabViews[HOME_TAB].setSelected(false);
            tabViews[SETTING_TAB].setSelected(false);
            tabViews[PERSONAL_TAB].setSelected(false);
            tabViews[index].setSelected(true);
        }
    }

    /**
     * Nulls the tab array first, so a later switchTab skips the tab views, then removes the
     * fragments; any error is ignored and the activity finishes either way.
     */
    public void clearFragments() {
        try {
            tabViews = null;
            getSupportFragmentManager().beginTransaction().remove(fragments[HOME_INDEX]).remove(fragments[SETTING_INDEX])
                    .remove(fragments[PERSONAL_INDEX]).commit();
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Disconnects any existing client before building a new one, so at most one connection is
     * kept; the new one pings every 15 seconds and reconnects on failure.
     */
    public void initSocketClient() {
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        socketClient = new SocketClient.Builder(getBaseContext())
                .setClient(new OkHttpClient().newBuilder().pingInterval(15L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build())
                .setReconnect(true)
                .setUrl(ApiUrls.WS_URL)
                .build();
        socketClient.setListener(new SocketListener());
        socketClient.connect();
    }

    /**
     * Casts each fragment to BaseFragment, so all three layout fragments must be of that type.
     */
    public void refreshFragments() {
        for (int i = 0; i < fragments.length; i++) {
            ((BaseFragment) fragments[i]).onLazyLoadFinished();
        }
    }

    @Override
    public void onStateStart(int newState) {
    }

    @Override
    public void onStateStop(int newState) {
    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the permission helper before the install check.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources settings with OK retries the install of the file
        // already downloaded; on Android O and later only.
        if (requestCode == ApkInstaller.UNKNOWN_SOURCES_REQUEST
                && resultCode == RESULT_OK
                && installer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppUtils.installApp(installer.apkPath);
            }
        }
    }

    /**
     * Needs two presses within 2000 ms to exit, e.g. presses at 10000 and 11500 ms exit, while one
     * at 12500 ms only resets the timer and shows the hint again.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            // The exit report is sent on the first press, before the user has actually left.
            Analytics.reportExitApp(this);
            ToastUtils.show("再按一次退出蓝小咪");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases what this screen owns: the EventBus registration, the fragments, the socket
     * connection and any media player.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearFragments();
        //置空socket客户端
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so it may touch views and the activity directly; codes not listed
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        String msg;
        int code = event.getCode();
        switch (code) {
            case 1010:
                finish();
                break;
            // The client is set to null after disconnecting, so initSocketClient later builds a
            // fresh one.
            case 1012://断开socket连接
                if (socketClient != null) {
                    socketClient.disconnect();
                    socketClient = null;
                }
                break;
            case 1013:
                // The event data must be a String URL for this code.
                msg = (String) event.getData();
                playSound(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResume see actions delivered while the activity already
        // exists.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStateChanged(int newState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The action is cleared before opening the notice screen, so resuming again does not
        // reopen it.
        if (TextUtils.equals(intent.getAction(), "action_notifi")) {
            getIntent().setAction("");
            startActivity(new Intent(this, NoticeActivity.class));
        }
    }

    /**
     * A null or empty URL does nothing.
     */
    public void playSound(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The last message's player is released before the next one plays.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // A fresh player per sound; prepareAsync keeps preparation off the calling thread and
            // the prepared listener starts playback.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(mp -> {
            });
            // Returning true marks the error as handled, so the completion listener is not called
            // after an error.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Errors such as an invalid data source are printed and no sound plays.
            e.printStackTrace();
        }
    }

    /**
     * Opens the progress dialog first, so the widgets exist before any progress update is posted.
     */
    private void downloadApk(String link) {
        showProgressDialog();
        HttpHelper.getInstance().fetchWithProgress(link, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                // The failure callback moves to the UI thread to dismiss the dialog, then clears
                // the widget fields.
                runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        downloadProgressBar = null;
                        downloadProgressText = null;
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // The saved file's path is kept in the installer, so onActivityResult can retry
                // the install after the unknown-sources setting is granted.
                File file = DownloadFileHelper.saveToFile(MainActivity.this, link, response);
                installer = new ApkInstaller(MainActivity.this, file.getAbsolutePath());
                AppUtils.installApp(file.getAbsolutePath());
            }
        }, (bytesRead, contentLength, done) ->
                //更新下载进度信息
                runOnUiThread(new ProgressRunnable(this, contentLength, bytesRead, done)));
    }
}
