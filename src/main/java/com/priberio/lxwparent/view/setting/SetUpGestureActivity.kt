/*
 * Lets the user draw a new unlock pattern, either for first setup or for a change, and sends it to
 * the server. Each finished gesture goes to a GesturePattern, and its validity drives the locker's
 * error state, the indicator and the message text. Once it reports isComplete, the pattern string,
 * a turnOn flag and the stored token are encoded and posted. The server's reply, together with the
 * isClear extra, then decides whether to just close or to go on to GestureLockActivity.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.net.ApiRequests
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.ToastUtils
import app.util2.gesture.GesturePattern
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.views.RippleLockerHitCellView
import com.github.ihsg.patternlocker.DefaultLockerNormalCellView
import com.github.ihsg.patternlocker.OnPatternChangedListener
import com.github.ihsg.patternlocker.PatternLockerView
import kotlinx.android.synthetic.main.activity_setup_gesture.*
import org.json.JSONObject

class SetUpGestureActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setup_gesture
    }

    override fun initView() {
        // The title and prompt follow isModifyMode. It defaults to false when the extra is absent,
        // although launch defaults it to true.
        if (isModifyMode) {
            tb.setCenterText("修改手势密码")
            textMsg.text = "修改解锁图案"
        } else {
            tb.setCenterText("设置手势密码")
            textMsg.text = "设置解锁图案"
        }
        // The cast assumes the layout's locker keeps its default normal cell view. Its decorator
        // colours are reused so the ripple hit cells match the normal cells.
        val normalCellView = patternLockerView.normalCellView as DefaultLockerNormalCellView
        val normalCellViewConfigV2 = normalCellView.getStyleDecorator()
        patternLockerView.setHitCellView(
            RippleLockerHitCellView().setHitColor(normalCellViewConfigV2.hitColor)
                .setErrorColor(normalCellViewConfigV2.errorColor)
        )
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangedListener {
            override fun onStart(view: PatternLockerView) {

            }

            // The flags are inverted because updateStatus and updateState take an error flag, so a
            // valid pattern is drawn as normal. Submission happens only after the message has been
            // refreshed.
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                val valid = recordPattern(hitIndexList)
                view.updateStatus(!valid)
                patternIndicatorView.updateState(hitIndexList, !valid)
                updateMessage()

                if (isPatternComplete()) {
                    submitNewPattern()
                }
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

            // Clearing the board closes the screen only when the pattern is already complete, so a
            // clear after a failed or partial attempt keeps the user here.
            override fun onClear(view: PatternLockerView) {
                finishIfCleared()
            }

        })
        // This is assigned after the listener is attached, and every callback dereferences it with
        // !!, so no gesture result may arrive before this line runs.
        gesturePattern = GesturePattern()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    private var gesturePattern: GesturePattern? = null

    private val isModifyMode by lazy { intent.getBooleanExtra("isModify", false) }

    private val clearExtra by lazy { intent.getStringExtra("isClear") }

    private fun finishIfCleared() {
        if (gesturePattern!!.isComplete) {
            finish()
        }
    }

    private fun isPatternComplete(): Boolean {
        return gesturePattern!!.isComplete
    }

    private fun submitNewPattern() {
        // Every field is sent as a string, with turnOn fixed to "1". The whole JSON text is
        // encoded by DataCodec before it is handed to the request. A non-zero result code leaves
        // the screen open with no action taken here.
        var params = JSONObject()
        params.put("gesturePwd", gesturePattern?.getPatternString())
        params.put("turnOn", "1")
        params.put("token", TokenStore.getInstance(this).token)
        ApiRequests.getTokenRefresh(DataCodec.encodeData(params.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(t: ResultBean<*>) {
                super.onNext(t)
                if (t.code == 0) {
                    // Only the exact extra "-1" takes the toast-and-close path. Any other value,
                    // including null, opens GestureLockActivity with "1" and the new pattern
                    // string.
                    if (clearExtra == "-1") {
                        ToastUtils.showToast("手机密码修改成功")
                        finish()
                    } else {
                        GestureLockActivity.start(this@SetUpGestureActivity, "1", gesturePattern?.getPatternString().toString())
                        finish()
                    }
                }
            }
        })
    }

    private fun updateMessage() {
        textMsg.text = gesturePattern!!.message
        textMsg.setTextColor(
            if (gesturePattern!!.isValid) ContextCompat.getColor(
                this, R.color.colorPrimaryDark
            )
            else ContextCompat.getColor(this, R.color.color_red)
        )
    }

    private fun recordPattern(hitIndexList: List<Int>): Boolean {
        gesturePattern!!.recordPattern(hitIndexList)
        return gesturePattern!!.isValid
    }

    /**
     * Callers must pass isClear, while isModify defaults to true here, so launching without it
     * opens the screen in modify mode.
     */
    companion object Launcher {
        fun launch(
            context: Context,
            isClear: String,
            isModify: Boolean = true
        ) {
            val intent = Intent(context, SetUpGestureActivity::class.java)
            intent.putExtra("isClear", isClear)
            intent.putExtra("isModify", isModify)
            context.startActivity(intent)
        }
    }
}
