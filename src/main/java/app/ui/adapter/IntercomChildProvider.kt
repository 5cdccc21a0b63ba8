/*
 * Binds each voice-message row: the avatar for the session's device, the send time, a duration
 * caption, and a bubble whose width computeWidth derives from the duration. Taps and long presses
 * on the bubble go to a ParamActionListener with the row position plus a view.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.callback.ParamActionListener
import app.user.AppSession
import app.util2.DateTimeUtils
import app.util2.DensityUtil

import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.LeavBean
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import com.drakeet.multitype.ItemViewBinder

class IntercomChildProvider(val mOnActionListener: ParamActionListener) : ItemViewBinder<LeavBean, IntercomChildProvider.IntercomChildHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): IntercomChildHolder {
        return IntercomChildHolder(inflater.inflate(R.layout.item_intercom_child, parent, false))
    }

    override fun onBindViewHolder(holder: IntercomChildHolder, item: LeavBean) {
        holder.bind(item)
    }

    inner class IntercomChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: LeavBean) {
            val devId = AppSession.getInstance().getDeviceId()
            // The image depends only on the session's device id, not on the item, so every row
            // shows the same avatar. The default image shows while loading and on failure.
            Glide.with(itemView.context).load("https://images.service.example:83/View/icon?flag=" + devId).placeholder(R.mipmap.home_child_default)
                    .error(R.mipmap.home_child_default).centerCrop().into(itemView.findViewById<RoundedImageView>(R.id.iv_icon))

            // createTime is in seconds and is scaled to milliseconds before formatting.
            val strTime = DateTimeUtils.formatMillisWithPattern(data.createTime.toLong() * 1000L, "yyyy-MM-dd HH:mm")
            val waveParams = itemView.findViewById<LinearLayout>(R.id.ll_dialog).layoutParams as LinearLayout.LayoutParams
            waveParams.width = computeWidth(itemView.context, data.millseconds.toInt())

            // Assigning the params back, rather than only mutating them, makes the view request a
            // new layout so the width change takes effect.
            itemView.findViewById<LinearLayout>(R.id.ll_dialog).layoutParams = waveParams

            itemView.findViewById<TextView>(R.id.tv_date).text = strTime
            itemView.findViewById<TextView>(R.id.tv_text).text = String.format(itemView.context.getString(R.string.voice_duration), data.millseconds)
            itemView.findViewById<LinearLayout>(R.id.ll_dialog).setOnClickListener {
                mOnActionListener.onActionParam(CLICK_EVENT, adapterPosition, itemView.findViewById<ImageView>(R.id.iv_animation))
            }
            itemView.findViewById<LinearLayout>(R.id.ll_dialog).setOnLongClickListener {
                mOnActionListener.onActionParam(LONG_CLICK_EVENT, adapterPosition, it)
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
        }
    }

    /**
     * 动态计算气泡宽度
     */
    private fun computeWidth(context: Context, duration: Int): Int {

        // There are three bands, in dp. A duration up to 2 gives 100. From 3 to 10, it adds 8 per
        // unit, so 5 gives 140. Above 10, it gives 140 plus the duration cut to a multiple of ten
        // by integer division, so 25 gives 160. Zero and negative values fall into the first band.
        val width: Int
        if (duration <= 2) {
            width = DensityUtil.dpToPx(context, 100f)
        } else if (3 <= duration && duration <= 10) {
            width = DensityUtil.dpToPx(context, duration * 8 + 100f)
        } else {
            width = DensityUtil.dpToPx(context, 100 + 40 + duration / 10 * 10f)
        }
        return width
    }

    companion object {
        /**
         * item点击事件参数adapterPosition、iv_animation
         */
        const val CLICK_EVENT = "IntercomChildProvider.CLICK"
        /**
         * item长按事件参数adapterPosition、view转发
         */
        const val LONG_CLICK_EVENT = "IntercomChildProvider.LONGCLICK"
    }
}
