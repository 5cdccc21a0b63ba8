/*
 * Reports named usage events to Umeng's MobclickAgent. Each public report method passes a fixed
 * event id to report, which attaches the parameters from buildEventParams. Those are read from
 * AppSession at the moment of the call, so the uid and level sent belong to whatever parent the
 * session holds then.
 */
package app.user;

import android.content.Context;

import com.priberio.lxwparent.model.WeBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events of the app, handed to the analytics SDK (Umeng).
 */
public class Analytics {

    /** Parameters sent with an event: who the parent is, when known. */
    public static Map<String, Object> buildEventParams() {
        // A new map is built for each event; when the session holds no parent info, the event
        // still goes out, with an empty map.
        Map<String, Object> params = new HashMap<>();
        WeBean weInfo = AppSession.getInstance().getWeInfo();
        if (weInfo != null) {
            // uid and level are put exactly as WeBean returns them; HashMap accepts null values,
            // so a null result is stored as null.
            params.put("uid", weInfo.getUid());
            params.put("level", weInfo.getLevel());
        }
        return params;
    }

    private static void report(Context context, String eventId) {
        // onEventObject sends the map as the event's attributes, with the caller's context passed
        // through unchanged.
        MobclickAgent.onEventObject(context, eventId, buildEventParams());
    }

    /**
     * Each method below is a one-line alias for report with its own event id; a new event needs
     * one more line like these with a new id.
     */
    public static void reportLogin(Context context) { report(context, "login"); }
    public static void reportExitApp(Context context) { report(context, "exit_app"); }
    public static void reportNotice(Context context) { report(context, "open_notice"); }
    public static void reportAddress(Context context) { report(context, "open_address"); }
    public static void reportDeviceAdded(Context context) { report(context, "device_added"); }
    public static void reportDeviceAddFailed(Context context) { report(context, "device_add_failed"); }
    public static void reportAi(Context context) { report(context, "open_ai"); }
    public static void reportPlan(Context context) { report(context, "open_plan"); }
    public static void reportGreen(Context context) { report(context, "open_green"); }
    public static void reportEye(Context context) { report(context, "open_eye"); }
    public static void reportSoft(Context context) { report(context, "open_soft"); }
    public static void reportArea(Context context) { report(context, "open_area"); }
    public static void reportRecord(Context context) { report(context, "open_record"); }
    public static void reportLeave(Context context) { report(context, "open_leave"); }
    public static void reportScreen(Context context) { report(context, "open_screen"); }
    public static void reportWxPay(Context context) { report(context, "wx_pay"); }
    public static void reportOpenMember(Context context) { report(context, "open_member"); }
    public static void reportVip(Context context) { report(context, "open_vip"); }
    public static void reportMember(Context context) { report(context, "member"); }
}
