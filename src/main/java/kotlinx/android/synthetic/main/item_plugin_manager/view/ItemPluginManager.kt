// Stands in for the Kotlin Android Extensions view accessors of layout item_plugin_manager (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_plugin_manager.view

import android.view.View

val View.iv_plugin_icon: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_plugin_icon)

val View.tv_name: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_name)

val View.tv_disable: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_disable)

val View.tv_applets: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_applets)
