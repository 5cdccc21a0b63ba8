/*
 * Binds one row per privilege name, styled by memberType and filled with per-row text and icon
 * chosen by adapter position. memberType 1 gives a red gradient and coloured icons; any other
 * value gives a yellow gradient and black icons. The frequency text reads
 * MemberActivity.data[memberType], except for memberType 3, which shows a fixed string. memberType
 * and isHideFrequency are read at bind time, so the rows must be rebound after either one changes.
 * The hosting context must be a MemberActivity.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priberio.lxwparent.R
import com.priberio.lxwparent.view.personal.MemberActivity
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_vip_privilege.view.*

class PrivilegeAdapter : ItemViewBinder<String, PrivilegeAdapter.PrivilegeViewHolder>() {

    // Has three roles: it picks the colour scheme (1 or not), triggers the fixed frequency text
    // (3), and is the index into MemberActivity.data. data therefore needs more than memberType
    // entries whenever it is non-empty.
    var memberType = 2
    // When true, every row hides its frequency text.
    var isHideFrequency=false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PrivilegeViewHolder {
        val view = inflater.inflate(R.layout.item_vip_privilege, parent, false)
        return PrivilegeViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrivilegeViewHolder, item: String) {
        holder.bind(item)
    }

    /**
     * RecyclerView item
     */
    inner class PrivilegeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(data: String) {

            if(memberType==1){
                itemView.rrl_type.setBackgroundResource(R.drawable.shape_gradient_red)
            }else{
                itemView.rrl_type.setBackgroundResource(R.drawable.shape_gradient_yellow3)
            }
            if(isHideFrequency){
                itemView.tv_frequency.visibility=View.GONE
            }else{
                itemView.tv_frequency.visibility=View.VISIBLE
            }
            itemView.tv_privilege_name.text = data

            if(memberType==3){
                itemView.tv_frequency.text="无限制"
            }else {
                // Position selects which field of the member data fills this row. The text is
                // empty until the activity's data list has entries.
                itemView.tv_frequency.text=privilegeTextFor(itemView.context, adapterPosition)
            }

            itemView.iv_logo.run {
                setImageResource(iconResourceFor(adapterPosition))
            }
        }
    }

    // Positions 0 to 11 each map to a pair of icons, coloured for memberType 1 and black
    // otherwise. For example, position 3 with memberType 2 gives ic_tab_location_black. Any other
    // position yields -1.
    private fun iconResourceFor(position: Int): Int {
        return when (position) {
            0 -> if (memberType == 1) R.mipmap.ic_tab_usage else R.mipmap.ic_tab_usage_black
            1 -> if (memberType == 1) R.mipmap.ic_tab_addiction else R.mipmap.ic_tab_addiction_black
            2 -> if (memberType == 1) R.mipmap.ic_tab_visionprotection else R.mipmap.ic_tab_visionprotection_black
            3 -> if (memberType == 1) R.mipmap.ic_tab_location else R.mipmap.ic_tab_location_black
            4 -> if (memberType == 1) R.mipmap.ic_tab_area else R.mipmap.ic_tab_area_black
            5 -> if (memberType == 1) R.mipmap.ic_tab_schedule else R.mipmap.ic_tab_schedule_black
            6 -> if (memberType == 1) R.mipmap.ic_tab_intercom else R.mipmap.ic_tab_intercom_black
            7 -> if (memberType == 1) R.mipmap.ic_tab_software_management else R.mipmap.ic_tab_management_black
            8 -> if (memberType == 1) R.mipmap.ic_tab_online else R.mipmap.ic_tab_online_black
            9 -> if (memberType == 1) R.mipmap.ic_tab_record else R.mipmap.ic_tab_record_black
            10 -> if (memberType == 1) R.mipmap.ic_tab_screenshot else R.mipmap.ic_tab_screenshot_black
            11 -> if (memberType == 1) R.mipmap.ic_tab_plugin else R.mipmap.ic_tab_plugin_black
            else -> -1
        }
    }

    // Returns "" when data is empty or the position is above 11. For example, position 5 with
    // memberType 2 reads data[2].type8. Positions 2, 4, 5 and 6 share type8, and positions 0 and 3
    // both read type1.
    private fun privilegeTextFor(context: Context, position: Int): String {
        val activity = context as MemberActivity
        var text = ""
        if (activity.data.size > 0) {
            when (position) {
                0 -> text = activity.data[memberType].type1
                1 -> text = activity.data[memberType].type2
                2, 4, 5, 6 -> text = activity.data[memberType].type8
                3 -> text = activity.data[memberType].type1
                7 -> text = activity.data[memberType].type3
                8 -> text = activity.data[memberType].type7
                9 -> text = activity.data[memberType].type5
                10 -> text = activity.data[memberType].type4
                11 -> text = activity.data[memberType].type6
            }
        }
        return text
    }
}
