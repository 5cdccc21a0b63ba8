/*
 * Exercises the whitelist opened from the AI screen's title-bar button. The list starts empty, and
 * the add screen lists the child's five apps under their index letters. A pinyin search narrows
 * them, then two apps are added and one is removed again. Results are checked on screen and in the
 * map the server keeps under "white", keyed by package name. The second test makes the app-list
 * request fail and searches anyway.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.cache.CacheManager;

/** Whitelist (WhiteActivity, AddWhiteActivity): search and index the child's apps, add two, remove one. */
public class WhitelistTest extends SettingFlow {

    /**
     * Fails the test when no laid-out row carries that name.
     */
    private static View row(AddWhiteActivity add, String name) {
        for (View row : rows(add.recyclerView)) {
            if (name.equals(((android.widget.TextView) in(row, "tv_name")).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void searchIndexAddTwoRemoveOne() {
        parent(true);
        AiActivity ai = tile(settingTab(), "sv_ai_ai", AiActivity.class);
        ai.titleBar.getRightText().performClick();
        WhiteActivity white = next(WhiteActivity.class);
        waitFor("empty whitelist", () -> white.emptyView.getVisibility() == View.VISIBLE);

        click(white, "tv_add");
        AddWhiteActivity add = next(AddWhiteActivity.class);
        waitFor("the child's apps", () -> add.adapter.getItemCount() == 5);
        // Only the first row of each letter shows its title, so five apps yield four letters.
        assertEquals(Arrays.asList("D", "J", "W", "Z"), texts(add.recyclerView, "tv_title"));
        type(add, "et_search", "wei");
        // Searching wei keeps only 微信; clearing the box brings every row back for the taps that
        // follow.
        assertEquals(Arrays.asList("微信"), texts(add.recyclerView, "tv_name"));
        type(add, "et_search", "");
        in(row(add, "微信"), "tv_toggle").performClick();
        waitFor("微信 added", () -> keptMap("white").optInt("com.tencent.mm") == 1);
        in(row(add, "作业帮"), "tv_toggle").performClick();
        waitFor("作业帮 added", () -> keptMap("white").optInt("com.baidu.homework") == 1);
        // Once the app is added, the row's own button reads 已加入.
        waitFor("作业帮 shown added", () -> "已加入".equals(((android.widget.TextView) in(row(add, "作业帮"), "tv_toggle")).getText().toString()));

        // Reopening the list from the AI screen loads both added apps.
        ai.titleBar.getRightText().performClick();
        WhiteActivity again = next(WhiteActivity.class);
        waitFor("two in the list", () -> again.adapter.getItemCount() == 2);
        in(rows(again.recyclerView).get(0), "tv_remove").performClick();
        // The removed app stays in the server's map with the value 0 rather than being dropped.
        waitFor("one removed", () -> again.adapter.getItemCount() == 1 && keptMap("white").toString().contains(":0"));
        assertEquals(1, texts(again.recyclerView, "tv_app_name").size());
    }

    @Test
    public void searchBeforeTheAppsCome() {
        parent(true);
        server.fail("Option/getApkWhitePageData", 0);
        settingTab();
        CacheManager.getInstance().put("http://server.example:83/Option/getApkWhitePageData/0", "");  // a new start has none
        AddWhiteActivity add = open(AddWhiteActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddWhiteActivity.class));
        type(add, "et_search", "wei");
        // With no app list loaded, a search has nothing to filter and leaves the adapter empty.
        assertEquals(0, add.adapter.getItemCount());
    }
}
