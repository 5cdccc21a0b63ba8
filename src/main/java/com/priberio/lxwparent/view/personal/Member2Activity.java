/*
 * Shows the signed-in user's avatar, nickname and membership expiry, and offers a renewal dialog
 * listing the plans fetched from the server. User details come from AppSession and are redrawn by
 * refreshUserInfo, both on start and whenever EventBus calls this listener. Each onResume reloads
 * priceList. The bottom dialog's grid adapter reads that list and the shared selectedIndex, and
 * the dialog's pay button uses the same index to open PayActivity with the chosen plan.
 */
package com.priberio.lxwparent.view.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import app.callback.EventBus;
import app.callback.UserInfoListener;
import com.priberio.lxwparent.base.BaseActivity;
import app.user.AppSession;
import app.util2.DateTimeUtils;
import app.util2.DensityUtil;
import com.bumptech.glide.Glide;
import com.priberio.lxwparent.model.MemberPriceBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.WeBean;
import app.net.ApiRequests;
import app.user.TokenStore;
import app.util2.DataCodec;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.GridItemDecoration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Member2Activity extends BaseActivity implements UserInfoListener {
    private TextView tvRenew;
    private TextView tvRenew2;

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvTerm;

    private List<MemberPriceBean> priceList;
    /**
     * Position of the highlighted plan, shared by the adapter and the pay button; it starts at the
     * first plan and is not reset when the list reloads.
     */
    private int selectedIndex = 0;

    @Override
    public void initView() {
        tvRenew = findViewById(R.id.tv_renew);
        tvRenew2 = findViewById(R.id.tv_renew2);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        tvTerm = findViewById(R.id.tv_term);
    }

    @Override
    public void initData() {
        // Fills the header from the session once; later updates arrive through the EventBus
        // registration in initListener.
        refreshUserInfo();
    }

    private void onRenewClick(View v) {
        showPriceDialog();
    }

    @Override
    public void initListener() {
        tvRenew.setOnClickListener(this::onRenewClick);
        tvRenew2.setOnClickListener(this::onRenewClick);

        // Registers this activity as a UserInfoListener so EventBus can call refreshUserInfo on
        // it.
        EventBus.getInstance().register(this);
    }

    @Override
    public void refreshUserInfo() {
        WeBean weBean = AppSession.getInstance().getWeInfo();
        Glide.with(this).load(weBean.getHeadimg()).into(ivHead);
        tvName.setText(weBean.getNickname());
        // The expiry value is multiplied by 1000L to turn seconds into milliseconds as a long,
        // e.g. 1,000,000 becomes 1,000,000,000 ms, before formatting as yyyy-MM-dd.
        tvTerm.setText(getString(R.string.member2_1, DateTimeUtils.formatMillisWithPattern(weBean.getExpireTime() * 1000L, "yyyy-MM-dd")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());

            ApiRequests.getMemberPrices(DataCodec.encodeData(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object o) {
                    handleResult((ResultBean<List<MemberPriceBean>>) o);
                }

                public void handleResult(ResultBean<List<MemberPriceBean>> result) {
                    super.onNext(result);
                    if (result.getCode() == 0) {
                        // Only stores the list and does not notify any adapter, so a dialog opened
                        // before this arrives keeps showing no plans.
                        priceList = result.getData();
                    } else {
                        Toast.makeText(Member2Activity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPriceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_member2, null);
        RecyclerView rv = view.findViewById(R.id.rv);
        // Two columns, with a 24dp gap converted to pixels for the item decoration.
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.addItemDecoration(new GridItemDecoration(DensityUtil.dp2px(this, 24.0F)));
        // A new adapter for each dialog, which reads priceList and selectedIndex from this
        // activity at bind time.
        rv.setAdapter(new PriceAdapter());
        TextView tvMember = view.findViewById(R.id.tv_member);

        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width plus bottom gravity make the dialog sit as a sheet along the bottom
        // edge.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);


        tvMember.setOnClickListener((v) -> onDialogPayClick(dialog, v));

        dialog.show();
    }

    /**
     * Opens PayActivity with the plan at selectedIndex when the list is loaded; the dialog is
     * dismissed either way, so with no list the click only closes it.
     */
    private void onDialogPayClick(Dialog dialog, View view) {
        if (priceList != null) {
            MemberPriceBean priceBean = priceList.get(selectedIndex);
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("productId", priceBean.getProductId());
            intent.putExtra("money", priceBean.getMoney());
            startActivity(intent);
        }
        dialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_type2;
    }


    public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        @NonNull
        @Override
        public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent,viewType);
        }


        /**
         * Inflates with attachToRoot false because RecyclerView attaches item views itself.
         */
        public PriceViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_member_price, parent, false);
            return new PriceViewHolder(view);
        }

        public void bindHolder(@NonNull PriceViewHolder holder, int position) {
            MemberPriceBean bean = priceList.get(position);

            holder.tvNewPrice.setText(bean.getMoneyDesc());
            holder.tvOldPrice.setText(bean.getOldMoney() + "");
            holder.tvDes.setText(bean.getVipdesc());

            // The highlight comes from selectedIndex alone, so rebinding every row after a click
            // clears the old highlight.
            if (selectedIndex == position) {
                holder.memberLayout.setSelected(true);
            } else {
                holder.memberLayout.setSelected(false);
            }

            // The position is captured at bind time; notifyDataSetChanged in onItemClick rebinds
            // rows and refreshes these captured values.
            holder.memberLayout.setOnClickListener((v) -> onItemClick(position, v));
        }


        private void onItemClick(int position, View v) {
            selectedIndex = position;

            // Rebinds every row so both the newly selected and the previously selected card
            // redraw.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returning zero rows before prices load keeps onBindViewHolder from reading a null
            // list.
            if (priceList != null) {
                return priceList.size();
            } else {
                return 0;
            }
        }

        public class PriceViewHolder extends RecyclerView.ViewHolder {
            private final View memberLayout;
            private final TextView tvNewPrice;
            private final TextView tvOldPrice;
            private final TextView tvDes;

            public PriceViewHolder(@NonNull View itemView) {
                super(itemView);

                memberLayout = itemView.findViewById(R.id.member);
                tvNewPrice = itemView.findViewById(R.id.tv_new_price);
                tvOldPrice = itemView.findViewById(R.id.tv_old_price);
                tvDes = itemView.findViewById(R.id.tv_des);

                // The strike-through marks the previous price on each card.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
