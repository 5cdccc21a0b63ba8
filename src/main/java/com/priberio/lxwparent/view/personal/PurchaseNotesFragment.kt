/*
 * Shows purchase notes in a three-column grid that it fills from the server. onViewCreated sets up
 * the RecyclerView with a grid layout, a spacing decoration and an adapter bound to the items
 * list, then calls loadNotes. The response replaces the list's contents and notifies the adapter,
 * so the grid shows whatever the last successful load returned.
 */
package com.priberio.lxwparent.view.personal

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.PayProductIntroBean
import com.priberio.lxwparent.model.ResultBean
import com.priberio.lxwparent.net.http.CustomObserver
import app.net.ApiRequests
import app.ui.adapter.ProductNotesAdapter
import app.ui.base.BaseFragment2
import app.user.TokenStore
import app.util2.DataCodec
import app.shared.core.util2.GridSpacingDecoration
import org.json.JSONObject

class PurchaseNotesFragment : BaseFragment2() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_purchase_notes
    }

    /**
     * The adapter holds this same list, so changes to items show once the adapter is notified;
     * both objects are created lazily on first use.
     */
    private val items: ArrayList<PayProductIntroBean> by lazy { ArrayList<PayProductIntroBean>() }
    private val adapter: ProductNotesAdapter by lazy { ProductNotesAdapter(items) }

    private fun loadNotes() {
        val jsonObject = JSONObject()

        val tokenTool: TokenStore = TokenStore.getInstance(activity)

        jsonObject.put("token", tokenTool.getToken())

        ApiRequests.getProductIntros(
            DataCodec.encodeData(jsonObject.toString()),
            object : CustomObserver<ResultBean<List<PayProductIntroBean>>>(this) {
                override fun onNext(bean: ResultBean<List<PayProductIntroBean>>) {
                    super.onNext(bean)

                    // Loading is dismissed on every response, including non-zero codes.
                    dismissLoading()

                    if (bean.code == 0) {
                        // Clearing before adding keeps repeated loads from duplicating entries; a
                        // non-zero code leaves the current list unchanged.
                        items.clear()
                        items.addAll(bean.data)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each grid row holds 3 cells.
        val layoutManagerRecommend: GridLayoutManager = GridLayoutManager(context, 3)
        val spaceRecommend = GridSpacingDecoration.Builder(context)
            .spacingHorizontal(R.dimen.purchase)
            .spacingVertical(R.dimen.purchase)
            .color(R.color.background_white)
            .includeEdge(false)
            .build()
        requireView().findViewById<RecyclerView>(R.id.rv_explanation)
            .addItemDecoration(spaceRecommend)
        requireView().findViewById<RecyclerView>(R.id.rv_explanation)
            .layoutManager = layoutManagerRecommend
        requireView().findViewById<RecyclerView>(R.id.rv_explanation)
            .adapter = adapter

        // Called after the adapter is attached, so notifyDataSetChanged reaches a RecyclerView
        // that is already displaying the list.
        loadNotes()
    }
}
