/*
 * Lets a user log in or register with a code sent by SMS to the phone number passed in through
 * launch. initData builds the hint text with the number grouped as 3-4-4 and picks the login or
 * register labels. The send button calls requestCode, which starts a 60-second countdown on a
 * main-thread handler once the server accepts the request. The login button sends the typed code
 * to getUserInfo. On success the token, login type and user name are saved, and enterAfterGesture
 * caches the gesture setting and opens MainActivity. The countdown value also acts as the send
 * button's state: 60 means idle.
 */
package com.priberio.lxwparent.view.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.UserBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.views.TitleBar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_captcha.*
import app.net.ApiRequests
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DidManager
import app.util2.KeyboardUtils
import app.util2.PrefsUtils
import app.util2.ToastUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 验证码登录页面
 */
class CaptchaActivity : BaseActivity() {
    /**
     * 输入的手机号码
     */
    private val phone by lazy { intent.getStringExtra("phone") }
    /**
     * Read from the "isSend" extra; true switches the labels and hint to register.
     */
    private val isRegister: Boolean by lazy { intent.getBooleanExtra("isSend", false) }
    /**
     * 密码
     */
    private val pwd by lazy { intent.getStringExtra("mPwd") }

    /**
     * Goes between the digit groups of the displayed phone number.
     */
    private val separator = " "

    /**
     * 消息what 倒计时
     */
    private val countdownWhat = 1
    /**
     * 倒计时60秒
     */
    private var countdown = 60
    /**
     * Each message lowers countdown by one, shows it on the grey button and posts the next message
     * a second later. Starting from 60, the button shows 59 down to 0 over sixty messages. The
     * sixty-first message restores the blue button and resets countdown to 60, which makes the
     * button clickable again.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == countdownWhat) {
                if (countdown > 0) {
                    countdown--
                    tv_get_code.text = getString(R.string.register_code, countdown)
                    tv_get_code.setBackgroundResource(R.drawable.radius_gray_border_20dp)
                    tv_get_code.setTextColor(ContextCompat
                        .getColor(this@CaptchaActivity, R.color.color_gray4))
                    sendMessageDelayed(obtainMessage(countdownWhat), 1000)
                } else {
                    tv_get_code.setBackgroundResource(R.drawable.radius_blue_border_20dp)
                    tv_get_code.setTextColor(ContextCompat
                        .getColor(this@CaptchaActivity, R.color.home2))
                    countdown = 60
                    tv_get_code.setText(R.string.send_verification_code)
                }
            }
        }
    }

    /**
     * 请求验证码
     */
    private fun requestCode() {
        // The number comes only from the intent and cannot be edited here, so an invalid one
        // closes the screen.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空")
            finish()
            return
        }
        // Exactly 11 characters are required; anything else closes the screen.
        if (11 != phone.length) {
            ToastUtils.show("手机号不正确")
            finish()
            return
        }
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("userName", phone)
        jsonObject.put("type", 0)
        // The JSON body is encoded with DataCodec before it is sent.
        ApiRequests.getQuota(DataCodec.encodeData(jsonObject.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(resultBean: ResultBean<*>) {
                super.onNext(resultBean)
                hideLoading()
                if (resultBean.code == 0) {
                    // The countdown starts only when the server returns code 0. A rejected request
                    // leaves the send button ready for another try.
                    countdownHandler.sendEmptyMessage(countdownWhat)
                    KeyboardUtils.showSoftInput(this@CaptchaActivity, et_code)
                } else {
                    ToastUtils.show(resultBean.msg)
                }
            }
        })
    }

    /**
     * 进入下个页面
     */
    private fun enterAfterGesture(){
        // Caches the same "turnOn" JSON as the start-up screen, but always opens MainActivity
        // without asking for the gesture. With a non-zero code it only hides the loading view and
        // stays on this screen.
        ApiRequests.getGesture(object : CustomObserver<ResultBean<GestureModel>>(this) {
            override fun onNext(t: ResultBean<GestureModel>) {
                super.onNext(t)
                if (t.code == 0) {
                    var turnOnString = Gson().toJson(t.data)
                    PrefsUtils.putJsonCache(this@CaptchaActivity, "turnOn", turnOnString)
                    val intent = Intent(this@CaptchaActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    // This screen is finished three seconds after MainActivity is started.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 3000)
                }
                hideLoading()
            }
        })
    }

    override fun initData() {
        val stringBuilder = StringBuilder()
        stringBuilder.append("使用")
        stringBuilder.append("<font color=\"#2E83EB\">")
        // index walks the same characters as the loop. A space follows the 3rd and 7th digits, so
        // "13812345678" shows as "138 1234 5678". The index != length check keeps a space from
        // being added at the end.
        if (11 == phone.length) {
            var index = 0
            for (value in phone) {
                stringBuilder.append(phone[index++])
                if ((index == 3 || index == 7) && index != phone.length) {
                    stringBuilder.append(separator)
                }
            }
        } else {
            stringBuilder.append(phone)
        }
        stringBuilder.append("</font>")
        if (isRegister) {
            tv_login.text = "注册"
            tb.setCenterText("注册")
            stringBuilder.append("注册")
        } else {
            tv_login.text = "登录"
            tb.setCenterText("验证码登录")
            stringBuilder.append("登录")
        }
        // launch() defaults pwd to "", so the password-login link shows only when a password was
        // passed.
        if (TextUtils.isEmpty(pwd)) {
            tv_password_login.visibility = View.GONE
        }
        // On API 24 and above the two-argument fromHtml is used; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_login_hint.text =
                Html.fromHtml(stringBuilder.toString(), Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv_login_hint.text = Html.fromHtml(stringBuilder.toString())
        }
    }

    override fun initView() {
    }

    override fun initListener() {
        tv_get_code.setOnClickListener {
            // A countdown value other than 60 means a countdown is running, so taps during it are
            // ignored.
            if (countdown != 60) {
                return@setOnClickListener
            }
            requestCode()
        }
        tv_login.setOnClickListener {
            var verifycode = et_code.text.toString()
            login(verifycode)
        }
        tv_password_login.setOnClickListener {
            PasswordActivity.start(this,phone,phone)
        }
    }

    companion object {
        /**
         * isRegister defaults to false and pwd to empty. They are stored as the "phone", "isSend"
         * and "mPwd" extras, which the lazy fields above read.
         */
        fun launch(context: Context, phone: String, isRegister: Boolean = false, pwd: String = "") {
            val intent = Intent(context, CaptchaActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("isSend", isRegister)
            intent.putExtra("mPwd", pwd)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_captcha

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The lazy phone, isRegister and pwd keep the values read on first access. The new intent
        // only affects later direct reads of intent.
        setIntent(intent)
    }


    /**
     * 登录
     */
    private fun login(verifycode: String) {
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show("验证码不能为空")
            return
        }
        // Only JSONException from building the body is caught. In that case the loading view shown
        // here stays up.
        try {
            showLoading()
            val jsonObject = JSONObject()
            jsonObject.put("userName", phone)
            jsonObject.put("loginType", 2)
            jsonObject.put("needCode", 1)
            jsonObject.put("code", verifycode)
            // The body is encoded with DataCodec, the same way as the code request.
            ApiRequests.getUserInfo(DataCodec.encodeData(jsonObject.toString()), object: CustomObserver<ResultBean<UserBean>>(this){
                override fun onNext(t: ResultBean<UserBean>) {
                    super.onNext(t)
                    // On success the linked dids are selected, then the token, "logintype" and
                    // "username" are saved. All of this happens before enterAfterGesture, so the
                    // values are in place when MainActivity starts. The loading view stays up
                    // until that request returns.
                    if (t.code == 0) {
                        DidManager.selectDid(this@CaptchaActivity, t.data.linkDids)
                        var tokenStore = TokenStore.getInstance(this@CaptchaActivity)
                        tokenStore.saveToken(t.data.token)
                        PrefsUtils.putInt(this@CaptchaActivity, "logintype", 0)
                        PrefsUtils.putString(this@CaptchaActivity, "username", phone)
                        enterAfterGesture()
                    } else {
                        hideLoading()
                        ToastUtils.show(t.message)
                    }
                }

                // A network error shows a toast and hides the loading view, and the user stays on
                // this screen.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastUtils.show("网络错误")
                    hideLoading()
                }
            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
