/*
 * Binds plugin entries to rows with an icon, a name, a description and one button. The button's
 * label and selected state follow the install flag. Pressing the button only reports the row
 * position to the listener, which acts on it.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import com.drakeet.multitype.ItemViewBinder
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.PluginBean
import kotlinx.android.synthetic.main.item_plugin_manager.view.*

/**
 * @Decription:插件管理-适配器
 */
class PluginManagerAdapter(val mOnActionListener: ActionListener)
    : ItemViewBinder<PluginBean, PluginManagerAdapter.ViewHolder>() {
    companion object {
        const val PLUGIN_CLICK_ACTION = "PluginManagerProvider.CLICK"
    }

    override fun onBindViewHolder(holder: ViewHolder, data: PluginBean) {
        holder.bind(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_plugin_manager, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: PluginBean) {

            // Any name containing "微信" gets the WeChat icon. Every other name falls back to the QQ
            // icon.
            if (data.name.contains("微信")) {//微信插件
                itemView.iv_plugin_icon.setImageResource(R.mipmap.ic_wechat)
            } else {
                itemView.iv_plugin_icon.setImageResource(R.mipmap.ic_qq)
            }

            itemView.tv_name.text = data.name

            // Installed plugins show a selected button labelled "取消", and others show an
            // unselected one labelled "应用". Both branches set both values because recycled rows
            // would otherwise keep the previous row's state.
            if (data.isInstall) {
                itemView.tv_disable.isSelected = true
                itemView.tv_disable.text = "取消"
            } else {
                itemView.tv_disable.isSelected = false
                itemView.tv_disable.text = "应用"
            }

            // The plugin name is put into the forbidden-entry string resource to build the
            // description line.
            itemView.tv_applets.text = String.format(itemView.context.getString(R.string.forbidden_enter), data.name)

            itemView.tv_disable.setOnClickListener {
                mOnActionListener.onAction(PLUGIN_CLICK_ACTION, adapterPosition)
            }
        }
    }

}
