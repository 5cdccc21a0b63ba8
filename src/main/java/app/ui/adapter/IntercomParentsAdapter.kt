/*
 * Binds recorded voice messages in the parent intercom list to rows that show an avatar, a send
 * time and a bubble whose width grows with the clip length. MultiType calls onCreateViewHolder to
 * inflate a row and onBindViewHolder to fill it. The holder does the binding, and the private
 * width helper sizes the bubble. Taps and long presses are not handled here; they go to the
 * listener with an action key and the row position.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.callback.ParamActionListener
import app.user.AppSession
import app.util2.DateTimeUtils
import app.util2.DensityUtil
import com.drakeet.multitype.ItemViewBinder
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.LeavBean
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_intercom_parents.view.*

/**
 * @Decription:家长端内部对讲消息适配器
 */
class IntercomParentsAdapter(val mOnActionListener: ParamActionListener)
    : ItemViewBinder<LeavBean, IntercomParentsAdapter.ViewHolder>() {
    // These action keys let one listener callback tell a tap from a long press.
    companion object {
        const val CLICK_ACTION = "IntercomParentsProvider.CLICK"
        const val LONG_CLICK_ACTION = "IntercomParentsProvider.LONGCLICK"
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_intercom_parents, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, data: LeavBean) {
        holder.bind(data)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: LeavBean) {
            // The avatar URL is built from the logged-in session's username, not from the message,
            // so every row loads the same image. The parent icon shows while the image loads and
            // if the load fails.
            Glide.with(itemView.context).
                    load("https://icons.example:83/View/icon?flag=${AppSession.getInstance().weInfo.username}")
                    .placeholder(R.mipmap.parent_icon2)
                    .error(R.mipmap.parent_icon2)
                    .centerCrop()
                    .into(itemView.iv_icon)


            // createTime is multiplied by 1000, so it is read as seconds and turned into
            // milliseconds before formatting.
            var date = DateTimeUtils.formatMillisWithPattern(data.createTime * 1000, "yyyy-MM-dd HH:mm")
            val dialogParams = (itemView.ll_dialog.layoutParams as LinearLayout.LayoutParams)
            dialogParams.width = calculateWidth(itemView.context, data.millseconds.toInt())
            itemView.ll_dialog.layoutParams = dialogParams
            itemView.tv_date.text = date
            itemView.tv_text.text = String.format(itemView.context.getString(R.string.voice_duration), data.millseconds)

            itemView.ll_dialog.setOnClickListener{
                // adapterPosition is read when the tap happens, so the listener gets the row's
                // current place. The animation view is passed so the caller can animate it.
                mOnActionListener.onActionParam(CLICK_ACTION, adapterPosition, itemView.iv_animation)
            }
            itemView.ll_dialog.setOnLongClickListener {
                mOnActionListener.onActionParam(LONG_CLICK_ACTION, adapterPosition, it)
                // Returning true consumes the long press, so no click is delivered after it.
                true
            }

        }
    }

    /**
     * 根据录音时长计算当前item宽度
     *
     * @param context 上下文
     * @param second  录音时长(秒)
     * @return 计算之后dp转换的px大小
     */
    private fun calculateWidth(context: Context, second: Int): Int {
        // A value up to 2 gives 100dp. Values from 3 to 10 give 100 plus 8 per unit, so 5 gives
        // 140dp. Values above 10 give 140 plus whole tens times 10, so 25 gives 160dp.
        val width = when {
            second <= 2 -> DensityUtil.dp2px(context, 100f)
            second < 3 || second > 10 -> DensityUtil.dp2px(context, 140f + (second / 10) * 10)
            else -> DensityUtil.dp2px(context, 100 + 8f * second)
        }

        return width
    }

}
