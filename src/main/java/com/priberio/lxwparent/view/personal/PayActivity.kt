/*
 * Shows a membership product's description and prices, and on a tap requests an order from the
 * server, then sends the payment to either the browser or the WeChat SDK. initView fills
 * productId, prices and description from a VIEW intent's URI query or from intent extras, and the
 * pay button then calls requestOrder. The activity is registered with EventBus from initView until
 * onDestroy, and in that window onEventReceived takes the payment outcome. On success,
 * refreshMembership stores fresh member info in AppSession, opens MemberActivity and closes this
 * screen shortly after.
 */
package com.priberio.lxwparent.view.personal

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.priberio.lxwparent.AppApplication
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.OrderBean
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.WeBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.tencent.mm.opensdk.modelpay.PayReq
import app.net.ApiRequests
import app.user.Analytics
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.SystemUtils
import app.util2.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class PayActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initData() {
    }

    /**
     * A productId of 0 means no product was received, and requestOrder refuses to create an order
     * in that case.
     */
    var productId = 0
    var price = 0.0
    var vipDesc: String? = null
    var oldPrice: Int = 0

    private fun requestOrder() {
        // Both checks run before showLoading, so an early return leaves no loading indicator on
        // screen.
        if (!SystemUtils.isWeChatInstalled(this@PayActivity)) {
            ToastUtils.show("您未安装微信")
            return
        }

        if (productId == 0) {
            ToastUtils.show("未获取到订单信息")
            return
        }

        try {
            showLoading()

            // The body is a JSON object with token and productId, serialized and passed through
            // DataCodec.encodeData before it is sent.
            val jsonObject = JSONObject()

            val tokenTool: TokenStore = TokenStore.getInstance(this)

            jsonObject.put("token", tokenTool.getToken())
            jsonObject.put("productId", productId)

            ApiRequests.getOrder(
                DataCodec.encodeData(jsonObject.toString()),
                object : CustomObserver<ResultBean<OrderBean>>(this) {
                    override fun onNext(bean: ResultBean<OrderBean>) {
                        super.onNext(bean)
                        // Only code 0 counts as success, and any other code shows the server's
                        // message; code 0 with null data just hides loading.
                        if (bean.code == 0) {
                            val orderBean: OrderBean? = bean.data

                            if (orderBean != null) {
                                val payUrl = orderBean.payUrl
                                // A pay URL means payment happens in the browser instead of the WeChat SDK
                                if (payUrl != null && payUrl != "") {
                                    val uri: Uri = Uri.parse(payUrl)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    startActivity(intent)

                                    // The browser path closes this screen at once, so no payment
                                    // result event is awaited for it.
                                    this@PayActivity.finish()
                                    hideLoading()
                                    return
                                }

                                // The analytics report is made only on the SDK path, after the
                                // browser path has returned.
                                Analytics.reportWxPay(this@PayActivity)

                                sendWxPayRequest(orderBean)
                            }
                        } else {
                            ToastUtils.show(bean.message)
                        }

                        // Reached after the SDK request and after an error code, but not on the
                        // browser path, which hid loading before returning.
                        hideLoading()
                    }
                }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this)

        val action = intent.action
        // A deep link carries the values as the query parameters productId, money, vipdesc and
        // oldMoney, and the extras branch reads the same keys.
        if (Intent.ACTION_VIEW == action) {
            val uriData = intent.data
            if (uriData != null) {
                productId = Integer.parseInt(uriData.getQueryParameter("productId"))
                price = java.lang.Double.parseDouble(uriData.getQueryParameter("money"))
                vipDesc = uriData.getQueryParameter("vipdesc")
                oldPrice = Integer.parseInt(uriData.getQueryParameter("oldMoney"))
            }
        } else {
            // Missing extras fall back to 0, so a launch without productId leaves the pay button
            // refusing to order.
            productId = intent.getIntExtra("productId", 0)
            price = intent.getDoubleExtra("money", 0.toDouble())
            vipDesc = intent.getStringExtra("vipdesc")
            oldPrice = intent.getIntExtra("oldMoney", 0)
        }

        findViewById<TextView>(R.id.tv_member_type).text = vipDesc
        // member_price is filled with the number's string form, so oldPrice 30 gives "30" but a
        // Double price of 20.0 gives "20.0".
        findViewById<TextView>(R.id.tv_original_price).text =
            String.format(getString(R.string.member_price), oldPrice.toString())
        // Assigning paintFlags replaces any other flags on the view, leaving only strike-through.
        findViewById<TextView>(R.id.tv_original_price).paintFlags =
            Paint.STRIKE_THRU_TEXT_FLAG
        // The discount and final price views both show the same price value.
        findViewById<TextView>(R.id.tv_discount).text =
            String.format(getString(R.string.member_price), price.toString())
        findViewById<TextView>(R.id.tv_price).text =
            String.format(getString(R.string.member_price), price.toString())
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requestOrder()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the SDK payment request from the prepay fields the server returned; the numeric
     * timestamp becomes a string by concatenation, so 123 becomes "123".
     */
    private fun sendWxPayRequest(bean: OrderBean) {
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.partnerId = bean.partnerid
        request.prepayId = bean.prepayid
        request.packageValue = "Sign=WXPay"
        request.nonceStr = bean.noncestr
        request.timeStamp = "" + bean.timestamp
        request.sign = bean.sign
        // sendReq does not return the payment result here; it arrives later through
        // onEventReceived.
        val api = AppApplication.getWxApiDefault()
        api.sendReq(request)
    }

    // Event 1014 carries the payment result as a Boolean
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        // Events with any other code are ignored.
        if (event.code == 1014) {
            if (event.data as Boolean) {
                ToastUtils.show("支付成功")
                refreshMembership()
            } else {
                ToastUtils.show("支付失败")
            }
        }
    }

    private fun refreshMembership() {
        showLoading()

        try {
            val jsonObject = JSONObject()

            val tokenTool: TokenStore = TokenStore.getInstance(this)

            jsonObject.put("token", tokenTool.getToken())

            ApiRequests.getWeInfo(
                DataCodec.encodeData(jsonObject.toString()),
                object : CustomObserver<ResultBean<WeBean>>(this) {
                    override fun onNext(bean: ResultBean<WeBean>) {
                        super.onNext(bean)

                        // Loading is hidden before the branch, so it clears on both success and
                        // error codes.
                        hideLoading()

                        if (bean.code == 0) {
                            val weInfo: WeBean = bean.data
                            AppSession.getInstance().setWeInfo(weInfo)

                            MemberActivity.show(this@PayActivity)
                            // finish is delayed 500 ms after MemberActivity is started, and runs
                            // on the main thread through a Handler.
                            Handler().postDelayed(Runnable { finish() }, 500)

                        } else {
                            ToastUtils.show(bean.message)
                        }
                    }
                }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
