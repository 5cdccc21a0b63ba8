/*
 * Shows the server's access records as a paged list and lets the user add an entry to a blacklist
 * from a row. requestList serves both pull-to-refresh, which resets to page 1 and clears the list,
 * and load-more, which asks for the next page and appends it. The shared page counter is handed
 * back when a load-more fails. Row actions come back through onAction, which opens a dialog. The
 * confirmed title and url go to addBlacklist, which on success reloads from page 1 and posts an
 * event.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.AccessRecordModel
import com.priberio.lxwparent.model.Event
import com.priberio.lxwparent.model.ListData
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.drakeet.multitype.MultiTypeAdapter
import app.callback.ActionListener
import app.callback.BlacklistCallback
import app.net.ApiRequests
import app.ui.adapter.AccessRecordProvider
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.ToastUtils
import kotlinx.android.synthetic.main.activity_access_records.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AccessRecordActivity : BaseActivity(), ActionListener {
    companion object {
        fun start(context: Context) {
            val starter = Intent(context, AccessRecordActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * One-based page of the last request: reset to 1 on refresh, raised before each load-more and
     * lowered again when that load-more fails.
     */
    private var page = 1
    private val pageSize = 20

    /**
     * Backing list of the adapter; each page's records are appended in the order they arrive, so
     * the adapter must be notified after every change.
     */
    private val records by lazy { arrayListOf<Any>() }
    private val adapter by lazy { MultiTypeAdapter(records) }

    override fun getLayoutId(): Int {
        return R.layout.activity_access_records
    }

    override fun initView() {
        // The activity passes itself as the provider's listener, so row actions arrive in
        // onAction.
        adapter.register(AccessRecordModel::class, AccessRecordProvider(this))
        rv_access_records.adapter = adapter
    }

    override fun initData() {
        showLoading()
        requestList()
    }

    override fun initListener() {
        // Refresh uses the default canRefresh = true, while load-more passes false to append the
        // next page.
        refreshLayout.setOnRefreshListener { requestList() }

        refreshLayout.setOnLoadMoreListener { requestList(false) }
    }


    /**
     * For example, with two pages shown page is 2, so a load-more sets it to 3 and asks for page 3
     * with pageNum 20.
     */
    private fun requestList(canRefresh: Boolean = true) {
        if (canRefresh) {
            page = 1
            // The adapter is told of the cleared list at once, so a layout or scroll before the
            // response never reads rows that are gone.
            records.clear()
            adapter.notifyDataSetChanged()
        } else page ++

        val obj = JSONObject()
        obj.put("token", TokenStore.getInstance(this).token)
        obj.put("did", AppSession.getInstance().deviceId)
        obj.put("page", page)
        obj.put("pageNum", pageSize)

        // The request body is the JSON text encoded by DataCodec, not the raw object.
        ApiRequests.getAccessRecords(DataCodec.encodeData(obj.toString()),
            object : CustomObserver<ResultBean<ListData<AccessRecordModel>>>(this) {
                override fun onNext(t: ResultBean<ListData<AccessRecordModel>>) {
                    super.onNext(t)
                    hideLoading()
                    // Only the indicator belonging to this request is stopped.
                    if (canRefresh) refreshLayout.finishRefresh()
                    else refreshLayout.finishLoadMore()

                    if (t.code == 0) {
                        // Once the page just loaded is the last one, further load-more is turned
                        // off; with pageTotal 3, the response for page 3 ends loading.
                        if (page == t.data.pageTotal) refreshLayout.finishLoadMoreWithNoMoreData()
                        val list = t.data.data
                        records.addAll(list)
                        adapter.notifyDataSetChanged()
                    } else {
                        // A refused load-more gives its page back too.
                        if (!canRefresh) page--
                        ToastUtils.showToast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Both indicators are stopped, whichever one started the request. A failed
                    // load-more gives its page back, so the next one asks for the same page.
                    if (!canRefresh) page--
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }

    override fun onAction(actionType: String, value: Any?) {
        if (actionType == "AccessRecordProvider.CLICK_BLACK")
            // The action value is cast to String, so a value of any other type throws here.
            DialogHelper.showAddBlacklistDialog(this, "", value as String, object : BlacklistCallback {
                override fun onResult(title: String, url: String) {
                    showLoading()
                    addBlacklist(title, url)
                }
            })
    }

    private fun addBlacklist(title: String, url: String) {
        val obj = JSONObject()
        obj.put("token", TokenStore.getInstance(this).token)
        obj.put("did", AppSession.getInstance().deviceId)
        obj.put("title", title)
        obj.put("url", url)
        obj.put("check", "1")

        ApiRequests.syncSettings(DataCodec.encodeData(obj.toString()),
            object : CustomObserver<ResultBean<*>>(this) {
                override fun onNext(t: ResultBean<*>) {
                    super.onNext(t)
                    hideLoading()
                    if (t.code == 0) {
                        // A successful add reloads the list from page 1 and notifies EventBus
                        // subscribers with an Event.
                        requestList()
                        EventBus.getDefault().post(Event(1006, null))
                    } else ToastUtils.showToast(t.message)
                }
            })
    }
}
