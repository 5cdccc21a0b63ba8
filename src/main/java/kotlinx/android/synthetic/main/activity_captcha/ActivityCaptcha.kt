// Stands in for the Kotlin Android Extensions view accessors of layout activity_captcha (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_captcha

import android.app.Activity

/**
 * Nothing is cached: every read repeats the lookup on the Activity's current content.
 */
val Activity.tv_get_code: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_get_code)

val Activity.et_code: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.et_code)

/**
 * The activity_password package declares tv_login for the same R.id.tv_login, so either import
 * reaches the same view.
 */
val Activity.tv_login: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_login)

/**
 * The packages activity_forget_pass2 and activity_setup_gesture declare the same tb lookup, so
 * importing two of them into one file makes the name ambiguous.
 */
val Activity.tb: com.priberio.lxwparent.views.TitleBar
    get() = findViewById(com.priberio.lxwparent.R.id.tb)

val Activity.tv_password_login: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_password_login)

val Activity.tv_login_hint: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_login_hint)
