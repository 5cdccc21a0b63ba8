/*
 * Shows the current device's list of apps fetched from the server, with an empty-state view when
 * nothing comes back, and lets each entry be removed. Each onResume calls loadWhiteList, which
 * sends the token and device id through DataCodec and, on code 0, replaces whiteList and redraws.
 * The inner adapter reads the activity's whiteList field directly, so the field and the adapter
 * share that one list. Removal sends the package name with state 0 and, on success, drops the
 * entry from that same list. The add button opens AddWhiteActivity, and returning from it resumes
 * this screen, which reloads the list.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.WhiteBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;
import com.bumptech.glide.Glide;

import app.util.ImageUrlUtil;
import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteActivity extends BaseActivity {

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public View emptyView, addButton;

    public WhiteAdapter adapter;

    /**
     * Shared with WhiteAdapter for both item count and binding; null until the first successful
     * load, then reassigned to the server's list on each load.
     */
    public List<WhiteBean> whiteList;

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // addButton is only assigned in initView, so that must run before this listener is set.
        addButton.setOnClickListener(view -> startActivity(new Intent(this, AddWhiteActivity.class)));
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv);
        emptyView = findViewById(R.id.tv_empty);

        addButton = findViewById(R.id.tv_add);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created before any data exists; getItemCount returns 0 while whiteList is null, so the
        // empty list draws nothing.
        adapter = new WhiteAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_white;
    }

    /**
     * Posts the encoded token and device id; the observer updates whiteList and chooses between
     * the list and the empty view.
     */
    private void loadWhiteList() {
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getWhiteApps("http://api.example:83/Option/getApkWhitePageData",
                    DataCodec.encodeData(object.toString()),
                    new CustomObserver<ResultBean<List<WhiteBean>>>(this) {
                        @Override
                        public void onNext(ResultBean<List<WhiteBean>> t) {
                            super.onNext(t);
                            // Code 0 means success; any other code leaves the old list on screen
                            // and only shows the server's message.
                            if (t.getCode() == 0) {
                                whiteList = t.getData();

                                // A null data field and an empty list are both treated as "no
                                // entries".
                                if (whiteList == null || whiteList.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // The adapter holds no copy of the data, so it must be told
                                    // the field changed before it redraws.
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                ToastUtils.show(t.getMessage());
                            }
                        }
                    });
        } catch (JSONException e) {
            // A JSON error is only logged, so no request is sent and the screen keeps its previous
            // state.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list on first display and again after returning from the
        // add screen.
        loadWhiteList();
    }

    public class WhiteAdapter extends RecyclerView.Adapter<WhiteAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_white, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Safe to index because getItemCount is 0 whenever whiteList is null, so binding only
            // happens for positions within it.
            WhiteBean data = whiteList.get(position);

            // The default icon is shown while the image loads and also if loading fails.
            Glide.with(WhiteActivity.this)
                    .load(ImageUrlUtil.getImageUrl(data.getIcon()))
                    .placeholder(R.mipmap.icon_def_soft)
                    .error(R.mipmap.icon_def_soft)
                    .centerCrop().into(holder.icon);

            holder.appName.setText(data.getAppname());
            holder.classify.setText(data.getClassify());
            holder.removeButton.setOnClickListener(v -> {
                // Two device checks run in order, and the request is sent only if both pass: a
                // deposit flag of 1 blocks first, then an offline device.
                if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                    ToastUtils.show("操作失败，孩子当前处于脱管状态");
                    return;
                }
                if (!AppSession.getInstance().getDeviceBean().isOnline()){
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                    return;
                }

                removeFromWhite(data, holder.removeButton);
            });
        }

        @Override
        public int getItemCount() {
            return whiteList != null ? whiteList.size() : 0;
        }

        /**
         * Disables the row's button, posts the package name with state 0, and on code 0 removes
         * the item locally instead of reloading.
         */
        private void removeFromWhite(WhiteBean item, TextView removeButton) {
            try {
                // Blocks repeated taps from sending duplicate requests while one is pending.
                removeButton.setClickable(false);
                JSONObject object = new JSONObject();
                object.put("token", TokenStore.getInstance(WhiteActivity.this).getToken());
                object.put("did", AppSession.getInstance().getDeviceId());
                object.put("packNames", item.getPackName());
                object.put("state", 0);
                ApiRequests.verifyCode(DataCodec.encodeData(object.toString()),
                        new CustomObserver<ResultBean>(WhiteActivity.this) {
                            @Override
                            public void onNext(ResultBean t) {
                                super.onNext(t);
                                if (t.getCode() == 0) {
                                    whiteList.remove(item);
                                    // Redraws the whole list, since positions after the removed
                                    // item shift up by one.
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(t.getMessage());
                                }
                                // Re-enabled for both success and failure codes, so the user can
                                // retry after an error message.
                                removeButton.setClickable(true);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final ImageView icon;
            public final TextView appName, classify, removeButton;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                icon = itemView.findViewById(R.id.iv_icon);
                appName = itemView.findViewById(R.id.tv_app_name);
                // The classify text is shown in the view with id tv_state.
                classify = itemView.findViewById(R.id.tv_state);
                removeButton = itemView.findViewById(R.id.tv_remove);
            }

        }
    }
}
