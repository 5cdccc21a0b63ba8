package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.view.AppFlowTest;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.wheelpicker.WheelPicker;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import standin.Account;
import standin.Child;

/** The setting tab's jobs from the app's start (logged in, the child's phone bound), against the stand-in. */
public abstract class SettingFlow extends AppFlowTest {
    protected Account account;
    protected Child child;

    /** A parent with the child's phone bound, logged in; a member when {@code paid} (billing, the test's own call). */
    protected void parent(boolean paid) {
        account = newAccount("parent1", "pw123456", "");
        child = bindChild(account);
        if (paid) {
            synchronized (server) {
                server.grantMembership(account, 5);
            }
        }
        logIn(account);
    }

    /** The app started from the launcher, on its setting tab (toggles loaded). */
    protected MainActivity settingTab() {
        launch();
        idle(2000);
        MainActivity main = next(MainActivity.class);
        click(main, "ll_setting");
        if (child != null) waitFor("toggles", () -> server.calls().contains("getSettingBean"));
        idle(200);
        return main;
    }

    /** Taps a setting tile and opens the screen it starts. */
    protected <T extends Activity> T tile(MainActivity main, String id, Class<T> cls) {
        click(main, id);
        return next(cls);
    }

    /** What the stand-in keeps for the child under that key. */
    protected Object kept(String key) {
        synchronized (server) {
            return child.data.opt(key);
        }
    }

    protected JSONObject keptMap(String key) {
        Object o = kept(key);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    /** A finger tap (down, up) on a view (MyToggle reacts to touches only). */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** Turns a wheel to a position and lets it settle (the frames of its animation). */
    protected static void pick(WheelPicker wheel, int position) {
        wheel.setSelectedItemPosition(position, true);
        idle(400);
        wheel.computeScroll();
    }

    /** Drags a number picker up by {@code rows} rows. */
    protected static void drag(NumberPickerView picker, int rows) {
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, picker.getResources().getDisplayMetrics()) * 2.5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 400, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 400 - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 400 - rows * row, 0));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the open dialog. */
    protected static void clickIn(Dialog d, String id) {
        d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName())).performClick();
        idle(100);
    }

    /** The rows a RecyclerView shows now (after a layout pass). */
    protected static List<View> rows(RecyclerView rv) {
        idle(50);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The texts of the TextViews with that id in the rows. */
    protected static List<String> texts(RecyclerView rv, String id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            View v = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    protected static View in(View parent, String id) {
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    protected static void assertShown(String expected, View v) {
        assertEquals(expected, ((TextView) v).getText().toString());
    }

    protected static boolean shows(String expected, View v) {
        return expected.equals(((TextView) v).getText().toString());
    }

}
