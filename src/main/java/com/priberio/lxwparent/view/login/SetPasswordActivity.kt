/*
 * A screen that takes a phone number and a verification code and runs in one of six modes, chosen
 * by the integer type extra that start() puts into the intent. initView sets the title, the button
 * text and the success message for the mode. The get-code button sends a request through
 * ApiRequests.getQuota, and when the reply has code 0 it starts a countdown that ticks once a
 * second on countdownHandler; a countdown value of 60 means idle. The confirm button checks the
 * inputs, then hands phone and code to ResetPasswordActivity in the password modes or sends them
 * through verifyCode in the phone modes. The activity stays registered on EventBus from initView
 * until onDestroy, and it closes itself when event 1007 arrives.
 */
package com.priberio.lxwparent.view.login

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.view.setting.SecurityCodeActivity
import com.priberio.lxwparent.views.TitleBar
import com.google.android.material.textfield.TextInputEditText

import app.user.AppSession
import app.user.TokenStore
import app.net.ApiRequests
import app.util2.DataCodec
import app.util2.KeyboardUtils
import app.util2.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SetPasswordActivity : BaseActivity() {

    /**
     * initView, the confirm button and requestVerificationCode all branch on these six constants.
     * Any other int keeps the layout's own titles and leaves resultMessage empty. It also sends no
     * "type" field in the code request, and the confirm button treats it like a password mode.
     */
    companion object {
        /**
         * 设置新密码
         */
        const val TYPE_SET_PASSWORD = 0

        /**
         * 重置密码
         */
        const val TYPE_RESET_PASSWORD = 1

        /**
         * 绑定手机号
         */
        const val TYPE_BIND_PHONE = 2

        /**
         * 绑定手机号，可跳过
         */
        const val TYPE_BIND_PHONE_SKIPPABLE = 3

        /**
         * 修改手机号
         */
        const val TYPE_MODIFY_PHONE = 4

        /**
         * 绑定手机号，完成后进入安全码页面
         */
        const val TYPE_BIND_PHONE_SECURITY = 5

        /**
         * @param token 本地没有 token 时使用的 token
         */
        fun start(context: Context, type: Int, token: String? = "") {
            // Both extras are read lazily later on. A caller may pass null as token, and the
            // activity then reads it back as null.
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra("token", token)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * When the intent has no "type" extra, the screen falls back to TYPE_SET_PASSWORD.
     */
    private val type by lazy { intent.getIntExtra("type", TYPE_SET_PASSWORD) }
    /**
     * This value is used only when TokenStore holds no token (in verifyCode) and when it is saved
     * in the skippable flow.
     */
    private val token by lazy { intent.getStringExtra("token") }

    /**
     * initView sets this per mode, and it appears as a toast only after verifyCode succeeds. The
     * password modes never show it on this screen.
     */
    private var resultMessage = ""

    override fun getLayoutId(): Int = R.layout.activity_set_password

    override fun initData() {}

    override fun initView() {
        // This call is paired with unregister in onDestroy. EventBus accepts the registration
        // because onEventReceived carries @Subscribe.
        EventBus.getDefault().register(this)
        when (type) {
            TYPE_SET_PASSWORD -> {
                findViewById<TitleBar>(R.id.tb).setCenterText("设置新密码")
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.GONE
                resultMessage = "设置成功"
            }
            TYPE_RESET_PASSWORD -> {
                findViewById<TitleBar>(R.id.tb).setCenterText("重置密码")
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.GONE
                resultMessage = "重置成功"
            }
            TYPE_BIND_PHONE -> {
                findViewById<TitleBar>(R.id.tb).setCenterText("绑定手机号")
                // Only the skippable mode shows a right-hand label. The listener set up in
                // initListener does nothing in the other modes anyway.
                findViewById<TitleBar>(R.id.tb).rightText.text = ""
                findViewById<TextView>(R.id.tv_next_step).text = "确定"
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.VISIBLE
                resultMessage = "绑定成功"
            }
            TYPE_BIND_PHONE_SKIPPABLE -> {
                findViewById<TitleBar>(R.id.tb).setCenterText("绑定手机号")
                findViewById<TitleBar>(R.id.tb).rightText.text = "跳过"
                findViewById<TextView>(R.id.tv_next_step).text = "确定"
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.VISIBLE
                resultMessage = "绑定成功"
            }
            TYPE_MODIFY_PHONE -> {
                findViewById<TitleBar>(R.id.tb).setCenterText("修改手机号")
                findViewById<TitleBar>(R.id.tb).rightText.text = ""
                findViewById<TextView>(R.id.tv_next_step).text = "确定"
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.GONE
                resultMessage = "修改成功"
            }
            // This mode looks the same as TYPE_BIND_PHONE and differs only in what happens after a
            // successful verify.
            TYPE_BIND_PHONE_SECURITY -> {
                findViewById<TextView>(R.id.tv_bind_hint).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.tb).setCenterText("绑定手机号")
                findViewById<TitleBar>(R.id.tb).rightText.text = ""
                findViewById<TextView>(R.id.tv_next_step).text = "确定"
                resultMessage = "绑定成功"
            }
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // countdown equals 60 only while idle, so taps during a running countdown are ignored.
            // The countdown starts only after a reply with code 0, so taps made while the request
            // is still pending are not blocked by this check.
            if (countdown != 60) return@setOnClickListener
            requestVerificationCode()
        }
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            val phoneView = findViewById<TextInputEditText>(R.id.et_phone)
            val phone = phoneView.text.toString()
            val codeView = findViewById<TextInputEditText>(R.id.et_code)
            val code = codeView.text.toString()
            if (TextUtils.isEmpty(phone)) {
                phoneView.error = "手机号不能为空"
                return@setOnClickListener
            }
            // Only the length is checked here, so any 11 characters pass.
            if (phone.length != 11) {
                phoneView.error = "请输入正确的手机号"
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("验证码不能为空")
                return@setOnClickListener
            }
            // The phone types verify the code here. The password types hand phone and code on to
            // ResetPasswordActivity, which sends them with the new password.
            when (type) {
                TYPE_BIND_PHONE, TYPE_BIND_PHONE_SECURITY -> {
                    // For example, TYPE_MODIFY_PHONE (4) falls into the next branch and sends
                    // "type": 1, while TYPE_BIND_PHONE_SECURITY (5) lands here and sends 0.
                    verifyCode(phone, code, 0)
                }
                // 可跳过的绑定或修改手机号
                TYPE_BIND_PHONE_SKIPPABLE, TYPE_MODIFY_PHONE -> {
                    verifyCode(phone, code, 1)
                }
                else -> {
                    ResetPasswordActivity.start(this, false, phone, code)
                }
            }
        }
        // The listener is set in every mode, but it acts only when the type is
        // TYPE_BIND_PHONE_SKIPPABLE.
        findViewById<TitleBar>(R.id.tb).rightText.setOnClickListener {
            if (type == TYPE_BIND_PHONE_SKIPPABLE) {
                showLoading()
                // The token from the intent is saved before navigateToMain sends its request.
                // Loading stays shown until that request answers.
                TokenStore.getInstance(this).saveToken(token);
                navigateToMain()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        // Event<*> matches events with any payload type. Codes other than 1007 are ignored.
        if (event.code == 1007) {
            finish()
        }
    }

    /**
     * The handler acts only on messages with this what value.
     */
    private val countdownMessageWhat = 1
    /**
     * 60 is both the starting value and the idle marker that the get-code button checks. The
     * handler sets it back to 60 once the count has run out.
     */
    private var countdown = 60
    /**
     * The handler is bound to the main looper, so the view updates in handleMessage run on the UI
     * thread.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == countdownMessageWhat) {
                // The first message at 60 shows 59, then each tick is 1000 ms apart.
                // The tick that shows 0 comes at about 59 s, and the next one at about 60 s
                // restores the idle look and resets countdown.
                if (countdown > 0) {
                    countdown--
                    findViewById<TextView>(R.id.tv_get_code).text = getString(R.string.register_code, countdown)
                    findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.radius_gray_border_20dp)
                    findViewById<TextView>(R.id.tv_get_code).setTextColor(ContextCompat.getColor(this@SetPasswordActivity, R.color.color_gray4))
                    // Each tick schedules the next one. The chain stops only when the else branch
                    // runs, because that branch posts nothing.
                    sendMessageDelayed(obtainMessage(countdownMessageWhat), 1000)
                } else {
                    // The blue border, the new text colour and the send label give the button its
                    // idle look again, matching countdown being reset to 60.
                    findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.radius_blue_border_20dp)
                    findViewById<TextView>(R.id.tv_get_code).setTextColor(ContextCompat.getColor(this@SetPasswordActivity, R.color.home2))
                    countdown = 60
                    findViewById<TextView>(R.id.tv_get_code).text = getString(R.string.send_verification_code)
                }
            }
        }
    }

    /**
     * The phone checks from the confirm button are repeated here because a code can be requested
     * before confirming.
     */
    private fun requestVerificationCode() {
        val phoneView = findViewById<TextInputEditText>(R.id.et_phone)
        val phone = phoneView.text.toString()
        if (TextUtils.isEmpty(phone)) {
            phoneView.error = "手机号不能为空"
            return
        }
        if (phone.length != 11) {
            phoneView.error = "请输入正确的手机号"
            return
        }
        showLoading()
        val json = JSONObject()
        json.put("userName", phone)
        when (type) {
            // Password flows send type 2 and phone flows send type 1.
            TYPE_SET_PASSWORD, TYPE_RESET_PASSWORD -> json.put("type", 2)
            TYPE_BIND_PHONE, TYPE_BIND_PHONE_SKIPPABLE, TYPE_MODIFY_PHONE, TYPE_BIND_PHONE_SECURITY -> json.put("type", 1)
        }
        // The JSON body goes through DataCodec.encodeData before it is sent. Code 0 starts the
        // countdown, and any other code shows the server's msg.
        ApiRequests.getQuota(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<*>>(this) {
                override fun onNext(resultBean: ResultBean<*>) {
                    super.onNext(resultBean)
                    hideLoading()
                    if (resultBean.code == 0) {
                        // The countdown and the soft keyboard on the code field start only on
                        // success. On a refusal the button stays idle, so the user can tap it
                        // again at once.
                        countdownHandler.sendEmptyMessage(countdownMessageWhat)
                        val codeView = findViewById<TextInputEditText>(R.id.et_code)
                        KeyboardUtils.showSoftInput(this@SetPasswordActivity, codeView)
                    } else {
                        ToastUtils.show(resultBean.msg)
                    }
                }
            })
    }

    /**
     * @param phoneType 请求中的 type：绑定手机号为 0，可跳过的绑定或修改手机号为 1
     */
    private fun verifyCode(phone: String, code: String, phoneType: Int) {
        showLoading()
        val json = JSONObject()
        // The token in TokenStore wins. The intent token is sent only when TokenStore reports it
        // as empty.
        json.put("token", if (TokenStore.getInstance(this).isTokenEmpty) token else TokenStore.getInstance(this).token)
        json.put("phone", phone)
        json.put("code", code)
        json.put("type", phoneType)
        ApiRequests.removeItem(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(resultBean: ResultBean<*>) {
                super.onNext(resultBean)
                if (resultBean.code == 0) {
                    // weInfo is reached through safe calls, so when it is null the session is not
                    // updated, but the flow still goes on.
                    AppSession.getInstance().weInfo?.setIsBindPhone(1)
                    AppSession.getInstance().weInfo?.setPhone(phone)
                    ToastUtils.show(resultMessage)
                    // The skippable flow, like the skip button, saves the intent token and goes to
                    // the home page; loading stays shown until the gesture request answers.
                    if (type == TYPE_BIND_PHONE_SKIPPABLE) {
                        // On this path loading stays shown until the reply to getGesture. If that
                        // reply has code 0, loading is never hidden, and the activity finishes
                        // three seconds after MainActivity starts.
                        TokenStore.getInstance(this@SetPasswordActivity).saveToken(token);
                        navigateToMain()
                    } else if (type == TYPE_BIND_PHONE_SECURITY) {
                        hideLoading()
                        SecurityCodeActivity.start(this@SetPasswordActivity)
                        finish()
                    } else {
                        hideLoading()
                        // Plain binding and modifying post event 1008 with a null payload before
                        // closing.
                        EventBus.getDefault().post(Event(1008, null))
                        finish()
                    }

                } else {
                    hideLoading()
                    ToastUtils.show(resultBean.msg)
                }
            }
        })
    }

    /**
     * 获取到手势密码后跳转到首页
     */
    private fun navigateToMain() {
        // Code 0 opens MainActivity. Any other code hides loading and shows msg, so the user stays
        // here with the token already saved.
        ApiRequests.getGesture(object : CustomObserver<ResultBean<GestureModel>>(this) {
            override fun onNext(t: ResultBean<GestureModel>) {
                super.onNext(t)
                // When the gesture request is refused, loading is hidden and the message shown.
                if (t.code == 0) {
                    val intent = Intent(this@SetPasswordActivity, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task,
                    // so Back from it does not return to these screens.
                    intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // 3 秒后关闭当前页面
                    Handler().postDelayed({ finish() }, 3000)
                } else {
                    hideLoading()
                    ToastUtils.show(t.msg)
                }
            }

            // On a failed request loading is hidden and nothing else happens, so the user can tap
            // again to retry.
            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes the registration made in initView, so events posted after the activity is
        // destroyed no longer reach it.
        EventBus.getDefault().unregister(this)
    }
}
