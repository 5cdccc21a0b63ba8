// Stands in for the Kotlin Android Extensions view accessors of layout activity_security_code (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_security_code

import android.app.Activity

/**
 * activity_recover_gesture declares this property for the same id, so only one of the two can be
 * imported into a file.
 */
val Activity.tiet_security_code: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.tiet_security_code)

val Activity.tiet_confirm_code: com.google.android.material.textfield.TextInputEditText
    get() = findViewById(com.priberio.lxwparent.R.id.tiet_confirm_code)

/**
 * Unlike the two tiet_ properties, these two return the TextInputLayout wrappers; the text field
 * inside is reached through the wrapper's editText.
 */
val Activity.til_new_pwd: com.google.android.material.textfield.TextInputLayout
    get() = findViewById(com.priberio.lxwparent.R.id.til_new_pwd)

val Activity.til_confirm_pwd: com.google.android.material.textfield.TextInputLayout
    get() = findViewById(com.priberio.lxwparent.R.id.til_confirm_pwd)

val Activity.tv_carry_out: android.widget.TextView
    get() = findViewById(com.priberio.lxwparent.R.id.tv_carry_out)
