/*
 * Acts as the process-wide Application: it stores itself in a static field when constructed and
 * installs default pull-to-refresh header and footer factories when the class loads. In onCreate
 * it starts analytics and push, toasts, notification channels, file logging, the Baidu map SDK,
 * the WeChat API and the token store, then fires one startup request. Finally it registers
 * lifecycle callbacks that keep currentActivity pointing at the most recently resumed activity.
 * The shared state is the static instance, the static wxApi and the currentActivity field, which
 * other code reads through the getters.
 */
package com.priberio.lxwparent;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.utils.LogCook;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.user.ApiUrls;
import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.ToastUtils;
import app.util2.NotificationChannels;
import app.util2.DataCodec;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class AppApplication extends MultiDexApplication {

    public static AppApplication instance;
    public Activity currentActivity;
    public static IWXAPI wxApi;

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * The framework constructs the Application before calling onCreate, so getInstance returns
     * this object from then on; before construction it returns null.
     */
    public AppApplication() {
        instance = this;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
            return new MaterialHeader(context);
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context).setDrawableSize(20));
    }

    /**
     * Returns the same field as getWxApi; both are null until initWechat has run inside onCreate.
     */
    public static IWXAPI getWxApiDefault() {
        return wxApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before initLogger, which reads ApiUrls.LOG_FILE_NAME, LOG_DIR and LOG_TAG.
        ApiUrls.load();
        MultiDex.install(this);
        initUmeng();
        ToastUtils.init(this);
        NotificationChannels.createChannels(this);
        initLogger();
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        initWechat();
        TokenStore.getInstance(this);
        // The startup request is sent after TokenStore has been created.
        requestAppData();

        // Application.onCreate finishes before any activity is created, so registering here still
        // catches the first resumed activity.
        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(activityCallbacks);
        super.onTerminate();
    }

    private void requestAppData() {
        try {
            // Any exception thrown while encoding or starting the request is swallowed, so startup
            // continues. The response goes only to the CustomObserver base handling.
            ApiRequests.performAction(DataCodec.encodeData(""), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultModel) {
                    super.onNext(resultModel);
                }
            });
        } catch (Exception e) {
            // ignored
        }
    }

    public void initLogger() {
        // Sets the log file name, directory and tag on the LogCook builder, then calls install.
        LogCook.getInstance()
                .setLogFileName(ApiUrls.LOG_FILE_NAME)
                .setLogDir(ApiUrls.LOG_DIR)
                .setTag(ApiUrls.LOG_TAG)
                .install();
    }

    private void initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.setResourcePackageName(getPackageName());
        // On success the device token is copied into AppSession for later use. On failure only the
        // error code and description are logged.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogCook.info("注册成功：deviceToken：-------->  " + deviceToken);
                AppSession.getInstance().setPushToken(deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                LogCook.info("" + errCode + "" + errDesc);
            }
        });
        //小米通道
        MiPushRegistar.register(this, "", "");
        //华为通道
        HuaWeiRegister.register(this);
        //OPPO通道
        OppoRegister.register(this, "", "");
        //vivo通道
        VivoRegister.register(this);
    }

    /**
     * 初始化微信 SDK
     */
    private void initWechat() {
        // Creates the WeChat API object and registers the app once at startup.
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");

        // When the WeChat refresh broadcast arrives, the app is registered again through the
        // static wxApi.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getWxApi().registerApp("");
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * This instance field is initialized during construction, before onCreate registers it and
     * onTerminate unregisters it.
     */
    public Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // currentActivity changes only on resume and is not cleared on pause or destroy. It
            // can therefore still refer to an activity that has finished.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }
    };
}
