/*
 * Declares the backend endpoints as Retrofit methods, each returning an RxJava Observable of a
 * ResultBean. Holder keeps one generated implementation and builds a new one when ApiUrls.BASE_URL
 * no longer matches the URL it was built for. Before building, it sets HttpClientProviderImpl's
 * static retrofit field to null. Every method except uploadFile is form-encoded with one field
 * named param; uploadFile is multipart.
 */
package app.net;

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

import java.util.List;

import app.user.ApiUrls;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend's API. Each call posts the DataCodec-encoded JSON as form field "param" and gets a
 * DataCodec-encoded ResultBean back (decoded by GsonConverterFactory).
 */
public interface ApiService {

    /** The service on the current {@link ApiUrls#BASE_URL} (built again when that changes). */
    static ApiService getInstance() {
        // Delegates to Holder because an interface's own fields are implicitly static final, so
        // the mutable cache has to live in a nested class. Call this each time rather than keeping
        // the result, since an instance fetched earlier stays bound to the base URL it was built
        // with.
        return Holder.get();
    }

    /**
     * Nested in an interface, this class is implicitly public and static; its two fields together
     * record which base URL the cached service belongs to.
     */
    final class Holder {
        private static String baseUrl;
        private static ApiService service;

        /**
         * Static synchronized locks on the Holder class, so two threads cannot both see a stale
         * URL and build two services at once.
         */
        static synchronized ApiService get() {
            // Rebuilds on the first call or after BASE_URL changes. For example, a service built
            // for base A, followed by BASE_URL being set to B, means the next call builds a new
            // service for B. BASE_URL must not be null here, because equals is called on it.
            if (service == null || !ApiUrls.BASE_URL.equals(baseUrl)) {
                baseUrl = ApiUrls.BASE_URL;
                // Cleared before the new provider is created, so getRetrofit on that provider does
                // not find the instance left over from the old base URL.
                HttpClientProviderImpl.retrofit = null;
                // Retrofit's create generates the implementation from the annotations below; the
                // relative paths resolve under baseUrl.
                service = new HttpClientProviderImpl(baseUrl).getRetrofit().create(ApiService.class);
            }
            return service;
        }
    }

    /**
     * Retrofit form-encodes the param value itself, so callers pass the encoded string unescaped.
     * Retrofit's RxJava adapter sends the request when the Observable is subscribed, and sends it
     * again on each further subscription.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<ResultBean<LoginModel>> login(@Field("param") String param);

    /**
     * A raw ResultBean gives Gson no type for its data, so any data comes back as generic maps and
     * lists rather than a model class.
     */
    @FormUrlEncoded
    @POST("logoutUser")
    Observable<ResultBean> logoutUser(@Field("param") String param);

    @FormUrlEncoded
    @POST("updatePassword")
    Observable<ResultBean> updatePassword(@Field("param") String param);

    @FormUrlEncoded
    @POST("updateNickname")
    Observable<ResultBean> updateNickname(@Field("param") String param);

    @FormUrlEncoded
    @POST("getImageCaptcha")
    Observable<ResultBean<ImgCodeBean>> getImageCaptcha(@Field("param") String param);

    /**
     * The data is a plain list of strings, with no model class.
     */
    @FormUrlEncoded
    @POST("getAvatarList")
    Observable<ResultBean<List<String>>> getAvatarList(@Field("param") String param);

    /**
     * Returns one AppBean; getApps at the end returns a list of the same type.
     */
    @FormUrlEncoded
    @POST("getAppDetail")
    Observable<ResultBean<AppBean>> getAppDetail(@Field("param") String param);

    @FormUrlEncoded
    @POST("getAuthList")
    Observable<ResultBean<List<AuthBean>>> getAuthList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPermissionList")
    Observable<ResultBean<List<PermissionBean>>> getPermissionList(@Field("param") String param);

    /**
     * The data is wrapped in ListData rather than being a bare List, unlike most list endpoints
     * here.
     */
    @FormUrlEncoded
    @POST("getAccessRecords")
    Observable<ResultBean<ListData<AccessRecordModel>>> getAccessRecords(@Field("param") String param);

    @FormUrlEncoded
    @POST("getWebsiteUrls")
    Observable<ResultBean<List<DidWebsiteUrlModel>>> getWebsiteUrls(@Field("param") String param);

    /**
     * The Java name differs from the path, and the server sees only the path. The Option/ prefix
     * resolves under the base URL's path, giving the base plus Option/getGroupApkInfo.
     */
    @FormUrlEncoded
    @POST("Option/getGroupApkInfo")
    Observable<ResultBean<List<TypeAppBean>>> getGroupApps(@Field("param") String param);

    @FormUrlEncoded
    @POST("getInvitation")
    Observable<ResultBean<InvitationBean>> getInvitation(@Field("param") String param);

    @FormUrlEncoded
    @POST("getNotices")
    Observable<ResultBean<List<NoticeBean>>> getNotices(@Field("param") String param);

    @FormUrlEncoded
    @POST("getHomeOne")
    Observable<ResultBean<H1Bean>> getHomeOne(@Field("param") String param);

    /**
     * Uses its own element type, Notice2Bean, separate from the NoticeBean list returned by
     * getNotices.
     */
    @FormUrlEncoded
    @POST("getNotices2")
    Observable<ResultBean<List<Notice2Bean>>> getNotices2(@Field("param") String param);

    @FormUrlEncoded
    @POST("getMemberPrices")
    Observable<ResultBean<List<MemberPriceBean>>> getMemberPrices(@Field("param") String param);

    @FormUrlEncoded
    @POST("getProductIntros")
    Observable<ResultBean<List<PayProductIntroBean>>> getProductIntros(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPlanList")
    Observable<ResultBean<List<PlanListBean>>> getPlanList(@Field("param") String param);

    /**
     * Shares PublicModel with getPublicConfig; the two differ only in path.
     */
    @FormUrlEncoded
    @POST("getPublicInfo")
    Observable<ResultBean<PublicModel>> getPublicInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPublicConfig")
    Observable<ResultBean<PublicModel>> getPublicConfig(@Field("param") String param);

    @FormUrlEncoded
    @POST("getLeaveList")
    Observable<ResultBean<List<LeavBean>>> getLeaveList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getAreaList")
    Observable<ResultBean<List<AreaBean>>> getAreaList(@Field("param") String param);

    /**
     * Wrapped in ListData, like getAccessRecords and getPluginList.
     */
    @FormUrlEncoded
    @POST("getScreenHosts")
    Observable<ResultBean<ListData<ScreenhostBean>>> getScreenHosts(@Field("param") String param);

    @FormUrlEncoded
    @POST("getServiceInfo")
    Observable<ResultBean<ServiceBean>> getServiceInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("getSoundList")
    Observable<ResultBean<List<SoundBean>>> getSoundList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getApkUsage")
    Observable<ResultBean<List<ApkUseBean>>> getApkUsage(@Field("param") String param);

    @FormUrlEncoded
    @POST("getAddressList")
    Observable<ResultBean<List<AddressBean>>> getAddressList(@Field("param") String param);

    /**
     * Raw ResultBean, so only the envelope is typed; the same holds for every endpoint declared
     * with a bare ResultBean.
     */
    @FormUrlEncoded
    @POST("performAction")
    Observable<ResultBean> performAction(@Field("param") String param);

    @FormUrlEncoded
    @POST("getShotList")
    Observable<ResultBean<List<ShotBean>>> getShotList(@Field("param") String param);

    @FormUrlEncoded
    @POST("submitAction")
    Observable<ResultBean> submitAction(@Field("param") String param);

    @FormUrlEncoded
    @POST("getWeInfo")
    Observable<ResultBean<WeBean>> getWeInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("cancelAction")
    Observable<ResultBean> cancelAction(@Field("param") String param);

    /**
     * Despite the name, the result is untyped, so callers must read the data from Gson's generic
     * structures.
     */
    @FormUrlEncoded
    @POST("getDeviceList")
    Observable<ResultBean> getDeviceList(@Field("param") String param);

    @FormUrlEncoded
    @POST("removeItem")
    Observable<ResultBean> removeItem(@Field("param") String param);

    /**
     * Returns the same UserBean type as getUserProfile, from a different path.
     */
    @FormUrlEncoded
    @POST("getUserInfo")
    Observable<ResultBean<UserBean>> getUserInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("resetDevice")
    Observable<ResultBean> resetDevice(@Field("param") String param);

    @FormUrlEncoded
    @POST("enableFeature")
    Observable<ResultBean> enableFeature(@Field("param") String param);

    @FormUrlEncoded
    @POST("disableFeature")
    Observable<ResultBean> disableFeature(@Field("param") String param);

    @FormUrlEncoded
    @POST("syncSettings")
    Observable<ResultBean> syncSettings(@Field("param") String param);

    @FormUrlEncoded
    @POST("activateCard")
    Observable<ResultBean> activateCard(@Field("param") String param);

    @FormUrlEncoded
    @POST("addUrlToBlacklist")
    Observable<ResultBean> addUrlToBlacklist(@Field("param") String param);

    @FormUrlEncoded
    @POST("uploadException")
    Observable<ResultBean> uploadException(@Field("param") String param);

    @FormUrlEncoded
    @POST("checkStatus")
    Observable<ResultBean> checkStatus(@Field("param") String param);

    @FormUrlEncoded
    @POST("clearCache")
    Observable<ResultBean> clearCache(@Field("param") String param);

    /**
     * Returns a typed OrderBean, whereas confirmOrder below leaves its data untyped.
     */
    @FormUrlEncoded
    @POST("getOrder")
    Observable<ResultBean<OrderBean>> getOrder(@Field("param") String param);

    @FormUrlEncoded
    @POST("confirmOrder")
    Observable<ResultBean> confirmOrder(@Field("param") String param);

    @FormUrlEncoded
    @POST("refreshSession")
    Observable<ResultBean> refreshSession(@Field("param") String param);

    @FormUrlEncoded
    @POST("unbindDevice")
    Observable<ResultBean> unbindDevice(@Field("param") String param);

    @FormUrlEncoded
    @POST("submitFeedback")
    Observable<ResultBean> submitFeedback(@Field("param") String param);

    @FormUrlEncoded
    @POST("verifyCode")
    Observable<ResultBean> verifyCode(@Field("param") String param);

    @FormUrlEncoded
    @POST("uploadLog")
    Observable<ResultBean> uploadLog(@Field("param") String param);

    /**
     * The data is wrapped in ListData with PluginBean elements.
     */
    @FormUrlEncoded
    @POST("getPluginList")
    Observable<ResultBean<ListData<PluginBean>>> getPluginList(@Field("param") String param);

    /**
     * Untyped, unlike getGroupApps; it also sits at the base URL's root rather than under Option/.
     */
    @FormUrlEncoded
    @POST("getGroupApkPage")
    Observable<ResultBean> getGroupApkPage(@Field("param") String param);

    @FormUrlEncoded
    @POST("getSubmitResult")
    Observable<ResultBean> getSubmitResult(@Field("param") String param);

    @FormUrlEncoded
    @POST("getHomeList")
    Observable<ResultBean> getHomeList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getRecordState")
    Observable<ResultBean> getRecordState(@Field("param") String param);

    /**
     * Untyped; getVersionInfo is the endpoint that decodes into VersionBean.
     */
    @FormUrlEncoded
    @POST("getVersionCheck")
    Observable<ResultBean> getVersionCheck(@Field("param") String param);

    @FormUrlEncoded
    @POST("getUserProfile")
    Observable<ResultBean<UserBean>> getUserProfile(@Field("param") String param);

    @FormUrlEncoded
    @POST("getServiceStatus")
    Observable<ResultBean> getServiceStatus(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPassInfo")
    Observable<ResultBean<PassBean>> getPassInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("getAppSwitch")
    Observable<ResultBean> getAppSwitch(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPayRecord")
    Observable<ResultBean> getPayRecord(@Field("param") String param);

    @FormUrlEncoded
    @POST("getSettingsRaw")
    Observable<ResultBean> getSettingsRaw(@Field("param") String param);

    @FormUrlEncoded
    @POST("getQuota")
    Observable<ResultBean> getQuota(@Field("param") String param);

    @FormUrlEncoded
    @POST("getSettingBean")
    Observable<ResultBean<SettingBean>> getSettingBean(@Field("param") String param);

    @FormUrlEncoded
    @POST("getTokenRefresh")
    Observable<ResultBean> getTokenRefresh(@Field("param") String param);

    @FormUrlEncoded
    @POST("getHomeBeans")
    Observable<ResultBean<List<HomeBean>>> getHomeBeans(@Field("param") String param);

    @FormUrlEncoded
    @POST("getBannerState")
    Observable<ResultBean> getBannerState(@Field("param") String param);

    @FormUrlEncoded
    @POST("getUnreadCount")
    Observable<ResultBean> getUnreadCount(@Field("param") String param);

    @FormUrlEncoded
    @POST("getMessageList")
    Observable<ResultBean> getMessageList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getWeStatus")
    Observable<ResultBean> getWeStatus(@Field("param") String param);

    @FormUrlEncoded
    @POST("getQiniuToken")
    Observable<ResultBean<QiniuTokenBean>> getQiniuToken(@Field("param") String param);

    @FormUrlEncoded
    @POST("getCouponList")
    Observable<ResultBean> getCouponList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getPayStatus")
    Observable<ResultBean> getPayStatus(@Field("param") String param);

    @FormUrlEncoded
    @POST("getStatsReport")
    Observable<ResultBean> getStatsReport(@Field("param") String param);

    @FormUrlEncoded
    @POST("getConfigItem")
    Observable<ResultBean> getConfigItem(@Field("param") String param);

    @FormUrlEncoded
    @POST("getTaskList")
    Observable<ResultBean> getTaskList(@Field("param") String param);

    @FormUrlEncoded
    @POST("getExtraInfo")
    Observable<ResultBean> getExtraInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("getDetailInfo")
    Observable<ResultBean> getDetailInfo(@Field("param") String param);

    /**
     * The data decodes into VersionBean.
     */
    @FormUrlEncoded
    @POST("getVersionInfo")
    Observable<ResultBean<VersionBean>> getVersionInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("getAppsAsync")
    Observable<ResultBean> getAppsAsync(@Field("param") String param);

    @Multipart
    @POST("uploadFile")
    Observable<ResultBean> uploadFile(@Part("param") RequestBody requestBody, @Part MultipartBody.Part body);

    /**
     * The data decodes into GestureModel.
     */
    @FormUrlEncoded
    @POST("getGesture")
    Observable<ResultBean<GestureModel>> getGesture(@Field("param") String param);

    @FormUrlEncoded
    @POST("getByName")
    Observable<ResultBean> getByName(@Field("param") String param);

    /**
     * Another Option/ path under the base URL; the data is a list of WhiteBean.
     */
    @FormUrlEncoded
    @POST("Option/getApkWhitePageData")
    Observable<ResultBean<List<WhiteBean>>> getWhiteApps(@Field("param") String param);

    /**
     * Option/ path again; the data is a list of the same AppBean that getAppDetail returns singly.
     */
    @FormUrlEncoded
    @POST("Option/getApkPageData")
    Observable<ResultBean<List<AppBean>>> getApps(@Field("param") String param);
}
