/*
 * Lets the user clear the gesture password after proving they know the safe password. The confirm
 * button compares the typed code with safePwd from the GestureModel cached as JSON under "turnOn".
 * On a match, clearGesturePassword asks the server for an empty gesture password with turnOn "0".
 * Once the server accepts, the cached model is rewritten to match, the "isclear" flag is stored,
 * and the app restarts at MainActivity on a fresh task. The forgot-password link leads to
 * ContactWe2Activity instead.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.view.personal.ContactWe2Activity
import com.google.gson.Gson
import app.net.ApiRequests
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.KeyboardUtils
import app.util2.PrefsUtils
import app.util2.ToastUtils
import kotlinx.android.synthetic.main.activity_recover_gesture.*
import org.json.JSONObject

/*
 * 手势密码恢复页面
 * */
class RecoverGestureActivity : BaseActivity() {

    companion object {
        /*启动Activity*/
        fun start(context: Context) {
            context.startActivity(Intent(context, RecoverGestureActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_recover_gesture

    override fun initView() {

    }

    override fun initData() {

    }

    override fun initListener() {
        //忘记密码
        tv_forget_password.setOnClickListener {
            startActivity(Intent(this, ContactWe2Activity::class.java))
        }


        //确认
        tv_confirm.setOnClickListener {
            var inputCode = tiet_security_code.text.toString()
            if (TextUtils.isEmpty(inputCode)) {
                ToastUtils.show("密码不能为空")
                return@setOnClickListener
            }

            // Without a cached model there is nothing to compare against. The click then does
            // nothing further: it sends no request and shows no message.
            var jsonTempTurnOn = PrefsUtils.getJsonCache(this@RecoverGestureActivity, "turnOn")
            if (!TextUtils.isEmpty(jsonTempTurnOn)) {
                var tempGestureModel = Gson().fromJson(
                    jsonTempTurnOn,
                    GestureModel::class.java
                )
                // Plain string equality against the cached safePwd. The check is local and runs
                // before any request.
                if (inputCode.equals(tempGestureModel.safePwd)) {
                    showLoading()
                    clearGesturePassword()
                } else {
                    ToastUtils.show("密码错误")
                }
            }

        }
    }

    private fun clearGesturePassword() {
        var json = JSONObject()
        // Sending an empty gesturePwd together with turnOn "0" is how this request clears and
        // disables the gesture lock.
        json.put("gesturePwd", "")
        json.put("turnOn", "0")
        json.put("token", TokenStore.getInstance(this).token)
        ApiRequests.getTokenRefresh(
            DataCodec.encodeData(json.toString()),
            object : CustomObserver<ResultBean<*>>(this) {
                override fun onNext(t: ResultBean<*>) {
                    super.onNext(t)
                    hideLoading()
                    if (t.code == 0) {
                        ToastUtils.show("手势密码清除成功")

                        //清除成功以后
                        var tempJsonTurnOn = PrefsUtils.getJsonCache(this@RecoverGestureActivity, "turnOn")
                        // The cache is read again here rather than reused from the click handler.
                        // If it is empty by now, only the "isclear" flag is written.
                        if (!TextUtils.isEmpty(tempJsonTurnOn)) {
                            var tempGestureModel = Gson().fromJson(
                                tempJsonTurnOn,
                                GestureModel::class.java
                            )

                            // Mirrors the values just sent to the server, so the cached copy
                            // agrees with it.
                            tempGestureModel.gesturePwd = ""
                            tempGestureModel.turnOn = "0"

                            var gestureModelJson = Gson().toJson(tempGestureModel)
                            PrefsUtils.putJsonCache(
                                this@RecoverGestureActivity, "turnOn",
                                gestureModelJson
                            )
                        }

                        PrefsUtils.putBoolean(
                            this@RecoverGestureActivity,
                            "isclear",
                            true
                        )

                        // The keyboard is hidden before leaving, while the input view still
                        // exists.
                        KeyboardUtils.hideSoftInput(tiet_security_code)
                        var intent = Intent(this@RecoverGestureActivity, MainActivity::class.java);
                        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so
                        // pressing back in MainActivity does not return to these screens. finish()
                        // then closes this one.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(t.msg)
                    }
                }
            })
    }
}
