/*
 * Shows the signed-in user's membership page: nickname, avatar, expiry or permanent status, and a
 * tab bar over a fixed privilege list whose rows change with the membership state. initView binds
 * the list adapter and registers for EventBus. initData requests product intros and fills the
 * header from the cached session through refreshUserInfo, which turns the session fields into a
 * state code for setType. When the launching intent carries isShow true, initData also requests an
 * ad. Tab taps toggle the row renderer's memberType, renew buttons send old plans (productId <= 4)
 * through the rules dialog first, and events 1014 (with true) and 1015 rerun refreshUserInfo.
 */
package com.priberio.lxwparent.view.personal

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.PayProductIntroBean
import com.priberio.lxwparent.model.PublicModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import app.ui.adapter.PrivilegeAdapter
import app.callback.UserInfoListener
import app.net.ApiRequests
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DateTimeUtils
import app.util2.DensityUtil
import app.util2.DialogHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 我的会员
 */
class MemberActivity : BaseActivity(), UserInfoListener {

    /**是否请求并展示广告*/
    var isShow = false

    /**
     * The rows the list shows, twelve labels in all; each String is drawn by mViewHolder, which
     * initView registers for the String class.
     */
    private val titleList by lazy {
        listOf<String>(
            "使用情况",
            "防沉迷",
            "视力保护",
            "孩子位置",
            "安全区域",
            "日程计划",
            "远程对讲",
            "软件管理",
            "绿色上网",
            "远程录音",
            "远程截屏", 
            "插件管理"
        )
    }

    /**
     * Filled only by getPayProduct, and cleared first so each response replaces the previous list;
     * the adapter's items are titleList, not this list.
     */
    val data: ArrayList<PayProductIntroBean> by lazy {
        ArrayList<PayProductIntroBean>()
    }

    /**
     * Its items never change, so notifyDataSetChanged calls here only redraw the same rows with
     * mViewHolder's current settings.
     */
    private val mAdapter by lazy {
        MultiTypeAdapter(titleList)
    }

    /**
     * One shared renderer whose memberType and isHideFrequency are written by setType and by the
     * tab listener; the settings only show after mAdapter.notifyDataSetChanged.
     */
    private val mViewHolder by lazy {
        PrivilegeAdapter()
    }

    /**
     * Maps a membership state to tab labels, PrivilegeAdapter memberType and isHideFrequency, and a tab
     * bar width of 100dp for one tab or 200dp for two. Codes: 0 expired, 1 old plan, 2 SVIP, 3
     * trial or VIP, 4 super VIP; 5 is never passed from this class.
     */
    private fun setType(type: Int) {
        val tl_title = findViewById<TabLayout>(R.id.tl_title)
        // Clearing first keeps repeated calls from refreshUserInfo from piling up tabs.
        tl_title.removeAllTabs()
        // The cast assumes the TabLayout's parent is a RelativeLayout; any other parent would
        // throw ClassCastException here.
        val layoutParams = tl_title.layoutParams as RelativeLayout.LayoutParams
        when (type) {
            0 -> {
                tl_title.addTab(tl_title.newTab().setText("SVIP特权"))
                tl_title.addTab(tl_title.newTab().setText("VIP特权"))
                // In every branch memberType is set after the tabs are added, so if the tab
                // listener flips it when the first new tab gets selected, the branch's value still
                // wins.
                mViewHolder.memberType = 2
                mViewHolder.isHideFrequency = false
                layoutParams.width = DensityUtil.dpToPx(this, 200f)
            }
            1 -> {
                tl_title.addTab(tl_title.newTab().setText("我的权益"))
                mViewHolder.memberType = 2
                mViewHolder.isHideFrequency = true
                layoutParams.width = DensityUtil.dpToPx(this, 100f)
            }
            2 -> {
                tl_title.addTab(tl_title.newTab().setText("我的权益"))
                tl_title.addTab(tl_title.newTab().setText("VIP特权"))
                mViewHolder.memberType = 2
                mViewHolder.isHideFrequency = false
                layoutParams.width = DensityUtil.dpToPx(this, 200f)
            }
            3 -> {
                tl_title.addTab(tl_title.newTab().setText("我的权益"))
                tl_title.addTab(tl_title.newTab().setText("SVIP特权"))
                mViewHolder.memberType = 1
                mViewHolder.isHideFrequency = false
                layoutParams.width = DensityUtil.dpToPx(this, 200f)
            }
            4 -> {
                tl_title.addTab(tl_title.newTab().setText("我的权益"))
                mViewHolder.memberType =3
                mViewHolder.isHideFrequency = false
                layoutParams.width = DensityUtil.dpToPx(this, 100f)
            }
            5 -> {
                mViewHolder.isHideFrequency = false
                tl_title.addTab(tl_title.newTab().setText("SVIP特权"))
                tl_title.addTab(tl_title.newTab().setText("VIP特权"))
                mViewHolder.memberType = 1
                layoutParams.width = DensityUtil.dpToPx(this, 200f)
            }
        }
        // Setting the params back is what applies the new width to the layout.
        tl_title.layoutParams = layoutParams
        // The list itself is unchanged; this redraws rows with the new memberType and isHideFrequency.
        mAdapter.notifyDataSetChanged()
    }

    //展示充值规则弹框
    private fun showRulesDialog(isRenew: Int) {
        // isRenew is 1 from the two renew buttons and 0 from the rules link; only 1 goes on to the
        // purchase screen.
        val shareDialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_charging_rules, null)
        val tv_know = shareDialogView.findViewById<View>(R.id.tv_know)
        val popWindow = Dialog(this, R.style.IsDelDialog)
        popWindow.setContentView(shareDialogView)
        // With cancel disabled, back and outside taps do nothing, so tv_know is the only way to
        // close the dialog.
        popWindow.setCancelable(false) // 设置是否能取消
        val wm = this.resources.displayMetrics.widthPixels
        val dialogWindow = popWindow.window
        val params = dialogWindow!!.attributes
        // Three quarters of the screen width, e.g. a 1080 px wide screen gives an 810 px dialog.
        params.width = wm * 3 / 4 // 宽度
        params.gravity = Gravity.CENTER
        dialogWindow.attributes = params
        //点击关闭按钮
        tv_know.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isRenew == 1) {
                    JoinMemberActivity.start(this@MemberActivity)
                }
                popWindow.dismiss()
            }
        })
        popWindow.show()
    }

    /**
     * 请求app主界面广告
     */
    private fun getPublicInfo() {
        val jsonObject = JSONObject()
        try {
            val tokenStore = TokenStore.getInstance(this)
            // The token is wrapped in JSON and sent through DataCodec.encodeData, the same request
            // shape getPayProduct uses.
            jsonObject.put("token", tokenStore.getToken())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiRequests.getPublicInfo(DataCodec.encodeData(jsonObject.toString()),
            object:CustomObserver<ResultBean<PublicModel>>(this){
                override fun onNext(publicModelResultBean: ResultBean<PublicModel>) {
                    super.onNext(publicModelResultBean)
                    // An ad is shown only when the result code is 0 and the payload type is 1; any
                    // other response does nothing here after super.onNext.
                    if (publicModelResultBean.code == 0) {
                        if (publicModelResultBean.data.type == 1) { //主界面广告
                            DialogHelper.showAdvertisingIfNeeded(
                                this@MemberActivity,
                                publicModelResultBean.data
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * 请求所有套餐信息
     */
    private fun getPayProduct() {
        val jsonObject = JSONObject()
        val tokenStore = TokenStore.getInstance(this)
        jsonObject.put("token", tokenStore.getToken())
        ApiRequests.getProductIntros(DataCodec.encodeData(jsonObject.toString()),
            object : CustomObserver<ResultBean<List<PayProductIntroBean>>>(this){
                override fun onNext(payProductIntroBeanResultBean: ResultBean<List<PayProductIntroBean>>) {
                    super.onNext(payProductIntroBeanResultBean)
                    // Loading is hidden only on this success path in this method.
                    hideLoading()
                    data.clear()
                    data.addAll(payProductIntroBeanResultBean.data)
                    mAdapter.notifyDataSetChanged()

                }
            }
        )
    }

    /**
     * 重新刷新用户数据
     */
    override fun refreshUserInfo() {
        // Reads the cached session object only; no request is made, so the page shows whatever
        // weInfo holds now.
        val app = AppSession.getInstance().weInfo
        findViewById<TextView>(R.id.tv_user_name).text = app.nickname
        //设置用户头像
        Glide.with(this).load(app.headimg).centerCrop()
            .into(findViewById<RoundedImageView>(R.id.iv_user_avatar))

        //到期时间
        val expireDate = app.expireTime * 1000L
        // expireTime is in seconds, e.g. 1700000000 becomes 1700000000000 ms; the check is strict,
        // so a time equal to the expiry still counts as active.
        if (System.currentTimeMillis() > expireDate) { //当前时间超过到期时间即已过期
            findViewById<TextView>(R.id.tv_expiration_date).text = "乐宝会员已过期";
            findViewById<TextView>(R.id.tv_renewal).text = "开通会员"
            findViewById<TextView>(R.id.tv_renew).text = "开通会员"
            setType(0)
        } else {
            // Old plans show the rules link and get state 4 if super VIP, else 1, whatever their
            // legalType.
            if(app.productId <= 4){ //老套餐显示充值规则入口
                findViewById<TextView>(R.id.tv_charging_rules).visibility = View.VISIBLE;
                if(app.isSuperVip)
                    setType(4)
                else
                    setType(1);
               
                findViewById<TextView>(R.id.tv_member_hint).text  ="您是老用户享受所有权益"
            } else{
                if(app.isSuperVip){
                    setType(4)
                }else{
                    // legalType 2 and 3 both map to state 3 and 1 maps to state 2; any other value
                    // skips setType, so the tabs keep their previous state.
                    when(app.legalType){
                        3->{
                            setType(3)
                            findViewById<TextView>(R.id.tv_member_hint).text  ="您是体验用户，体验期内享受VIP权益"
                        }
                        2->{
                            findViewById<TextView>(R.id.tv_member_hint).text  ="您是尊贵的VIP用户，享受VIP的所有权益"
                            setType(3)
                        }
                        1->{
                            setType(2)
                            findViewById<TextView>(R.id.tv_member_hint).text  ="您是尊贵的SVIP用户，享受SVIP的所有权益"
                        }
                    }
                }
            }
            // Super VIP hides the date row and renew link and shows the permanent text; other
            // active users get the formatted date in the member2_1 string.
            if(!app.isSuperVip){
                //到期时间
                val time = DateTimeUtils.formatMillisWithPattern(expireDate, "yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_expiration_date).text = getString(R.string.member2_1, time)
                findViewById<TextView>(R.id.tv_renewal).text = "续费会员"
                findViewById<TextView>(R.id.tv_renew).text = "续费会员"
            }else{
                findViewById<TextView>(R.id.tv_renewal).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_member_date).visibility = View.GONE
                findViewById<TextView>(R.id.tv_permanent_member).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_permanent_member).text = "您是尊贵的永久会员，可无限制享受SVIP所有权益"
            }
        }
    }

    /**
     * 初始化view
     */
    override fun initView() {
        // Paired with the unregister in onDestroy so events stop reaching a destroyed page.
        EventBus.getDefault().register(this)
        // Binding the renderer to String matches titleList's item type; without it the adapter has
        // no way to draw the rows.
        mAdapter.register(String::class, mViewHolder)
        findViewById<RecyclerView>(R.id.rv_privilege).adapter =
            mAdapter
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The product request runs async, while refreshUserInfo fills the header at once from the
        // session.
        getPayProduct()
        //用户信息
        refreshUserInfo()
        // Reads the extra that show() puts on the intent; it defaults to false, which skips the ad
        // request.
        isShow = intent.getBooleanExtra("isShow", false)
        if (isShow) getPublicInfo()
    }

    /**
     * 初始化单击事件
     */
    override fun initListener() {
       
        findViewById<TabLayout>(R.id.tl_title).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Any selection toggles between 1 and 2 whichever tab it is, e.g. state 3 starts
                // at 1, the second tab sets 2 and going back sets 1; a memberType of 3 also
                // becomes 1.
                if (mViewHolder.memberType == 1) {
                    mViewHolder.memberType = 2
                    mAdapter.notifyDataSetChanged()
                } else {
                    mViewHolder.memberType = 1
                    mAdapter.notifyDataSetChanged()
                }
            }

            // Tapping the already selected tab, including the only tab in one-tab states, changes
            // nothing.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        //续费
        findViewById<TextView>(R.id.tv_renew).setOnClickListener(object : View.OnClickListener {
            // Reads the session on each click, so a plan change after the page opened is honored;
            // tv_renewal below repeats this logic.
            override fun onClick(v: View) {
                 val app = AppSession.getInstance().weInfo
                if( app.productId <= 4) { //老套餐先显示充值规则
                    showRulesDialog(1)
                }else{
                    JoinMemberActivity.start(this@MemberActivity)
                }
            }
        })
        //续费
        findViewById<TextView>(R.id.tv_renewal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val app = AppSession.getInstance().weInfo
                if( app.productId <= 4) { //老套餐先显示充值规则
                    showRulesDialog(1)
                }else{
                    JoinMemberActivity.start(this@MemberActivity)
                }
            }
        })
        //充值规则
        findViewById<TextView>(R.id.tv_charging_rules)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Passing 0 makes the dialog's button only close it, with no jump to the
                    // purchase screen.
                    showRulesDialog(0)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * 通知刷新主页面会员信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        // Code 1014 carries a Boolean and refreshes only when it is true; a non-Boolean payload
        // would throw on the cast. Code 1015 always refreshes, and other codes are ignored.
        if (event.code == 1014) {
            val app = event.data as Boolean
            if (app) {
                refreshUserInfo()
            }
        } else if (event.code == 1015){
            refreshUserInfo()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent reads see the new extras rather than the
        // ones the activity was created with.
        setIntent(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_member
    }


    companion object {
        /**
         * 用于其他Activity跳转到该Activity
         * @param context 上下文
         * @param isShow 是否请求并展示广告
         */
        fun show(context: Context, isShow: Boolean = false) {
            val intent = Intent(context, MemberActivity::class.java)
            // Stored under the key initData reads back, so callers choose here whether the ad
            // request happens.
            intent.putExtra("isShow", isShow)
            context.startActivity(intent)
        }
    }
}
