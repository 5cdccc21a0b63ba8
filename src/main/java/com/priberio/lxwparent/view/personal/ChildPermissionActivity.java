/*
 * Shows the child device's permission list from the app session, with a summary hint and a button
 * row above it. initView binds the list and the hint views. initData reads those views, so it must
 * run after initView. It scans the same session list the adapter draws, chooses between two hint
 * texts, and shows the button row only when some permission is closed. The adapter reads the
 * session list on every count and every bind, so the rows reflect whatever list the session holds
 * at that moment.
 */
package com.priberio.lxwparent.view.personal;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.PermissionBean;
import com.priberio.lxwparent.views.MarginTopDecoration2;

import app.user.AppSession;

import java.util.List;

/**
 * 儿童权限中心
 */
public class ChildPermissionActivity extends BaseActivity {
    /**
     * 提示文字
     */
    public TextView hintText;

    /**
     * 功能按钮
     */
    public View buttonLayout;

    /**
     * 是否 开启全部必要权限
     */
    public boolean permissionsOk = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_permission;
    }

    @Override
    public void initData() {
        // Collects the names of closed permissions whose id is 5, 102 or 9, joined with "、". For
        // example, closed id 5 named A and closed id 9 named B give "A、B".
        StringBuilder sb = new StringBuilder();

        // A null list leaves the hint, the button row and permissionsOk unchanged.
        List<PermissionBean> list = AppSession.getInstance().getPermissions();
        if (list != null) {
            // The row starts hidden and is shown as soon as any entry has isOpen 0. An empty list,
            // or one where every entry is open, keeps the row hidden and still gives the
            // permission2 hint with an empty name list.
            buttonLayout.setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i).getId();

                if (list.get(i).getIsOpen() == 0) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    if (id == 5 || id == 102 || id == 9) {
                        if (TextUtils.isEmpty(sb)) {
                            sb.append(list.get(i).getName());
                        } else {
                            sb.append("、").append(list.get(i).getName());
                        }
                    } else {
                        // Any other closed id switches to the permission1 hint in a different
                        // colour and ends the scan. Names gathered earlier are dropped and later
                        // entries are never looked at. For example, closed id 5 followed by closed
                        // id 7 gives permission1.
                        hintText.setText(getString(R.string.permission1));
                        hintText.setTextColor(Color.parseColor("#FF3042"));
                        permissionsOk = false;
                        break;
                    }
                }
            }

            // permissionsOk is still true here only when every closed entry had id 5, 102 or 9.
            // The gathered names fill the format slot in permission2.
            if (permissionsOk) {
                hintText.setText(String.format(getString(R.string.permission2), sb));
                hintText.setTextColor(Color.parseColor("#FFCF39"));
            }

        }

    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginTopDecoration2(this));
        recyclerView.setAdapter(new PermissionAdapter());

        hintText = findViewById(R.id.tv_hint);
        buttonLayout = findViewById(R.id.ll_button);

    }

    @Override
    public void initListener() {

    }

    public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionItemHolder> {

        public PermissionAdapter() {

        }

        @Override
        public PermissionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my1, parent, false);
            return new PermissionItemHolder(view);
        }

        @Override
        public void onBindViewHolder(PermissionItemHolder holder, int position) {

            // Looks the item up in the session list at bind time. getItemCount returns 0 while
            // that list is null, so binding only happens while the list exists.
            PermissionBean item = AppSession.getInstance().getPermissions().get(position);
            holder.getNameText().setText(item.getName());

            // A mandatory flag of 0 hides the callout with INVISIBLE, which keeps its space in the
            // row. Any other value shows it.
            if (item.getIsMust() == 0) {
                holder.getCalloutText().setVisibility(View.INVISIBLE);
            } else {
                holder.getCalloutText().setVisibility(View.VISIBLE);
            }

            // Only isOpen 1 gets the yes icon. A value of 0, or any other value, shows no_yes.
            if (item.getIsOpen() == 1) {
                holder.getStatusIcon().setImageResource(R.mipmap.yes);
            } else {
                holder.getStatusIcon().setImageResource(R.mipmap.no_yes);
            }


        }

        @Override
        public int getItemCount() {
            // Counts straight from the session list and gives 0 when that list is null.
            int size = 0;
            if (AppSession.getInstance().getPermissions() != null) {
                size = AppSession.getInstance().getPermissions().size();
            }
            return size;
        }

        /**
         * Holds a row's views, looked up once when each item_my1 row is inflated, so binding does
         * not search the view tree again.
         */
        public class PermissionItemHolder extends RecyclerView.ViewHolder {

            public final LinearLayout group;
            public final TextView nameText;
            public final ImageView statusIcon;
            public final TextView calloutText;

            public PermissionItemHolder(View itemView) {
                super(itemView);

                group = itemView.findViewById(R.id.ll_group);
                nameText = itemView.findViewById(R.id.tv);
                statusIcon = itemView.findViewById(R.id.iv);
                calloutText = itemView.findViewById(R.id.tv_callout);
            }

            public TextView getNameText() {
                return nameText;
            }

            public TextView getCalloutText() {
                return calloutText;
            }

            public ImageView getStatusIcon() {
                return statusIcon;
            }

        }
    }

}
