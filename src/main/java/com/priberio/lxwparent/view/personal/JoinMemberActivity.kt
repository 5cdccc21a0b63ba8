/*
 * Shows membership price options, lets the user pick one and opens payment for it. initView sets
 * the title and button text by comparing the stored VIP expiry with the current time, binds
 * optionList to a MultiTypeAdapter and builds a two-page pager with a tab indicator. initData
 * fills optionList from the server and, for level 0 users, asks for public info that may show an
 * advertising dialog. Row taps come back through onAction to update selectedPosition, which the
 * open button reads. EventBus is registered in initView and unregistered in onDestroy, and events
 * 1014 and 1015 can close the screen.
 */
package com.priberio.lxwparent.view.personal

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.MemberPriceBean
import com.priberio.lxwparent.model.PublicModel
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.views.ColorFlipPagerTitleView
import com.priberio.lxwparent.views.CustomViewPager
import com.priberio.lxwparent.views.TitleBar

import app.ui.adapter.FragmentAdapter
import app.ui.adapter.MemberActivationAdapter
import app.user.Analytics
import app.user.AppSession
import app.user.TokenStore
import app.callback.ActionListener
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.ToastUtils
import app.member.benefits.MemberBenefitsFragment
import app.net.ApiRequests

import com.drakeet.multitype.MultiTypeAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONException
import org.json.JSONObject

class JoinMemberActivity : BaseActivity(), ActionListener {
    /**
     * Starts at 0, so the first option counts as chosen until a row is tapped. Until the options
     * have loaded, the click handler shows the "choose a plan" toast.
     */
    private var selectedPosition = 0
    /**
     * Typed as Any for MultiTypeAdapter, but MemberPriceBean is the only type registered, so the
     * click handler casts entries to it.
     */
    private val optionList: ArrayList<Any> by lazy { ArrayList<Any>() }
    /**
     * Wraps the same list instance, so clearing and refilling optionList and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private val rylOptionsAdapter by lazy { MultiTypeAdapter(optionList) }
    private val mNavigator by lazy { CommonNavigator(this) }
    /**
     * Tab titles by index; they must stay in the same order as mFragment and match the count of 2
     * given to the navigator.
     */
    private val mTabDatas: List<String> by lazy { listOf("会员权益", "购买须知") }
    private val mFragment: ArrayList<Fragment> by lazy { ArrayList() }
    override fun getLayoutId(): Int = R.layout.activity_join_member
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JoinMemberActivity::class.java))
        }
    }

    /**
     * Sends the token, encoded by DataCodec, and shows the advertising dialog only when the reply
     * has code 0 and type 1. If building the JSON fails, the error is printed and the request is
     * still sent.
     */
    private fun queryUserType() {
        val paramsJson = JSONObject()
        try {
            paramsJson.put("token", TokenStore.getInstance(this).token)
        } catch (e1: JSONException) { e1.printStackTrace() }
        ApiRequests.getPublicInfo(
            DataCodec.encodeData(paramsJson.toString()), object : CustomObserver<ResultBean<PublicModel>>(this) {
                override fun onNext(publicModelResultBean: ResultBean<PublicModel>) {
                    super.onNext(publicModelResultBean)
                    if (publicModelResultBean.code == 0) {
                        val myData = publicModelResultBean.data
                        if (myData.type == 1) DialogHelper.showAdvertisingIfNeeded(this@JoinMemberActivity, publicModelResultBean.data)
                    }
                }
            })
    }
    /**
     * Shows the loading view, then hides it in both branches of onNext: code 0 replaces the
     * options, and any other code shows the server message.
     */
    private fun getMemberOption() {
        showLoading()
        val paramsJson = JSONObject()
        paramsJson.put("token", TokenStore.getInstance(this@JoinMemberActivity).token)
        paramsJson.put("oldType", 1)
        ApiRequests.getMemberPrices(
            DataCodec.encodeData(paramsJson.toString()),
            object : CustomObserver<ResultBean<List<MemberPriceBean>>>(this@JoinMemberActivity) {
                override fun onNext(listResultBean: ResultBean<List<MemberPriceBean>>) {
                    super.onNext(listResultBean)
                    if (listResultBean.code == 0) {
                        hideLoading()
                        // Clearing first means a repeat call replaces the rows instead of
                        // appending duplicates. selectedPosition is not reset.
                        optionList.clear()
                        optionList.addAll(listResultBean.data)
                        rylOptionsAdapter.notifyDataSetChanged()
                    } else { hideLoading(); ToastUtils.show(listResultBean.message) }
                }
            })
    }
    override fun initView() {
        EventBus.getDefault().register(this)
        //判断vip是否过期
        val info = AppSession.getInstance().weInfo
        // expireTime is in seconds and is scaled to milliseconds. The 1000L makes the product a
        // Long, so a value such as 1_700_000_000 becomes 1_700_000_000_000 instead of overflowing
        // an Int. A time equal to the expiry counts as not expired and gets the renew labels.
        if (System.currentTimeMillis() > info.expireTime * 1000L) {
            findViewById<TitleBar>(R.id.tb).setCenterText("会员开通")
            val openNow = findViewById<TextView>(R.id.tv_open_now)
            openNow.text = "立即开通"
        } else {
            findViewById<TitleBar>(R.id.tb).setCenterText("会员续费")
            val openNow = findViewById<TextView>(R.id.tv_open_now)
            openNow.text = "立即续费"
        }
        // Registering before the adapter is attached ensures each MemberPriceBean row has a
        // binder. Passing this lets the binder report taps to onAction.
        rylOptionsAdapter.register(MemberPriceBean::class, MemberActivationAdapter(this))
        val mMemberListView = findViewById<RecyclerView>(R.id.rly_options)
        mMemberListView.adapter = rylOptionsAdapter
        //先实例化mFragment
        mFragment.add(MemberBenefitsFragment())
        mFragment.add(PurchaseNotesFragment())

        val mAdapter = FragmentAdapter(supportFragmentManager, mFragment)
        //设置 ViewPage
        val vp = findViewById<CustomViewPager>(R.id.vp_features)
        //指定的时候一定要用 加载的xml 里的 id
        vp.adapter = mAdapter
        //指示器
        mNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, pos: Int): IPagerTitleView {
                val mSimplePagerTitleView = ColorFlipPagerTitleView(context)
                mSimplePagerTitleView.text = mTabDatas.get(pos)
                //加粗
                mSimplePagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                mSimplePagerTitleView.normalColor = ContextCompat.getColor(this@JoinMemberActivity, R.color.contents_text)
                mSimplePagerTitleView.selectedColor = ContextCompat.getColor(this@JoinMemberActivity, R.color.color_blue)
                // Tapping a title switches the pager, and the bind call at the end of initView
                // moves the indicator to follow.
                mSimplePagerTitleView.setOnClickListener { findViewById<CustomViewPager>(R.id.vp_features).setCurrentItem(pos) }
                return mSimplePagerTitleView
            }

            //switch的指示器
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 40dp lineWidth instead of the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 6.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 40.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(this@JoinMemberActivity, R.color.color_blue3))
                return indicator
            }

            // Fixed at 2 tabs. A larger value would make mTabDatas.get throw for position 2.
            override fun getCount(): Int { return 2 }
        }
        // Adjust mode splits the bar width evenly between the two titles instead of letting it
        // scroll.
        mNavigator.isAdjustMode = true
        val mMagicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)
        mMagicIndicator.navigator = mNavigator
        // Passes the pager's scroll and selection changes to the indicator so the line and title
        // colours track swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<CustomViewPager>(R.id.vp_features))
    }

    override fun initData() {
        getMemberOption()
        val weInfo = AppSession.getInstance().weInfo
        // Only level 0 users trigger the public info query and its possible advertising dialog.
        if (weInfo.level == 0) queryUserType()
    }

    override fun initListener() {
        val tvActivationCode = findViewById<TextView>(R.id.tv_activation_code)
        tvActivationCode.setOnClickListener {
            startActivity(Intent(this, VIPActivity::class.java))
        }
        val openNow = findViewById<TextView>(R.id.tv_open_now)
        openNow.setOnClickListener {
            // Before the prices load, optionList is empty, so index 0 fails the size check and the
            // toast is shown. The -1 check covers a cleared selection.
            if (selectedPosition != -1 && selectedPosition < optionList.size) {
                Analytics.reportOpenMember(this)
                // Safe only because MemberPriceBean is the only type ever added to optionList.
                val optionBean = optionList[selectedPosition] as MemberPriceBean
                val intent = Intent(this, PayActivity::class.java)
                intent.putExtra("productId", optionBean.productId)
                intent.putExtra("money", optionBean.money)
                intent.putExtra("vipdesc", optionBean.vipdesc)
                intent.putExtra("oldMoney", optionBean.oldMoney)
                startActivity(intent)
            } else ToastUtils.show("请先选择套餐")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView, so a destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so finish can be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        // Event 1014 closes the screen only when its data is true, while 1015 always closes it.
        if (event.code == 1014) {
            if (event.data as Boolean) finish()
        } else if (event.code == 1015) finish()
    }

    override fun onAction(action: String, obj: Any?) {
        // Other actions are ignored. For the click action, obj is taken as the row position and
        // becomes the option sent to payment.
        if (action == MemberActivationAdapter.CLICK_ACTION) selectedPosition = obj as Int
    }
}
