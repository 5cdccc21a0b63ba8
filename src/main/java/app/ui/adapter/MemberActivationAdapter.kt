/*
 * Binds membership price plans to selectable rows, with one row highlighted at a time. The
 * highlight comes from a position kept in the binder and shared by all its rows. A tap stores the
 * new position, tells the listener and redraws the whole list, so the old row loses its highlight.
 */
package app.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import com.drakeet.multitype.ItemViewBinder
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.MemberPriceBean
import kotlinx.android.synthetic.main.item_member_activation.view.*

/**
 * @Decription:开通会员列表适配器
 */
class MemberActivationAdapter(val mOnActionListener: ActionListener)
    : ItemViewBinder<MemberPriceBean, MemberActivationAdapter.ViewHolder>() {
    companion object {
        const val CLICK_ACTION = "MemberActivationProvider.CLICK"
    }

    // This starts at 0, so the first plan shows as selected before any tap.
    private var selectedPosition = 0

    override fun onBindViewHolder(holder: ViewHolder, data: MemberPriceBean) {
        holder.bind(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_member_activation, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: MemberPriceBean) {
            itemView.tv_member_type.text = data.vipdesc
            itemView.tv_member_details.text = data.remark
            itemView.tv_price.text = data.moneyDesc.toString()
            // The old price is shown with a yuan sign in front.
            itemView.tv_old_price.text = "￥"+data.oldMoney
            // Setting this flag draws the old price with a line through it.
            itemView.tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

            if(adapterPosition==selectedPosition){
                itemView.rl_layout.setBackgroundResource(R.mipmap.bg_member_option)
                itemView.iv_checked.visibility = View.VISIBLE
            }else{
                itemView.rl_layout.setBackgroundResource(R.color.background_white)
                itemView.iv_checked.visibility = View.GONE
            }


            itemView.rl_layout.setOnClickListener{
                selectedPosition = adapterPosition
                mOnActionListener.onAction(CLICK_ACTION, selectedPosition)
                // A full refresh is needed because the row that was selected before must rebind to
                // clear its background and check mark.
                this@MemberActivationAdapter.adapter.notifyDataSetChanged()
            }


        }
    }

}
