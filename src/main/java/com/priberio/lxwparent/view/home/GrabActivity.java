/*
 * Lists detected site visits for the current device and lets the parent open a visited address in
 * a browser. initView sets up a vertical list with a divider decoration. initData posts the token,
 * the device id and an optional day in seconds. Its response stores shotList, gives the divider
 * each item's creation time in milliseconds and refreshes the adapter. Each row is one styled
 * sentence built from a fixed prefix, the visited address or a placeholder, and the item's
 * wording.
 */
package com.priberio.lxwparent.view.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.ShotBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.HomeDividerItemDecoration;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓取列表
 */
public class GrabActivity extends BaseActivity {
    private HomeDividerItemDecoration divider;
    private List<ShotBean> shotList;
    private GrabAdapter adapter;
    private RecyclerView recyclerView;
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        divider = new HomeDividerItemDecoration(this);
        divider.setToButtom(true);
        recyclerView.addItemDecoration(divider);
        adapter = new GrabAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // 0 means no day was chosen, and the request then carries no datetime. Otherwise the
        // milliseconds are sent as seconds.
        long date = getIntent().getLongExtra("date",0L);
        try {
            JSONObject j = new JSONObject();
            j.put("token", TokenStore.getInstance(this).getToken());
            j.put("did", AppSession.getInstance().getDeviceId());
            if (date!=0L)
                j.put("datetime",date/1000);
            ApiRequests.getShotList(DataCodec.encodeData(j.toString()),new CustomObserver<ResultBean<List<ShotBean>>>(this){
                @Override
                public void onNext(ResultBean<List<ShotBean>> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode()==0){
                        shotList = resultBean.getData();
                        List<Long> times = new ArrayList<>();
                        for (ShotBean a: shotList) {
                            // Creation times come in seconds and are scaled to milliseconds, in
                            // row order.
                            times.add(a.getCreateTime()*1000L);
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
        return R.layout.activity_grab;
    }

    public class GrabAdapter extends RecyclerView.Adapter<GrabAdapter.GrabViewHolder> {

        @NonNull
        @Override
        public GrabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grab, parent, false);

            return new GrabViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GrabViewHolder holder, int position) {
            ShotBean shotBean = shotList.get(position);
            SpannableStringBuilder mySpannable = new SpannableStringBuilder();
            // A new color span and click span are made on each bind, so the click span always
            // opens this row's address.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2E83EB"));
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openBrowser(shotBean.getRandUrl());
                }
            };
            // The prefix is 13 characters long, so the text after it starts at offset 13; every
            // span below starts there.
            mySpannable.append("蓝小咪成功检测到孩子访问了");
            // With no address, a 4-character placeholder fills offsets 13 to 17 and gets only the
            // color, so nothing in the row can be clicked.
            if (TextUtils.isEmpty(shotBean.getRandUrl())) {
                mySpannable.append("未知网址");
                mySpannable.append(shotBean.getWording());
                mySpannable.setSpan(colorSpan, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                mySpannable.append(shotBean.getRandUrl());
                mySpannable.append(shotBean.getWording());
                // With an address, both spans cover exactly its characters; an address of 20
                // characters spans 13 to 33.
                mySpannable.setSpan(clickSpan, 13, 13 + shotBean.getRandUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mySpannable.setSpan(colorSpan, 13, 13 + shotBean.getRandUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod is what lets the ClickableSpan receive taps on the TextView.
            holder.detailView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.detailView.setText(mySpannable);

        }

        @Override
        public int getItemCount() {
            // Returns 0 until the response has set shotList, so binding never reads a null list.
            if (shotList != null) {
                return shotList.size();
            }
            return 0;
        }

        public class GrabViewHolder extends RecyclerView.ViewHolder {

            public final TextView detailView;
            public final TextView titleView;

            public GrabViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                detailView = itemView.findViewById(R.id.tv_det);
            }
        }

        private void openBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // A chooser opens only when some app can handle the VIEW intent for this URI.
            // Otherwise a short toast is shown instead of starting an activity that would fail.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.resolveActivity(getPackageManager());
                startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                Toast.makeText(getApplicationContext(), "没有匹配的程序", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
