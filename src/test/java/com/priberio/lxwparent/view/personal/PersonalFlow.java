package com.priberio.lxwparent.view.personal;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.AppFlowTest;
import com.priberio.lxwparent.view.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.Account;

/** The personal tab's jobs as a user does them: the app started logged in, against the stand-in. */
public abstract class PersonalFlow extends AppFlowTest {

    /** The app started from its icon with the account logged in, on the personal tab (loaded). */
    public static MainActivity startOnPersonalTab(Account a) {
        logIn(a);
        launch();
        MainActivity main = next(MainActivity.class);
        click(main, R.id.ll_personal);
        waitFor("profile", () -> a.nickname.contentEquals(((TextView) personal(main).findViewById(R.id.tv_title)).getText()));
        return main;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The content of the dialog on screen. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    static void waitText(Activity a, int id, String s) {
        waitFor(s, () -> s.equals(text(a, id)));
    }

    public static View personal(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_personal).getView();
    }
}
