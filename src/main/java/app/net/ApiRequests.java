/*
 * Exposes one static call per server endpoint. Each call gets a new Observable from the ApiService
 * singleton and hands it to subscribeWithLifecycle, which runs it on an IO thread and delivers
 * results on the main thread. When the CustomObserver's payload is an Rx activity or fragment, the
 * request is also tied to that screen. getGroupApps, getWhiteApps and getApps go through
 * fetchWithCache instead, which first replays an encoded local copy of an earlier answer, then the
 * server's answer, and stores each one. Both paths route errors through errorHandler, which opens
 * the login screen on TokenInvalidException before the error reaches the callback. The two Async
 * methods subscribe a plain Observer with neither of these steps.
 */
package app.net;

import android.text.TextUtils;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.model.AccessRecordModel;
import com.priberio.lxwparent.model.AddressBean;
import com.priberio.lxwparent.model.ApkUseBean;
import com.priberio.lxwparent.model.AppBean;
import com.priberio.lxwparent.model.AreaBean;
import com.priberio.lxwparent.model.AuthBean;
import com.priberio.lxwparent.model.DidWebsiteUrlModel;
import com.priberio.lxwparent.model.GestureModel;
import com.priberio.lxwparent.model.H1Bean;
import com.priberio.lxwparent.model.HomeBean;
import com.priberio.lxwparent.model.ImgCodeBean;
import com.priberio.lxwparent.model.InvitationBean;
import com.priberio.lxwparent.model.LeavBean;
import com.priberio.lxwparent.model.ListData;
import com.priberio.lxwparent.model.LoginModel;
import com.priberio.lxwparent.model.MemberPriceBean;
import com.priberio.lxwparent.model.Notice2Bean;
import com.priberio.lxwparent.model.NoticeBean;
import com.priberio.lxwparent.model.OrderBean;
import com.priberio.lxwparent.model.PassBean;
import com.priberio.lxwparent.model.PayProductIntroBean;
import com.priberio.lxwparent.model.PermissionBean;
import com.priberio.lxwparent.model.PlanListBean;
import com.priberio.lxwparent.model.PluginBean;
import com.priberio.lxwparent.model.PublicModel;
import com.priberio.lxwparent.model.QiniuTokenBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.ScreenhostBean;
import com.priberio.lxwparent.model.ServiceBean;
import com.priberio.lxwparent.model.SettingBean;
import com.priberio.lxwparent.model.ShotBean;
import com.priberio.lxwparent.model.SoundBean;
import com.priberio.lxwparent.model.TypeAppBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.model.VersionBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.model.WhiteBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.net.http.TokenInvalidException;
import com.priberio.lxwparent.view.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import app.cache.CacheManager;
import app.user.TokenStore;
import app.util2.DataCodec;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and asks ApiService for a new Observable on each call, so
 * calls do not share a stream.
 */
public class ApiRequests {
    /**
     * The string goes to ApiService unchanged; only getGesture encodes its own parameters, so any
     * encoding elsewhere is the caller's job.
     */
    public static void login(String requestParams, CustomObserver<ResultBean<LoginModel>> callback) {
        Observable<ResultBean<LoginModel>> observable = ApiService.getInstance().login(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Typed as raw ResultBean, so the callback gets no typed payload; a TokenInvalidException here
     * still opens the login screen through errorHandler.
     */
    public static void logoutUser(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().logoutUser(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void updatePassword(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().updatePassword(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void updateNickname(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().updateNickname(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * The ImgCodeBean arrives inside ResultBean on the main thread, because subscribeWithLifecycle
     * applies observeOn before the callback.
     */
    public static void getImageCaptcha(String requestParams, CustomObserver<ResultBean<ImgCodeBean>> callback) {
        Observable<ResultBean<ImgCodeBean>> observable = ApiService.getInstance().getImageCaptcha(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * The payload is a bare List of strings, not a model type.
     */
    public static void getAvatarList(String requestParams, CustomObserver<ResultBean<List<String>>> callback) {
        Observable<ResultBean<List<String>>> observable = ApiService.getInstance().getAvatarList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getAppDetail(String requestParams, CustomObserver<ResultBean<AppBean>> callback) {
        Observable<ResultBean<AppBean>> observable = ApiService.getInstance().getAppDetail(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getAuthList(String requestParams, CustomObserver<ResultBean<List<AuthBean>>> callback) {
        Observable<ResultBean<List<AuthBean>>> observable = ApiService.getInstance().getAuthList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPermissionList(String requestParams, CustomObserver<ResultBean<List<PermissionBean>>> callback) {
        Observable<ResultBean<List<PermissionBean>>> observable = ApiService.getInstance().getPermissionList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Wraps the items in ListData rather than List, as getScreenHosts and getPluginList also do.
     */
    public static void getAccessRecords(String requestParams, CustomObserver<ResultBean<ListData<AccessRecordModel>>> callback) {
        Observable<ResultBean<ListData<AccessRecordModel>>> observable = ApiService.getInstance().getAccessRecords(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getWebsiteUrls(String requestParams, CustomObserver<ResultBean<List<DidWebsiteUrlModel>>> callback) {
        Observable<ResultBean<List<DidWebsiteUrlModel>>> observable = ApiService.getInstance().getWebsiteUrls(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Cached under the fixed key ApiUrls.groupApkInfoUrl, not a per-request key, so calls with
     * different requestParams share one entry. A call for one group may therefore first show the
     * answer stored last for another group, before its own server answer replaces it.
     */
    public static void getGroupApps(String requestParams, CustomObserver<ResultBean<List<TypeAppBean>>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type that erasure would drop;
        // fetchWithCache needs it so Gson rebuilds list elements as TypeAppBean instead of generic
        // maps.
        Type responseType = new TypeToken<ResultBean<List<TypeAppBean>>>() {
        }.getType();
        Observable<ResultBean<List<TypeAppBean>>> observable = ApiService.getInstance().getGroupApps(requestParams);
        fetchWithCache(ApiUrls.groupApkInfoUrl, responseType, observable, callback);

    }

    public static void getInvitation(String requestParams, CustomObserver<ResultBean<InvitationBean>> callback) {
        Observable<ResultBean<InvitationBean>> observable = ApiService.getInstance().getInvitation(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getNotices(String requestParams, CustomObserver<ResultBean<List<NoticeBean>>> callback) {
        Observable<ResultBean<List<NoticeBean>>> observable = ApiService.getInstance().getNotices(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getHomeOne(String requestParams, CustomObserver<ResultBean<H1Bean>> callback) {
        Observable<ResultBean<H1Bean>> observable = ApiService.getInstance().getHomeOne(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getNotices2(String requestParams, CustomObserver<ResultBean<List<Notice2Bean>>> callback) {
        Observable<ResultBean<List<Notice2Bean>>> observable = ApiService.getInstance().getNotices2(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getMemberPrices(String requestParams, CustomObserver<ResultBean<List<MemberPriceBean>>> callback) {
        Observable<ResultBean<List<MemberPriceBean>>> observable = ApiService.getInstance().getMemberPrices(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getProductIntros(String requestParams, CustomObserver<ResultBean<List<PayProductIntroBean>>> callback) {
        Observable<ResultBean<List<PayProductIntroBean>>> observable = ApiService.getInstance().getProductIntros(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPlanList(String requestParams, CustomObserver<ResultBean<List<PlanListBean>>> callback) {
        Observable<ResultBean<List<PlanListBean>>> observable = ApiService.getInstance().getPlanList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPublicInfo(String requestParams, CustomObserver<ResultBean<PublicModel>> callback) {
        Observable<ResultBean<PublicModel>> observable = ApiService.getInstance().getPublicInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Returns the same PublicModel type as getPublicInfo but through a different ApiService
     * method.
     */
    public static void getPublicConfig(String requestParams, CustomObserver<ResultBean<PublicModel>> callback) {
        Observable<ResultBean<PublicModel>> observable = ApiService.getInstance().getPublicConfig(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getLeaveList(String requestParams, CustomObserver<ResultBean<List<LeavBean>>> callback) {
        Observable<ResultBean<List<LeavBean>>> observable = ApiService.getInstance().getLeaveList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getAreaList(String requestParams, CustomObserver<ResultBean<List<AreaBean>>> callback) {
        Observable<ResultBean<List<AreaBean>>> observable = ApiService.getInstance().getAreaList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getScreenHosts(String requestParams, CustomObserver<ResultBean<ListData<ScreenhostBean>>> callback) {
        Observable<ResultBean<ListData<ScreenhostBean>>> observable = ApiService.getInstance().getScreenHosts(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getServiceInfo(String requestParams, CustomObserver<ResultBean<ServiceBean>> callback) {
        Observable<ResultBean<ServiceBean>> observable = ApiService.getInstance().getServiceInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getSoundList(String requestParams, CustomObserver<ResultBean<List<SoundBean>>> callback) {
        Observable<ResultBean<List<SoundBean>>> observable = ApiService.getInstance().getSoundList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getApkUsage(String requestParams, CustomObserver<ResultBean<List<ApkUseBean>>> callback) {
        Observable<ResultBean<List<ApkUseBean>>> observable = ApiService.getInstance().getApkUsage(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Raw CustomObserver and Observable<?> let every wrapper share this method; the raw cast below
     * lets errorHandler accept the wildcard-typed observable.
     */
    public static void subscribeWithLifecycle(Observable<?> observable, CustomObserver callback) {
        // Stays null unless the payload is a screen that RxLifecycle can bind to; null selects the
        // unbound branch.
        LifecycleTransformer transformer = null;
        // The activity check runs first. A payload of any other type, or null, leaves the request
        // unbound, so it runs to its end even after the screen is gone.
        if (callback.getPayload() instanceof RxAppCompatActivity) {
            RxAppCompatActivity activity = (RxAppCompatActivity) callback.getPayload();
            // bindToLifecycle ends the stream at the teardown event matching the current one, for
            // example onDestroy when called during onCreate, so no later result reaches the
            // callback.
            transformer = activity.bindToLifecycle();
        } else if (callback.getPayload() instanceof RxFragment) {
            transformer = ((RxFragment) callback.getPayload()).bindToLifecycle();
        }
        // Both branches apply the same thread switches and error handling; they differ only in the
        // compose step.
        if (null != transformer) {
            // compose sits after subscribeOn, so the lifecycle cut-off wraps the IO-bound request;
            // observeOn then moves both items and errors to the main thread.
            observable.subscribeOn(Schedulers.io())
                    .compose(transformer)
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(errorHandler((Observable) observable))
                    .subscribe(callback);
        } else {
            // Same chain without compose: no screen can cut the request off, and it completes or
            // fails on its own.
            observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(errorHandler((Observable) observable))
                    .subscribe(callback);
        }
    }

    public static void getAddressList(String requestParams, CustomObserver<ResultBean<List<AddressBean>>> callback) {
        Observable<ResultBean<List<AddressBean>>> observable = ApiService.getInstance().getAddressList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Raw ResultBean: any data the server sends must be read from ResultBean's own fields, with no
     * typed model.
     */
    public static void performAction(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().performAction(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getShotList(String requestParams, CustomObserver<ResultBean<List<ShotBean>>> callback) {
        Observable<ResultBean<List<ShotBean>>> observable = ApiService.getInstance().getShotList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void submitAction(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().submitAction(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getWeInfo(String requestParams, CustomObserver<ResultBean<WeBean>> callback) {
        Observable<ResultBean<WeBean>> observable = ApiService.getInstance().getWeInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void cancelAction(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().cancelAction(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Typed as raw ResultBean, so whatever list the server returns reaches the callback untyped.
     */
    public static void getDeviceList(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getDeviceList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void removeItem(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().removeItem(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Same ApiService.getUserInfo call that getUserInfoAsync uses; this one adds lifecycle binding
     * and the login redirect on TokenInvalidException.
     */
    public static void getUserInfo(String requestParams, CustomObserver<ResultBean<UserBean>> callback) {
        Observable<ResultBean<UserBean>> observable = ApiService.getInstance().getUserInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void resetDevice(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().resetDevice(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void enableFeature(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().enableFeature(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void disableFeature(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().disableFeature(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void syncSettings(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().syncSettings(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void activateCard(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().activateCard(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void addUrlToBlacklist(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().addUrlToBlacklist(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void uploadException(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().uploadException(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void checkStatus(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().checkStatus(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void clearCache(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().clearCache(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getOrder(String requestParams, CustomObserver<ResultBean<OrderBean>> callback) {
        Observable<ResultBean<OrderBean>> observable = ApiService.getInstance().getOrder(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void confirmOrder(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().confirmOrder(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void refreshSession(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().refreshSession(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void unbindDevice(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().unbindDevice(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void submitFeedback(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().submitFeedback(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void verifyCode(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().verifyCode(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void uploadLog(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().uploadLog(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * ListData payload, like getAccessRecords and getScreenHosts.
     */
    public static void getPluginList(String requestParams, CustomObserver<ResultBean<ListData<PluginBean>>> callback) {
        Observable<ResultBean<ListData<PluginBean>>> observable = ApiService.getInstance().getPluginList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getGroupApkPage(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getGroupApkPage(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getSubmitResult(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getSubmitResult(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getHomeList(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getHomeList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getRecordState(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getRecordState(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Raw-typed, unlike getVersionInfo, which returns a VersionBean from a different ApiService
     * method.
     */
    public static void getVersionCheck(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getVersionCheck(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Returns UserBean like getUserInfo, but through the separate ApiService method
     * getUserProfile.
     */
    public static void getUserProfile(String requestParams, CustomObserver<ResultBean<UserBean>> callback) {
        Observable<ResultBean<UserBean>> observable = ApiService.getInstance().getUserProfile(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getServiceStatus(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getServiceStatus(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPassInfo(String requestParams, CustomObserver<ResultBean<PassBean>> callback) {
        Observable<ResultBean<PassBean>> observable = ApiService.getInstance().getPassInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getAppSwitch(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getAppSwitch(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPayRecord(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getPayRecord(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getSettingsRaw(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getSettingsRaw(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getQuota(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getQuota(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Typed counterpart of getSettingsRaw; the two call different ApiService methods.
     */
    public static void getSettingBean(String requestParams, CustomObserver<ResultBean<SettingBean>> callback) {
        Observable<ResultBean<SettingBean>> observable = ApiService.getInstance().getSettingBean(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getTokenRefresh(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getTokenRefresh(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * List<HomeBean> payload, whereas getHomeList is raw-typed and getHomeOne returns a single
     * H1Bean.
     */
    public static void getHomeBeans(String requestParams, CustomObserver<ResultBean<List<HomeBean>>> callback) {
        Observable<ResultBean<List<HomeBean>>> observable = ApiService.getInstance().getHomeBeans(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getBannerState(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getBannerState(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getUnreadCount(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getUnreadCount(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getMessageList(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getMessageList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getWeStatus(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getWeStatus(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getQiniuToken(String requestParams, CustomObserver<ResultBean<QiniuTokenBean>> callback) {
        Observable<ResultBean<QiniuTokenBean>> observable = ApiService.getInstance().getQiniuToken(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getCouponList(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getCouponList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getPayStatus(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getPayStatus(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getStatsReport(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getStatsReport(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getConfigItem(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getConfigItem(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getTaskList(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getTaskList(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getExtraInfo(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getExtraInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getDetailInfo(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getDetailInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    public static void getVersionInfo(String requestParams, CustomObserver<ResultBean<VersionBean>> callback) {
        Observable<ResultBean<VersionBean>> observable = ApiService.getInstance().getVersionInfo(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Subscribes a plain RxJava observer without lifecycle binding.
     *
     * @param requestParams
     * @param observer
     */
    public static void getUserInfoAsync(String requestParams, Observer<ResultBean<UserBean>> observer) {
        // Calls the same ApiService.getUserInfo as getUserInfo but skips errorHandler: a
        // TokenInvalidException reaches the observer's onError directly, and no login screen
        // opens.
        Observable<ResultBean<UserBean>> observable = ApiService.getInstance().getUserInfo(requestParams);
        observable.subscribeOn(Schedulers.io()) // 在哪个线程执行Observable内的代码
                .unsubscribeOn(Schedulers.io()) // 在哪个线程使上游停止发射事件
                .observeOn(AndroidSchedulers.mainThread()) // 在哪个线程使观察者接收（处理）数据
                .subscribe(observer);
    }

    /**
     * API without cache or lifecycle binding.
     *
     * @param requestParams
     * @param observer
     */
    public static void getAppsAsync(String requestParams, Observer<ResultBean> observer) {
        // Unlike getApps, this calls ApiService.getAppsAsync and returns raw ResultBean.
        // errorHandler is skipped, so token errors arrive at onError without a login redirect.
        Observable<ResultBean> observable = ApiService.getInstance().getAppsAsync(requestParams);
        observable.subscribeOn(Schedulers.io()) // 在哪个线程执行Observable内的代码
                .unsubscribeOn(Schedulers.io()) // 在哪个线程使上游停止发射事件
                .observeOn(AndroidSchedulers.mainThread()) // 在哪个线程使观察者接收（处理）数据
                .subscribe(observer);
    }


    /**
     * Multipart upload: the plain RequestBody part and the file part go to ApiService as given,
     * with no requestParams string.
     */
    public static void uploadFile(RequestBody requestBody, MultipartBody.Part body, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().uploadFile(requestBody, body);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * Unlike the other wrappers, it builds its own request string: a JSON object holding the
     * stored token, encoded by DataCodec.encodeData, so callers pass only the callback.
     */
    public static void getGesture(CustomObserver<ResultBean<GestureModel>> callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The token is read at call time, so a token stored just before this call is the one
            // sent.
            jsonObject.put("token", TokenStore.getInstance(AppApplication.getInstance()).getToken());
            String requestParams = DataCodec.encodeData(jsonObject.toString());
            Observable<ResultBean<GestureModel>> observable = ApiService.getInstance().getGesture(requestParams);
            subscribeWithLifecycle(observable, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getByName(String requestParams, CustomObserver<ResultBean> callback) {
        Observable<ResultBean> observable = ApiService.getInstance().getByName(requestParams);
        subscribeWithLifecycle(observable, callback);
    }

    /**
     * cacheKey picks the CacheManager entry. Callers that pass distinct keys keep separate cached
     * answers; reusing one key for different requestParams means the older answer is shown first.
     */
    public static void getWhiteApps(String cacheKey, String requestParams, CustomObserver<ResultBean<List<WhiteBean>>> callback) {
        // Full generic type for Gson, for the same reason as in getGroupApps.
        Type responseType = new TypeToken<ResultBean<List<WhiteBean>>>() {
        }.getType();
        Observable<ResultBean<List<WhiteBean>>> observable = ApiService.getInstance().getWhiteApps(requestParams);
        fetchWithCache(cacheKey, responseType, observable, callback);
    }


    /**
     * Returns a resume function for onErrorResumeNext that never recovers. In every case it
     * returns Observable.error of the same error, so the subscriber's onError runs afterward.
     */
    public static <T> Function<? super Throwable, ? extends ObservableSource<? extends T>> errorHandler(final Observable<T> observable) {
        return new Function<Throwable, ObservableSource<? extends T>>() {
            @Override
            public ObservableSource<? extends T> apply(Throwable error) throws Exception {
                // Only TokenInvalidException has a side effect; network, parse and other errors
                // pass straight through.
                if (error instanceof TokenInvalidException) {
                    // The flag lives on app.user.ApiUrls, a different type from app.net.ApiUrls
                    // despite the shared simple name. The full name is needed because inside
                    // app.net the simple name resolves to app.net.ApiUrls.
                    app.user.ApiUrls.tokenInvalid = true;
                    //User not login, go to login page.
                    AppApplication application = AppApplication.getInstance();
                    // Started from the application object, since the handler holds no reference to
                    // a screen.
                    LoginActivity.Launcher.launch(application, 1);
                }
                return Observable.error(error);
            }
        };
    }

    /**
     * url is only the cache key here, because the request itself is already in observable; getApps
     * and getWhiteApps pass caller-chosen keys. errorHandler sits before observeOn, so it runs on
     * the thread where the error arose, not the main thread. A failure after a cached item leaves
     * the callback with the cached data followed by onError.
     */
    public static <T> void fetchWithCache(final String url, final Type asType, final Observable<T> observable, CustomObserver callback) {
        // Bound to the screen's lifecycle when the payload is an Rx screen; otherwise the request runs unbound.
        ObservableTransformer transformer = upstream -> upstream;
        // Starts as the identity transformer, so the compose step below does nothing when neither
        // check matches, and one chain serves both cases.
        if (callback.getPayload() instanceof RxAppCompatActivity) {
            RxAppCompatActivity activity = (RxAppCompatActivity) callback.getPayload();
            transformer = activity.bindToLifecycle();
        } else if (callback.getPayload() instanceof RxFragment) {
            transformer = ((RxFragment) callback.getPayload()).bindToLifecycle();
        }
        // concat subscribes to the network observable only after the cache observable completes,
        // so the callback can get two onNext calls in order: cached answer, then server answer.
        // Example: a stored list of three apps shows at once, then the server's list of four
        // replaces it.
        Observable
                .concat(
                        new Observable<T>() {
                            @Override
                            public void subscribeActual(Observer<? super T> observer) {
                                //获取缓存数据。
                                String cache = CacheManager.getInstance().get(url);
                                // A missing or empty entry emits nothing, and the callback sees
                                // only the server's answer.
                                if (!TextUtils.isEmpty(cache)) {
                                    // Entries are written encoded by the doOnNext step below, so
                                    // they are decoded before parsing.
                                    cache = DataCodec.decodeData(cache);
                                    Gson gson = new Gson();
                                    // An entry that no longer reads as this answer counts as none: the server's answer
                                    // follows and replaces it.
                                    T data = null;
                                    try {
                                        data = gson.fromJson(cache, asType);
                                    } catch (JsonParseException ignored) {
                                    }
                                    // A null from a failed or empty parse means no item is sent
                                    // for the cache.
                                    if (data != null) {
                                        observer.onNext(data);
                                    }
                                }
                                // Completes whether or not an item was sent; concat starts the
                                // server request only after this completion.
                                observer.onComplete();
                            }
                        },
                        observable
                )
                .subscribeOn(Schedulers.io()) // 在哪个线程执行Observable内的代码
                .compose(transformer)
                .onErrorResumeNext(errorHandler(observable))
                .unsubscribeOn(Schedulers.io()) // 在哪个线程使上游停止发射事件
                .observeOn(AndroidSchedulers.mainThread()) // 在哪个线程使观察者接收（处理）数据
                .doOnNext(new Consumer<T>() {
                    // doOnNext sits after observeOn, so every item, the cached one included, is
                    // re-encoded and written back on the main thread just before the callback sees
                    // it. The server's answer, coming last, is the one left stored.
                    @Override
                    public void accept(T data) throws Exception {
                        Gson gson = new Gson();
                        // Serialised from the parsed object, not the raw response, so the entry
                        // holds Gson's form of the ResultBean, which the parse at the top reads
                        // back with asType.
                        String dataStr = gson.toJson(data);
                        dataStr = DataCodec.encodeData(dataStr);
                        // Overwrites the entry under the same key read at the top, so the next
                        // call with this key starts from this answer.
                        CacheManager.getInstance().put(url, dataStr);
                    }
                })
                .subscribe(callback);
    }

    /**
     * As in getWhiteApps, the caller's cacheKey selects the entry, and the full generic type lets
     * the cached JSON parse back into AppBean items.
     */
    public static void getApps(String cacheKey, String requestParams, CustomObserver<ResultBean<List<AppBean>>> callback) {
        Type responseType = new TypeToken<ResultBean<List<AppBean>>>() {
        }.getType();
        Observable<ResultBean<List<AppBean>>> observable = ApiService.getInstance().getApps(requestParams);
        fetchWithCache(cacheKey, responseType, observable, callback);
    }

}
