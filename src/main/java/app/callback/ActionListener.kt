/*
 * Callback that receives a named action with an optional value.
 */
package app.callback

interface ActionListener {
    fun onAction(action: String, value: Any? = null)
}
