// Stands in for the Kotlin Android Extensions view accessors of layout activity_setup_gesture (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_setup_gesture

import android.app.Activity

val Activity.tb: com.priberio.lxwparent.views.TitleBar
    get() = findViewById(com.priberio.lxwparent.R.id.tb)

val Activity.textMsg: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.textMsg)

val Activity.patternLockerView: com.github.ihsg.patternlocker.PatternLockerView
    get() = findViewById(com.priberio.lxwparent.R.id.patternLockerView)

val Activity.patternIndicatorView: com.github.ihsg.patternlocker.PatternIndicatorView
    get() = findViewById(com.priberio.lxwparent.R.id.patternIndicatorView)
