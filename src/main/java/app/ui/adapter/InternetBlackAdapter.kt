/*
 * Binds website blacklist entries to rows that show the title, the URL and whether the site is
 * blocked, with controls to toggle, edit, open and delete it. Toggle, edit and delete only report
 * an action key and the row position to the listener, which owns the data change. Opening the site
 * is handled here by sending a view intent to the system.
 */
package app.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import com.drakeet.multitype.ItemViewBinder
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.DidWebsiteUrlModel
import com.priberio.lxwparent.views.MyToggle
import kotlinx.android.synthetic.main.item_internet_black.view.*

/**
 * @Decription:Internet黑名单
 */
class InternetBlackAdapter(val mOnActionListener: ActionListener)
    : ItemViewBinder<DidWebsiteUrlModel, InternetBlackAdapter.ViewHolder>() {
    // These action keys let the single listener callback tell the three row controls apart.
    companion object {
        const val EDIT_ACTION = "InternetBlackProvider.EDIT"
        const val CHANGE_ACTION = "InternetBlackProvider.CHANGE"
        const val DELETE_ACTION = "InternetBlackProvider.DELETE"

    }

    override fun onBindViewHolder(holder: ViewHolder, data: DidWebsiteUrlModel) {
        holder.bind(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_internet_black, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(data: DidWebsiteUrlModel) {
            itemView.tv_name.text = data.title
            itemView.tv_url.text = data.url
            // A check value of 1 means blocked. Any other value shows the toggle off and the "未拦截"
            // label.
            itemView.tb_status.isChecked = data.check == 1

            // The toggle's listener only reports the tap and does not change the model. The caller
            // must update check and rebind before the label changes.
            itemView.tb_status.setMyOnClickListener(object : MyToggle.MyOnClickListener {
                override fun onClickListener() {
                    mOnActionListener.onAction(CHANGE_ACTION, adapterPosition)
                }
            })

            itemView.tv_edit.setOnClickListener{
                mOnActionListener.onAction(EDIT_ACTION, adapterPosition)
            }

            itemView.tv_Intercept.text = if (data.check == 1) "已拦截" else "未拦截"
            itemView.tv_access.setOnClickListener{
                launchUrl(data.url, itemView.context)
            }

            itemView.tv_delete.setOnClickListener{
                mOnActionListener.onAction(DELETE_ACTION, adapterPosition)
            }

        }
    }

    /**
     * 启动url
     */
    private fun launchUrl(url: String, context: Context) {
        var uri = Uri.parse(url)
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            uri = Uri.parse("http://" + url)
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        context.startActivity(intent)
    }

}
