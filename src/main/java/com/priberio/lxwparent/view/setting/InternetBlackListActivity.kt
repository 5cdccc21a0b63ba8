/*
 * Shows the current device's website blacklist from the server and lets the user add, edit, toggle
 * and delete entries. Every request builds a JSONObject, encodes it with DataCodec and sends it
 * through ApiRequests, and the result comes back to a CustomObserver. A full reload runs on first
 * load, on pull-to-refresh, after an add and on an EventBus event with code 1006. Edit and delete
 * instead patch dataList at the row's position and notify the adapter. Rows report taps back
 * through onAction, and the EventBus registration made in initView is dropped in onDestroy.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.InternetBlackAdapter
import app.callback.ActionListener
import app.callback.BlacklistCallback
import app.net.ApiRequests
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.ToastUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.DidWebsiteUrlModel
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.views.TitleBar
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class InternetBlackListActivity : BaseActivity(), ActionListener {

    /**
     * The adapter wraps this same list, so changes here show up only after a matching notify call
     * on the adapter.
     */
    private val dataList by lazy { arrayListOf<Any>() }

    private val adapter by lazy { MultiTypeAdapter(dataList) }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InternetBlackListActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_internet_blacklist

    override fun initView() {
        EventBus.getDefault().register(this)
        // The row binder gets this activity as its ActionListener, so row taps arrive in onAction
        // with the row position.
        adapter.register(DidWebsiteUrlModel::class, InternetBlackAdapter(this))
        findViewById<RecyclerView>(R.id.rv_blacklist).adapter = adapter
        (findViewById<RecyclerView>(R.id.rv_blacklist).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // Only pull-to-refresh is enabled; each load replaces the whole list and there is no
        // paging.
        findViewById<SmartRefreshLayout>(R.id.srl_layout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.srl_layout).setOnRefreshListener {
            loadDidWebsites()
        }
    }

    override fun initData() {
        // The loading indicator shown here is hidden in either onNext or onError of the request.
        showLoading()
        loadDidWebsites()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // Edit in onAction opens the same dialog with the row's current title and url; here
            // the result goes to addRecord.
            DialogHelper.showAddBlacklistDialog(this, "", "", object : BlacklistCallback {
                override fun onResult(name: String, content: String) {
                    addRecord(name, content)
                }
            })
        }
        //查看网络记录
        findViewById<TitleBar>(R.id.tb_blacklist).rightText.setOnClickListener {
            // Access records open only when greenNetState is 1; otherwise a toast asks the user to
            // turn the feature on first.
            if (AppSession.getInstance().greenNetState == 1) {
                AccessRecordActivity.start(this)
            } else {
                ToastUtils.show("请打开绿色上网功能之后再查看")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because the reload it starts ends up changing views; codes other
     * than 1006 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: Event<*>) {
        if (event.code == 1006) {
            loadDidWebsites()
        }
    }

    /**
     * Fetches the device's full list with the stored token and device id. On code 0 it replaces
     * dataList wholesale and toggles between the list and the explanation text. A non-zero code
     * only shows the server message and leaves the old rows in place.
     */
    private fun loadDidWebsites() {
        val jsonObject = JSONObject()
        jsonObject.put("token", TokenStore.getInstance(this).token)
        jsonObject.put("did", AppSession.getInstance().deviceId)
        ApiRequests.getWebsiteUrls(DataCodec.encodeData(jsonObject.toString()), object : CustomObserver<ResultBean<List<DidWebsiteUrlModel>>>(this) {
            override fun onNext(value: ResultBean<List<DidWebsiteUrlModel>>) {
                super.onNext(value)
                hideLoading()
                // Called before the code check so the refresh spinner stops on any server reply.
                findViewById<SmartRefreshLayout>(R.id.srl_layout).finishRefresh()
                if (value.code == 0) {
                    if (value.data.isNotEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.srl_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_explain).visibility = View.GONE
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_explain).visibility = View.VISIBLE
                    }
                    dataList.clear()
                    dataList.addAll(value.data)
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtils.show(value.message)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }


    /**
     * New entries are sent with check as the string "1". On success the list is reloaded rather
     * than patched, so the new row arrives from the server together with its recordId.
     */
    private fun addRecord(title: String, url: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", TokenStore.getInstance(this).token)
        jsonObject.put("did", AppSession.getInstance().deviceId)
        jsonObject.put("title", title)
        jsonObject.put("url", url)
        jsonObject.put("check", "1")
        ApiRequests.syncSettings(DataCodec.encodeData(jsonObject.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(value: ResultBean<*>) {
                super.onNext(value)
                if (value.code == 0) {
                    ToastUtils.show("添加成功")
                    showLoading()
                    loadDidWebsites()
                } else {
                    ToastUtils.show(value.message)
                }
            }
        })
    }

    /**
     * The local model is changed only after the server accepts, then just that row is redrawn. The
     * position must still point at the same row when the reply arrives, because a reload in
     * between could shift it.
     */
    private fun editRecord(recordId: String, title: String, url: String, check: Int, position: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("recordId", recordId)
        jsonObject.put("title", title)
        jsonObject.put("url", url)
        jsonObject.put("did", AppSession.getInstance().deviceId)
        jsonObject.put("check", check)
        jsonObject.put("token", TokenStore.getInstance(this).token)
        ApiRequests.getUnreadCount(DataCodec.encodeData(jsonObject.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(value: ResultBean<*>) {
                super.onNext(value)
                hideLoading()
                if (value.code == 0) {
                    ToastUtils.show("修改成功")
                    // All four fields are written back, so this one path serves both the edit
                    // dialog and the enabled toggle.
                    val didWebsiteUrlModel = dataList[position] as DidWebsiteUrlModel
                    didWebsiteUrlModel.title = title
                    didWebsiteUrlModel.url = url
                    didWebsiteUrlModel.check = check
                    adapter.notifyItemChanged(position)
                } else {
                    ToastUtils.show(value.message)
                }
            }
        })
    }

    /**
     * The single id is sent under the key recordIds. On success the row at position is removed and
     * notifyItemRemoved keeps the adapter in step without a reload.
     */
    private fun deleteRecord(recordId: String, position: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", TokenStore.getInstance(this).token)
        jsonObject.put("recordIds", recordId)
        ApiRequests.getGroupApkPage(DataCodec.encodeData(jsonObject.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(value: ResultBean<*>) {
                super.onNext(value)
                hideLoading()
                if (value.code == 0) {
                    ToastUtils.show("删除成功")
                    dataList.remove(dataList[position])
                    adapter.notifyItemRemoved(position)
                } else {
                    ToastUtils.show(value.message)
                }
            }
        })
    }

    /**
     * The data argument must be an Int row position, or the cast throws. EDIT opens the dialog,
     * CHANGE flips check, and any other action string deletes the row.
     */
    override fun onAction(action: String, data: Any?) {
        val position = data as Int
        val didWebsiteUrlModel = dataList[position] as DidWebsiteUrlModel
        when {
            action == "InternetBlackProvider.EDIT" -> {
                DialogHelper.showAddBlacklistDialog(this, didWebsiteUrlModel.title, didWebsiteUrlModel.url, object : BlacklistCallback {
                    override fun onResult(name: String, content: String) {
                        showLoading()
                        // The row's existing check value is passed through, so editing the text
                        // leaves its enabled state unchanged.
                        editRecord(didWebsiteUrlModel.recordId, name, content, didWebsiteUrlModel.check, position)
                    }
                })
            }
            action == "InternetBlackProvider.CHANGE" -> {
                showLoading()
                // The flip happens on the model before the request. For example, 1 becomes 0,
                // while 0 or any other value becomes 1.
                didWebsiteUrlModel.check = if (didWebsiteUrlModel.check == 1) {
                    0
                } else {
                    1
                }
                editRecord(didWebsiteUrlModel.recordId, didWebsiteUrlModel.title, didWebsiteUrlModel.url, didWebsiteUrlModel.check, position)
            }
            else -> {
                showLoading()
                deleteRecord(didWebsiteUrlModel.recordId, position)
            }
        }
    }
}
