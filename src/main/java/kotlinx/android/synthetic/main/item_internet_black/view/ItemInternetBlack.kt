// Stands in for the Kotlin Android Extensions view accessors of layout item_internet_black (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_internet_black.view

import android.view.View

/**
 * The receiver is a View, so the search covers only that item's subtree. tv_name is also declared
 * in item_plugin_manager.view for the same id.
 */
val View.tv_name: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_name)

val View.tv_url: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_url)

val View.tv_Intercept: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_Intercept)

/**
 * The id must point to the app's MyToggle class, because the property is typed as MyToggle.
 */
val View.tb_status: com.priberio.lxwparent.views.MyToggle
    get() = findViewById(com.priberio.lxwparent.R.id.tb_status)

val View.tv_edit: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_edit)

val View.tv_access: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_access)

val View.tv_delete: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_delete)
