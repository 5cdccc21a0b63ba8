/*
 * Logs in an account with a bound child, opens the main screen and switches among the home,
 * settings and personal tabs. It checks that each tab loads its data and that only the chosen
 * fragment shows. It then checks the double back press that leaves the app.
 */
package com.priberio.lxwparent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priberio.lxwparent.R;

import org.junit.Test;

import standin.Account;

/** Issue 3: the three tabs, and back twice within 2 s leaves the app. */
public class MainTabsTest extends AppFlowTest {

    private static void assertShown(MainActivity main, int shown) {
        int[] ids = {R.id.fragment_home, R.id.fragment_setting, R.id.fragment_personal};
        String[] tabs = {"ll_home", "ll_setting", "ll_personal"};
        for (int i = 0; i < 3; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(ids[i]);
            // For each of the three tabs, the fragment is hidden and the tab view unselected
            // unless it is the one shown.
            assertEquals(i != shown, f.isHidden());
            assertEquals(i == shown, view(main, tabs[i]).isSelected());
        }
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        Account a = newAccount("parent08", "abc123", "13700000008");
        a.nickname = "小明爸爸";
        bindChild(a);
        logIn(a);
        MainActivity main = open(MainActivity.class);
        assertShown(main, 0);
        waitFor("the child's header", () -> server.calls().contains("getHomeBeans"));
        click(main, "ll_setting");
        assertShown(main, 1);
        waitFor("the toggles", () -> server.calls().contains("getSettingBean"));
        click(main, "ll_personal");
        assertShown(main, 2);
        Fragment personal = main.getSupportFragmentManager().findFragmentById(R.id.fragment_personal);
        waitFor("the profile", () -> a.nickname.contentEquals(((TextView) personal.getView().findViewById(R.id.tv_title)).getText()));
        click(main, "ll_home");
        assertShown(main, 0);

        // The first back press only warns. A second press more than 2 s later warns again instead
        // of leaving, and a third press 100 ms after that finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出蓝小咪", toast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);  // the app reads the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle(100);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
