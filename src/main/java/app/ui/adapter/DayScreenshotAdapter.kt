/*
 * Binds one screenshot cell inside a day's grid, choosing among three states from the item's exec
 * and smallUrl. exec == -2 shows the failure image. An empty smallUrl shows the mcv animation.
 * Otherwise Glide loads the thumbnail, and its target callbacks stop and hide mcv once the request
 * ends. A click either opens the full image or toggles selection. It toggles when ScreenActivity
 * was in edit mode at bind time, and the toggle writes the flag back into the activity's mItem
 * list using the outer group index passed to the constructor.
 */
package app.ui.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.ToastUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.model.DayDatesBeae
import com.priberio.lxwparent.view.setting.ImageActivity
import com.priberio.lxwparent.view.setting.ScreenActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_screen.view.*

/**
 * @param position index of this day's group in the list held by [ScreenActivity]
 */
class DayScreenshotAdapter(val position:Int): ItemViewBinder<DayDatesBeae, DayScreenshotAdapter.ScreenshotViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ScreenshotViewHolder {
        val view = inflater.inflate(R.layout.item_screen, parent, false)
        return ScreenshotViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScreenshotViewHolder, item: DayDatesBeae) {
        holder.bind(item)
    }

    /**
     * RecyclerView item
     */
    inner class ScreenshotViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(data: DayDatesBeae) {
            // A recycled holder's load still in flight would show its old item when it completes.
            Glide.with(itemView.context).clear(itemView.iv_screenshot)
            // exec == -2 takes priority over smallUrl: the cell shows the failure image even if a
            // thumbnail URL exists.
            if (data.exec == -2) {
                itemView.mcv.visibility = View.GONE
                itemView.mcv.stopAnimation()

                itemView.iv_screenshot.visibility = View.VISIBLE
                itemView.iv_screenshot.setImageResource(R.mipmap.image_fail)
            } else {
                // No thumbnail URL yet, so the cell shows only the running mcv animation in place
                // of the image.
                if (TextUtils.isEmpty(data.smallUrl)) {
                        itemView.iv_screenshot.visibility = View.GONE
                        itemView.mcv.visibility = View.VISIBLE
                        itemView.mcv.startAnimation()

                } else {
                    // The .error drawable is shown by the base target when loading fails. The
                    // overridden callbacks below only manage mcv's animation and visibility.
                    Glide.with(itemView.context)
                        .asBitmap()
                        .load(data.smallUrl)
                        .error(R.mipmap.image_fail)
                        .centerCrop()
                        .into(object : BitmapImageViewTarget(itemView.iv_screenshot) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                super.onResourceReady(resource, transition)
                                itemView.iv_screenshot.setImageBitmap(resource)
                                itemView.mcv.stopAnimation()
                                itemView.iv_screenshot.visibility = View.VISIBLE
                                itemView.mcv.visibility = View.GONE
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)

                                itemView.mcv.stopAnimation()
                                itemView.mcv.visibility = View.GONE
                            }

                            // Glide calls onStop when the request's lifecycle stops. Stopping and
                            // hiding mcv here keeps the animation from running past that point.
                            override fun onStop() {
                                super.onStop()

                                itemView.mcv.stopAnimation()
                                itemView.mcv.visibility = View.GONE
                            }
                        })
                }
            }

            val activity = (itemView.context as ScreenActivity)
            val isEditMode=activity.isEditMode

            // Checked on every bind, so cells bound while the activity is paused get detachView
            // called on mcv.
            if(activity.isPaused){
                itemView.mcv.detachView()
            }

            // The checkbox appears only in edit mode and only for items that have a thumbnail.
            // isChecked is still set from isSelect on every bind, so a recycled cell never shows
            // the previous item's check.
            if(isEditMode&&!TextUtils.isEmpty(data.smallUrl)){
                itemView.cb_hook.visibility=View.VISIBLE
            } else {
                itemView.cb_hook.visibility=View.GONE
            }
            itemView.cb_hook.isChecked=data.isSelect

            // isEditMode was read at bind time, so a mode change only reaches this listener after
            // the cell is rebound. Items with an empty smallUrl ignore clicks entirely.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!TextUtils.isEmpty(data.smallUrl)) {
                        if(!isEditMode){
                            // The full image opens only when exec is 2 and a drawable is already
                            // displayed. Any other state except -2 shows a loading toast.
                            if (data.exec==2&&itemView.iv_screenshot.drawable != null) {
                                ImageActivity.start(itemView.context, data.url,data.createTime)
                            }else if(data.exec==-2){
                                ToastUtils.show("截屏失败")
                            } else {
                                ToastUtils.show("加载中")
                            }
                        }else{
                            data.isSelect=!data.isSelect

                            val screenActivity=itemView.context as ScreenActivity
                            // The group is looked up by the outer index given to this binder, and
                            // the item by this holder's position within the group. The activity's
                            // list then carries the same isSelect value as the bound item.
                            val dateBean = screenActivity.mItem[this@DayScreenshotAdapter.position]
                            val listedItem = dateBean.dayDatas[adapterPosition]
                            listedItem.isSelect=data.isSelect
                            // Rebinding this cell refreshes the checkbox from the updated
                            // isSelect.
                            adapter.notifyItemChanged(adapterPosition)
                        }
                    }
                }
            })
        }
    }
}
