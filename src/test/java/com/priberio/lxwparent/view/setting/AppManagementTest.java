/*
 * Drives the app-management screens under Robolectric against the test server: it opens the screen
 * from the setting tab and waits for the all-apps page, then searches, toggles single rows and the
 * whole list, and opens a category's list from the categories tab. Each check reads both the
 * server's kept "auth" map, where 0 means disabled and 1 enabled, and the text the row shows.
 * Requests answer asynchronously, so waitFor polls until both agree. The static fragment and row
 * helpers are also used by GatesTest.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.cache.CacheManager;

/** App management (SoftActivity, SoftAllFragment, SoftTypeFragment, SoftListActivity). */
public class AppManagementTest extends SettingFlow {

    /**
     * Returns the first attached fragment of the given class, or null while that page has not been
     * added; callers poll it, so null means "not yet" rather than failure.
     */
    static <T extends Fragment> T fragment(SoftActivity soft, Class<T> cls) {
        for (Fragment f : soft.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** The all-apps page shows the child's six apps. */
    static boolean allApps(SoftActivity soft) {
        // False while the page is missing or its adapter holds any count other than six, so
        // waitFor keeps polling until the list has arrived.
        return fragment(soft, SoftAllFragment.class) != null && fragment(soft, SoftAllFragment.class).adapter.getItemCount() == 6;
    }

    /**
     * Matches the tv_name text exactly; rows without a tv_name are skipped, and a missing name
     * fails the test at once instead of returning null.
     */
    static View row(RecyclerView rv, String name) {
        for (View row : rows(rv)) {
            View n = in(row, "tv_name");
            if (n != null && name.equals(((TextView) n).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A package absent from the server's "auth" map counts as 1, so an app that was never switched
     * reads as enabled.
     */
    private int auth(String pack) {
        return keptMap("auth").optInt(pack, 1);
    }

    @Test
    public void listSearchCategoriesDisableAndEnable() {
        parent(true);
        SoftActivity soft = tile(settingTab(), "sv_net_admin", SoftActivity.class);
        waitFor("all apps", () -> allApps(soft));
        SoftAllFragment all = fragment(soft, SoftAllFragment.class);
        // Typing filters the list down to the one expected row.
        type(soft, "et_search", "zuoye");
        assertEquals(Arrays.asList("作业帮"), texts(all.recyclerView, "tv_name"));
        type(soft, "et_search", "");
        // Clearing the search brings back five named rows against six adapter items; position 0 is
        // the header row whose tv_letter switches the apps as a group.
        assertEquals(5, texts(all.recyclerView, "tv_name").size());

        // On an app row tv_letter is the per-app switch; the wait needs both the server flag at 0
        // and the row's state label, because the label changes only after the answer comes.
        in(row(all.recyclerView, "抖音"), "tv_letter").performClick();
        waitFor("抖音 disabled", () -> auth("com.ss.android.ugc.aweme") == 0
                && shows("禁用中", in(row(all.recyclerView, "抖音"), "tv_state")));
        // A second click flips the app back: the flag returns to 1 and the label is gone.
        in(row(all.recyclerView, "抖音"), "tv_letter").performClick();
        waitFor("抖音 enabled", () -> auth("com.ss.android.ugc.aweme") == 1
                && !shows("禁用中", in(row(all.recyclerView, "抖音"), "tv_state")));

        // Clicking the header disables the apps as a group, checked here on two packages.
        in(rows(all.recyclerView).get(0), "tv_letter").performClick();
        waitFor("all disabled", () -> auth("com.tencent.mm") == 0 && auth("com.baidu.homework") == 0);
        // The header's own label changes only after the group change is answered.
        waitFor("header", () -> "已禁用".equals(((TextView) in(rows(all.recyclerView).get(0), "tv_letter")).getText().toString()));
        in(rows(all.recyclerView).get(0), "tv_letter").performClick();
        waitFor("all enabled", () -> auth("com.tencent.mm") == 1 && auth("com.miui.calculator") == 1);

        ((TabLayout) view(soft, "tab_layout")).getTabAt(1).select();
        // Tab index 1 holds the categories page, which lists five categories.
        waitFor("categories", () -> fragment(soft, SoftTypeFragment.class) != null
                && fragment(soft, SoftTypeFragment.class).adapter.getItemCount() == 5);
        RecyclerView types = fragment(soft, SoftTypeFragment.class).recyclerView;
        row(types, "游戏").performClick();
        // The category click starts SoftListActivity; next builds it from the started intent.
        SoftListActivity list = next(SoftListActivity.class);
        waitFor("the games", () -> list.adapter.getItemCount() == 1);
        assertEquals(Arrays.asList("王者荣耀"), texts(list.recyclerView, "tv_name"));
        // In the category list the switch is tv_toggle, and its own text shows the disabled state.
        in(row(list.recyclerView, "王者荣耀"), "tv_toggle").performClick();
        waitFor("game disabled", () -> auth("com.tencent.tmgp.sgame") == 0
                && shows("已禁用", in(row(list.recyclerView, "王者荣耀"), "tv_toggle")));
    }

    @Test
    public void failedTogglesCanBeRetried() {
        parent(true);
        SoftActivity soft = tile(settingTab(), "sv_net_admin", SoftActivity.class);
        waitFor("all apps", () -> allApps(soft));
        // Makes the switch's confirmOrder request fail.
        server.fail("confirmOrder", 0);
        View letter = in(row(fragment(soft, SoftAllFragment.class).recyclerView, "抖音"), "tv_letter");
        letter.performClick();
        // The switch is held disabled while its request is out, so being enabled again shows the
        // failure released it for a retry.
        waitFor("row usable again", letter::isEnabled);

        ((TabLayout) view(soft, "tab_layout")).getTabAt(1).select();
        waitFor("categories", () -> fragment(soft, SoftTypeFragment.class) != null
                && fragment(soft, SoftTypeFragment.class).adapter.getItemCount() == 5);
        row(fragment(soft, SoftTypeFragment.class).recyclerView, "游戏").performClick();
        SoftListActivity list = next(SoftListActivity.class);
        waitFor("the games", () -> list.adapter.getItemCount() == 1);
        // Same check for the category list's switch.
        View toggle = in(row(list.recyclerView, "王者荣耀"), "tv_toggle");
        toggle.performClick();
        waitFor("list row usable again", toggle::isEnabled);
    }

    /** Search after the screen is recreated (its page restored), and before the apps have come. */
    @Test
    public void searchAfterRecreateAndBeforeTheApps() {
        parent(true);
        click(settingTab(), "sv_net_admin");
        // Built through a controller from the intent the tile click started, so the screen can be
        // recreated below.
        ActivityController<SoftActivity> screen = Robolectric.buildActivity(SoftActivity.class, started(SoftActivity.class)).setup();
        waitFor("all apps", () -> allApps(screen.get()));
        // Recreation builds a new activity from saved state; the restored page must fill with six
        // apps again and search must still work.
        screen.recreate();
        SoftActivity again = screen.get();
        waitFor("all apps again", () -> allApps(again));
        type(again, "et_search", "zuoye");
        assertEquals(Arrays.asList("作业帮"), texts(fragment(again, SoftAllFragment.class).recyclerView, "tv_name"));

        // Blanks the cached page data and fails the request, so the new screen never receives any
        // apps.
        CacheManager.getInstance().put("http://api.example:83/Option/getApkPageData", "");  // a new start has none
        server.fail("Option/getApkPageData", 0);
        SoftActivity soft = open(SoftActivity.class);
        // Only the page has to exist; searching with no apps loaded leaves the adapter empty
        // instead of throwing.
        waitFor("page 0", () -> fragment(soft, SoftAllFragment.class) != null);
        type(soft, "et_search", "zuoye");
        assertEquals(0, fragment(soft, SoftAllFragment.class).adapter.getItemCount());
    }
}
