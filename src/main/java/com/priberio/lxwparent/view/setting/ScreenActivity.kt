package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.ApiRequests
import app.ui.adapter.DateScreenshotAdapter
import app.user.AppSession
import app.user.TokenStore
import app.util2.DataCodec
import app.util2.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.model.ListData
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.model.ScreenhostBean
import com.priberio.lxwparent.net.http.CustomObserver
import com.priberio.lxwparent.views.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * The child's screenshots, one row per day (DateScreenshotAdapter) with that day's grid
 * (DayScreenshotAdapter); pull to refresh, load more, and an edit mode in which taps select.
 */
class ScreenActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ScreenActivity::class.java))
        }
    }

    /** The days shown; DayScreenshotAdapter writes a selection into its day here. */
    val mItem = arrayListOf<ScreenhostBean>()

    /** True while a further page is asked for (the adapters hide the date headers meanwhile). */
    var isLoadingMore = false

    /** In edit mode a tap selects a screenshot instead of opening it. */
    var isEditMode = false

    /** True between onPause and onResume: the rows bound then stop their loading animation. */
    var isPaused = false

    private var page = 1
    private val pageSize = 5

    private val adapter by lazy { MultiTypeAdapter(mItem) }

    override fun getLayoutId(): Int = R.layout.activity_screen

    override fun initView() {
        adapter.register(ScreenhostBean::class, DateScreenshotAdapter())
        findViewById<RecyclerView>(R.id.rv_screen).adapter = adapter
    }

    override fun initData() {
        showLoading()
        requestList()
    }

    override fun initListener() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_screen)
        refreshLayout.setOnRefreshListener { requestList() }
        refreshLayout.setOnLoadMoreListener { requestList(false) }
        findViewById<TitleBar>(R.id.tb_screen).setRightTextOnClickListener {
            isEditMode = !isEditMode
            findViewById<TitleBar>(R.id.tb_screen).setRightText(getString(if (isEditMode) R.string.screens_e_cancel else R.string.screens_e_edit))
            // Leaving edit mode drops the selection.
            if (!isEditMode) mItem.forEach { day -> day.dayDatas?.forEach { it.isSelect = false } }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /** First page (replacing the list) or, with refresh false, the next page appended. */
    private fun requestList(refresh: Boolean = true) {
        val next = if (refresh) 1 else page + 1
        isLoadingMore = !refresh
        val obj = JSONObject()
        obj.put("token", TokenStore.getInstance(this).token)
        obj.put("did", AppSession.getInstance().deviceId)
        obj.put("page", next)
        obj.put("pageNum", pageSize)
        ApiRequests.getScreenHosts(DataCodec.encodeData(obj.toString()),
            object : CustomObserver<ResultBean<ListData<ScreenhostBean>>>(this) {
                override fun onNext(t: ResultBean<ListData<ScreenhostBean>>) {
                    super.onNext(t)
                    hideLoading()
                    isLoadingMore = false
                    val refreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_screen)
                    if (refresh) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                    if (t.code == 0) {
                        page = next
                        if (refresh) {
                            mItem.clear()
                            refreshLayout.resetNoMoreData()
                        }
                        mItem.addAll(t.data.data)
                        if (page >= t.data.pageTotal) refreshLayout.finishLoadMoreWithNoMoreData()
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_empty).visibility = if (mItem.isEmpty()) View.VISIBLE else View.GONE
                    } else ToastUtils.show(t.message)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    isLoadingMore = false
                    findViewById<SmartRefreshLayout>(R.id.srl_screen).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_screen).finishLoadMore()
                }
            })
    }
}
