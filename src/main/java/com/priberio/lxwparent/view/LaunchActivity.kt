/*
 * Decides where the app goes at start-up. initView first drops a second launcher copy of this
 * screen. It then either opens NavigationActivity after two seconds or checks the stored token. An
 * empty token leads to LoginActivity after two seconds. Otherwise fetchGesture reads the gesture
 * setting from the server, caches it as JSON under "turnOn" and opens UnlockGestureActivity or
 * MainActivity.
 */
package com.priberio.lxwparent.view

import android.content.Intent
import android.os.Handler
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.GestureModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.utils.LogCook
import com.priberio.lxwparent.view.login.LoginActivity
import com.priberio.lxwparent.view.setting.UnlockGestureActivity
import com.google.gson.Gson
import app.user.ApiUrls
import app.user.TokenStore
import app.net.ApiRequests
import app.util2.StatusBarHelper
import app.util2.PrefsUtils
import app.util2.ToastUtils

class LaunchActivity : BaseActivity() {

    private val gson: Gson by lazy { Gson() }

    override fun getLayoutId() = R.layout.activity_launch
    override fun initData() {}

    override fun initListener() {}

    /**
     * Only a result with code 0 moves on. Any other code, or an error, leaves the user on this
     * screen; an error just logs the message and shows a toast.
     */
    private fun fetchGesture() {
        ApiRequests.getGesture(object : CustomObserver<ResultBean<GestureModel>>(this) {
            override fun onNext(t: ResultBean<GestureModel>) {
                super.onNext(t)
                if (t.code == 0) {
                    var turnOnString = Gson().toJson(t.data)
                    PrefsUtils.putJsonCache(this@LaunchActivity, "turnOn", turnOnString)
                    // The stored pattern is handed to the unlock screen, and this screen finishes
                    // so Back does not return to it.
                    if (t.data.turnOn == "1") {//开启手势密码
                        UnlockGestureActivity.launch(this@LaunchActivity, t.data.gesturePwd)
                        finish()
                    } else { // 没有设置
                        val i = Intent(this@LaunchActivity, MainActivity::class.java)
                        i.putExtra("isClear", t.data.gesturePwd)
                        // A notification tap ("action_notifi") goes on to MainActivity, which opens the notices.
                        i.action = intent.action
                        // These flags start MainActivity as the root of a fresh task in place of
                        // the current one, so this branch does not call finish().
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                LogCook.info(e.message)
                ToastUtils.show("网络异常,请检查网络")
            }
        })
    }

    override fun initView() {
        // When the task already has other screens and the launcher icon starts this activity
        // again, it closes at once. The running screens come back instead of the start-up flow
        // running again.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        StatusBarHelper.setTransparent(this)
        // Until the "navigation" flag is true, start-up skips the login check and always goes to
        // NavigationActivity.
        if (PrefsUtils.getBoolean(this, "navigation")) {
            checkToken()
        } else {
            Handler().postDelayed({
                val intent2Home = Intent(this, NavigationActivity::class.java)
                intent2Home.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent2Home)
            }, 2000)
        }
    }

    private fun checkToken() {
        // Clears the shared invalid-token flag before a new request is made with the stored token.
        ApiUrls.tokenInvalid = false

        val tokenStore = TokenStore.getInstance(this)
        if (tokenStore.isTokenEmpty()) {
            delayToLogin()
        } else {
            fetchGesture()
        }
    }

    private fun delayToLogin() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                LoginActivity.launch(this@LaunchActivity)
                finish()
            }

        }, 2000)
    }

}
