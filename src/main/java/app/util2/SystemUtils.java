/*
 * Gathers static Android helpers: device identity, network state, package and version queries, SDK
 * level checks, list sizing, file reading, video frames and cache paths. Most take a Context and
 * call system services directly, with no shared state. The exception is hardwareInterfaceName,
 * which getMacAddressFromInterfaces compares against. Some helpers chain together. getMacAddress
 * picks a source by SDK level and can fall back to getWlanMacAddress, which in turn uses
 * readFileToString. getDiskCacheDir uses getCacheDirectory. getUniqueDeviceId tries several
 * identifiers in turn. Many methods swallow exceptions and return "", -1, false or null instead of
 * throwing.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SystemUtils {


    public static final String CLASS_PREFIX = "class/";
    public static final String METHOD_PREFIX = "method/";
    public static final String ACTION_VIEW = "android.intent.action.VIEW";

    /**
     * It must hold the wanted interface name before getMacAddressFromInterfaces runs. That method
     * compares each interface's name with it, ignoring case.
     */
    public static String hardwareInterfaceName = "";
    public static String WLAN_INTERFACE = "wlan0";


    /**
     * 网络类型
     **/
    //未知
    public static final int NETWORK_TYPE_NONE = -1;
    //其他
    public static final int NETWORK_TYPE_OTHER = 0;
    //wifi
    public static final int NETWORK_TYPE_WIFI = 1;
    //2g
    public static final int NETWORK_TYPE_2G = 2;
    //3g
    public static final int NETWORK_TYPE_3G = 3;
    //4g
    public static final int NETWORK_TYPE_4G = 4;

    /**
     * 获取META
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        // The value starts as "" and stays that way only when the package lookup fails. A key
        // absent from the meta-data bundle yields null from Bundle.getString.
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    /**
     * android 手机品牌信息
     *
     * @return
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获得wlan mac 地址
     *
     * @return
     */
    public static String getWlanMacAddress() {
        String macAddress = "";
        try {
            // Runs a shell command to read the kernel's wlan0 address file. Only the first line is
            // kept, trimmed.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fallback to the eth0 address file, upper-cased and cut to 17 characters, which is six
        // hex pairs plus five colons. Shorter content throws; that exception is caught here,
        // leaving "".
        if (macAddress == null || "".equals(macAddress)) {
            try {
                macAddress = readFileToString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * 判断app 是否运行
     *
     * @param context
     * @param packageName 包名
     * @return
     */
    public static boolean isProcessRunning(Context context, String packageName) {
        // The process name must equal the package name exactly. The loop keeps scanning after a
        // match, but the result is simply true once any entry matched.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(packageName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * 获取手机MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        // From Android N onward the address comes from the network interface list. Earlier
        // versions ask WifiInfo and fall back to the sysfs read when it reports an empty address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getMacAddressFromInterfaces();
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getMacAddress().equals("")) {
                macAddress = getWlanMacAddress();
            } else {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * 获取sd卡缓存路径
     *
     * @param context
     * @return
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // External cache is used when storage is mounted or built in, and the internal cache
        // directory otherwise. The external path from getCacheDirectory ends with a separator,
        // while the internal one does not.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = getCacheDirectory(context);
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 获取TelephonyManager
     *
     * @param context
     * @return
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        // Returns null when the service lookup throws, so callers have to handle a null manager.
        TelephonyManager telManager = null;
        try {
            telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return telManager;
    }

    /**
     * 设备型号
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * android系统版本
     *
     * @return
     */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return 应用版本号
     */
    public static int getVersionCode(Context context) {
        // Returns -1 when the app's own package cannot be found.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取应用版本名称
     *
     * @param context
     * @return 应用版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 连接网络的类型
     *
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // Wi-Fi is checked before mobile, so a device with both connected or connecting reports
        // WIFI. For mobile, the generation comes from the active network's subtype, not from the
        // mobile NetworkInfo. Example: Wi-Fi disconnected and an active LTE connection gives
        // NETWORK_TYPE_4G.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return NETWORK_TYPE_NONE;
        NetworkInfo myNetInfo = connectivityManager.getActiveNetworkInfo();

        if (null == myNetInfo || !myNetInfo.isAvailable())
            return NETWORK_TYPE_NONE;

        // Wifi
        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            NetworkInfo.State state = netInfo.getState();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return NETWORK_TYPE_WIFI;
            }
        }
        // 2G/3G/4g
        netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null) {
            NetworkInfo.State state = netInfo.getState();
            String name = netInfo.getSubtypeName();
            if (state != null
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // Listed subtypes map directly to 2G, 3G or 4G. Unlisted ones are classified by
                // subtype name, where TD-SCDMA, matched ignoring case, counts as 3G.
                switch (myNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORK_TYPE_2G;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NETWORK_TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_TYPE_4G;
                    default:
                        if (name.equalsIgnoreCase("TD-SCDMA")
                                || name.equalsIgnoreCase("")
                                || name.equalsIgnoreCase("")) {
                            return NETWORK_TYPE_3G;
                        } else {
                            return NETWORK_TYPE_OTHER;
                        }
                }
            }
        }
        return NETWORK_TYPE_NONE;
    }

    /**
     * 查询手机是否连着 Wi-Fi
     *
     * @return true有可用的活动网络且 Wi-Fi 已连接（或正在连接），false没有
     */
    public static boolean isWifiConnected(Context context) {
        // Both checks must pass: there must be an available active network, and the Wi-Fi
        // NetworkInfo must be connected or connecting. The active network itself need not be the
        // Wi-Fi one.
        boolean isInternal = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;

        NetworkInfo myNetworkInfo = manager.getActiveNetworkInfo();

        if (null != myNetworkInfo && myNetworkInfo.isAvailable()) {
            NetworkInfo networkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isInternal = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return isInternal;
    }

    /**
     * 返回状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Resolves the platform's status bar dimension by resource name at runtime and returns it
        // in pixels for the current display.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }


    /**
     * Each of these level checks compares Build.VERSION.SDK_INT with one named API level,
     * inclusive.
     */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 判断是否是 pad 平板
     *
     * @param context
     * @return 平板返回 True，手机返回 False
     */
    public static boolean isTablet(Context context) {
        // Masks out the screen size bits. Large and xlarge layouts count as tablets; small and
        // normal do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    /**
     * Reads the whole file as characters through readText. Any read or open exception propagates
     * to the caller.
     */
    public static String readFileToString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String ret = readText(reader);
        reader.close();
        return ret;
    }

    /**
     * Reads in 4096-character chunks until read returns -1 at end of stream. A zero-length read
     * just loops again.
     */
    public static String readText(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] tmp = new char[4096];
        int len;
        len = reader.read(tmp);

        while (len >= 0) {
            sb.append(tmp, 0, len);
            len = reader.read(tmp);
        }

        return sb.toString();
    }

    @SuppressLint("MissingPermission")
    public static String getUniqueDeviceId(Context mContext) {
        try {
            String deviceId = null;
            try {
                deviceId = getTelephonyManager(mContext).getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later refuse it to apps: the sources below follow.
            }
            if(!TextUtils.isEmpty(deviceId)){
                return deviceId;
            }
            deviceId = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(deviceId)){
                return deviceId;
            }
            if(!TextUtils.isEmpty(Build.SERIAL) && !TextUtils.equals("unknown",Build.SERIAL)){
                return Build.SERIAL;
            }
            deviceId = DeviceIdProvider.getId(mContext);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true exactly when getPackageInfo finds the package; a missing package is logged and
     * gives false.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks every installed package and compares names exactly against one fixed package name. A
     * null list returns false.
     */
    public static boolean isWeChatInstalled(Context mContext) {
        List<PackageInfo> packages = mContext.getPackageManager()
                .getInstalledPackages(0);

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String name = packageInfo.packageName;
                if (name.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取设备唯一 ID
     *
     * @param mContext 上下文
     * @return
     */
    public static String getTelephonyDeviceId(Context mContext) {
        //得到TelephonyManager对象
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID is returned only with a telephony service and a granted READ_PHONE_STATE
        // permission; otherwise the result is "".
        if (mTelephonyMgr != null) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return mTelephonyMgr.getDeviceId();
            }
        }
        return "";
    }


    /**
     * A null receiver is ignored. The IllegalArgumentException that unregisterReceiver throws for
     * a receiver not currently registered is swallowed.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Reading the response code performs the request. The result is true only for HTTP 200, and
     * network or URL exceptions propagate to the caller.
     */
    public static boolean isUrlReachable(String url) throws Exception {
        HttpURLConnection urlconnection = null;
        urlconnection = (HttpURLConnection) new URL(url).openConnection();

        if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return true;
        } else {
            return false;
        }

    }

    // 适用于SDK 24以上
    public static String getMacAddressFromInterfaces() {
        // Returns "" when no interface name matches, when the match has no hardware address, or
        // when enumeration throws. Each byte is formatted and appended in turn, and then the final
        // character is removed.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase(hardwareInterfaceName)) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macSb = new StringBuilder();
                    for (byte b : macBytes) {
                        macSb.append(String.format("", b));
                    }
                    if (macSb.length() > 0) {
                        macSb.deleteCharAt(macSb.length() - 1);
                    }
                    return macSb.toString();
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * 生产UUID
     *
     * @return UUID
     */
    public static String generateUuid() {
        // A random UUID's 36-character string loses its four hyphens, leaving 32 hex characters.
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }

    /**
     * 获得IntentKey相关值
     *
     * @param key
     * @return
     */
    public static String getIntentKeyValue(final String key) {
        // Looks up a public static field by name on a class loaded by name and returns it as a
        // String. A missing class, missing field or access failure gives null. The object passed
        // to Field.get is ignored because the field is static.
        try {
            Class<?> classIntentKey = Class.forName("com.ilike.cartoon.config.AppConfig$IntentKey");
            Field field = classIntentKey.getField(key);
            return (String) field.get(classIntentKey);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Null, finishing and destroyed activities are all reported as destroyed.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        } else if (activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * 动态计算ListView的高度
     */
    public static void setListViewHeightByChildren(ListView listView) {
        // Measures each row unconstrained and sums the heights, then adds one divider between each
        // pair of rows. Example: three rows of 100 px with 2 px dividers gives 300 + 2*2 = 304 px.
        // A null adapter leaves the layout unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Passing a null convertView makes the adapter build a fresh view for every row, so
            // this costs one full inflation per item.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static String getDeviceBrandStr() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Behaves like getMetaData, except that a failed package lookup is logged before "" is
     * returned.
     */
    public static String getMetaDataOrLog(Context context, String key) {
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static Bitmap getVideoFrame(String videoPath) {
        // The retriever is released in the finally block on every path, including after a
        // successful return. A bad path or a decoding failure is logged and gives null.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Get the app's cache directory path.
     */
    public static String getCacheDirectory(Context context) {

        // With an external cache directory, the result is its absolute path plus a separator.
        // Otherwise the path is built by hand under the external storage root, from the package
        // name and a cache folder.
        StringBuilder appCacheDir = new StringBuilder();
        File baseDir = context.getExternalCacheDir();
        if (baseDir != null) {
            appCacheDir.append(baseDir.getAbsolutePath());
            appCacheDir.append(File.separator);
        } else {
            appCacheDir.append(Environment.getExternalStorageDirectory().getPath());
            appCacheDir.append("/Android/data/");
            appCacheDir.append(context.getPackageName());
            appCacheDir.append("/cache/");
            appCacheDir.append(File.separator);
        }

        return appCacheDir.toString();
    }

}
