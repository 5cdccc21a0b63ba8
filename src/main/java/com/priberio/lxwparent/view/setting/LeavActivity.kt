/*
 * Runs a hold-to-talk voice message screen for the current device. Pressing the record area starts
 * an AMR recording with a 30-second countdown, sliding out of the area marks it for cancel, and
 * lifting either deletes the file or sends it. Sending asks the API for an upload token, uploads
 * the file through UploadManager, then reloads the message list. The list lives in items, which a
 * MultiTypeAdapter shares and renders with one of two row types per entry; row clicks play the
 * entry's url while animating the tapped icon, and long presses open a delete popup. A main-looper
 * handler drives two self-repeating loops, level polling and the countdown, and stopRecordFile
 * ends both; touchInterupt and cancelRecord carry gesture state between touch events.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.LeavBean
import com.priberio.lxwparent.model.QiniuTokenBean
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.views.TitleBar

import app.callback.EventBus
import app.callback.LeavListener
import app.callback.ParamActionListener
import app.net.ApiRequests
import app.ui.adapter.IntercomChildProvider
import app.ui.adapter.IntercomParentsAdapter
import app.user.AppSession
import app.user.TokenStore
import app.user.UploadHosts
import app.util2.AudioPlayer
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.FileUtils
import app.util2.ToastUtils

import com.drakeet.multitype.MultiTypeAdapter
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

import java.io.File

import kotlin.math.log10

import org.json.JSONException
import org.json.JSONObject

/**
 * 留言功能界面核心类
 * 集成录音、上传、播放、列表管理等核心功能
 */
class LeavActivity : BaseActivity(), ParamActionListener, View.OnTouchListener,
    LeavListener {
    /**
     * Backing list for the adapter. Every change is made in place and followed by
     * notifyDataSetChanged, so the positions passed to onActionParam index this same list.
     */
    private val items by lazy {
        ArrayList<LeavBean>()
    }
    private val adapter by lazy {
        MultiTypeAdapter(items)
    }
    /**
     * Created on the first upload with the configuration from UploadHosts, then reused for later
     * sends.
     */
    private val uploadManager by lazy {
        UploadManager(UploadHosts.configuration())
    }
    //音频播放器
    private val audioPlayer by lazy {
        AudioPlayer()
    }
    // 音频录制相关
    private var mediaRecorder: MediaRecorder? = null
    // 语音动画控件缓存
    private var audioAnimView: ImageView? = null
    // 触摸事件状态
    private var touchInterupt = false
    /**
     * Set by setStatus while the finger moves: true once the finger leaves the area checked by
     * outsideRecordArea. Read on lift to choose between deleting the file and sending it.
     */
    private var cancelRecord = false
    //录制时间戳
    private var timeStar: Long = 0
    /**
     * Paired with timeStar from startRecordFile; the difference, in whole seconds, is checked
     * against zero and sent inside taskid.
     */
    private var timeEnd: Long = 0
    // 临时录音文件
    private var mAudioFile: File? = null
    // 录制倒计时（单位：秒）
    private var timeMax = 30
    /**
     * 处理器：处理录音相关逻辑
     * 1-更新麦克风状态，2-控制录音时长
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Message 1 re-reads the level and reposts itself; message 2 is the countdown. Worked
        // case: ACTION_DOWN posts 2 at once, so timeMax goes from 30 to 29 immediately and then
        // drops once a second; the message after it reaches 0 takes the else branch, about 30
        // seconds after the press.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> updateMicStatus()
                2 -> {
                    if (timeMax > 0) {
                        timeMax--
                        findViewById<TextView>(R.id.tv_time).text = "${timeMax}秒"
                        // Reposting keeps the one-second cadence. stopRecordFile removes the
                        // pending message, so the loop ends on lift.
                        sendMessageDelayed(obtainMessage(2), 1000)
                        findViewById<TextView>(R.id.tv_call).text = "松开结束"
                    } else {
                        // 倒计时结束，自动停止并发送; the lift that follows sends nothing more
                        touchInterupt = true
                        // Stopping first sets timeEnd and closes the file before its length is
                        // computed and the file is uploaded.
                        stopRecordFile()
                        sendRecordFile()
                    }
                }
            }
        }
    }
    /**
     * 清空留言
     * 调用API清空当前设备的留言并更新UI
     */
    private fun clearMsg() {
        // clearAll 1 removes every message for the device. The local list is emptied only after a
        // code 0 reply, so a failed call leaves the list as shown.
        val requestMap = JSONObject()
        try {
            requestMap.put("did", AppSession.getInstance().deviceId)
            requestMap.put("clearAll",1)
            ApiRequests.getVersionCheck(
                DataCodec.encodeData(requestMap.toString()),
                object :
                    CustomObserver<ResultBean<Any>>(this) {
                    override fun onNext(resultBean: ResultBean<Any>) {
                        super.onNext(resultBean)
                        if (resultBean.code == 0) {
                            items.clear()
                            adapter.notifyDataSetChanged()
                            ToastUtils.show("清空成功")
                        } else {
                            ToastUtils.show(resultBean.message)
                        }
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * 获取留言列表
     * 调用API网络请求接口
     */
    private fun getMsg() {
        // Sends the stored token and the device id. On code 0 the reply replaces the whole list
        // instead of merging with it, so repeated calls after a send or a refresh add no duplicate
        // entries.
        val requestMap = JSONObject()
        try {
            requestMap.put("token", TokenStore.getInstance(this).token)
            requestMap.put("did", AppSession.getInstance().deviceId)
            ApiRequests.getLeaveList(
                DataCodec.encodeData(requestMap.toString()),
                object :
                    CustomObserver<ResultBean<List<LeavBean>>>(this) {
                    override fun onNext(listResultBean: ResultBean<List<LeavBean>>) {
                        super.onNext(listResultBean)
                        if (listResultBean.code == 0) {
                            hideLoading()
                            items.clear()
                            items.addAll(listResultBean.data)
                            adapter.notifyDataSetChanged()
                            if(items.size>0){
                                // Jumps to the last entry; the size check avoids scrolling to
                                // position -1 when the reply is empty.
                                findViewById<RecyclerView>(R.id.rv_leav).scrollToPosition(items.size-1)
                            }
                        } else {
                            ToastUtils.show(listResultBean.message)
                        }
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private fun startAnim() {
        if (audioAnimView != null) {
            // The tapped icon's background has to be an AnimationDrawable or the cast throws.
            // audioAnimView is set by onActionParam before playback is requested.
            val animationDrawable = audioAnimView!!.background as AnimationDrawable
            animationDrawable.start()
        }
    }
    // 开始录音
    // 功能：初始化录音器并开始录制音频
// 注意：录音文件存储在应用私有目录，需要正确配置权限
    private fun startRecordFile() {
        // The start time is taken before prepare, so the measured length includes recorder setup.
        timeStar = System.currentTimeMillis()
        // 使用 apply 扩展函数，简化 MediaRecorder 实例化
        mediaRecorder = MediaRecorder().apply {
            // 设置音频采集来源为麦克风
            setAudioSource(MediaRecorder.AudioSource.MIC)
            // 设置输出格式
            setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            // 设置输出文件名
            mAudioFile = File(cacheDir, "${System.currentTimeMillis()}.amr")
            // Each recording gets a new .amr file in cacheDir named by the current millisecond,
            // and that file replaces mAudioFile. MediaRecorder needs the output file set after the
            // format and before prepare.
            setOutputFile(mAudioFile?.absolutePath)
            // 设置音频编码方式
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        }

        // A failure in prepare or start frees the recorder and drops the file: no panel, no level
        // polling, and the lift reports "录音失败" instead of sending.
        try {
            // 开始录制
            mediaRecorder?.prepare()
            mediaRecorder?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            mAudioFile = null
            return
        }

        findViewById<LinearLayout>(R.id.li_record).visibility = View.VISIBLE
        // First level read; from here the level reposts itself every 100 ms through message 1.
        updateMicStatus()
    }
    //停止动画
    private fun stopAnim() {
        if (audioAnimView != null) {
            val animationDrawable = audioAnimView!!.background as AnimationDrawable
            // Resetting to frame 0 before stopping leaves the icon on its first frame instead of
            // wherever playback ended.
            animationDrawable.selectDrawable(0)
            animationDrawable.stop()
        }
    }
    // 结束录音
    private fun stopRecordFile() {
        // Used both on lift and on auto-stop at the end of the countdown. With no recorder, the
        // null check skips stop and release, but the panel, the pending messages, the label and
        // the countdown are still reset.
        timeEnd = System.currentTimeMillis()
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws if nothing valid was recorded. The release below
                // still frees this recorder.
                mediaRecorder!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Release runs whether or not stop threw, so the recorder is freed either way before
            // the field is cleared.
            mediaRecorder!!.release()
            mediaRecorder = null
        }
        // Removing both message codes ends the level polling and the countdown, and timeMax goes
        // back to 30 for the next press.
        findViewById<LinearLayout>(R.id.li_record).visibility = View.GONE
        handler.removeMessages(1)
        handler.removeMessages(2)
        findViewById<TextView>(R.id.tv_call).text = "按住呼叫"
        timeMax = 30
    }
    // 发送录音文件
    // 功能：将录制的音频文件发送到服务器
// 注意：该方法会校验录音时长和文件有效性
    private fun sendRecordFile() {
        // 检查录音文件是否存在，避免空指针异常
        if (mAudioFile == null) {
            ToastUtils.show("录音失败")
            return
        }
        // Integer division truncates: 999 ms gives 0, which is rejected below, and 1500 ms gives
        // 1.
        val recordTime = (timeEnd - timeStar) / 1000
        // 校验录音时长，过短则提示并返回
        if (recordTime == 0L) {
            ToastUtils.show("对讲时间不能低于1秒")
            return
        }
        // Loading stays up until the upload completes or the token request returns a non-zero
        // code.
        showLoading()
        try {
            // 构建请求参数
            val weInfo = AppSession.getInstance().weInfo
            // taskid joins the device id, the username, the whole seconds and the literal 5 with
            // '#'. For example, device D1, user u and 3 s give D1#u#3#5; the same 5 is also sent
            // as type.
            val taskid = StringBuilder().append(AppSession.getInstance().deviceId)
                .append("#")
                .append(weInfo.username)
                .append("#")
                .append(recordTime)
                .append("#")
                .append(5)
                .toString()

            val requestMap = JSONObject().apply {
                put("taskid", taskid)
                put("did", AppSession.getInstance().deviceId)
                // Only the file name goes in this request; the file itself is uploaded after the
                // token arrives.
                put("filename", mAudioFile!!.name)
                put("type", 5)
            }
            // 调用API请求七牛云token
            ApiRequests.getQiniuToken(
                DataCodec.encodeData(requestMap.toString()),
                object : CustomObserver<ResultBean<QiniuTokenBean>>(this) {
                    override fun onNext(resultBean: ResultBean<QiniuTokenBean>) {
                        super.onNext(resultBean)
                        if (resultBean.code == 0) {
                            // 获取七牛云token并上传资源
                            val qiniuToken = resultBean.data
                            // Uploads the file under the returned namekey with the returned
                            // upToken. The completion handler runs later, after this method has
                            // returned.
                            uploadManager.put(mAudioFile, qiniuToken.namekey, qiniuToken.upToken, object : UpCompletionHandler{
                                override fun complete(
                                    key: String?, info: ResponseInfo?, response: JSONObject?
                                ) {
                                    hideLoading()
                                    // A null info or a non-OK result returns before mAudioFile is
                                    // cleared, so the file reference is kept after a failed
                                    // upload.
                                    if (info == null || !info.isOK) {
                                        ToastUtils.show("呼叫失败")
                                        return
                                    }
                                    ToastUtils.show("呼叫成功")
                                    // 上传成功后重置录音文件并获取消息列表
                                    mAudioFile = null
                                    // After a successful upload the sent message appears by
                                    // reloading the server's list, not by adding it to items
                                    // locally.
                                    getMsg()
                                }
                            }, UploadOptions(null,"test-type",true,null,null))
                        } else {
                            hideLoading()
                            ToastUtils.show(resultBean.message)
                        }
                    }
                }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    // 更新麦克风状态指示器
    // 功能：根据录音音量大小更新UI显示
    private fun updateMicStatus() {
        // Needs mediaRecorder to be non-null. maxAmplitude is the peak since the previous read, so
        // each 100 ms poll shows the loudest sample of that interval.
        val ratio = mediaRecorder!!.maxAmplitude
        // Applies 20·log10 to the raw peak. A peak of 1000 gives 60.0, which lands in level6; 2
        // gives about 6.0 (level1); 0 or 1 give 0.0 (level0); 32767 gives about 90.3 (level7).
        val db = if (ratio > 1) 20 * log10(ratio.toDouble()) else 0.0
        if (db == 0.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level0)
        } else if (db > 0.0 && db <= 10.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level1)
        } else if (db > 10.0 && db <= 20.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level2)
        } else if (db > 20.0 && db <= 30.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level3)
        } else if (db > 30.0 && db <= 40.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level4)
        } else if (db > 40.0 && db <= 50.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level5)
        } else if (db > 50.0 && db <= 60.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level6)
        } else if (db > 60.0) {
            findViewById<ImageView>(R.id.iv_level).setBackgroundResource(R.drawable.leav_level7)
        }
        // Polls itself every 100 ms while recording. Only removeMessages(1) in stopRecordFile
        // ends the loop. This method needs mediaRecorder to be non-null.
        handler.sendEmptyMessageDelayed(1, 100)
    }
    override fun initView() {
        // Each LeavBean binds to one of two row types: type 0 uses IntercomParentsAdapter and any
        // other value uses IntercomChildProvider. Both get this activity as the listener for the
        // clicks and long clicks handled in onActionParam.
        adapter.register(LeavBean::class).to(
            IntercomChildProvider(this),
            IntercomParentsAdapter(this)
        ).withKotlinClassLinker { position, t ->
            if (t.type == 0) {
                IntercomParentsAdapter::class
            } else {
                IntercomChildProvider::class
            }
        }
        findViewById<RecyclerView>(R.id.rv_leav).setAdapter(adapter)
        // The hint starts white, and setStatus turns it red while the finger is outside the area.
        findViewById<TextView>(R.id.tv_status).text = "上划取消"
    }
    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.release()
    }
    /**
     * 处理触摸事件（按住录音逻辑）
     * @param view 触发事件的视图（此处为录音按钮）
     * @param event 触摸事件
     * @return 是否消费事件
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // The coordinates are relative to rl_leav, the view this listener is set on, which is what
        // outsideRecordArea compares against.
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            // 移动操作
            MotionEvent.ACTION_MOVE -> {
                // After a blocked press or an auto-send, move events leave the cancel state
                // untouched.
                if (!touchInterupt) {
                    if (outsideRecordArea(x, y)) {
                        setStatus(STATE_CANCEL)
                    } else {
                        setStatus(STATE_NORMAL)
                    }
                }
            }

            // 抬起操作
            MotionEvent.ACTION_UP -> {
                // Set when the press was blocked or the countdown has already sent, so this lift
                // must not stop or send a second time.
                if (touchInterupt) {
                    return true
                }
                // 停止录音
                stopRecordFile()
                // cancelRecord holds the state from the last move. A lift with no move in between
                // sends, because ACTION_DOWN set STATE_NORMAL.
                if (cancelRecord) {
                    // 取消录音，删除临时文件
                    FileUtils.deleteFile(mAudioFile)
                    findViewById<TextView>(R.id.tv_call).text = "按住呼叫"
                    timeMax = 30
                    return true
                } else {
                    // 发送录音文件
                    sendRecordFile()
                }
            }

            // 按下操作（初始检查）
            MotionEvent.ACTION_DOWN -> {
                // Three checks run in order: level 0, openDeposit 1, then offline. Each one blocks
                // the press before any recording starts and sets touchInterupt, so the rest of the
                // gesture is ignored.
                val weInfo = AppSession.getInstance().weInfo
                if (weInfo.level == 0) {
                    // 等级为0时弹出提示框
                    DialogHelper.showExpireDialog(this, "")
                    touchInterupt = true
                    return true
                }
                val deviceBean = AppSession.getInstance().deviceBean
                if (deviceBean.openDeposit == 1) {
                    // 设备脱管状态，不允许发送
                    ToastUtils.show("操作失败，孩子当前处于脱管状态")
                    touchInterupt = true
                    return true
                }
                val bean2 = AppSession.getInstance().deviceBean
                if (!bean2.isOnline) {
                    // 设备离线状态，不允许发送
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常")
                    touchInterupt = true
                    return true
                }
                // 启动录音控制定时器
                handler.sendEmptyMessage(2)
                // 开启录音
                startRecordFile()
                // Message 2 was posted first but runs only after this callback returns, by which
                // time startRecordFile has already run.
                setStatus(STATE_NORMAL)
                // Cleared only on a press that passes every check, so an earlier blocked press or
                // auto-send does not carry into this gesture.
                touchInterupt = false
            }
        }
        // Returning true for every action, ACTION_DOWN included, keeps the gesture's MOVE and UP
        // events coming to this listener.
        return true
    }
    /**
     * 更新录音状态（正常/取消）
     * @param state 录音状态（正常/取消）
     */
    private fun setStatus(state: Int) {
        // Only STATE_NORMAL and STATE_CANCEL change anything; any other value leaves the state as
        // it was.
        when (state) {
            STATE_NORMAL -> {
                cancelRecord = false
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(this, R.color.background_white)
                )
            }

            STATE_CANCEL -> {
                cancelRecord = true
                findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_red))
            }
        }
    }
    override fun initData() {
        // Shows the loading indicator and loads the list; onRefresh reloads without the indicator.
        onReset()
    }

    override fun initListener() {
        initPlayer()
    }

    override fun onRefresh() {
        getMsg()
    }
    /**
     * 重新加载数据
     */
    override fun onReset() {
        showLoading()
        getMsg()
    }
    /**
     * 初始化播放器
     */
    override fun initPlayer() {
        // The player is configured once. Each later setDataSource from onActionParam relies on
        // these listeners to start the animation and playback when the player is prepared, and to
        // reset the icon on error or completion.
        audioPlayer.mediaPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            startAnim()
            audioPlayer.start()
        })
        audioPlayer.mediaPlayer.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
            stopAnim()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        })
        audioPlayer.mediaPlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp -> stopAnim() })
        // Touches anywhere in rl_leav drive recording through onTouch.
        findViewById<RelativeLayout>(R.id.rl_leav).setOnTouchListener(this)
        //注册监听
        EventBus.getInstance().register(this)

        //清空图标
        findViewById<TitleBar>(R.id.tb).setRightTextOnClickListener(View.OnClickListener {
            // Only the right button clears the list; cancel and the left button do nothing.
            DialogHelper.showDoubleButtonDialog(
                this@LeavActivity, "确定要清空吗?", "清空后，所有对讲内容将清除",
                "取消",
                "确定",
                object : DialogHelper.DialogCallback {
                    override fun onCancel() {}
                    override fun onLeftClick() {}
                    override fun onRightClick() {
                        clearMsg()
                    }
                }
            )
        })
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_leav
    }
    /**
     * position indexes items, and param is the row's view: the anchor for long clicks and the
     * animated ImageView for clicks.
     */
    override fun onActionParam(action: String, position: Int, param: Any?) {
        when(action){
            "IntercomParentsProvider.LONGCLICK"->{
                showPopupMenu(param as View, items[position])
            }
            "IntercomChildProvider.LONGCLICK"->{
                showPopupMenu(param as View, items[position])
            }
            "IntercomParentsProvider.CLICK"->{
                // Stops the previous icon's animation before audioAnimView is switched, so only
                // the newly tapped row animates.
                stopAnim()
                audioAnimView = param as ImageView
                audioPlayer.setDataSource(items[position].url)

            }
            "IntercomChildProvider.CLICK"->{
                stopAnim()
                audioAnimView = param as ImageView
                audioPlayer.setDataSource(items[position].url)
            }
        }
    }
    companion object {
        const val STATE_IDLE = 1           // 初始状态
        const val STATE_NORMAL = 2        // 正常录制状态
        const val STATE_CANCEL = 3         // 取消录制状态
        //触摸边界值
        const val TOUCH_MARGIN = 60
        /**
         * Opens the screen from any Context with no extras; the device and user come from
         * AppSession.
         */
        fun start(context: Context) {
            val intent = Intent(context, LeavActivity::class.java)
            context.startActivity(intent)
        }
    }
    // 判断是否超出录音区域范围
    private fun outsideRecordArea(x: Int, y: Int): Boolean {
        // x has to stay within the area's width, while y may go TOUCH_MARGIN pixels above or below
        // it. With a height of 200, y values of -61 and 261 count as outside and 250 counts as
        // inside.
        return x < 0 || x > findViewById<RelativeLayout>(R.id.rl_leav).width || y < -TOUCH_MARGIN || y > (findViewById<RelativeLayout>(R.id.rl_leav).height + TOUCH_MARGIN)
    }


    /**
     * 显示长按弹出菜单
     * @param anchorView 弹出菜单的锚点视图
     * @param leavBean 对应的留言数据
     */
    private fun showPopupMenu(anchorView: View, leavBean: LeavBean) {
        val inflater = LayoutInflater.from(this)
        // 加载菜单布局
        val popupView = inflater.inflate(R.layout.popup_card, null)

        // tv is the only control in the popup that gets a listener, and it triggers deletion.
        val deleteButton = popupView.findViewById<TextView>(R.id.tv)

        // A focusable window with a non-null transparent background lets a tap outside or the back
        // key dismiss the popup.
        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 显示弹出菜单
        popupWindow.showAsDropDown(anchorView)
        // Binds the clicked bean rather than its position, so deletion still targets the right
        // entry if the list changes while the popup is open.
        deleteButton.setOnClickListener {
            deleteMsg(leavBean, popupWindow)
        }
    }
    /**
     * 删除单条留言
     * @param leavBean 要删除的留言实体
     * @param popupWindow 关闭的弹出菜单窗口
     */
    private fun deleteMsg(leavBean: LeavBean, popupWindow: PopupWindow) {
        // clearAll 0 with recordId removes a single message. The entry leaves the local list only
        // on code 0, and the popup closes on any reply.
        val requestMap = JSONObject()
        try {
            showLoading()
            requestMap.put("did", AppSession.getInstance().deviceId)
            requestMap.put("clearAll",0)
            requestMap.put("recordId",leavBean.recordId)
            ApiRequests.getVersionCheck(
                DataCodec.encodeData(requestMap.toString()),
                object :
                    CustomObserver<ResultBean<Any>>(this) {
                    override fun onNext(resultBean: ResultBean<Any>) {
                        super.onNext(resultBean)
                        hideLoading()
                        if (resultBean.code == 0) {
                            items.remove(leavBean)
                            adapter.notifyDataSetChanged()
                            ToastUtils.show("删除成功")
                        } else {
                            ToastUtils.show(resultBean.message)
                        }
                        popupWindow.dismiss()
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
