/*
 * Shows help as an expandable list of three fixed sections, each with a single child row. initData
 * fills titles, which fixes the group order, and contents, which maps each title to a local HTML
 * asset address. HelpAdapter reads both collections live. Group index 1 uses a plain child layout
 * and loads nothing. The other groups inflate a WebView layout and load their mapped page every
 * time the child is bound.
 */
package com.priberio.lxwparent.view.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity {
    public ExpandableListView expandableList;
    public HelpAdapter adapter;
    /**
     * Positions in this list are the group positions; each entry must also be a key in contents,
     * because getChild looks pages up by title.
     */
    public List<String> titles = new ArrayList<>();
    public Map<String, String> contents = new HashMap<>();
    @Override
    public void initView() {
        expandableList = findViewById(R.id.el);
        // The adapter keeps no copies and reads titles and contents whenever the list asks, so the
        // entries added later in initData are what it shows.
        adapter = new HelpAdapter();
        expandableList.setAdapter(adapter);
    }
    @Override
    public void initData() {
        titles.add("功能介绍");
        titles.add("使用技巧");
        titles.add("常见问题");
        contents.put("功能介绍", "file:///android_asset/web/Function_h5.html");
        // The empty address belongs to group 1, which getChildType routes to the non-web layout,
        // so it is never passed to loadUrl.
        contents.put("使用技巧", "");
        contents.put("常见问题", "file:///android_asset/web/Problem_h5.html");

    }
    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    public class HelpAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each section has exactly one child: its page, or the plain layout for group 1.
            return 1;
        }

        @Override
        public String getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            String title = titles.get(groupPosition);
            // Maps position to title to page address; it returns null if a title has no entry in
            // contents.
            return contents.get(title);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions; this holds because the titles are fixed once initData has
            // run.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view;
            GroupViewHolder holder;
            // A new row is inflated only when there is nothing to recycle, and its GroupViewHolder
            // is kept in the tag so reused rows skip findViewById.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_parent, parent, false);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }
            holder.titleView.setText(getGroup(groupPosition));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            WebViewHolder holder = null;
            // The type is computed before reuse; since getChildTypeCount declares two types, the
            // list hands back a recycled view of the same type.
            int type = getChildType(groupPosition, childPosition);
            if (convertView == null) {
                // Type 0 rows get no holder or tag, because nothing is loaded into them.
                if (type == 0) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_child1, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_child, parent, false);
                    holder = new WebViewHolder(view);
                    view.setTag(holder);
                }
            } else {
                view = convertView;
                if (type != 0) {
                    holder = (WebViewHolder) view.getTag();
                }
            }
            if (type != 0) {
                // The page is loaded again on every bind, including binds of recycled views.
                holder.webView.loadUrl(getChild(groupPosition, childPosition));
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Only group 1 maps to type 0; for example, groups 0 and 2 both return 1 and get a
            // WebView.
            if (groupPosition == 1) {
                return 0;
            } else {
                return 1;
            }
        }

        public class WebViewHolder {
            public final WebView webView;
            public WebViewHolder(View view) {
                webView = view.findViewById(R.id.wv_content);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccessFromFileURLs(true);
            }
        }

        public class GroupViewHolder {
            public final TextView titleView;
            public GroupViewHolder(View view) {
                titleView = view.findViewById(R.id.tv_title);
            }
        }
    }
}
