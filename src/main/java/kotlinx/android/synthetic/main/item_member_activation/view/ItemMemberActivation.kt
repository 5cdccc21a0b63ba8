// Stands in for the Kotlin Android Extensions view accessors of layout item_member_activation (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.item_member_activation.view

import android.view.View

/**
 * These properties are read on an item's root View and search only its subtree, so rows that are
 * alike do not pick up each other's views.
 */
val View.tv_member_type: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_member_type)

val View.tv_member_details: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_member_details)

/**
 * Every read is a new lookup, so binding code that touches the same view several times repeats the
 * search each time.
 */
val View.tv_price: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_price)

val View.tv_old_price: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_old_price)

/**
 * Typed as RelativeLayout, so the layout element under this id must be of that class.
 */
val View.rl_layout: android.widget.RelativeLayout
    get() = findViewById(com.priberio.lxwparent.R.id.rl_layout)

val View.iv_checked: android.widget.ImageView
    get() = findViewById(com.priberio.lxwparent.R.id.iv_checked)
