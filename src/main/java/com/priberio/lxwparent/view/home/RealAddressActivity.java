/*
 * Shows one location record on a Baidu map and lets the user refresh it, share it to a WeChat chat
 * or open it in an external navigation app. The record arrives as the "data" intent extra, and
 * showLocationOnMap copies its address and coordinates into the address, latitude and longitude
 * fields, which navigation and sharing read later. A refresh sends a location command to the
 * server, shows a loading state and waits for an EventBus event with code 1003 that carries the
 * new record. A handler-driven 30-second countdown ends the wait if no such event comes. EventBus
 * registration lasts from onStart to onStop, and the activity forwards its lifecycle to the
 * MapView.
 */
package com.priberio.lxwparent.view.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.HomeBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RealAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starting coordinates and address; showLocationOnMap overwrites all three from the record,
     * and these fields are what navigation and sharing use.
     */
    public double longitude = 113.972113;
    public double latitude = 22.588496;
    public String address = "第三方地址";
    /**
     * Counts down once per runnable tick; reaching 0 after 30 ticks (about 30 seconds) ends a
     * refresh as timed out.
     */
    public int countdown = 30;//刷新倒计时
    public TitleBar titleBar;
    public MapView mapView;
    public BaiduMap baiduMap;
    public Point screenSize;
    public LinearLayout shareLayout;
    public LinearLayout navigationLayout;
    public LatLng userLatLng;
    public LocationClient locationClient;
    public HomeBean.LocationBean locationBean;
    public LatLng lastLatLng;

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_address;
    }

    @Override
    public void initView() {
        screenSize = ScreenUtils.getScreenSize(this);
        titleBar = findViewById(R.id.title_bar);
        mapView = findViewById(R.id.bmapView);
        shareLayout = findViewById(R.id.ll_share);
        navigationLayout = findViewById(R.id.ll_navigation);
    }

    @Override
    public void initData() {
        // The record must be present: showLocationOnMap reads it without a null check, so a
        // missing extra throws there.
        locationBean = getIntent().getParcelableExtra("data");
        showLocationOnMap();
    }

    /**
     * @describe：根据位置信息展示到地图
     */
    private void showLocationOnMap() {
        // Runs on first load and again for every refreshed record from onEventReceived.
        address = locationBean.getAddr();
        //获取地图控制器
        baiduMap = mapView.getMap();
        // Clears earlier overlays and info windows so that a refresh leaves a single marker
        // instead of stacking one per update.
        baiduMap.clear();
        //获取坐标
        latitude = Double.valueOf(locationBean.getLati());
        longitude = Double.valueOf(locationBean.getLongX());
        LatLng latLng = new LatLng(latitude, longitude);
        //地图缩放设置
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(status);
        //显示在地图上的点的属性
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.marker);
        //设置点的坐标和图标
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        //添加点
        baiduMap.addOverlay(option);
        // The label is shown only for a non-empty address; the marker is drawn either way.
        if (!TextUtils.isEmpty(locationBean.getAddr())) {
            //自定义覆盖物显示InfoWindow
            Button mView = new Button(getApplicationContext());
            mView.setText(locationBean.getAddr());
            // Button width is the screen width minus 100 pixels, measured from the size stored in
            // initView.
            mView.setWidth(screenSize.x - 100);
            mView.setTextSize(10);
            //定义infoWindow
            InfoWindow infoWindow = new InfoWindow(mView, latLng, -100);
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void initListener() {
        titleBar.setRightTextOnClickListener(this);
        shareLayout.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
    }

    /**
     * 调用百度地图client打开导航
     */
    private void navigateWithBaiduMap() {
        final String baidu_map = "com.baidu.BaiduMap";
        if (!isPackageInstalled(baidu_map)) {
            ToastUtils.showToast("请先安装百度地图客户端");
            return;
        }
        Intent intent = new Intent();
        // Uses the BD-09 coordinates unchanged, since this scheme belongs to the same coordinate
        // system as the map, with driving mode and this app's package as the source.
        Uri uri = Uri.parse("baidumap://map/direction?" + "destination=latlng:" + latitude + "," + longitude + "|name:" + address + "&mode=driving&src=" + getPackageName());
        intent.setData(uri);
        startActivity(intent);//打开百度地图
    }

    /**
     * 调用高德地图client打开导航
     */
    private void navigateWithAmap() {
        final String gaode_map = "com.autonavi.minimap";
        if (!isPackageInstalled(gaode_map)) {
            ToastUtils.showToast("请先安装高德地图客户端");
            return;
        }

        double lat, lon;
        String dname;
        // 注：lat 和 lon 需要使用 gcj02（高德地图坐标系）的经纬度。上面获取到的是 bd09（百度地图坐标系）这里需要做一次转换
        LatLng gcj = bd09ToGcj02(new LatLng(latitude, longitude));
        //目的地纬度
        lat = gcj.latitude;
        //目的地经度
        lon = gcj.longitude;
        //目的地名称
        dname = address;
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append("amap")
                .append("&lat=").append(lat).append("&lon=").append(lon).append("&keywords=" + dname)
                .append("&dev=").append(0).append("&style=").append(2);
        Intent amapIntent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        // Restricting the intent to this package keeps another app from taking the VIEW intent.
        amapIntent.setPackage("com.autonavi.minimap");
        startActivity(amapIntent);
    }

    /**
     * Picks the first installed app in a fixed order: the androidamap app first (with GCJ-02
     * conversion), then the baidumap client (BD-09 as is), otherwise only a toast.
     */
    private void navigate() {
        final String gaode_map = "com.autonavi.minimap";
        final String baidu_map = "com.baidu.BaiduMap";
        if (isPackageInstalled(gaode_map)) {
            double lat, lon;
            String dname;
            // 注：lat 和 lon 需要使用 gcj02（高德地图坐标系）的经纬度。上面获取到的是 bd09（百度地图坐标系）这里需要做一次转换
            LatLng gcj = bd09ToGcj02(new LatLng(latitude, longitude));
            //目的地纬度
            lat = gcj.latitude;
            //目的地经度
            lon = gcj.longitude;
            //目的地名称
            dname = address;
            StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append("amap")
                    .append("&lat=").append(lat).append("&lon=").append(lon).append("&keywords=" + dname)
                    .append("&dev=").append(0).append("&style=").append(2);
            Intent amapIntent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
            amapIntent.setPackage("com.autonavi.minimap");
            startActivity(amapIntent);
        } else if (isPackageInstalled(baidu_map)) {
            Intent intent = new Intent();
            Uri uri = Uri.parse("baidumap://map/direction?" + "destination=latlng:" + latitude + "," + longitude + "|name:" + address + "&mode=driving&src=" + getPackageName());
            intent.setData(uri);
            startActivity(intent);//打开百度地图
        } else {
            ToastUtils.showToast("请先安装高德地图或百度地图客户端");
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    private boolean isPackageInstalled(String packageName) {
        //获取PackageManager对象
        PackageManager packageManager = getPackageManager();
        // Reads the full list of installed packages and compares names in order, returning on the
        // first exact match; a null list or no match gives false.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//0代表是获取version和packageName，也可以是其他
        String packageNames = "";
        if (packageInfos != null) {//做非空判断
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames = packageInfos.get(i).packageName;
                if (packageNames.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 百度坐标系(BD-09)转火星坐标系(GCJ-02)
    public static LatLng bd09ToGcj02(LatLng latLng) {
        // Removes the fixed BD-09 offset, then works in polar form: for the starting field values
        // the shift gives x = 113.965613 and y = 22.582496, after which the radius z and the angle
        // theta each get a small correction that depends on the other axis.
        double x = latLng.longitude - 0.0065;
        double y = latLng.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        // Turns the corrected radius and angle back into a longitude and a latitude.
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lng);
    }

    // 火星坐标系(GCJ-02)转百度坐标系(BD-09)
    public static LatLng gcj02ToBd09(LatLng latLng) {
        double x = latLng.longitude;
        double y = latLng.latitude;
        // Undoes the steps of bd09ToGcj02 in reverse order, with the corrections added instead of
        // subtracted and the fixed offset added back at the end.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat, bd_lng);
    }

    /**
     * Only asks the server to take a new position for the device; the position itself comes back
     * later as the 1003 event and not in this response.
     */
    private void uploadLocation() {
        JSONObject obj = new JSONObject();
        try {
            // If building the JSON fails, no request is sent, and the loading state stays until
            // the countdown times out.
            obj.put("token", TokenStore.getInstance(this).getToken());
            obj.put("did", AppSession.getInstance().getDeviceId());
            // The JSON body is passed through DataCodec.encodeData before sending; the response
            // only brings a message, which is shown as a toast.
            ApiRequests.getRecordState(DataCodec.encodeData(obj.toString()), new CustomObserver<ResultBean>(RealAddressActivity.this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    ToastUtils.showToast(resultBean.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @describe：分享到微信
     */
    private void shareToWeChat() {
        WXTextObject txtObj = new WXTextObject();
        // The shared text is fixed; the current address goes into the description.
        txtObj.text = "孩子的位置";

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = txtObj;
        mediaMessage.description = address;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id, so each send
        // gets a new one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // Sends to a single chat session, not to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;//微信朋友

        AppApplication.getWxApiDefault().sendReq(req);
    }

    /**
     * @describe：显示分享dialog
     */
    public void showShareDialog() {
        // Builds a bottom-anchored dialog as wide as the screen whose WeChat item shares and then
        // closes the dialog.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share2, null);
        // 首先设置Dialog UI
        View wxLayout = contentView.findViewById(R.id.ll_wx1);
        // 创建Dialog
        final Dialog shareDialog = new Dialog(this, R.style.IsDelDialog);
        //监听事件写下方
        //将UI加入Dialog
        shareDialog.setContentView(contentView);
        // 获取Dialog的窗体并且设置Dialog从底部显示出来
        Window window = shareDialog.getWindow();
        // Window attributes are changed only after setContentView, and the width is set to the
        // full display width in pixels.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // 微信
        wxLayout.setOnClickListener(v -> {
            shareToWeChat();
            shareDialog.dismiss();
        });
        shareDialog.show();
    }

    /**
     * Each message is one tick of the countdown; at 0 it resets the count, cancels the next queued
     * tick and ends the refresh with a toast and hideLoading.
     */
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown--;
            if (countdown == 0) {//倒计时结束
                countdown = 30;
                //移除定时任务
                refreshHandler.removeCallbacks(runnable);
                ToastUtils.showToast("刷新超时");
                //取消loadingDialog
                hideLoading();
            }
        }
    };

    /**
     * Re-queues itself for one second later before sending a tick message, which keeps ticks
     * coming every second until removeCallbacks cancels the queued run.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //循环执行，1000毫秒后执行当前Runnable
            refreshHandler.postDelayed(this, 1000);
            //进行更新数据，调用空的handler，则到该handler的逻辑
            refreshHandler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_navigation:
                navigate();
                break;
            case R.id.tv_right:
                // Cancels any loop still running, so repeated taps never run two countdowns at
                // once.
                refreshHandler.removeCallbacks(runnable);
                // Every refresh gets the full 30 seconds, also after one that a location ended early.
                countdown = 30;
                //开始定时任务（即时启动逻辑应该写在按钮点击事件）
                refreshHandler.postDelayed(runnable, 1000);
                // The loading state ends either on a 1003 event or on timeout.
                showLoading();
                //上报定位指令
                uploadLocation();
                break;
            case R.id.ll_share:
                showShareDialog();
                break;
        }
    }

    /**
     * Runs on the main thread because it redraws the map and touches the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        // Only code 1003 is handled; its data is cast to a location record, and a null payload is
        // ignored, which leaves the countdown running.
        if (event.getCode() == 1003) {
            //上报位置成功通知刷新位置
            HomeBean.LocationBean locationInfo = (HomeBean.LocationBean) event.getData();
            if (locationInfo != null) {
                locationBean = locationInfo;
                //移除定时任务
                refreshHandler.removeCallbacks(runnable);
                //展示位置
                showLocationOnMap();
                //取消loadingDialog
                hideLoading();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭定位
        baiduMap.setMyLocationEnabled(false);
        //释放地图
        mapView.onDestroy();
        // Clears the field after destroy so that the destroyed view is not kept.
        mapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView follows the activity's pause and resume through these calls.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a 1003 event sent while the
        // activity is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 如果还在倒计时，则取消任务避免泄露
        refreshHandler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }
}
