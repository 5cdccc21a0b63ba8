/*
 * Helpers for the system navigation bar and window insets. An instance keeps a view's height equal
 * to the bottom of the window's visible display frame, updated on each global layout, so the view
 * shrinks or grows as that frame changes. Static methods read the bar's height and presence from
 * system resources and properties. They also report bottom insets through InsetsCallback and read
 * a brand-dependent global setting.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NavigationBarHelper {

    public View view;
    public int lastHeight = 0;
    public ViewGroup.LayoutParams layoutParams;

    public NavigationBarHelper(final View view) {
        this.view = view;
        // The ViewTreeObserver holds this listener, and through it the helper, so the object made
        // in attach stays alive as long as the view's tree does.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayoutHeight();
            }
        });
        // Read after the listener is registered; the listener only runs on a later layout pass, so
        // layoutParams is set by then. The view must already have layout params.
        layoutParams = view.getLayoutParams();
    }


    private void updateLayoutHeight() {
        int visibleBottom = getVisibleBottom();
        // Comparing with lastHeight stops a loop: requestLayout triggers another global layout,
        // which then finds no change.
        if (visibleBottom != lastHeight) {
            layoutParams.height = visibleBottom;
            view.requestLayout();
            lastHeight = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    public static void attach(View view) {
        new NavigationBarHelper(view);
    }

    public static boolean hasNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Looked up by name in the platform package because it is not a public resource id; a
        // missing resource gives id 0 and leaves the default false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // Read through reflection because SystemProperties is hidden. The property overrides
            // the resource: "1" gives false, "0" gives true, and any other value, or a failure,
            // keeps the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    public static boolean isNavigationBarVisible(Activity activity) {
        // A null result means the decor has no such background view, which is taken here as no
        // visible bar.
        View navigationBarView = activity.findViewById(android.R.id.navigationBarBackground);
        if (navigationBarView == null) {
            return false;
        }
        int visibility = navigationBarView.getVisibility();
        return !(visibility == View.GONE || visibility == View.INVISIBLE);
    }


    public static void setInsetsListener(Activity activity, final InsetsCallback listener) {
        if (activity == null) {
            return;
        }
        // Read once when the listener is set; later changes to the bar's size are not seen.
        final int navBarHeight = getNavigationBarHeight(activity);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    int height;
                    boolean show;
                    if (insets != null) {
                        height = insets.getSystemWindowInsetBottom();
                        // show is true only for an inset exactly equal to the bar height; for
                        // example, with a 126 px bar an inset of 126 reports shown and 0 reports
                        // hidden.
                        show = (height == navBarHeight);
                    } else {
                        height = 0;
                        show = false;
                    }
                    // Insets taller than the bar, such as 900 px with the keyboard open, are not
                    // reported at all.
                    if (listener != null && height <= navBarHeight) {
                        listener.onInsetsChanged(show, height);
                    }
                    return insets;
                }
            });
        }
    }


    public static interface InsetsCallback {
        void onInsetsChanged(boolean isShow, int navigationBarHeight);
    }

    public static int getNavigationBarHeight(Context context) {

        if (context == null) {
            return 0;
        }
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        // A missing dimension gives id 0, so the method returns 0.
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * 获取虚拟按键设置键
     */
    public static String getNavBarSettingKey() {

        String key;
        String brand = Build.BRAND;
        // An empty brand, HUAWEI and any unlisted brand all fall back to the same key; VIVO and
        // OPPO share another.
        if (TextUtils.isEmpty(brand)) {
            key = "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("HUAWEI")) {
            key = "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            key = "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            key = "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            key = "navigation_gesture_on";
        } else {
            key = "navigationbar_is_min";
        }


        return key;
    }


    public static boolean isNavigationBarEnabled(Context ctx) {
        // A missing setting reads as 0 and gives false; any non-zero value gives true.
        return Settings.Global.getInt(ctx.getContentResolver(),
                getNavBarSettingKey(), 0) != 0;
    }
}
