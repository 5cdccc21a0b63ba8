/*
 * Shows a list of apps for one device with each app's permission state, and lets the parent flip
 * that state per app. initView builds a vertical list with a divider decoration and the adapter.
 * initData then posts an encoded request with the token, the device id and an optional day. Its
 * response fills authList, gives the divider one time per row and refreshes the adapter. The
 * adapter reads authList and the date field, both set in initData. Each row's toggle sends a
 * change through toggleAuthority and is then redrawn from the bean's stored state.
 */
package com.priberio.lxwparent.view.home;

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
import com.priberio.lxwparent.model.AuthBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.HomeDividerItemDecoration;
import com.priberio.lxwparent.views.MyToggle;
import com.bumptech.glide.Glide;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthorityActivity extends BaseActivity {


    private HomeDividerItemDecoration divider;
    private List<AuthBean> authList;
    private AppAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Day taken from the intent extra, in milliseconds. 0 means none was given: the request then
     * carries no datetime and every row keeps its toggle.
     */
    private long date;
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        divider = new HomeDividerItemDecoration(this);
        divider.setToButtom(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        date = getIntent().getLongExtra("date",0);
        try {
            JSONObject j = new JSONObject();
            j.put("token", TokenStore.getInstance(this).getToken());
            j.put("did", AppSession.getInstance().getDeviceId());
            // The server gets seconds, so a date of 5000 ms is sent as 5.
            if (date!=0)
                j.put("datetime",date/1000);
            ApiRequests.getAuthList(DataCodec.encodeData(j.toString()),new CustomObserver<ResultBean<List<AuthBean>>>(this){
                @Override
                public void onNext(ResultBean<List<AuthBean>> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode()==0){
                        authList = resultBean.getData();
                        List<Long> times = new ArrayList<>();
                        for (AuthBean a: authList) {
                            // Update times arrive in seconds and are scaled to milliseconds for
                            // the divider, in the same order as the rows.
                            times.add(a.getUpdateTime()*1000L);
                        }
                        divider.setData(times);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app;
    }

    /**
     * App列表
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_authority, parent, false);

            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            AuthBean bean = authList.get(position);
            Glide.with(AppAuthorityActivity.this)
                    .load(bean.getIcon())
                    .centerCrop()
                    .into(holder.iconView);
            // An openApkAuth of 1 shows the second description text and an unchecked toggle. Any
            // other value shows the first text and a checked toggle, so checked is the inverse of
            // the flag.
            if (bean.getOpenApkAuth()==1){
                holder.descView.setText(String.format(getString(R.string.app_authority2),bean.getClassify()));
                holder.toggle.setChecked(false);
            }else {
                holder.descView.setText(String.format(getString(R.string.app_authority1),bean.getClassify()));
                holder.toggle.setChecked(true);
            }


            holder.titleView.setText(bean.getAppname());
            holder.nameView.setText(bean.getAppname());

            // The toggle is offered when no date was passed, or when the date falls on today.
            // Otherwise the row is read-only.
            if (date!=0&&!DateTimeUtils.formatMillisWithPattern(date,"yyyyMMdd").equals(DateTimeUtils.formatMillisWithPattern(DateTimeUtils.currentMillis(),"yyyyMMdd"))){
                holder.toggle.setVisibility(View.GONE);
            } else {
                holder.toggle.setVisibility(View.VISIBLE);
                // The click is refused with a toast when the session's device bean has openDeposit
                // 1 or reports it is offline. Both values are read at click time, not at bind
                // time.
                holder.toggle.setMyOnClickListener(() -> {
                    if (AppSession.getInstance().getDeviceBean().getOpenDeposit()==1){
                        ToastUtils.show("操作失败，孩子当前处于脱管状态");
                        return;
                    }
                    if (!AppSession.getInstance().getDeviceBean().isOnline()){
                        ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                        return;
                    }
                    toggleAuthority(bean,holder.toggle);

                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until initData's response has set authList, so no row is bound before data
            // exists.
            if (authList != null) {
                return authList.size();
            }
            return 0;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iconView;
            public final MyToggle toggle;
            public final TextView titleView;
            public final TextView descView;
            public final TextView nameView;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                toggle = itemView.findViewById(R.id.toggle);
                titleView = itemView.findViewById(R.id.title);
                descView = itemView.findViewById(R.id.tv_des);
                nameView  =itemView.findViewById(R.id.tv_name2);
            }
        }

        private void toggleAuthority(AuthBean bean, MyToggle toggle) {
            try {
                // Disabled while the request is in flight so repeated taps can't send overlapping
                // changes; onNext enables it again.
                toggle.setEnabled(false);
                JSONObject j = new JSONObject();
                j.put("token", TokenStore.getInstance(AppAuthorityActivity.this).getToken());
                j.put("did", AppSession.getInstance().getDeviceId());
                j.put("packNames", bean.getPackName());
                // Flips the flag: 1 becomes 0, and any other value, including 0, becomes 1.
                int newState = bean.getOpenApkAuth()==1?0:1;
                j.put("state", newState);

                ApiRequests.confirmOrder(DataCodec.encodeData(j.toString()), new CustomObserver<ResultBean>(AppAuthorityActivity.this) {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        super.onNext(resultBean);
                        if (resultBean.getCode()==0){

                            // The bean changes only when the server answers code 0, so a refused
                            // request leaves the row's stored state as it was.
                            bean.setOpenApkAuth(newState);
                        }else {
                            ToastUtils.show(resultBean.getMessage());
                        }
                        // Redraws the toggle from the bean in both branches, which undoes the
                        // toggle's own visual flip when the server refused the change.
                        toggle.setChecked(bean.getOpenApkAuth()!=1);
                        toggle.setEnabled(true);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
