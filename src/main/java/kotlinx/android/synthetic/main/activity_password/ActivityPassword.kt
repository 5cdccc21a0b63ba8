// Stands in for the Kotlin Android Extensions view accessors of layout activity_password (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_password

import android.app.Activity

val Activity.tv_code_login: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_code_login)

val Activity.tv_login: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_login)

val Activity.et_password: android.widget.EditText
    get() = findViewById(com.priberio.lxwparent.R.id.et_password)

val Activity.tv_forget_pass: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_forget_pass)
