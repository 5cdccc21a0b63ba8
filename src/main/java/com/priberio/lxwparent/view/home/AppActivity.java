/*
 * Shows app usage for the session's current device. initData sends the token, the device id and,
 * if a date extra is given, that date in seconds to getApkUsage. On code 0 it stores the rows,
 * gives the divider the create times in milliseconds and redraws the list; any other code shows
 * the server's message. Each row shows an icon loaded by Glide, the app name and one usage
 * sentence. The sentence is built from the allowed time, used time, open count and the day's
 * longest use.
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
import com.priberio.lxwparent.model.ApkUseBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.HomeDividerItemDecoration;
import com.priberio.lxwparent.views.TitleBar;
import com.bumptech.glide.Glide;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends BaseActivity {
    public RecyclerView appList;
    public AppAdapter adapter;
    /**
     * Null until the first successful response, which is why getItemCount guards it.
     */
    public List<ApkUseBean> apps;
    public TitleBar titleBar;
    public HomeDividerItemDecoration divider;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterText("使用情况");

        appList = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appList.setLayoutManager(linearLayoutManager);
        divider = new HomeDividerItemDecoration(AppActivity.this);
        divider.setToButtom(true);
        appList.addItemDecoration(divider);
        adapter = new AppAdapter();
        appList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // A missing extra or 0 leaves datetime out of the request; any other value is divided by
        // 1000, so 86400000 ms becomes 86400.
        long time = getIntent().getLongExtra("date", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TokenStore.getInstance(AppActivity.this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            if (time != 0) {
                jsonObject.put("datetime", time / 1000);
            }
            ApiRequests.getApkUsage(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<List<ApkUseBean>>>(this) {
                @Override
                public void onNext(@NonNull ResultBean<List<ApkUseBean>> result) {
                    super.onNext(result);
                    int code = result.getCode();
                    if (code == 0) {
                        apps = result.getData();
                        List<Long> dates = new ArrayList<>();
                        for (ApkUseBean apkUseBean : apps) {
                            // Create times are in seconds; multiplying by the long 1000L gives
                            // milliseconds without int overflow.
                            dates.add(apkUseBean.getCreateTime() * 1000L);
                        }
                        divider.setData(dates);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {

    }

    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_app, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            ApkUseBean apkUseBean = apps.get(position);
            // The open time is in seconds and is multiplied by 1000L because Date takes
            // milliseconds.
            int maxTime = apkUseBean.getMaxTime();
            int useTime = apkUseBean.getUseTime();
            String enableTime = DateTimeUtils.formatMinutesDuration(maxTime);
            String calcTime = DateTimeUtils.formatMinutesDuration(useTime);
            int openNum = apkUseBean.getOpenNum();
            String dayMaxUseTime = DateTimeUtils.formatMinutesDuration(apkUseBean.getDayMaxUseTime());
            String openTime = DateTimeUtils.formatClockTime(new Date(apkUseBean.getOpenTime() * 1000L));
            // A maxTime of 0 picks the sentence for an app that is not controlled, which gives the
            // first open time instead of an allowed time. Any other value starts the sentence with
            // enableTime.
            if (maxTime == 0) {
                holder.usageText.setText("该应用未管控，首次打开时间为" + openTime + "，已使用" + calcTime + "，打开次数" + openNum + "次，最长在线" + dayMaxUseTime);
            } else {
                holder.usageText.setText("可用" + enableTime + "，已使用" + calcTime + "，打开次数" + openNum + "次，最长在线" + dayMaxUseTime);
            }
            // Glide.with(this activity) ties the load to the activity's lifecycle; centerCrop
            // scales the icon to fill the view.
            Glide.with(AppActivity.this).load(apkUseBean.getIcon()).centerCrop().into(holder.iconView);
            holder.nameText.setText(apkUseBean.getAppName());

        }

        @Override
        public int getItemCount() {
            // Shows no rows until a successful response has set apps.
            return null != apps ? apps.size() : 0;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public final TextView usageText;
            public final ImageView iconView;
            public final TextView nameText;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                usageText = itemView.findViewById(R.id.tv_det);
                iconView = itemView.findViewById(R.id.iv16);
                nameText = itemView.findViewById(R.id.tv29);

            }
        }
    }
}
