/*
 * Base fragment that inflates the layout id a subclass supplies and keeps the inflated root so it
 * can show a full-screen loading popup. showLoading posts the popup creation onto the root view,
 * so it runs after the current message. dismissLoading either cancels that pending post or quietly
 * dismisses the popup that is already shown. Two flags coordinate them: showCancelled stops a
 * posted show, and pendingDismiss records that a show has run and a dismiss is due.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util2.LoadPopupWindow
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class BaseFragment2 : RxFragment() {
    var loadPopup: LoadPopupWindow? = null
    private var view: View? = null

    private var pendingDismiss = false
    private var showCancelled = false
    var rootView: View?
        get() = view
        set(value) {
            view = value
        }


    /** 隐藏Loading框 */
    fun dismissLoading() {
        if (view == null) return
        // Before the posted show has run, cancel it so the popup never appears.
        if (!pendingDismiss) {
            showCancelled = true
            return
        }
        if (loadPopup != null) {
            pendingDismiss = false
            loadPopup!!.dismissQuietly()
        }
    }

    /** 显示Loading框 */
    fun showLoading() {
        val view = view ?: return
        showCancelled = false
        view.post {
            //相当于Handler 的post方法
            if (showCancelled) return@post
            pendingDismiss = true
            loadPopup = LoadPopupWindow.show(rootView!!)
        }
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is stored for showLoading and dismissLoading, which both do nothing until it is
        // set.
        view = inflater.inflate(getLayoutId(), container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun doNothing() {}

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
