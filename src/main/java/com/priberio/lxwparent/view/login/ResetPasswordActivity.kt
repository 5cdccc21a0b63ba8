/*
 * Sets or resets an account password. The user types the new password twice, and once both entries
 * match it is encoded with DataCodec and sent with ApiRequests.getPayRecord. The isNew flag passed
 * to start changes only the title and the success toast. After a success, Event 1007 is posted on
 * the default EventBus and the screen closes.
 */
package com.priberio.lxwparent.view.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.net.ApiRequests
import app.user.AppSession
import app.util2.DataCodec
import app.util2.ToastUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.WeBean
import com.priberio.lxwparent.net.http.CustomObserver
import kotlinx.android.synthetic.main.activity_forget_pass2.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 重置密码
 */
class ResetPasswordActivity : BaseActivity() {
    private val isNew by lazy { intent.getBooleanExtra("isNew", false) }
    /**
     * Extras are read once, on first use. phone and code are null when start was called without
     * them.
     */
    private val phone by lazy { intent.getStringExtra("phone") }
    private val code by lazy { intent.getStringExtra("code") }
    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pass2
    }

    override fun initData() {

    }

    override fun initView() {
        // For a new password the right toolbar text is cleared. The reset title leaves the toolbar
        // as the layout set it.
        if (isNew) {
            tb.setCenterText("设置新密码")
            tb.setRightText("")
        } else {
            tb.setCenterText("重置密码")
        }
    }

    override fun initListener() {
        tv_confirm.setOnClickListener {
            resetPassword()
        }
    }

    /**
     * Checks only that both fields are filled and identical; unlike the login screen, no length or
     * character rule is applied. For example, "abc123" and "abc124" are both non-empty but differ,
     * so the mismatch toast is shown and no request is sent.
     */
    private fun resetPassword() {
        val pass1 = tiet_pass1.text.toString()
        val pass2 = tiet_pass2.text.toString()
        if (TextUtils.isEmpty(pass1)) {
            ToastUtils.showToast("密码不能为空")
            return
        }
        if (TextUtils.isEmpty(pass2)) {
            ToastUtils.showToast("密码不能为空")
            return
        }
        if (!TextUtils.equals(pass1, pass2)) {
            ToastUtils.showToast("两次密码不一致")
            return
        }
        showLoading()
        val params = JSONObject()
        // From the forgotten-password path the verified phone and code come with the intent;
        // a signed-in account without a password uses its own phone.
        params.put("userName", if (TextUtils.isEmpty(phone)) AppSession.getInstance().weInfo.phone else phone)
        params.put("newPwd", pass1)
        // The code is sent only when one came with the intent, so a signed-in user setting a first
        // password sends just userName and newPwd.
        if (!TextUtils.isEmpty(code)) params.put("code", code)
        ApiRequests.getPayRecord(
            DataCodec.encodeData(params.toString()),
            object : CustomObserver<ResultBean<*>>(this) {
                override fun onNext(resultBean: ResultBean<*>) {
                    super.onNext(resultBean)
                    // Loading is hidden before the result is checked, so both success and failure
                    // leave the screen usable.
                    hideLoading()
                    if (resultBean.code == 0) {
                        if (isNew) {
                            ToastUtils.showToast("设置成功")
                        } else {
                            ToastUtils.showToast("重置成功")
                        }
                        // Posted with id 1007 and no payload, before this screen finishes.
                        EventBus.getDefault().post(Event(1007, null))
                        finish()
                    } else {
                        // On failure the screen stays open and shows the server's msg, so the user
                        // can edit and retry.
                        ToastUtils.showToast(resultBean.msg)
                    }
                }
            })
    }

    companion object {
        /**
         * The defaults let callers leave out phone and code. Null extras read back as null and are
         * then treated as empty by TextUtils.isEmpty.
         */
        fun start(context: Context, isNew: Boolean = false, phone: String? = null, code: String? = null) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("isNew", isNew)
            intent.putExtra("phone", phone)
            intent.putExtra("code", code)
            context.startActivity(intent)
        }
    }


}
