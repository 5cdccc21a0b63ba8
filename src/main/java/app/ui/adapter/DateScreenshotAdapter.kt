/*
 * Binds one day group of screenshots per row: a date label and a nested grid of that day's items.
 * Each bind builds a fresh MultiTypeAdapter over the group's dayDatas list and registers
 * DayScreenshotAdapter with this row's adapter position. DayScreenshotAdapter uses that position
 * to find the group again in ScreenActivity.mItem. The hosting context must be a ScreenActivity,
 * because bind casts to it to read isLoadingMore.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtil
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.DayDatesBeae
import com.priberio.lxwparent.model.ScreenhostBean
import com.priberio.lxwparent.view.setting.ScreenActivity
import com.priberio.lxwparent.views.GridItemDecoration
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.item_screenshot_date.view.*

class DateScreenshotAdapter : ItemViewBinder<ScreenhostBean, DateScreenshotAdapter.DateViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DateViewHolder {
        val view = inflater.inflate(R.layout.item_screenshot_date, parent, false)
        return DateViewHolder(view)
    }

    override fun onBindViewHolder(holder: DateViewHolder, item: ScreenhostBean) {
        holder.bind(item)
    }

    /**
     * RecyclerView item
     */
    inner class DateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The spacing decoration is added once per holder in init. Adding it in bind would stack
         * another decoration on every rebind and widen the gaps each time.
         */
        init {
            itemView.rv_date.addItemDecoration(
                GridItemDecoration(
                 DensityUtil.dp2px(itemView.context, 12f)
                )
            )
        }
        fun bind(data: ScreenhostBean) {
            // While the activity is loading more, the date header is hidden.
            val loadingMore=(itemView.context as ScreenActivity).isLoadingMore

            if(loadingMore){
                itemView.tv_date.visibility=View.GONE
            }else{
                itemView.tv_date.visibility=View.VISIBLE
            }

            itemView.tv_date.text = data.dayTime
            val dayAdapter= MultiTypeAdapter(data.dayDatas)
            // This is the row position at bind time. The inner binder keeps it to index
            // ScreenActivity.mItem when a selection is toggled.
            dayAdapter.register(DayDatesBeae::class.java, DayScreenshotAdapter(adapterPosition))

            (itemView.rv_date.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            // Change animations are turned off before the adapter is attached. A selection toggle
            // calls notifyItemChanged, and this lets the cell redraw in place instead of
            // cross-fading.
            itemView.rv_date.adapter = dayAdapter
        }
    }
}
