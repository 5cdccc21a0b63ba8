/*
 * Shows one notice and can delete it. initData takes the notice either from a VIEW intent's URI
 * query parameters, rebuilding a NoticeBean from them, or from the parcelable "data" extra that
 * NoticeActivity sets. Both paths fill the same four text views the same way. The title bar's
 * right text sends a delete carrying the token and recordId; on success it returns RESULT_OK so
 * the list screen drops the row.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.NoticeBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;

import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetActivity extends BaseActivity {
    public TitleBar titleBar;
    public TextView titleView;
    public TextView dateView;
    public TextView sourceView;
    public TextView contentView;
    public NoticeBean notice;
    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        dateView = findViewById(R.id.tv_date);
        sourceView = findViewById(R.id.tv_origin);
        contentView = findViewById(R.id.tv_content);
    }

    @Override
    public void initData() {
        // The VIEW-action path reads every field from URI query parameters instead of an extra.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            // With no URI, the views stay blank and notice stays null, so deleting later does
            // nothing.
            if (data != null) {
                String id = data.getQueryParameter("id");
                String content = data.getQueryParameter("content");
                String createTime = data.getQueryParameter("createTime");
                String title = data.getQueryParameter("title");
                String details = data.getQueryParameter("details");

                int ctime;
                try {
                    // createTime must parse as integer seconds; Integer.parseInt throws
                    // NumberFormatException for a missing or non-numeric value, and the screen
                    // then closes without showing anything.
                    ctime = Integer.parseInt(createTime);
                } catch (NumberFormatException e) {
                    finish();
                    return;
                }
                // content goes to the title view and title to the source line, the same mapping
                // the extra path uses.
                titleView.setText(content);
                dateView.setText("时间:" + DateTimeUtils.formatMillisWithPattern(ctime * 1000L, "yyyy-MM-dd"));
                sourceView.setText("来源:" + title);
                contentView.setText(details);
                // Rebuilt so that deleteNotice has a recordId on this path too.
                this.notice = new NoticeBean();
                notice.setRecordId(id);
                notice.setContent(content);
                notice.setCreateTime(ctime);
                notice.setTitle(title);
                notice.setDetails(details);
            }
        } else {
            // If the extra is absent, notice is null: the views stay blank and the delete button
            // does nothing.
            notice = getIntent().getParcelableExtra("data");
            if (notice != null) {
                titleView.setText(notice.getContent());
                dateView.setText("时间:" + DateTimeUtils.formatMillisWithPattern(notice.getCreateTime() * 1000L, "yyyy-MM-dd"));
                sourceView.setText("来源:" + notice.getTitle());
                contentView.setText(notice.getDetails());
            }
        }
    }

    @Override
    public void initListener() {
        titleBar.setRightTextOnClickListener(v -> {
            deleteNotice();
        });
    }

    private void deleteNotice() {
        // Without a loaded notice there is no recordId to send.
        if (notice == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("token", TokenStore.getInstance(this).getToken());
            data.put("recordId", notice.getRecordId());
            ApiRequests.disableFeature(DataCodec.encodeData(data.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        // The result is set before finish so that NoticeActivity receives
                        // RESULT_OK with request code 110 and removes the row.
                        setResult(RESULT_OK);
                        finish();
                    } else {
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
        return R.layout.activity_notice_det;
    }


}
