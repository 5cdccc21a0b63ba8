// Stands in for the Kotlin Android Extensions view accessors of layout activity_forget_pass2 (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_forget_pass2

import android.app.Activity

val Activity.tb: com.priberio.lxwparent.views.TitleBar
    get() = findViewById(com.priberio.lxwparent.R.id.tb)

val Activity.tv_confirm: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_confirm)

val Activity.tiet_pass1: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.tiet_pass1)

val Activity.tiet_pass2: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.tiet_pass2)
