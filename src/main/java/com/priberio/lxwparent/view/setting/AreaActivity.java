/*
 * Shows a list of area records for the current device, each with a description, an address, a
 * range in metres and an on/off switch, and lets the user change them on the server. The list
 * lives in AppSession and is the only data source: onResume fetches it and stores it there, and
 * the adapter, the switch, the range dialog and batch delete all read and change that same list
 * before redrawing. Every request is a JSON object with the token and device id, passed through
 * DataCodec.encodeData and sent with ApiRequests. Replies come back through a CustomObserver whose
 * onNext updates the session list and the views.
 */
package com.priberio.lxwparent.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.AreaBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.home.SafeActivity;
import com.priberio.lxwparent.views.MyToggle;
import com.priberio.lxwparent.views.TitleBar;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DialogHelper;
import app.util2.DensityUtil;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps no copy of the areas; every read goes through AppSession, so any list change
 * must be followed by an adapter notify.
 */
public class AreaActivity extends BaseActivity {

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public TextView deleteText;
    public View deleteLayout;
    /**
     * Starts false, so the first press of the title bar's right text enters edit mode.
     */
    public boolean editMode;
    public ImageView emptyView;

    /**
     * Built in initView and read by the callbacks that redraw after server replies.
     */
    public AreaAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_area;
    }

    @Override
    public void initView() {
        // The spinner is hidden from the area-list reply in onResume, so the screen shows loading
        // until the first fetch answers.
        showLoading();
        titleBar = findViewById(R.id.tb);
        recyclerView = findViewById(R.id.rv);
        deleteText = findViewById(R.id.delete_text);
        deleteLayout = findViewById(R.id.ll_del);
        emptyView = findViewById(R.id.iv_empty);
        // Hidden until a non-empty list arrives, so edit mode can't be entered while there is
        // nothing to edit.
        titleBar.setRightTextVisibility(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Adds a 12 dp gap below each row.
        recyclerView.addItemDecoration(new SpacingDecoration(this));

        adapter = new AreaAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The checks run in order and the first that fails stops the press: account level 0 shows
        // the expire dialog, openDeposit 1 and an offline device each show a toast. Only when all
        // pass does SafeActivity open.
        deleteText.setOnClickListener(view -> {
            if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                DialogHelper.showExpireDialog(AreaActivity.this, "");
                return;
            }
            if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                ToastUtils.show("操作失败，孩子当前处于脱管状态");
                return;
            }

            if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                return;
            }
            startActivity(new Intent(AreaActivity.this, SafeActivity.class));
        });

        titleBar.setRightTextOnClickListener(view -> {
            // Each press flips between edit and normal mode. It sets the edit flag on every area
            // and redraws, so each row swaps its toggle and reset text for a checkbox or back.
            // Leaving edit mode also clears every selection, so the next session starts unchecked.
            editMode = !editMode;
            if (editMode) {
                titleBar.setRightText("取消");
                // In edit mode this bottom action and the delete bar swap places, so only one of
                // them shows at a time.
                deleteText.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                for (AreaBean datum : AppSession.getInstance().getAreas()) {
                    datum.setEdit(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                titleBar.setRightText("编辑");
                deleteText.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                for (AreaBean datum : AppSession.getInstance().getAreas()) {
                    datum.setEdit(false);
                    datum.setEditCheck(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The delete bar is only visible in edit mode, so batch delete can only start from there.
        deleteLayout.setOnClickListener(view -> deleteSelected());
    }

    /**
     * Joins the record ids of every checked area with commas. For example, checked ids 5 and 9
     * build "5,9,", and the trailing comma is cut to give "5,9". That string is sent in one
     * request. The local list changes only after the server replies with code 0.
     */
    private void deleteSelected() {
        // 批量删除选中项
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            List<AreaBean> areas = AppSession.getInstance().getAreas();
            StringBuilder builder = new StringBuilder();
            for (AreaBean area : areas) {
                if (area.isEditCheck()) {
                    builder.append(area.getRecordId() + ",");
                }
            }

            // With nothing checked the builder is empty; returning here also stops deleteCharAt
            // from running on length 0, which would throw.
            if (TextUtils.isEmpty(builder)) {
                ToastUtils.show("未选中任何一项");
                return;
            }
            builder.deleteCharAt(builder.length() - 1);
            jsonObject.put("recordId", builder.toString());
            ApiRequests.getServiceStatus(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);

                    // On a non-zero code the list and the selections stay as they were, and the
                    // screen stays in edit mode.
                    if (resultBean.getCode() != 0) {
                        ToastUtils.show(resultBean.getMessage());
                        return;
                    }

                    List<AreaBean> areas = AppSession.getInstance().getAreas();
                    // An explicit iterator is used because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    Iterator<AreaBean> iterator = areas.iterator();
                    while (iterator.hasNext()) {
                        AreaBean next = iterator.next();
                        if (next.isEditCheck()) {
                            iterator.remove();
                        }
                    }

                    // Relies on this simulated press reaching the edit toggle above. Since edit
                    // mode is on here, the press leaves it, clears the flags that remain and
                    // notifies the adapter, so the removed rows disappear.
                    titleBar.getRightText().performClick();

                    // Swaps between the list and the empty image by what is left, and offers the
                    // edit action only while rows remain.
                    if (areas != null && areas.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        titleBar.setRightTextVisibility(true);
                    } else {
                        ToastUtils.show("当前已没有内容可编辑");
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        titleBar.setRightTextVisibility(false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every return to the screen, including after SafeActivity closes, so the list is
     * refetched from the server each time rather than reused.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getAreaList(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<List<AreaBean>>>(this) {
                @Override
                public void onNext(ResultBean<List<AreaBean>> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        List<AreaBean> data = resultBean.getData();
                        // Replaces the session list with the server's, so the flags and values the
                        // adapter reads now come from these new beans.
                        AppSession.getInstance().setAreas(data);
                        if (data != null && data.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            titleBar.setRightTextVisibility(true);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            titleBar.setRightTextVisibility(false);
                        }
                    }
                    // Runs for every reply code, not just success, so a failed fetch still clears
                    // the loading state.
                    AreaActivity.this.hideLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts 12 dp to pixels once in the constructor and sets it as each row's bottom offset
     * only; no top or side spacing is added.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingDecoration(Context context) {
            spacing = DensityUtil.dp2px(context, 12.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 设置每个项目之间的间距
            outRect.set(0, 0, 0, spacing);
        }
    }

    /**
     * Holds no list of its own: the count and every bound row are read from AppSession at bind
     * time, so a redraw reflects whatever the session list holds then.
     */
    public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

        @NonNull
        @Override
        public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_area, parent, false);
            return new AreaViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
            AreaBean areaBean = AppSession.getInstance().getAreas().get(position);

            boolean edit = areaBean.isEdit();
            if (edit) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.toggle.setVisibility(View.GONE);
                holder.resetText.setVisibility(View.GONE);
                // In edit mode a tap anywhere on the row flips the box, and the box's listener
                // then records the choice on the bean.
                holder.rootView.setOnClickListener(view -> {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                });
                // A recycled holder's box shows this area's own selection.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(areaBean.isEditCheck());
                // Attached only after the restored state is set, so restoring it does not write
                // back into the bean.
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    areaBean.setEditCheck(isChecked);
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.resetText.setVisibility(View.VISIBLE);

            }
            holder.descText.setText(areaBean.getDesc());
            holder.stateText.setText(areaBean.getAddr());
            holder.areaText.setText("范围: " + areaBean.getSafeValue() + "米");

            // The switch shows on when the bean's check is 1, in both modes.
            holder.toggle.setChecked(areaBean.getCheck() == 1);

            holder.resetText.setOnClickListener(view -> {
                showRangeDialog(areaBean);
            });

            holder.toggle.setMyOnClickListener(() -> {
                updateCheckState(areaBean, holder.toggle);
            });
        }


        /**
         * Sends the opposite of the bean's current check. For example, check 1 sends 0; a code-0
         * reply stores 0 on the bean, and any other code leaves it at 1. The switch is then set
         * from the bean either way.
         */
        private void updateCheckState(AreaBean areaBean, MyToggle toggle) {
            try {
                // Kept disabled until the reply arrives, so one switch can't send two overlapping
                // requests. It is enabled again in onNext, or in onError when the request fails.
                toggle.setEnabled(false);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", TokenStore.getInstance(AreaActivity.this).getToken());
                jsonObject.put("did", AppSession.getInstance().getDeviceId());
                jsonObject.put("recordId", areaBean.getRecordId());
                //开关状态取反
                int currentCheckStatus = areaBean.getCheck() == 1 ? 0 : 1;
                jsonObject.put("check", currentCheckStatus);
                ApiRequests.getDetailInfo(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(AreaActivity.this) {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        super.onNext(resultBean);
                        if (resultBean.getCode() == 0) {
                            areaBean.setCheck(currentCheckStatus);
                        } else if (resultBean.getCode() == 1) {
                            DialogHelper.showExpireDialog(AreaActivity.this, resultBean.getMessage());
                        } else {
                            ToastUtils.show(resultBean.getMessage());
                        }

                        // Re-syncs the switch from the bean after every reply, so after a rejected
                        // change it again matches the stored value.
                        toggle.setChecked(areaBean.getCheck() == 1);
                        toggle.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toggle.setEnabled(true);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the live session list size, so it must agree with the list that
            // onBindViewHolder indexes into.
            return AppSession.getInstance().getAreas().size();
        }

        /**
         * Looks up each row's views once when the holder is made, so binding only sets values and
         * listeners.
         */
        public class AreaViewHolder extends RecyclerView.ViewHolder {

            public final MyToggle toggle;
            public final TextView resetText;
            public final View rootView;
            public final CheckBox checkBox;
            public final ImageView iconView;
            public final TextView descText;
            public final TextView stateText;
            public final TextView areaText;

            public AreaViewHolder(@NonNull View item) {
                super(item);
                this.rootView = item;
                checkBox = item.findViewById(R.id.cb);
                iconView = item.findViewById(R.id.iv);
                descText = item.findViewById(R.id.desc_text);
                stateText = item.findViewById(R.id.tv_state);
                toggle = item.findViewById(R.id.tb);
                areaText = item.findViewById(R.id.tv_area);
                resetText = item.findViewById(R.id.tv_reset);
            }
        }
    }


    /**
     * Opens a centred dialog to enter a new range for one area. The value must be a whole number
     * from 100 to 1000 inclusive; for example, "500" is sent, while "50", "1500", "abc" or an
     * empty field all show the same out-of-range toast. On any rejected input the dialog stays
     * open.
     */
    public void showRangeDialog(AreaBean areaBean) {
        View view = LayoutInflater
                .from(this)
                .inflate(R.layout.dialog_area, null);
        EditText rangeText = view.findViewById(R.id.et_range);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        TextView defineText = view.findViewById(R.id.tv_define);

        Dialog rangeDialog = new Dialog(this, R.style.IsDelDialog);
        rangeDialog.setContentView(view);
        Window dialogWindow = rangeDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Multiplies before dividing so integer math keeps precision: a 1080 px wide screen gives
        // an 810 px dialog.
        lp.width = (d.widthPixels * 3 / 4);
        lp.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(lp);

        cancelText.setOnClickListener(view1 -> rangeDialog.dismiss());

        defineText.setOnClickListener(view1 -> {
            // 设置围栏值
            String valueStr = rangeText.getText().toString();
            Integer safeValue;
            try {
                // Also throws on an empty field or a number too large for an int, and both cases
                // end in the same toast below.
                safeValue = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                ToastUtils.show("超出范围");
                return;
            }
            if (safeValue < 100 || safeValue > 1000) {
                ToastUtils.show("超出范围");
                return;
            }
            updateSafeValue(areaBean, safeValue, rangeDialog);
        });

        rangeDialog.show();
    }

    /**
     * Sends the new range through the same request used for the switch, with safeValue in place of
     * check.
     */
    private void updateSafeValue(AreaBean areaBean, Integer safeValue, Dialog rangeDialog) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            jsonObject.put("recordId", areaBean.getRecordId());
            jsonObject.put("safeValue", safeValue);
            ApiRequests.getDetailInfo(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);

                    if (resultBean.getCode() == 0) {
                        // Only a code-0 reply stores the value, and the full redraw updates the
                        // row's "范围" text.
                        areaBean.setSafeValue(safeValue);
                        adapter.notifyDataSetChanged();
                    } else if (resultBean.getCode() == 1) {
                        DialogHelper.showExpireDialog(AreaActivity.this, resultBean.getMessage());
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }

                    // Closes the dialog after any reply code, so a rejected value also closes it
                    // once its message has been shown.
                    rangeDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
