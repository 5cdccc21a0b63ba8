// Stands in for the Kotlin Android Extensions view accessors of layout item_vip_privilege (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_vip_privilege.view

import android.view.View

val View.rrl_type: android.widget.RelativeLayout
    get() = findViewById(com.priberio.lxwparent.R.id.rrl_type)

val View.tv_frequency: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_frequency)

val View.tv_privilege_name: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_privilege_name)

val View.iv_logo: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_logo)
