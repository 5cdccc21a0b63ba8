/*
 * Checks the setting tab in two account states. With a child bound, values put into the server's
 * child data before the app starts come back through the toggles request and set each tile's
 * selected state. With no child bound, every tile only shows a toast, no screen starts and the
 * toggles are never requested.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.priberio.lxwparent.view.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The setting tab (SettingFragment): tiles show the stand-in's toggles; with no bound device they open nothing. */
public class SettingTabTest extends SettingFlow {

    @Test
    public void tilesShowTheTogglesTheStandInHolds() throws Exception {
        parent(false);
        synchronized (server) {
            // These are set before settingTab, which waits for getSettingBean, so the tiles are
            // drawn from them; sv_ai_ai is left unset and stays unselected.
            child.data.put("openEyeCare", 1).put("openGreenNet", 1);
        }
        MainActivity main = settingTab();
        assertTrue(view(main, "sv_net_eye").isSelected());
        assertTrue(view(main, "sv_net_green").isSelected());
        assertFalse(view(main, "sv_ai_ai").isSelected());
    }

    @Test
    public void withNoBoundDeviceEveryTileSaysSoAndOpensNothing() {
        // No bindChild call is made, so the child field stays null and settingTab does not wait
        // for the toggles.
        account = newAccount("parent1", "pw123456", "");
        logIn(account);
        MainActivity main = settingTab();
        for (String tile : new String[]{"sv_ai_ai", "sv_ai_plan", "sv_net_green", "sv_net_eye", "sv_net_admin",
                "sv_monitor_area", "sv_monitor_record", "sv_monitor_screen", "sv_plugin_manage"}) {
            click(main, tile);
            assertEquals("请先绑定孩子端", toast());
            // Drains every intent recorded since the last tap; any that names a component would
            // mean a screen was opened.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNull(tile, i.getComponent());
            }
        }
        assertFalse(server.calls().contains("getSettingBean"));
    }
}
