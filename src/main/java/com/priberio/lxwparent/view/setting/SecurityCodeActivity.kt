/*
 * Sets a six-character safe password and then moves on to setting up or verifying the gesture
 * password. Two text watchers flag each field inline until it holds exactly 6 characters. The
 * execute button sends the code only when both fields are 6 long and equal. setSafePwd posts it
 * through getTokenRefresh with type 1, then stores it in the GestureModel cached under "turnOn",
 * the same cache RecoverGestureActivity reads. Whether that cache already holds a gesture password
 * decides the next screen: SetUpGestureActivity when it does not, GestureLockActivity when it
 * does.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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
import kotlinx.android.synthetic.main.activity_security_code.*
import org.json.JSONObject

/*
* 安全密码设置页面
* */
class SecurityCodeActivity : BaseActivity() {

    companion object {
        /*启动Activity*/
        fun start(context: Context) {
            context.startActivity(Intent(context, SecurityCodeActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_security_code
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        /*新密码*/
        tiet_security_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is tested: "12345" shows the error, and any 6 characters clear
                // it.
                if (tiet_security_code.text.toString().length != 6) {
                    til_new_pwd.error = "请输入6位数字密码"
                } else {
                    til_new_pwd.error = null
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        /*确认密码*/
        tiet_confirm_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirmation field follows the same rule and reports on its own layout, so
                // each field shows its error separately.
                if (tiet_confirm_code.text.toString().length != 6) {
                    til_confirm_pwd.error = "请输入6位数字密码"
                } else {
                    til_confirm_pwd.error = null
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        //点击执行
        tv_carry_out.setOnClickListener {
            val newCode = tiet_security_code.text.toString()
            val confirmCode = tiet_confirm_code.text.toString()
            if (TextUtils.isEmpty(newCode)) {
                ToastUtils.show("密码不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(confirmCode)) {
                ToastUtils.show("密码不能为空")
                return@setOnClickListener
            }
            // If either field is not 6 long, the click ends silently and the inline errors are the
            // only feedback.
            if (newCode.length == 6 && confirmCode.length == 6) {
                // A mismatch stops here, before any request or loading indicator.
                if (!TextUtils.equals(
                        newCode, confirmCode
                    )
                ) {
                    ToastUtils.show("两次密码不一致")
                    return@setOnClickListener
                }
                setSafePwd(newCode)
            }
        }
    }

    /*设置安全密码*/
    private fun setSafePwd(code: String) {
        showLoading()
        var json = JSONObject()
        json.put("type", 1)
        json.put("safePwd", code)
        json.put("token", TokenStore.getInstance(this).token)
        ApiRequests.getTokenRefresh(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(t: ResultBean<*>) {
                super.onNext(t)
                hideLoading()
                if (t.code == 0) {
                    ToastUtils.show("设置成功")
                    var jsonTempTurnOn = PrefsUtils.getJsonCache(this@SecurityCodeActivity, "turnOn")
                    var tempGestureModel: GestureModel? = null
                    if (!TextUtils.isEmpty(jsonTempTurnOn)) {
                        tempGestureModel = Gson().fromJson(jsonTempTurnOn, GestureModel::class.java)
                    }
                    // A missing or empty cache yields a fresh GestureModel, so the safe password
                    // is stored even on first setup.
                    if (tempGestureModel == null) tempGestureModel = GestureModel()
                    tempGestureModel.safePwd = code
                    var gestureModelJson = Gson().toJson(tempGestureModel)
                    PrefsUtils.putJsonCache(this@SecurityCodeActivity, "turnOn", gestureModelJson)
                    // An empty or null gesturePwd means no gesture lock exists yet, so setup opens
                    // with an empty string and false. Otherwise the existing lock must be
                    // verified.
                    if (TextUtils.isEmpty(tempGestureModel?.gesturePwd)) {//设置手势密码
                        SetUpGestureActivity.launch(this@SecurityCodeActivity, "", false)
                    } else {//验证手势密码
                        // toString() on a null field passes the text "null", not an empty string.
                        GestureLockActivity.start(this@SecurityCodeActivity, tempGestureModel?.turnOn.toString(), tempGestureModel?.gesturePwd.toString())
                    }
                    // Closes this screen whichever next screen was opened, so pressing back does
                    // not return to it.
                    finish()
                } else {
                    ToastUtils.show(t.msg)
                }
            }
        })
    }
}
