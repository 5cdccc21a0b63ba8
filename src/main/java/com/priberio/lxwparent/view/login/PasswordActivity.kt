/*
 * Signs a user in with a password: the caller passes a username and phone through start, and the
 * typed password is checked locally, encoded with DataCodec and sent with ApiRequests.getUserInfo.
 * A successful reply either sends an account with no phone to SetPasswordActivity to bind one, or
 * stores the token, device ids and login preferences and then asks for the gesture settings.
 * MainActivity opens as a fresh task only after that second request succeeds. Whether a phone was
 * passed decides if code login is offered and where the forgotten-password link leads.
 */
package com.priberio.lxwparent.view.login

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import app.net.ApiRequests
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DidManager
import app.util2.PrefsUtils
import app.util2.ToastUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.UserBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.view.personal.ContactWe2Activity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_password.*
import org.json.JSONException
import org.json.JSONObject

class PasswordActivity : BaseActivity() {

    private val username by lazy { intent.getStringExtra("username") }
    /**
     * Read on first use, and the !! makes a missing phone extra throw as soon as initView touches
     * it. Callers that go through start always supply one.
     */
    private val phone by lazy { intent.getStringExtra("phone")!! }


    override fun getLayoutId(): Int {
        return R.layout.activity_password
    }


    companion object {
        fun start(context: Context, username: String, phone: String) {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra("username", username)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun initData() {
    }

    override fun initView() {
        // An empty phone means code login cannot be offered, so its link is hidden.
        if (phone.isEmpty()) {
            tv_code_login.visibility = View.GONE
        } else {
            tv_code_login.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        tv_login.setOnClickListener {
            val password = et_password.text.toString()
            validateAndLogin(password)
        }
        tv_forget_pass.setOnClickListener {
            // Without a phone there is nothing to verify a code against, so the user is sent to
            // the contact screen instead of the reset flow.
            if (phone.isEmpty()) {
                val intent = Intent(this, ContactWe2Activity::class.java)
                startActivity(intent)
            } else {
                SetPasswordActivity.start(this, SetPasswordActivity.TYPE_RESET_PASSWORD)
            }

        }
        tv_code_login.setOnClickListener {
            CaptchaActivity.launch(this, phone, pwd = "***")
        }
    }

    /**
     * Rejects bad input with a toast before any request is made. The loading indicator is shown
     * only once both checks pass.
     */
    private fun validateAndLogin(password: String) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("密码不能为空")
            return
        }
        // Allows only 6 to 16 ASCII letters or digits. "abc123" passes, while "abc12" (too short)
        // or "abc 123" (contains a space) is rejected.
        if (!password.matches("^[a-zA-Z0-9]{6,16}$".toRegex())) {
            ToastUtils.showToast("密码由6-16位英文和数字组成")
            return
        }
        try {
            showLoading()
            val params = JSONObject()
            params.put("userName", username)
            // loginType 0 marks a password login, the same value later stored under logintype.
            params.put("loginType", 0)
            params.put("pwd", password)
            ApiRequests.getUserInfo(DataCodec.encodeData(params.toString()),
                object : CustomObserver<ResultBean<UserBean>>(this) {
                    override fun onNext(userBeanResultBean: ResultBean<UserBean>) {
                        super.onNext(userBeanResultBean)


                        // Code 0 is success. Any other code shows the server's message and leaves
                        // the user on this screen.
                        if (userBeanResultBean.code == 0) {
                            val userBean = userBeanResultBean.data!!
                            // An account with no bound phone has its token passed to the bind
                            // screen without being stored, so no session is saved here.
                            if (TextUtils.isEmpty(userBean.phone)) {
                                hideLoading()
                                // 未绑定手机号，进入设置密码界面
                                SetPasswordActivity.start(this@PasswordActivity, SetPasswordActivity.TYPE_BIND_PHONE_SKIPPABLE, userBean.token)
                            } else {
                                // The loading indicator stays up through this branch, and
                                // fetchGestureAndEnter hides it when the gesture reply arrives.
                                DidManager.selectDid(
                                    this@PasswordActivity,
                                    userBean.linkDids
                                )
                                TokenStore.getInstance(this@PasswordActivity)
                                    .saveToken(userBean.token)
                                //保存登录类型 0：密码登录
                                PrefsUtils.putInt(this@PasswordActivity, "logintype", 0)
                                // 保存用户名
                                PrefsUtils.putString(this@PasswordActivity, "username", username)
                                // 保存密码
                                PrefsUtils.putString(this@PasswordActivity, "password", password)

                                // Navigation to the main screen happens only inside the gesture
                                // reply, not here.
                                fetchGestureAndEnter()
                            }
                        } else {
                            hideLoading()
                            ToastUtils.showToast(userBeanResultBean.message)
                        }
                    }

                    // On a request failure the loading indicator is hidden so the user can try
                    // again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ToastUtils.showToast("网络错误")
                        hideLoading()
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取手势状态
     */
    private fun fetchGestureAndEnter() {
        // On code 0 the gesture settings are cached as JSON under turnOn before MainActivity
        // starts. Any other code only hides the loading indicator and opens nothing.
        ApiRequests.getGesture(object : CustomObserver<ResultBean<GestureModel>>(this) {
            override fun onNext(pswResult: ResultBean<GestureModel>) {
                super.onNext(pswResult)
                hideLoading()
                if (pswResult.code == 0) {
                    val gson = Gson()
                    val result = gson.toJson(pswResult.data)
                    PrefsUtils.putJsonCache(this@PasswordActivity, "turnOn", result)
                    val intent =
                        Intent(this@PasswordActivity, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task,
                    // which removes the login screens behind it.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    // This screen finishes 3000 ms later through a Handler on the current (main)
                    // thread, rather than at once.
                    Handler().postDelayed({
                        finish()
                    }, 3000)
                }
            }
        })
    }

}
