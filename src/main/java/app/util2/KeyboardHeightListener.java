/*
 * Detects the soft keyboard by watching the height of the activity's content view on each global
 * layout. The first non-zero height is taken as the full height. After that, each change in height
 * is reported to the HeightListener as shown when the height is below the full height, or hidden
 * when it equals it, together with the gap in pixels.
 */
package app.util2;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final String TAG = "ListenerHandler";

    /**
     * Null when the constructor got a null activity or found no content view; nothing is
     * registered then, and unregisterListener must not be called.
     */
    public View contentView;
    public int lastHeight;
    /**
     * Set once from the first non-zero height and not updated afterwards.
     */
    public int maxHeight;
    public HeightListener listener;

    public KeyboardHeightListener(Activity activity) {
        if (activity == null) {
            return;
        }
        contentView = findContentView(activity);
        if (contentView != null) {
            registerListener();
        }
    }

    private View findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private void registerListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregisterListener() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setListener(HeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int nowHeight = contentView.getHeight();
        boolean heightChanged = false;
        // Zero means the view has not been laid out yet, so it must not become the reference
        // height.
        if (nowHeight == 0) {
            return;
        }
        if (lastHeight == 0) {
            lastHeight = nowHeight;
            maxHeight = nowHeight;
        } else if (lastHeight != nowHeight) {
            lastHeight = nowHeight;
            // Only a change from the last seen height notifies, so repeated layouts at one height
            // report once.
            heightChanged = true;
        }
        if (heightChanged) {
            boolean isShow = false;
            int keyboardHeight = 0;
            if (maxHeight == nowHeight) {
                isShow = false;
                keyboardHeight = 0;
            } else {
                isShow = true;
                // For example, a full height of 2000 and a current height of 1200 give isShow true
                // and keyboardHeight 800.
                keyboardHeight = maxHeight - nowHeight;
            }

            if (listener != null) {
                listener.onHeightChanged(isShow, keyboardHeight);
            }
        }
    }


    public interface HeightListener {
        void onHeightChanged(boolean isShow, int keyboardHeight);
    }
}
