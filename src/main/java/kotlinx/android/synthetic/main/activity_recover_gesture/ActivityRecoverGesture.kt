// Stands in for the Kotlin Android Extensions view accessors of layout activity_recover_gesture (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_recover_gesture

import android.app.Activity

val Activity.tv_forget_password: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_forget_password)

val Activity.tv_confirm: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_confirm)

val Activity.tiet_security_code: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.tiet_security_code)
