// Stands in for the Kotlin Android Extensions view accessors of layout activity_unlock_gesture (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_unlock_gesture

import android.app.Activity

val Activity.patternLockerView: com.github.ihsg.patternlocker.PatternLockerView
    get() = findViewById(com.priberio.lxwparent.R.id.patternLockerView)

val Activity.textMsg: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.textMsg)

val Activity.tv_forget_password: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_forget_password)
