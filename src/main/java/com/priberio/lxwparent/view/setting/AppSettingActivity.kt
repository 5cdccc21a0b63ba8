/*
 * Shows the control settings for one app on the child device, chosen by the packName extra that
 * Launcher.start puts in the intent. loadAppInfo fetches the app details and its time options,
 * then fills the header, the toggle and the options list; a successful schedule upload calls it
 * again. The toggle, the option row callbacks and the setup dialog each build a JSON body with the
 * token and device id, encode it with DataCodec and send it through ApiRequests. The dialog writes
 * its picks into shared fields that uploadSchedule reads later, so showSetupDialog resets those
 * fields before each use.
 */
package com.priberio.lxwparent.view.setting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import app.callback.ParamActionListener
import app.net.ApiRequests
import app.ui.adapter.AppSettingProvider
import app.ui.adapter.PlanDialogProvider
import app.user.AppSession
import app.user.TokenStore
import app.util2.ClickThrottle
import app.util2.DataCodec
import app.util2.DateTimeUtils
import app.util2.DensityUtil
import app.util2.DialogHelper
import app.util2.ToastUtils
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.AppBean
import com.priberio.lxwparent.model.PlanDialogBean
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.WeBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.utils.LogCook
import com.priberio.lxwparent.views.GridItemDecoration
import com.priberio.lxwparent.views.MyToggle
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.activity_app_setting.*
import org.json.JSONException
import org.json.JSONObject
import java.util.HashSet

//应用控制，软件控制详情页
class AppSettingActivity : BaseActivity(), ActionListener, ParamActionListener {

    /**
     * Hours and minutes picked in the setup dialog. uploadSchedule reads them to compute the
     * seconds it sends.
     */
    private var useHours: Int = 0
    private var useMinutes: Int = 0
    /**
     * Value sent as otherNo when a new schedule is added. It holds the parity of the picker index,
     * so it is only ever 0 or 1.
     */
    private var otherTime: Int = 0
    /**
     * Display arrays for the hour and minute pickers. Their entries are parsed as integers when a
     * picker value changes, so each entry must be numeric text.
     */
    private lateinit var hourValues: Array<String?>
    private lateinit var minuteValues: Array<String?>
    /**
     * Display array for the third picker. Only the selected index is used, reduced to its parity.
     */
    private lateinit var disableValues: Array<String?>
    /**
     * Stays null until the first successful detail load. Until then, toggle clicks do nothing past
     * the status checks.
     */
    private var appBean: AppBean? = null
    /**
     * Set only inside showSetupDialog, and replaced each time the dialog opens. That is why
     * loadAppInfo checks isInitialized before dismissing it.
     */
    private lateinit var dialog: Dialog
    private val optionsList: ArrayList<AppBean.OptionsBean> by lazy { ArrayList() }
    private val optionsAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(optionsList) }
    private val packName: String? by lazy { intent.getStringExtra("packName") }
    /**
     * Weekday codes ticked in the dialog. These are the codes from weekData, where Monday is 1 and
     * Sunday is 0.
     */
    private val selectedWeeks = HashSet<Int>()
    /**
     * Weekday rows shown in the dialog grid, ordered Monday to Sunday. The list is filled once in
     * initData and reused by every dialog.
     */
    private val weekData: ArrayList<PlanDialogBean> by lazy { ArrayList() }

    override fun getLayoutId(): Int = R.layout.activity_app_setting

    /**
     * Registers the option row provider with this activity as its listener, then loads the picker
     * string arrays. showSetupDialog needs these arrays, so this must run before the dialog can
     * open.
     */
    override fun initView() {
        optionsAdapter.register(AppBean.OptionsBean::class, AppSettingProvider(this))
        rv_control_time.adapter = optionsAdapter
        hourValues = resources.getStringArray(R.array.hour_str)
        minuteValues = resources.getStringArray(R.array.minute_str)
        disableValues = resources.getStringArray(R.array.disable_array)
    }

    override fun initData() {
        showLoading()
        loadAppInfo()
        //周
        weekData.add(PlanDialogBean("星期一", 1))
        weekData.add(PlanDialogBean("星期二", 2))
        weekData.add(PlanDialogBean("星期三", 3))
        weekData.add(PlanDialogBean("星期四", 4))
        weekData.add(PlanDialogBean("星期五", 5))
        weekData.add(PlanDialogBean("星期六", 6))
        // Sunday uses code 0, not 7. The "month0".."month6" keys in showSetupDialog map onto these
        // same codes.
        weekData.add(PlanDialogBean("星期日", 0))
    }

    /**
     * The add button always opens an empty dialog. It is only enabled while control is on.
     */
    override fun initListener() {
        tv_add.setOnClickListener { showSetupDialog(0) }

        toggle.setMyOnClickListener(object : MyToggle.MyOnClickListener {
            override fun onClickListener() {
                val weBean: WeBean = AppSession.getInstance().weInfo
                // Level 0 shows the expiry dialog and forces the toggle off. The custody and
                // offline checks below only show a toast, and just the offline check also resets
                // the toggle.
                if (weBean.level == 0) {
                    DialogHelper.showExpireDialog(this@AppSettingActivity, "")
                    toggle.isChecked = false
                    return
                }
                if (AppSession.getInstance().deviceBean.openDeposit == 1) {
                    ToastUtils.show("操作失败，孩子当前处于脱管状态")
                    return
                }
                if (!AppSession.getInstance().deviceBean.isOnline) {
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常")
                    toggle.isChecked = false
                    return
                }
                if (appBean == null) {
                    return
                }
                // With no options yet, turning control on opens the empty setup dialog and sends
                // state 1 right away. If the dialog is closed without saving, its dismiss listener
                // sends state 0 again.
                if (optionsList.size == 0) {
                    if (!toggle.isChecked) {
                        showSetupDialog(0)
                        updateToggleState(1)
                        return
                    }
                }
                // The request sends the opposite of what the toggle reads now. For example,
                // isChecked false sends 1. The toggle itself only changes once the server accepts
                // the request.
                val value: Int = if (!toggle.isChecked) 1 else 0
                updateToggleState(value)
            }
        })
    }

    /**
     * The payload is the row position. The remove action deletes that option on the server; any
     * other action reopens the dialog in edit mode for that option.
     */
    override fun onAction(action: String, o: Any?) {
        val position: Int = o as Int
        if (action == "AppSettingProvider.REMOVE_CLICK") {
            showLoading()
            val option = optionsList[position]
            deleteOption(option)
        } else {
            showSetupDialog(1, optionsList[position])
        }
    }

    override fun onActionParam(action: String, position: Int, o: Any?) {
        // Only the weekday cell click is handled. The payload is the new checked state, and the
        // position indexes weekData. Selecting a day twice leaves a single entry because the set
        // holds each code once.
        if (action == "AppSettingDialogProvider.CLICK") {
            val select: Boolean = o as Boolean
            if (select) {
                selectedWeeks.add(weekData.get(position).week)
            } else {
                selectedWeeks.remove(weekData.get(position).week)
            }
        }
    }

    /**
     * Use start to open this screen, because the activity needs the packName extra.
     */
    companion object Launcher {
        fun start(context: Context, packName: String) {
            val intent = Intent(context, AppSettingActivity::class.java)
            intent.putExtra("packName", packName)
            context.startActivity(intent)
        }
    }

    /**
     * Requests the app detail for packName and rebuilds the screen from the reply. On a non-zero
     * code, only a toast is shown and the current state is kept.
     */
    private fun loadAppInfo() {
        val jo = JSONObject()
        jo.put("token", TokenStore.getInstance(this).token)
        jo.put("did", AppSession.getInstance().deviceId)
        jo.put("packName", packName)

        ApiRequests.getAppDetail(DataCodec.encodeData(jo.toString())
            ,object : CustomObserver<ResultBean<AppBean>>(this) {
                override fun onNext(resultBean: ResultBean<AppBean>) {
                    super.onNext(resultBean)
                    hideLoading()
                    if (resultBean.code == 0) {
                        appBean = resultBean.data
                        // The list is replaced, not merged. After a reload it holds exactly the
                        // server's options.
                        optionsList.clear()

                        Glide.with(this@AppSettingActivity)
                                .load(resultBean.data.icon)
                                .into(iv_icon)
                        tv_name.text = resultBean.data.appname
                        // The add button follows the server's control flag. It is fully white and
                        // enabled when on, and half-transparent and disabled when off.
                        toggle.isChecked = resultBean.data.openControl == 1
                        if (toggle.isChecked) {
                            tv_add.setTextColor(Color.parseColor("#ffffff"))
                            tv_add.isEnabled = true
                        } else {
                            tv_add.setTextColor(Color.parseColor("#80ffffff"))
                            tv_add.isEnabled = false
                        }
                        tv_type.text = resultBean.data.classify
                        optionsList.addAll(resultBean.data.options)
                        optionsAdapter.notifyDataSetChanged()
                        // the dialog only exists once it has been opened
                        if (::dialog.isInitialized && dialog.isShowing) {
                            // Dismissing here runs the dismiss listener from showSetupDialog.
                            // Because optionsList was refilled just above, a successful first
                            // upload does not make that listener switch control back off.
                            dialog.dismiss()
                        }
                        // The instruction text depends on whether any option exists.
                        if (optionsList.size == 0) {
                            tv_control_instructions.text = getString(R.string.app_setting3)
                        } else {
                            tv_control_instructions.text = getString(R.string.app_setting1)
                        }
                    } else {
                        ToastUtils.show(resultBean.message)
                    }
                }

                // Only the loading indicator is cleared on a network error; the rest of the screen
                // is left unchanged.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    hideLoading()
                }
            })
    }

    /**
     * Sends a schedule for the picked days and duration. Type 0 adds a new entry and also sends
     * otherNo; type 1 edits an existing one. On success the screen reloads, which also closes the
     * dialog.
     */
    private fun uploadSchedule(type: Int) {
        try {
            // Duration in seconds. For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400.
            // Zero is rejected before any request is made.
            val sec: Int = (useHours * 60 * 60) + (useMinutes * 60)
            if (sec == 0) {
                hideLoading()
                ToastUtils.show("请选择时长")
                return
            }
            showLoading()
            val jo: JSONObject = JSONObject()
            jo.put("token", TokenStore.getInstance(this).token)
            jo.put("did", AppSession.getInstance().deviceId)
            if (type != 1) {
                jo.put("otherNo", otherTime)
                LogCook.info("" + otherTime)
            }
            jo.put("packNames", packName)

            // Joins the selected day codes with commas, then trims the trailing comma; the set {1,
            // 3} becomes "1,3". HashSet gives no fixed order, so the codes may appear in any
            // order.
            val sb = StringBuilder()
            for (i in selectedWeeks) {
                sb.append(i.toString() + ",")
            }
            // An empty selection is rejected. In edit mode the day grid is hidden, so the days
            // come only from the option being edited.
            if (TextUtils.isEmpty(sb)) {
                hideLoading()
                ToastUtils.show("请选择星期")
                return
            }
            sb.deleteCharAt(sb.length - 1)
            jo.put("week", sb.toString())
            jo.put("seconds", sec)
            jo.put("type", type)

            ApiRequests.enableFeature(DataCodec.encodeData(jo.toString()), object : CustomObserver<ResultBean<Any>>(this) {
                override fun onNext(resultBean: ResultBean<Any>) {
                    super.onNext(resultBean)
                    hideLoading()
                    if (resultBean.code == 0) {
                        loadAppInfo()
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
     * Sends the control state, where 1 is on and 0 is off. The toggle and add button change only
     * when the reply code is 0. On any other code the loading indicator is hidden and the UI is
     * left as it was.
     */
    private fun updateToggleState(value: Int) {
        showLoading()
        try {
            val jo: JSONObject = JSONObject()
            jo.put("token", TokenStore.getInstance(this).token)
            jo.put("did", AppSession.getInstance().deviceId)
            jo.put("packNames", packName)
            jo.put("state", value)

            ApiRequests.unbindDevice(DataCodec.encodeData(jo.toString()), object : CustomObserver<ResultBean<Any>>(this) {
                override fun onNext(resultBean: ResultBean<Any>) {
                    super.onNext(resultBean)
                    hideLoading()
                    if (resultBean.code == 0) {
                        toggle.isChecked = value == 1
                        if (toggle.isChecked) {
                            tv_add.setTextColor(Color.parseColor("#ffffff"))
                            tv_add.isEnabled = true
                        } else {
                            tv_add.setTextColor(Color.parseColor("#80ffffff"))
                            tv_add.isEnabled = false
                        }
                    }
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes one option on the server. The request identifies the option by its week key,
     * converted by DateTimeUtils.weekKeyToIndex, rather than by its list position.
     */
    private fun deleteOption(option: AppBean.OptionsBean) {
        try {
            val jo: JSONObject = JSONObject()
            jo.put("token", TokenStore.getInstance(this).token)
            jo.put("did", AppSession.getInstance().deviceId)
            jo.put("packNames", packName)
            jo.put("week", DateTimeUtils.weekKeyToIndex(option.week))

            ApiRequests.uploadLog(DataCodec.encodeData(jo.toString()), object : CustomObserver<ResultBean<Any>>(this) {
                override fun onNext(resultBean: ResultBean<Any>) {
                    super.onNext(resultBean)
                    hideLoading()
                    if (resultBean.code == 0) {
                        // Removes every entry equal to the deleted option, not only the first
                        // match.
                        val iterator = optionsList.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next() == option) {
                                iterator.remove()
                            }
                        }
                        // Deleting the last option also turns control off on the server and shows
                        // the empty-state instructions.
                        if (optionsList.size == 0) {
                            updateToggleState(0)
                            tv_control_instructions.text = getString(R.string.app_setting3)
                        }
                        optionsAdapter.notifyDataSetChanged()
                    } else if (resultBean.code == 1) {
                        // A reply code of 1 shows the expiry dialog with the server's message.
                        DialogHelper.showExpireDialog(this@AppSettingActivity, resultBean.message)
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
     * Builds and shows the bottom sheet. Type 0 with no bean starts empty; type 1 with a bean
     * loads that option's day and duration and hides the day grid, the hint and the rest-time row.
     */
    private fun showSetupDialog(type: Int, bean: AppBean.OptionsBean? = null) {
        // Resets all shared fields first, so choices from an earlier dialog never leak into this
        // upload.
        otherTime = 0
        if (bean == null) {
            selectedWeeks.clear()
            for (i in weekData) {
                i.isCheck = false
            }
            useHours = 0
            useMinutes = 0
        } else {
            selectedWeeks.clear()
            for (i in weekData) {
                // Each key from "month0" to "month6" selects only the weekday with the same code.
                // For example, "month3" ticks Wednesday (code 3). Any other key leaves every day
                // unticked and selectedWeeks empty.
                when (bean.week) {
                    "month0" -> if (i.week == 0) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month1" -> if (i.week == 1) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month2" -> if (i.week == 2) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month3" -> if (i.week == 3) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month4" -> if (i.week == 4) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month5" -> if (i.week == 5) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    } else {
                        i.isCheck = false
                    }
                    "month6" -> if (i.week == 6) {
                        i.isCheck = true
                        selectedWeeks.add(i.week)
                    }else {
                        i.isCheck = false
                    }
                    else -> i.isCheck = false
                }
            }
            if (bean.useTime == 0) {
                useHours = 0
                useMinutes = 0
            } else {
                // Splits the stored seconds into hours and minutes. For example, 5400 gives 5400 /
                // 3600 = 1 hour and 5400 % 3600 / 60 = 30 minutes; leftover seconds are dropped.
                useHours = bean.useTime / 3600
                useMinutes = bean.useTime % 3600 / 60
            }
        }

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_app_setting, null)
        val rvWeek = view.findViewById<RecyclerView>(R.id.rv_week)
        val npvHour = view.findViewById<NumberPickerView>(R.id.npv_hour)
        val npvMinute = view.findViewById<NumberPickerView>(R.id.npv_minute)
        val npvOtherTime = view.findViewById<NumberPickerView>(R.id.npv_other_time)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        val rlRestTime = view.findViewById<RelativeLayout>(R.id.rl_rest_time)

        npvHour.refreshByNewDisplayedValues(hourValues)
        npvMinute.refreshByNewDisplayedValues(minuteValues)
        npvOtherTime.refreshByNewDisplayedValues(disableValues)
        // Picker callbacks give an index, so the displayed text at that index is parsed to get the
        // actual number.
        npvHour.setOnValueChangedListener { picker, oldVal, newVal -> useHours = Integer.parseInt(hourValues.get(newVal)) }

        npvMinute.setOnValueChangedListener { picker, oldVal, newVal -> useMinutes = Integer.parseInt(minuteValues.get(newVal)) }
        // Indexes 0, 2, 4… give 0, and indexes 1, 3, 5… give 1.
        npvOtherTime.setOnValueChangedListener { picker, oldVal, newVal -> otherTime = newVal % 2 }

        // 设置RecyclerView
        rvWeek.layoutManager = GridLayoutManager(this, 4)
        rvWeek.addItemDecoration(GridItemDecoration(DensityUtil.dpToPx(this, 8f)))
        val adapter = MultiTypeAdapter(weekData)
        // This activity receives the weekday cell clicks through onActionParam.
        adapter.register(PlanDialogBean::class, PlanDialogProvider(this))
        (rvWeek.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // The grid shows weekData directly, so the isCheck flags set above decide which days
        // appear ticked.
        rvWeek.adapter = adapter

        dialog = Dialog(this, R.style.IsDelDialog)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val lp = dialogWindow!!.attributes
        val d = resources.displayMetrics
        // The window is stretched to screen width and pinned to the bottom, so it appears as a
        // bottom sheet.
        lp.width = d.widthPixels
        lp.gravity = Gravity.BOTTOM
        dialogWindow.attributes = lp

        if (type == 1) {
            rvWeek.visibility = View.GONE
            tvHint.visibility = View.GONE
            rlRestTime.visibility = View.GONE
        }

        val tvOk = view.findViewById<TextView>(R.id.tv_ok)
        // Quick repeated taps on the OK button are ignored, which keeps a double tap from sending
        // two uploads.
        tvOk.setOnClickListener { v: View? -> if (!ClickThrottle.isRapidTapShortForId(v!!.id)) uploadSchedule(type) }
        // Closing the dialog while no options exist sends state 0. This undoes the early state 1
        // sent from the toggle path when nothing was saved.
        dialog.setOnDismissListener {
            if (optionsList.size == 0) {
                updateToggleState(0)
            }
        }
        dialog.show()
    }
}
