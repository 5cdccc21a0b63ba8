/*
 * Shows a switch that turns gesture checking on or off, plus a change-password link that is shown
 * only while the switch is on. The starting state comes from the turnOn and gesturePwd extras
 * given to start. Each flip by the user sends turnOn, the password and the token to the server,
 * and a success caches the choice locally. On a refusal or an error, restoreSwitch flips the
 * switch back with restoring set, so the listener does not send that change again.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.view.View
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.google.gson.Gson
import app.net.ApiRequests
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.PrefsUtils
import app.util2.ToastUtils
import kotlinx.android.synthetic.main.activity_gesture_lock.*
import org.json.JSONObject

class GestureLockActivity : BaseActivity() {
    companion object {
        fun start(context: Context, turnOn: String, gesturePwd: String) {
            val starter = Intent(context, GestureLockActivity::class.java)
            starter.putExtra("turnOn", turnOn)
            starter.putExtra("gesturePwd", gesturePwd)
            context.startActivity(starter)
        }
    }

    private var lastClickTime: Long = 0
    // Set while a change the server did not take is put back, so the switch does not send it again
    private var restoring = false
    /**
     * Read from the intent on first use and kept from then on.
     */
    private val turnOnSetting by lazy { intent.getStringExtra("turnOn") }
    private val gesturePassword by lazy { intent.getStringExtra("gesturePwd") }

    override fun getLayoutId(): Int {
        return R.layout.activity_gesture_lock
    }

    override fun initView() {
        // Only "1" counts as on, and any other value, null included, leaves the switch off. The
        // switch is set before the listener is attached, so the initial state is not sent to the
        // server.
        switch_button.isChecked = turnOnSetting == "1"
        setChangePwdVisible(turnOnSetting == "1")
        switch_button.setOnCheckedChangeListener { _, isChecked ->
            val turnOn = if (isChecked) "1" else "0"
            setChangePwdVisible(isChecked)
            // Visibility still follows the switch during a restore; only the server call is
            // skipped.
            if (!restoring) saveGestureSetting(turnOn)
        }
    }

    override fun initListener() {
        tv_change_password.setOnClickListener {
            SetUpGestureActivity.launch(this, "", true)
        }
    }

    override fun initData() {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent from here on.
        setIntent(intent)
    }

    private fun setChangePwdVisible(visible: Boolean) {
        //只有开启复核模式时才能修改手势密码
        if (visible) tv_change_password.visibility = View.VISIBLE
        else tv_change_password.visibility = View.GONE
    }

    private fun saveGestureSetting(turnOn: String) {

        val obj = JSONObject()
        obj.put("gesturePwd", gesturePassword)
        obj.put("turnOn", turnOn) //1 开启手势复核  0 关闭手势复核
        obj.put("token", TokenStore.getInstance(this).token)

        ApiRequests.getTokenRefresh(DataCodec.encodeData(obj.toString()),
            object : CustomObserver<ResultBean<*>>(this) {
                override fun onNext(t: ResultBean<*>) {
                    super.onNext(t)
                    if (t.code != 0) {
                        ToastUtils.show(t.msg)
                        // The toast shows the server's message first, then the switch returns to
                        // its earlier state.
                        restoreSwitch(turnOn)
                        return
                    }
                    // The cached safe password stays: RecoverGestureActivity checks against it.
                    val settings = Gson().fromJson(PrefsUtils.getJsonCache(this@GestureLockActivity, "turnOn"), GestureModel::class.java) ?: GestureModel()
                    // fromJson gives null when nothing is cached, so a new GestureModel is filled
                    // in that case; any field not set here keeps its cached value.
                    settings.gesturePwd = gesturePassword
                    settings.turnOn = turnOn
                    val json = Gson().toJson(settings)
                    // Caches gesturePwd and turnOn as GestureModel JSON under the key "turnOn",
                    // written only once the server has accepted the change.
                    PrefsUtils.putJsonCache(this@GestureLockActivity, "turnOn", json)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    restoreSwitch(turnOn)
                }
            })
    }

    /** Puts the switch back to the state the server still holds, without sending it. */
    private fun restoreSwitch(turnOn: String) {
        // Setting isChecked calls the listener synchronously, so the flag covers exactly that
        // call.
        restoring = true
        // The switch is set to the opposite of the state that failed: if turning on ("1") was
        // refused, it goes back to off.
        switch_button.isChecked = turnOn != "1"
        restoring = false
    }
}
