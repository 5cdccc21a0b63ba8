/*
 * Login screen with two sign-in paths: an account lookup and a WeChat authorization. initView
 * registers for EventBus events and, when the "toast" extra is 1, wipes the stored session;
 * initData builds the agreement text; initListener lets both login buttons proceed only when the
 * agreement box is ticked. The account path goes through queryAccount to the password or captcha
 * screens. The WeChat path sends an authorization request, receives the user info as an event, has
 * handleWechatUser log in with it, and then calls fetchGestureAndEnter to cache gesture settings
 * and open MainActivity.
 */
package com.priberio.lxwparent.view.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.priberio.lxwparent.AppApplication
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.LoginModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.UserBean
import com.priberio.lxwparent.model.WXUserInfo
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.utils.LogCook
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.view.personal.WebActivity
import com.priberio.lxwparent.wxapi.WXEntryActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

import app.net.ApiRequests
import app.user.Analytics
import app.user.ApiUrls
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DidManager
import app.util2.KeyboardUtils
import app.util2.PrefsUtils
import app.util2.ToastUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import java.util.regex.Pattern

class LoginActivity : BaseActivity() {
    /**
     * Read lazily from the "toast" extra and defaults to 0; only the value 1 changes behaviour, in
     * initView, and Launcher.launch is what sets it.
     */
    private val toastType by lazy { intent.getIntExtra("toast", 0) }
    /**
     * The pattern must match the whole string, so "" returns true and "12a" returns false, which
     * is why the caller also checks the length.
     */
    private fun isDigitsOnly(str: String): Boolean {
        val p = Pattern.compile("[0-9]*")
        val m = p.matcher(str)
        return m.matches()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // Registration must happen before any event can reach onEventReceived; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Value 1 clears the token, the saved username, password and wx strings and the device id,
        // and sets logintype back to 0.
        if (toastType == 1) {
            TokenStore.getInstance(this).clearToken()
            ToastUtils.show("登入失效")
            PrefsUtils.putString(this, "username", "")
            PrefsUtils.putString(this, "password", "")
            PrefsUtils.putInt(this, "logintype", 0) // 0 手机号，1 微信
            PrefsUtils.putString(this, "wx", "")
            DidManager.clearDid(this)
            // The push alias is reset to literal placeholder values, and the outcome is only
            // logged through LogCallback.
            PushAgent.getInstance(this).setAlias(
                "null",
                "null_type",
                LogCallback
            )
        }
    }

    /**
     * Sends the account as userName, encoded by DataCodec, and routes on the reply. When data is
     * present, regType 0 opens PasswordActivity; any other regType opens CaptchaActivity with the
     * returned pwd, but only if the phone is non-empty. When data is null, the account is handled
     * as an unregistered phone number.
     */
    private fun queryAccount(account: String) {
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("userName", account)
        ApiRequests.login(
            DataCodec.encodeData(jsonObject.toString()),
            object : CustomObserver<ResultBean<LoginModel>>(this) {
                override fun onNext(resultBean: ResultBean<LoginModel>) {
                    super.onNext(resultBean)
                    hideLoading()
                    // There is no branch for a non-zero code in this method; only super.onNext and
                    // hideLoading run.
                    if (resultBean.code == 0) {
                        if (resultBean.data != null) {
                            val phoneNumber = resultBean.data.phone
                            if (resultBean.data.regType == 0) {
                                PasswordActivity.start(
                                    this@LoginActivity,
                                    account,
                                    phoneNumber
                                )
                            } else {
                                // An empty phone number leads to no screen change and no message.
                                if (phoneNumber.isNotEmpty()) {
                                    CaptchaActivity.launch(
                                        this@LoginActivity, phoneNumber,
                                        pwd = resultBean.data.pwd
                                    )
                                }
                            }
                        } else {
                            // 说明是手机号码但是并没有注册，判断之后跳转
                            if (isDigitsOnly(account) && account.length == 11) {
                                CaptchaActivity.launch(this@LoginActivity, account, true)
                            } else {
                                ToastUtils.show("账号或手机号不正确")
                            }
                        }
                    }
                }
            })
    }

    override fun initData() {
        val cb_agree = findViewById<AppCompatCheckBox>(R.id.cb_agree)
        // Restores the saved agreement state; the listener in initListener writes every change
        // back under the same key.
        cb_agree.isChecked = PrefsUtils.getBoolean(this, "agree_agreement")
        val blue = Color.parseColor("#3182EB")
        //设置部分文字点击事件
        val ss = SpannableString(getString(R.string.login1))
        // Covers characters 7 up to but not including 13 of R.string.login1; these indices are
        // fixed, so they must be updated whenever that string's text changes.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "file:///android_asset/web/Service_h5.html")
                startActivity(intent)
            }

            // Replaces the default link look with blue text and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = blue //设置文字颜色
                ds.isUnderlineText = false
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Second link, covering characters 14 up to but not including 20 of the same string.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", "隐私协议")
                intent.putExtra("url", "file:///android_asset/web/Privacy_h5.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = blue //设置文字颜色
                ds.isUnderlineText = false
            }
        }, 14, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan
        // onClick handlers.
        findViewById<TextView>(R.id.tv_agree).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agree).text = ss
    }

    /**
     * Last step of the WeChat login. On code 0 it caches the GestureModel as JSON under "turnOn",
     * starts MainActivity and finishes this screen 3000 ms later; on any other code it only hides
     * the loading indicator.
     */
    private fun fetchGestureAndEnter() {
        ApiRequests.getGesture(object : CustomObserver<ResultBean<GestureModel>>(this) {
            override fun onNext(t: ResultBean<GestureModel>) {
                super.onNext(t)
                hideLoading()
                if (t.code == 0) {
                    val json = Gson().toJson(t.data)
                    PrefsUtils.putJsonCache(this@LoginActivity, "turnOn", json)
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    // Clearing the task removes this screen from the back stack, so Back from
                    // MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    Handler().postDelayed({ finish() }, 3000)
                }
                hideLoading()
            }
        })
    }

    private fun sendWechatAuth() {
        // This static field is set before sending, while the reply comes back to this screen
        // through the event handled in onEventReceived.
        WXEntryActivity.requestType = WXEntryActivity.REQUEST_LOGIN
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        AppApplication.getWxApiDefault().sendReq(req)
    }

    override fun initListener() {
        // Checks run in order: an empty account shows a toast, then an unticked agreement shows a
        // toast and hides the keyboard, and only after both is the lookup sent.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            val etAccountNumber = findViewById<TextInputEditText>(R.id.et_account_number)
            val account = etAccountNumber.text.toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(getString(R.string.account_number))
                return@setOnClickListener
            }
            if (!findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked) {
                ToastUtils.show("请您勾选下方同意协议按钮")
                KeyboardUtils.hideSoftInput(findViewById<TextInputEditText>(R.id.et_account_number))
                return@setOnClickListener
            }
            // Both login buttons reset this shared flag before starting a new attempt.
            ApiUrls.tokenInvalid = false
            queryAccount(account)
        }
        findViewById<ImageView>(R.id.iv_wx).setOnClickListener {
            if (!findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked) {
                ToastUtils.show("请您勾选下方同意协议按钮")
                KeyboardUtils.hideSoftInput(findViewById<TextInputEditText>(R.id.et_account_number))
                return@setOnClickListener
            }
            ApiUrls.tokenInvalid = false
            // The loading indicator shown here is hidden later, in handleWechatUser or
            // fetchGestureAndEnter.
            showLoading()
            sendWechatAuth()
        }
        findViewById<AppCompatCheckBox>(R.id.cb_agree).setOnCheckedChangeListener { buttonView, isChecked ->
            PrefsUtils.putBoolean(this, "agree_agreement", isChecked)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN makes handleWechatUser run on the main thread, so it can touch the UI and
     * start activities; events with any other code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        // 1011 为微信授权返回的用户信息
        if (event.code == 1011) {
            handleWechatUser(event.data as WXUserInfo)
        }

    }

    /**
     * Logs in with the WeChat openid as userName, loginType 1, and the avatar, nickname and sex.
     * On code 0 with no phone, it opens SetPasswordActivity with the token and stores nothing. On
     * code 0 with a phone, it saves the session and calls fetchGestureAndEnter. Any other code
     * shows the server message.
     */
    private fun handleWechatUser(data: WXUserInfo) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("userName", data.openid)
            jsonObject.put("loginType", 1)
            jsonObject.put("headimg", data.headimgurl)
            jsonObject.put("nickname", data.nickname)
            jsonObject.put("sex", data.sex)
            ApiRequests.getUserInfoAsync(DataCodec.encodeData(jsonObject.toString()), object : Observer<ResultBean<UserBean>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(userBeanResultBean: ResultBean<UserBean>) {
                    if (userBeanResultBean.code == 0) {
                        if (TextUtils.isEmpty(userBeanResultBean.data.phone)) {
                            hideLoading()
                            SetPasswordActivity.start(
                                this@LoginActivity,
                                SetPasswordActivity.TYPE_BIND_PHONE_SKIPPABLE,
                                userBeanResultBean.data.token
                            )
                        } else {
                            // These writes finish before fetchGestureAndEnter runs, so
                            // MainActivity opens only after the device id, token, login type and
                            // wx token are stored.
                            DidManager.selectDid(this@LoginActivity, userBeanResultBean.data.linkDids)
                            TokenStore.getInstance(this@LoginActivity).saveToken(userBeanResultBean.data.token)
                            PrefsUtils.putInt(this@LoginActivity, "logintype", 1) // 0 手机号，1 微信
                            PrefsUtils.putString(this@LoginActivity, "wx", data.wxtoken)
                            Analytics.reportLogin(this@LoginActivity)
                            fetchGestureAndEnter()
                        }
                    } else {
                        hideLoading()
                        ToastUtils.show(userBeanResultBean.message)
                    }
                }

                // Network failures hide the loading indicator, show a toast and log the message;
                // onSubscribe keeps no Disposable, so the request is not cancelled when the screen
                // closes.
                override fun onError(e: Throwable) {
                    hideLoading()
                    ToastUtils.show("网络错误")
                    LogCook.info(e.message)
                }

                override fun onComplete() {

                }

            })
        } catch (e: Exception) {
            // Catches only exceptions thrown while building the JSON or starting the request;
            // failures that arrive later go to onError.
            e.printStackTrace()
        }

    }

    /**
     * Logs the message from the push alias call with the success flag appended.
     */
    object LogCallback : UTrack.ICallBack {
        override fun onMessage(isSuccess: Boolean, message: String) {
            LogCook.info(message + isSuccess)
        }
    }

    /**
     * Clears the existing task before opening this screen; passing toast = 1 makes initView wipe
     * the stored session.
     */
    companion object Launcher {
        fun launch(context: Context, toast: Int = 0) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("toast", toast)
            context.startActivity(intent)
        }
    }
}
