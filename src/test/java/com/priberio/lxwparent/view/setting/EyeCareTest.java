/*
 * Checks the eye-care switch on EyeActivity, opened from the setting tab. For a member a tap
 * stores openEyeCare as 1 or 0 on the server and swaps the tip between eye2 and eye1, and a newly
 * opened screen reads the stored state back. For a non-member the expiry dialog shows before any
 * getPayStatus request, and a failed getPayStatus leaves the switch usable and off.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priberio.lxwparent.R;

import org.junit.Test;

/** Eye care (EyeActivity): on and off, kept by the stand-in; unpaid accounts meet the expiry dialog. */
public class EyeCareTest extends SettingFlow {

    @Test
    public void eyeCareOnAndOffKeptByTheStandIn() {
        parent(true);
        EyeActivity eye = tile(settingTab(), "sv_net_eye", EyeActivity.class);
        assertFalse(eye.toggle.isChecked());
        tap(eye.toggle);
        // Comparing through Integer.valueOf avoids unboxing a null while the value has not been
        // stored yet.
        waitFor("eye care on", () -> Integer.valueOf(1).equals(kept("openEyeCare")) && eye.toggle.isChecked());
        assertEquals(eye.getString(R.string.eye2), eye.tv_tip.getText().toString());

        // A newly opened screen must start checked from the stored value.
        EyeActivity again = tile(settingTab(), "sv_net_eye", EyeActivity.class);
        assertTrue(again.toggle.isChecked());
        tap(again.toggle);
        waitFor("eye care off", () -> Integer.valueOf(0).equals(kept("openEyeCare")) && !again.toggle.isChecked());
        assertEquals(again.getString(R.string.eye1), again.tv_tip.getText().toString());
    }

    @Test
    public void unpaidAccountMeetsTheExpiryDialog() {
        parent(false);
        EyeActivity eye = tile(settingTab(), "sv_net_eye", EyeActivity.class);
        tap(eye.toggle);
        assertTrue(dialog() != null && dialog().isShowing());
        assertFalse(server.calls().contains("getPayStatus"));
        assertFalse(eye.toggle.isChecked());
    }

    @Test
    public void failedRequestLeavesTheToggleUsable() {
        parent(true);
        server.fail("getPayStatus", 0);
        EyeActivity eye = tile(settingTab(), "sv_net_eye", EyeActivity.class);
        tap(eye.toggle);
        waitFor("toggle usable again", () -> eye.toggle.isEnabled());
        assertFalse(eye.toggle.isChecked());
    }
}
