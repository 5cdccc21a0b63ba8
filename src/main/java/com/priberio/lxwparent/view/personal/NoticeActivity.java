/*
 * Lists the user's notices, opens one in NoticeDetActivity, and clears all of them after
 * confirmation. initData fetches the list with the stored token and switches between the empty
 * view and the list; NoticeAdapter reads notices directly. Tapping a row stores it in
 * selectedNotice and starts the detail screen with request code 110, and an OK result removes that
 * row locally. The title bar's right text opens a confirmation dialog that is given a
 * ClearNoticesListener for this activity.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.NoticeBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;

import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.ToastUtils;
import app.util2.DataCodec;
import app.common.core.member.benefits.ClearNoticesListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public NoticeAdapter adapter;
    /**
     * Null until the first successful fetch; the adapter counts null as zero rows, and clearing
     * empties this same list in place.
     */
    public List<NoticeBean> notices;
    public View emptyView;
    /**
     * Set on every row tap; onActivityResult uses it to find which row to drop after the detail
     * screen deletes it.
     */
    public NoticeBean selectedNotice;

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv);
        emptyView = findViewById(R.id.tv_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a vertical divider between rows, matching the vertical layout manager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        try {
            JSONObject data = new JSONObject();
            data.put("token", TokenStore.getInstance(this).getToken());
            // The body carries only the token, serialized and passed through DataCodec.encodeData.
            ApiRequests.getNotices(DataCodec.encodeData(data.toString()), new CustomObserver<ResultBean<List<NoticeBean>>>(this) {
                @Override
                public void onNext(ResultBean<List<NoticeBean>> listResultBean) {
                    super.onNext(listResultBean);
                    if (listResultBean.getCode() == 0) {
                        notices = listResultBean.getData();
                        // A null list and an empty list both show the empty view and hide the
                        // RecyclerView.
                        if (notices == null || notices.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Redraws for the new list reference; on a non-zero code the old list and
                        // visibility stay as they were.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(listResultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        titleBar.setRightTextOnClickListener(v -> {
            // Nothing is sent here: the request happens only if the user confirms through the
            // listener built with this activity.
            DialogHelper.showDoubleButtonDialog(this, "请确定清空", "清空后，所有通知将清除",
                    "取消", "确定", new ClearNoticesListener(this));
        });
    }

    // Called by the clear-all confirmation callback
    public static void clearNotices(NoticeActivity activity) {
        // A static entry point that lets code outside the class trigger the private request on a
        // given instance.
        activity.requestClearNotices();
    }

    private void requestClearNotices() {
        try {
            // With nothing loaded there is nothing to clear, so it toasts and sends no request.
            if (notices == null || notices.size() == 0) {
                ToastUtils.show("无通知可清除");
            } else {
                JSONObject data = new JSONObject();
                data.put("token", TokenStore.getInstance(this).getToken());
                // Sends only the token, with no recordId, unlike the single-item delete in
                // NoticeDetActivity.
                ApiRequests.disableFeature(DataCodec.encodeData(data.toString()), new CustomObserver<ResultBean>(this) {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        super.onNext(resultBean);
                        if (resultBean.getCode() == 0) {
                            ToastUtils.show("全部清空成功");
                            if (notices != null) {
                                // Clears the shared list in place, so the adapter, which reads
                                // notices directly, renders zero rows after the notify.
                                notices.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.show(resultBean.getMessage());
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 matches the request code used when a row is tapped, and RESULT_OK is what
        // NoticeDetActivity sets after a successful delete.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            if (notices != null && selectedNotice != null) {
                // selectedNotice is the very object taken from this list, so remove(Object) finds
                // that row.
                notices.remove(selectedNotice);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {
        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
            return new NoticeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
            NoticeBean data = notices.get(position);
            holder.titleView.setText(data.getTitle());
            holder.subView.setText(data.getContent());
            // createTime is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, because, for example, 1,700,000,000 × 1000 would overflow an int.
            holder.dateView.setText(DateTimeUtils.formatMillisWithPattern(data.getCreateTime() * 1000L, "yyyy-MM-dd"));
            holder.timeView.setText(DateTimeUtils.formatMillisWithPattern(data.getCreateTime() * 1000L, "HH:mm"));

            // The listener is rebound on every bind and captures this position's bean, so a
            // recycled row opens the notice it currently shows.
            holder.itemView.setOnClickListener(v -> {
                selectedNotice = data;
                Intent intent = new Intent(NoticeActivity.this, NoticeDetActivity.class);
                // Passed as the parcelable extra "data", which NoticeDetActivity reads back with
                // getParcelableExtra.
                intent.putExtra("data", data);
                startActivityForResult(intent, 110);
            });
        }

        @Override
        public int getItemCount() {
            return notices != null ? notices.size() : 0;
        }

        public class NoticeViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subView;
            public final TextView dateView;
            public final TextView timeView;

            public NoticeViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                subView = itemView.findViewById(R.id.tv_sub);
                dateView = itemView.findViewById(R.id.tv_date1);
                timeView = itemView.findViewById(R.id.tv_date2);
            }
        }
    }
}
