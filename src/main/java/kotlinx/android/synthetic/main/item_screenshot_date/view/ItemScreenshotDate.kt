// Stands in for the Kotlin Android Extensions view accessors of layout item_screenshot_date (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_screenshot_date.view

import android.view.View

val View.rv_date: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(com.priberio.lxwparent.R.id.rv_date)

val View.tv_date: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_date)
