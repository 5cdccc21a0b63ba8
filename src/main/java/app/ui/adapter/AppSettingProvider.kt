/*
 * Binds each row of an app's settings list, showing the weekday and the allowed usage time as
 * formatted by DateTimeUtils. Taps on the remove and time labels go to the listener as
 * REMOVE_CLICK_EVENT or CHANGE_CLICK_EVENT with the row position. The binder itself changes no
 * data.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.callback.ActionListener
import app.util2.DateTimeUtils

import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.AppBean

import com.drakeet.multitype.ItemViewBinder

/**
 * 应用设置列表item
 */

class AppSettingProvider(val mOnActionListener: ActionListener) : ItemViewBinder<AppBean.OptionsBean, AppSettingProvider.AppSettingHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AppSettingHolder {
        return AppSettingHolder(inflater.inflate(R.layout.item_app_setting, parent, false))
    }

    override fun onBindViewHolder(holder: AppSettingHolder, item: AppBean.OptionsBean) {
        holder.bind(item)
    }

    inner class AppSettingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: AppBean.OptionsBean) {
            itemView.findViewById<TextView>(R.id.tv_week).text = DateTimeUtils.weekKeyToChinese(data.week)
            itemView.findViewById<TextView>(R.id.tv_time).text = DateTimeUtils.formatMinutesDuration(data.useTime)
            itemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time. The listener
                // therefore gets the row's current position, or RecyclerView.NO_POSITION (-1) if
                // the row is no longer bound.
                mOnActionListener.onAction(REMOVE_CLICK_EVENT, adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.tv_time).setOnClickListener {
                mOnActionListener.onAction(CHANGE_CLICK_EVENT, adapterPosition)
            }
        }
    }

    companion object {
        /**
         * item点击事件参数adapterPosition
         */
        const val REMOVE_CLICK_EVENT = "AppSettingProvider.REMOVE_CLICK"
        /**
         * item点击事件参数adapterPosition
         */
        const val CHANGE_CLICK_EVENT = "AppSettingProvider.CHANGE_CLICK"
    }
}
