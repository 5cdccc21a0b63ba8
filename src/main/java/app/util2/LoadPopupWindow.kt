/*
 * Full-screen, focusable popup that shows the pop_load layout as a loading overlay. show builds
 * one from an anchor view's context and places it at the window's origin. Each dismissal is first
 * reported to the optional listener as DISMISS_ACTION together with the visible flag, which is
 * normally true and false once dismissQuietly has run.
 */
package app.util2

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import app.callback.ActionListener
import com.priberio.lxwparent.R

class LoadPopupWindow(
    val context: Context,
    private val listener: ActionListener? = null
) : PopupWindow() {
    private val inflater by lazy {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
    /**
     * inflater's lazy delegate is declared above, so it already exists when this initializer runs
     * during construction.
     */
    private var contentView: View = inflater.inflate(R.layout.pop_load, null)
    var visible = true

    init {
        setContentView(contentView)
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        setHeight(WindowManager.LayoutParams.MATCH_PARENT)
        setFocusable(true)
        animationStyle = R.style.AppTheme_PopStyle
    }

    companion object {
        const val DISMISS_ACTION = "LoadPopupWindow.DISMISS"

        fun show(view: View, listener: ActionListener? = null): LoadPopupWindow {
            val context = view.context
            val loadingPopWindow = LoadPopupWindow(context, listener)
            loadingPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            return loadingPopWindow
        }
    }

    fun dismissQuietly() {
        visible = false
        dismiss()
    }

    override fun dismiss() {
        listener?.onAction(DISMISS_ACTION, visible)
        super.dismiss()
    }
}
