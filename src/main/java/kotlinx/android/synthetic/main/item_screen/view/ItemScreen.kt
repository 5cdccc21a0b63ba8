// Stands in for the Kotlin Android Extensions view accessors of layout item_screen (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_screen.view

import android.view.View

val View.mcv: com.priberio.lxwparent.views.LoadingView
    get() = findViewById(com.priberio.lxwparent.R.id.mcv)

val View.iv_screenshot: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_screenshot)

val View.cb_hook: android.widget.CheckBox
    get() = findViewById(com.priberio.lxwparent.R.id.cb_hook)
