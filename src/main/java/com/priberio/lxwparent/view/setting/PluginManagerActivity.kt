/*
 * Shows a paged list of plugins for the current device and lets the user install or uninstall each
 * one. loadPage fetches one page at a time into pluginList, which the MultiTypeAdapter renders
 * through PluginManagerAdapter. Pull-to-refresh restarts at page 1, and load-more asks for the
 * next page. A row click reaches onAction through the ActionListener given to
 * PluginManagerAdapter, and toggleInstall then requests the opposite install state for that row,
 * flipping it locally on success. Both requests encode their JSON with DataCodec and carry the
 * stored token and the session's device id.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.DefaultItemAnimator
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.ListData
import com.priberio.lxwparent.model.PluginBean
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import app.callback.ActionListener
import app.net.ApiRequests
import app.ui.adapter.PluginManagerAdapter
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_plugin_manager.*
import org.json.JSONObject

class PluginManagerActivity : BaseActivity(), ActionListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PluginManagerActivity::class.java))
        }
    }

    /**
     * Backing list shared by the adapter and both requests. It is typed Any so the
     * MultiTypeAdapter can pick a binder by class, and toggleInstall casts entries back to
     * PluginBean.
     */
    private val pluginList: ArrayList<Any> by lazy { ArrayList<Any>() }
    private val adapter by lazy { MultiTypeAdapter(pluginList) }

    /**
     * Number of the last page requested, starting at 1. loadPage resets or advances it before each
     * request.
     */
    private var page: Int = 1

    private val pageSize: Int = 20

    override fun initView() {
        adapter.register(PluginBean::class.java, PluginManagerAdapter(this))
        (rv_plugin.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_plugin.adapter = adapter

        // Load-more therefore starts only from the user's gesture on the footer, not automatically
        // when the list is scrolled to its end.
        srl_layout.setEnableAutoLoadMore(false)
    }

    override fun initData() {
        showLoading()
        loadPage()
    }

    override fun initListener() {
        srl_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadPage()
            }
        })

        srl_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadPage(false)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plugin_manager
    }

    override fun onAction(type: String, value: Any?) {
        when (type) {
            "PluginManagerProvider.CLICK" -> {
                val weInfo = AppSession.getInstance().weInfo
                // A level of 0 blocks the toggle and shows the expiry dialog instead; any other
                // level goes ahead.
                if (weInfo.level == 0) {
                    DialogHelper.showExpireDialog(this, "")
                } else {
                    showLoading()
                    // value must be the row position as an Int, or the cast throws.
                    toggleInstall(value as Int)
                }
            }
        }
    }

    private fun toggleInstall(position: Int) {
        val plugin = pluginList[position] as PluginBean
        // The request asks for the opposite of the current state: 1 for a plugin not yet
        // installed, 0 for one that is.
        val type = if (!plugin.isInstall) 1 else 0
        val json = JSONObject()
        json.put("token", TokenStore.getInstance(this).token)
        json.put("did", AppSession.getInstance().deviceId)
        json.put("recordId", plugin.recordId)
        json.put("type", type)
        ApiRequests.getByName(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(t: ResultBean<*>) {
                super.onNext(t)
                hideLoading()
                if (t.code == 0) {
                    // The local flag flips only after the server reports code 0, so a failed
                    // request leaves the row unchanged and just shows the message.
                    plugin.isInstall = !plugin.isInstall
                    adapter.notifyItemChanged(position)
                } else {
                    ToastUtils.show(t.msg)
                }
            }
        })
    }

    /**
     * isRefresh true (the default) restarts from page 1 and empties the list first. false moves to
     * the next page, so its reply is appended after what is already shown.
     */
    private fun loadPage(isRefresh: Boolean = true) {
        if (isRefresh) {
            page = 1
            pluginList.clear()
        } else {
            page++
        }

        val json = JSONObject()
        json.put("token", TokenStore.getInstance(this).token)
        json.put("page", page)
        json.put("pageNum", pageSize)
        json.put("did", AppSession.getInstance().deviceId)
        ApiRequests.getPluginList(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<ListData<PluginBean>>>(this) {
            override fun onNext(t: ResultBean<ListData<PluginBean>>) {
                super.onNext(t)
                // Clears the spinner shown by initData or onAction; a pull-to-refresh never showed
                // one.
                hideLoading()
                if (isRefresh) {
                    srl_layout.finishRefresh()
                } else {
                    srl_layout.finishLoadMore()
                }
                if (t.code == 0) {
                    // For example, with pageTotal 3 and pageSize 20, the third load (page 3) turns
                    // off further load-more, while pages 1 and 2 leave it on.
                    if (page == t.data.pageTotal) {
                        srl_layout.finishLoadMoreWithNoMoreData()
                    }
                    pluginList.addAll(t.data.data)
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtils.show(t.msg)
                }
            }
        })
    }
}
