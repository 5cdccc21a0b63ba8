/*
 * Binds each option row of a time-period dialog list. Tapping the text toggles the item's isCheck
 * flag in place, reports the new state and the row position to the listener, and asks the adapter
 * to rebind the row.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.callback.ParamActionListener

import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.PlanDialogBean

import com.drakeet.multitype.ItemViewBinder

/**
 * 时间段弹窗列表item
 */

class PlanDialogProvider(val mOnActionListener: ParamActionListener) : ItemViewBinder<PlanDialogBean, PlanDialogProvider.PlanDialogHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlanDialogHolder {
        return PlanDialogHolder(inflater.inflate(R.layout.dialog_item_plan, parent, false))
    }

    override fun onBindViewHolder(holder: PlanDialogHolder, item: PlanDialogBean) {
        holder.bind(item)
    }

    inner class PlanDialogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: PlanDialogBean) {
            itemView.findViewById<TextView>(R.id.tv_date_type).text = data.text
            // Each bind sets this from isCheck, so the row's selected look follows the data.
            itemView.isSelected = data.isCheck
            itemView.findViewById<TextView>(R.id.tv_date_type).setOnClickListener {
                if (!data.isCheck) {
                    data.isCheck = true
                    mOnActionListener.onActionParam(CLICK_EVENT, adapterPosition, true)
                } else {
                    data.isCheck = false
                    mOnActionListener.onActionParam(CLICK_EVENT, adapterPosition, false)
                }
                // Rebinding this row is what refreshes isSelected after the toggle. Without it the
                // flag changes, but the row keeps its old look.
                adapter.notifyItemChanged(adapterPosition)
            }
        }
    }

    companion object {
        /**
         * item点击事件参数adapterPosition
         */
        const val CLICK_EVENT = "AppSettingDialogProvider.CLICK"
    }
}
