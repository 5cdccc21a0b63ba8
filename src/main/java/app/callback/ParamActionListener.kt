/*
 * Callback that receives a named action, an integer code and an optional value.
 */
package app.callback

interface ParamActionListener {

    fun onActionParam(action: String, code: Int, value: Any? = null)
}
