/*
 * Extension properties that find the views of one screen by id. Each read calls findViewById again
 * on the Activity's current content, so nothing is cached. Several of the names also appear in
 * other packages of this kind; the import decides which property a call uses.
 */
package kotlinx.android.synthetic.main.activity_app_setting

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberio.lxwparent.R
import com.priberio.lxwparent.views.MyToggle

// Stands for Kotlin Android Extensions' synthetic views of layout activity_app_setting.
val Activity.rv_control_time: RecyclerView get() = findViewById(R.id.rv_control_time)
val Activity.tv_add: TextView get() = findViewById(R.id.tv_add)
/**
 * MyToggle is a view class of this app, not a platform widget, so the id must point to that class.
 */
val Activity.toggle: MyToggle get() = findViewById(R.id.toggle)
val Activity.iv_icon: ImageView get() = findViewById(R.id.iv_icon)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_type: TextView get() = findViewById(R.id.tv_type)
val Activity.tv_control_instructions: TextView get() = findViewById(R.id.tv_control_instructions)
