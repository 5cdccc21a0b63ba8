/*
 * Handles socket lifecycle events and text frames for the app. onMessage passes each frame to
 * handleMessage, which parses it as JSON and branches on its integer type field. Depending on the
 * type, it calls a registered callback, posts an Event to the greenrobot default bus, shows a
 * system notification or posts a dialog task to the main looper. Device online flags are kept in
 * AppSession state and updated before the device callback is told. Parse errors and missing fields
 * are caught and printed inside handleMessage rather than thrown to the caller; the other
 * lifecycle overrides call the base listener and then log.
 */
package app.socket

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.user.AppSession
import app.util2.DialogHelper
import app.util2.NotificationHelper
import com.priberio.lxwparent.AppApplication
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.UserBean
import com.priberio.lxwparent.utils.LogCook
import okhttp3.Response
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SocketListener : BaseSocketListener() {
    override fun onOpen(response: Response?) {
        super.onOpen(response)
        LogCook.info("连接成功")
    }

    override fun onClosing(code: Int, reason: String?) {
        super.onClosing(code, reason)
        LogCook.info("onClosing")
    }

    /**
     * An unmatched type value leaves the when with no effect, while a missing or non-integer type
     * throws JSONException, which the outer catch absorbs.
     */
    private fun handleMessage(text: String) {
        LogCook.info(text)
        try {
            val jsonObject = JSONObject(text)
            val type = jsonObject.getInt("type")
            val application = AppApplication.getInstance()
            when (type) {
                -1 -> EventBus.getDefault().post(Event(1012, null))
                // Two buses are used here: app.callback.EventBus returns callbacks that may be
                // null and so are checked each time, while the greenrobot default bus broadcasts
                // Event objects.
                51 -> {
//                语音消息
                    if (app.callback.EventBus.getInstance().getVoiceCallback() != null) {
                        app.callback.EventBus.getInstance().getVoiceCallback().onRefresh()
                    }
                    // The inner try means a missing voiceMsgTask or url only skips the Event post;
                    // the voice callback above has already run.
                    try {
                        val data = jsonObject.getJSONObject("data")
                        val voiceMsgTask = data.getJSONObject("voiceMsgTask")
                        val url = voiceMsgTask.getString("url")
                        EventBus.getDefault().post(Event(1013, url))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                52, 53 -> {
                    if (app.callback.EventBus.getInstance().getDeviceCallback() != null) {
                        app.callback.EventBus.getInstance().getDeviceCallback().onDataChanged()
                    }
                }
                54, 55 -> {
                    if (app.callback.EventBus.getInstance().getDeviceCallback() != null) {
                        app.callback.EventBus.getInstance().getDeviceCallback().onRefreshRequested()
                    }
                }
                56 -> {
                    // When the current device has openDeposit equal to 1, return leaves
                    // handleMessage at once, so no online flag changes and no device callback
                    // fires.
                    if (AppSession.getInstance().getDeviceBean() != null && AppSession.getInstance().getDeviceBean().openDeposit == 1) {
                        //socket不处理
                        return
                    }
                    val data = jsonObject.getJSONObject("data")
                    val did = data.getString("did")
                    val online = data.getInt("online")
                    // A did other than the current device id updates the first matching linked
                    // entry; orEmpty turns a null list into no iterations. Example: did "B" with
                    // online 1 sets B's online to true, and online 0 or any other value sets
                    // false.
                    if (!TextUtils.equals(AppSession.getInstance().getDeviceId(), did)) {
                        val weInfo = AppSession.getInstance().getWeInfo()
                        val linkedList = weInfo.linkDids
                        for (bean in linkedList.orEmpty()) {
                            if (TextUtils.equals(did, bean.did)) {
                                bean.online = online == 1
                                break
                            }
                        }

                    } else {
                        // Here the did is the current device, so its bean is updated directly.
                        AppSession.getInstance().getDeviceBean().online = online == 1
                    }
                    // This runs after the flag update even when no linked entry matched, so
                    // listeners always see the latest stored state.
                    if (app.callback.EventBus.getInstance().getDeviceCallback() != null) {
                        app.callback.EventBus.getInstance().getDeviceCallback().onDeviceStateChanged()
                    }
                }
                57 -> {//发送通知栏信息
                    val data = jsonObject.getJSONObject("data")
                    // The nested type picks both text and notification id: values 0 to 5 map to
                    // ids 1 to 6, and any other value shows nothing.
                    val notificationType = data.getInt("type")
                    when (notificationType) {
                        0 -> NotificationHelper.getInstance().showNotification(application, 1, application.getString(R.string.app_name), "会员购买成功")
                        1 -> NotificationHelper.getInstance().showNotification(application, 2, application.getString(R.string.app_name), "会员赠送成功")
                        2 -> NotificationHelper.getInstance().showNotification(application, 3, application.getString(R.string.app_name), "邀请成功")
                        3 -> NotificationHelper.getInstance().showNotification(application, 4, application.getString(R.string.app_name), "会员已到期")
                        4 -> NotificationHelper.getInstance().showNotification(application, 5, application.getString(R.string.app_name), "有新版本，请尽快升级")
                        5 -> NotificationHelper.getInstance().showNotification(application, 6, application.getString(R.string.app_name), "宝宝超出安全区域")
                    }
                }
                58 -> {
                    val data = jsonObject.getJSONObject("data")
                    val did = data.getString("did")
                    if (app.callback.EventBus.getInstance().getDidCallback() != null) {
                        app.callback.EventBus.getInstance().getDidCallback().addDevice(did)
                    }
                }
                59 -> {//设备不在线提示
                    // Uses notification id 7, the same id that type 63 uses for its out-of-zone
                    // alert.
                    NotificationHelper.getInstance().showNotification(application, 7, application.getString(R.string.app_name), "离线超过24小时，请检查蓝小咪是否在孩子手机上运行正常")
                }
                60, 61 -> {
                    EventBus.getDefault().post(Event(1001, null))
                }
                62 -> {
                    EventBus.getDefault().post(Event(1002, null))
                }
                63 -> {
                    val weInfo = AppSession.getInstance().getWeInfo()
                    val linkedList = weInfo.linkDids
                    val data = jsonObject.getJSONObject("data")
                    val did = data.getString("did")
                    // Unlike type 56 this loop has no break, so every linked entry with the
                    // matching did gets its own notification and dialog.
                    for (bean in linkedList) {
                        if (bean.did == did) {
                            NotificationHelper.getInstance().showNotification(application, 7, application.getString(R.string.app_name), bean.nickname + "已经超出安全区域")
                            // Posting to the main looper makes the dialog get built on the main
                            // thread, whichever thread delivers the frame.
                            Handler(Looper.getMainLooper()).post(OutOfZoneAlertTask(bean))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Reads the current activity when it runs, not when it is posted, so the dialog attaches to
     * whatever screen is in front at that moment.
     */
    internal class OutOfZoneAlertTask(val bean: UserBean.DidBean) : Runnable {
        override fun run() {
            val activity = AppApplication.getInstance().currentActivity
            DialogHelper.showConfirmDialog(activity, "温馨提示", "${bean.nickname}已经超出安全区域", "我知道了", true)
        }
    }

    override fun onMessage(text: String?) {
        super.onMessage(text)
        // A null frame becomes the string "null", which is not a JSON object, so JSONObject throws
        // and handleMessage catches it.
        handleMessage(text.toString())
    }

    override fun onBinaryMessage(byteString: ByteString?) {
        // Binary frames go only to the base class; nothing here parses or dispatches them.
        super.onBinaryMessage(byteString)

    }

    override fun onReconnect() {
        super.onReconnect()
        LogCook.info("重连")
    }

    override fun onClosed(code: Int, reason: String?) {
        super.onClosed(code, reason)
        LogCook.info("onClosed")
    }

    override fun onFailure(t: Throwable?, response: Response?) {
        super.onFailure(t, response)
        // With a null throwable the safe call yields null, and the logged text ends in "null".
        LogCook.info("onFailure" + t?.message)
    }
}
