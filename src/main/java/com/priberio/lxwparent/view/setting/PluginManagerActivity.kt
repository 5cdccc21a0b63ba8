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
import app.user.OnlySimple
import app.user.TokenTool
import app.util2.DataCodec
import app.util2.DialogHelper
import app.util2.ToastUtils
import f.c.a.h_2
import f.k.a.b.b.j_2
import f.k.a.b.f.b
import f.k.a.b.f.d_2
import kotlinx.android.synthetic.main.activity_plugin_manager.*
import org.json.JSONObject

class PluginManagerActivity : BaseActivity(), ActionListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PluginManagerActivity::class.java))
        }
    }

    private val pluginList: ArrayList<Any> by lazy { ArrayList<Any>() }
    private val adapter by lazy { h_2(pluginList) }

    private var page: Int = 1

    private val pageSize: Int = 20

    override fun initView() {
        adapter.a(PluginBean::class.java, PluginManagerAdapter(this))
        (rv_plugin.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_plugin.adapter = adapter

        srl_layout.c(false)
    }

    override fun loadData() {
        showLoading()
        loadPage()
    }

    override fun setListeners() {
        srl_layout.a(object : d_2 {
            override fun a(refreshLayout: j_2) {
                loadPage()
            }
        })

        srl_layout.a(object : b {
            override fun b(refreshLayout: j_2) {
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
                val weInfo = OnlySimple.getInstance().weBean
                if (weInfo.level == 0) {
                    DialogHelper.showExpireDialog(this, "")
                } else {
                    showLoading()
                    toggleInstall(value as Int)
                }
            }
        }
    }

    private fun toggleInstall(position: Int) {
        val plugin = pluginList[position] as PluginBean
        val type = if (!plugin.isInstall) 1 else 0
        val json = JSONObject()
        json.put("token", TokenTool.getInstance(this).token)
        json.put("did", OnlySimple.getInstance().deviceId)
        json.put("recordId", plugin.recordId)
        json.put("type", type)
        ApiRequests.getByName(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<*>>(this) {
            override fun onNext(t: ResultBean<*>) {
                super.onNext(t)
                hideLoading()
                if (t.code == 0) {
                    plugin.isInstall = !plugin.isInstall
                    adapter.notifyItemChanged(position)
                } else {
                    ToastUtils.show(t.msg)
                }
            }
        })
    }

    private fun loadPage(isRefresh: Boolean = true) {
        if (isRefresh) {
            page = 1
            pluginList.clear()
        } else {
            page++
        }

        val json = JSONObject()
        json.put("token", TokenTool.getInstance(this).token)
        json.put("page", page)
        json.put("pageNum", pageSize)
        json.put("did", OnlySimple.getInstance().deviceId)
        ApiRequests.getPluginList(DataCodec.encodeData(json.toString()), object : CustomObserver<ResultBean<ListData<PluginBean>>>(this) {
            override fun onNext(t: ResultBean<ListData<PluginBean>>) {
                super.onNext(t)
                hideLoading()
                if (isRefresh) {
                    srl_layout.h()
                } else {
                    srl_layout.b()
                }
                if (t.code == 0) {
                    if (page == t.data.pageTotal) {
                        srl_layout.d()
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
