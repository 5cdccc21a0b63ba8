/*
 * Binds each access-record row: it shows the visited host and time, colours a blacklist label by
 * the record's black flag, reports blacklist taps to the listener, and opens the host in an
 * external viewer when the access label is tapped. The holder looks up its views again on every
 * bind.
 */
package app.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.callback.ActionListener
import app.util2.DateUtils

import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.AccessRecordModel

import com.drakeet.multitype.ItemViewBinder

/**
 * 访问日志——适配
 */

class AccessRecordProvider(val mOnActionListener: ActionListener) : ItemViewBinder<AccessRecordModel, AccessRecordProvider.AccessRecordHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AccessRecordHolder {
        return AccessRecordHolder(inflater.inflate(R.layout.item_access_record, parent, false))
    }

    override fun onBindViewHolder(holder: AccessRecordHolder, item: AccessRecordModel) {
        holder.bind(item)
    }

    inner class AccessRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: AccessRecordModel) {
            itemView.findViewById<TextView>(R.id.tv_url).text = data.host
            // Only 0 counts as not blacklisted. Any other value shows the red blacklisted label.
            if (data.black == 0) {
                itemView.findViewById<TextView>(R.id.tv_add_black).text = "加入黑名单"
                itemView.findViewById<TextView>(R.id.tv_add_black).setTextColor(ContextCompat.getColor(itemView.context, R.color.home2))
            } else {
                itemView.findViewById<TextView>(R.id.tv_add_black).text = "黑名单网站"
                itemView.findViewById<TextView>(R.id.tv_add_black).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_red))
            }
            itemView.findViewById<TextView>(R.id.tv_add_black).setOnClickListener {
                if (data.whitetype != 100) {
                    mOnActionListener.onAction(CLICK_BLACK_EVENT, "https://" + data.host)
                }
            }
            // host is forced non-null only when the tap happens, so a null host throws at tap
            // time, not during binding.
            itemView.findViewById<TextView>(R.id.tv_access).setOnClickListener { openUrl(data.host!!, itemView.context) }
            // createTime is in seconds and is scaled to milliseconds, e.g. 1,700,000,000 becomes
            // 1,700,000,000,000. A null createTime throws during bind.
            itemView.findViewById<TextView>(R.id.tv_access_time).text = DateUtils.formatMillis(data.createTime!! * 1000L, "yyyy-MM-dd HH:mm")
        }
    }

    private fun openUrl(url: String, context: Context) {
        var uri = Uri.parse(url)
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            uri = Uri.parse("http://$url")
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        context.startActivity(intent)
    }

    companion object {

        const val CLICK_BLACK_EVENT = "AccessRecordProvider.CLICK_BLACK"
    }
}
