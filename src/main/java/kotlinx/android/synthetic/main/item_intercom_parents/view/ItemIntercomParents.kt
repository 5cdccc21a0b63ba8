// Stands in for the Kotlin Android Extensions view accessors of layout item_intercom_parents (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_intercom_parents.view

import android.view.View

val View.iv_icon: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_icon)

val View.ll_dialog: android.widget.LinearLayout
    get() = findViewById(com.priberio.lxwparent.R.id.ll_dialog)

val View.tv_date: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_date)

val View.tv_text: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_text)

val View.iv_animation: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_animation)
