// Stands in for the Kotlin Android Extensions view accessors of layout activity_gesture_lock (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_gesture_lock

import android.app.Activity

val Activity.switch_button: androidx.appcompat.widget.SwitchCompat
    get() = findViewById(com.priberio.lxwparent.R.id.switch_button)

val Activity.tv_change_password: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_change_password)
