/*
 * Checks the plugin list's paging and its apply/cancel button against the server. The first load
 * gives 20 rows and load-more appends the remaining 2. A refresh then replaces the list with the
 * first page again rather than appending to it.
 */
package com.priberio.lxwparent.view.setting;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

/** Plugins (PluginManagerActivity): the list with refresh and load-more, apply and cancel a plugin. */
public class PluginsTest extends SettingFlow {

    @Test
    public void listRefreshLoadMoreApplyCancel() {
        parent(true);
        PluginManagerActivity pm = tile(settingTab(), "sv_plugin_manage", PluginManagerActivity.class);
        RecyclerView rv = (RecyclerView) view(pm, "rv_plugin");
        SmartRefreshLayout srl = (SmartRefreshLayout) view(pm, "srl_layout");
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 20);
        srl.autoLoadMore();
        // The idle inside the condition lets the refresh layout finish its work before the rows
        // are counted.
        waitFor("second page", () -> { idle(300); return rv.getAdapter().getItemCount() == 22; });
        srl.autoRefresh();
        waitFor("refreshed", () -> { idle(300); return rv.getAdapter().getItemCount() == 20; });

        in(rows(rv).get(0), "tv_disable").performClick();
        // Applying sets plg1 to true in the map the server keeps under plugins and relabels the
        // same button 取消; a second tap reverts both.
        waitFor("applied", () -> keptMap("plugins").optBoolean("plg1") && shows("取消", in(rows(rv).get(0), "tv_disable")));
        in(rows(rv).get(0), "tv_disable").performClick();
        waitFor("cancelled", () -> !keptMap("plugins").optBoolean("plg1") && shows("应用", in(rows(rv).get(0), "tv_disable")));
        // The first row keeps its place and its name through both toggles.
        assertEquals("微信小程序", ((android.widget.TextView) in(rows(rv).get(0), "tv_name")).getText().toString());
    }
}
