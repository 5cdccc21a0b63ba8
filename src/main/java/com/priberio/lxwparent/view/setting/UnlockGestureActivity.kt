/*
 * Checks a drawn pattern against a stored one passed in through the storagePwd extra. A
 * GesturePattern is loaded with that value in initView, each finished gesture is verified against
 * it, and its validity sets the locker's error state and the message colour. When it reports
 * isComplete, MainActivity is started in a fresh task and this screen finishes three seconds
 * later. The forgot-password link leads to RecoverGestureActivity.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import app.util2.gesture.GesturePattern
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.view.MainActivity
import com.priberio.lxwparent.views.RippleLockerHitCellView
import com.github.ihsg.patternlocker.DefaultLockerNormalCellView
import com.github.ihsg.patternlocker.OnPatternChangedListener
import com.github.ihsg.patternlocker.PatternLockerView
import kotlinx.android.synthetic.main.activity_unlock_gesture.*

class UnlockGestureActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_unlock_gesture
    }

    override fun initView() {

        val normalCellView = patternLockerView.normalCellView as DefaultLockerNormalCellView
        val normalCellViewConfigV2 = normalCellView.getStyleDecorator()
        patternLockerView.setHitCellView(
            RippleLockerHitCellView().setHitColor(normalCellViewConfigV2.hitColor)
                .setErrorColor(normalCellViewConfigV2.errorColor)
        )
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangedListener {
            override fun onClear(view: PatternLockerView) {

                // Clearing closes the screen only after a complete match, so failed attempts leave
                // it open for another try.
                finishIfCleared()
            }

            override fun onStart(view: PatternLockerView) {
            }

            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                val valid = verifyPattern(hitIndexList)
                view.updateStatus(!valid)
                updateMessage()

                if (isPatternComplete()) {
                    val intent = Intent(this@UnlockGestureActivity, MainActivity::class.java)
                    // Combining NEW_TASK with CLEAR_TASK makes MainActivity the root of a new task
                    // instead of stacking it on top of this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)

                    // Handler() binds to the looper of the current thread, which is the main
                    // thread inside this callback, so finish runs there 3000 ms later.
                    Handler().postDelayed(Runnable { finish() }, 3000)
                }
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

        })
        textMsg.text = "请绘制手势密码"
        gesturePattern = GesturePattern()
        // loadPattern must run on the new GesturePattern before any verify call. storagePwd is
        // read lazily from the intent at this point and is null if the extra was not supplied.
        gesturePattern?.loadPattern(storagePwd)
    }

    override fun initData() {

    }

    override fun initListener() {
        tv_forget_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RecoverGestureActivity.start(this@UnlockGestureActivity)
            }
        })
    }

    private var gesturePattern: GesturePattern? = null

    private val storagePwd by lazy { intent.getStringExtra("storagePwd") }

    private fun finishIfCleared() {
        if (gesturePattern!!.isComplete) {
            finish()
        }
    }

    private fun isPatternComplete(): Boolean {
        return gesturePattern!!.isComplete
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

    // The method returns isValid after verifying instead of a value from verifyPattern itself, so
    // the result depends on the state that GesturePattern keeps.
    private fun verifyPattern(hitIndexList: List<Int>): Boolean {
        gesturePattern!!.verifyPattern(hitIndexList)
        return gesturePattern!!.isValid
    }

    companion object Launcher {
        /**
         * The stored pattern string passed here is what initView later loads for comparison.
         */
        fun launch(
            context: Context,
            storagePwd: String
        ) {
            val intent = Intent(context, UnlockGestureActivity::class.java)
            intent.putExtra("storagePwd", storagePwd)
            context.startActivity(intent)
        }
    }
}
