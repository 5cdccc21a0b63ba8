/*
 * Shows four membership price plans fetched from the server and lets the user pick one before
 * opening PayActivity. Each onResume posts the encoded token to ApiRequests.getMemberPrices. A
 * success code of 0 fills the four fixed card slots from the first four list entries and reselects
 * the first card, while any other code shows the server message as a toast. selectPrice keeps the
 * highlighted card and selectedPrice in step, and the pay button reads selectedPrice to build the
 * PayActivity extras.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.MemberPriceBean;
import com.priberio.lxwparent.model.ResultBean;
import app.net.ApiRequests;
import app.user.TokenStore;
import app.util2.DataCodec;
import com.priberio.lxwparent.net.http.CustomObserver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Member1Activity extends BaseActivity {

    private TextView tvOpen;
    private View llPrice1;
    private View llPrice2;
    private View llPrice3;
    private View llPrice4;

    private TextView tvNewPrice1;
    private TextView tvOldPrice1;
    private TextView tvDes1;

    private TextView tvNewPrice2;
    private TextView tvOldPrice2;
    private TextView tvDes2;

    private TextView tvNewPrice3;
    private TextView tvOldPrice3;
    private TextView tvDes3;

    private TextView tvNewPrice4;
    private TextView tvOldPrice4;
    private TextView tvDes4;


    /**
     * Null until the first successful response; selectPrice checks it so cards can be highlighted
     * before any data exists.
     */
    private List<MemberPriceBean> priceList;

    /**
     * Stays null until a response has arrived and a card is selected, which is what onPayClick
     * tests for.
     */
    private MemberPriceBean selectedPrice;

    @Override
    public void initView() {
        tvOpen = findViewById(R.id.tv_open);
        llPrice1 = findViewById(R.id.ll_price1);
        llPrice2 = findViewById(R.id.ll_price2);
        llPrice3 = findViewById(R.id.ll_price3);
        llPrice4 = findViewById(R.id.ll_price4);

        tvNewPrice1 = findViewById(R.id.tv_new_price1);
        tvOldPrice1 = findViewById(R.id.tv_old_price1);
        tvDes1 = findViewById(R.id.tv_des1);

        tvNewPrice2 = findViewById(R.id.tv_new_price2);
        tvOldPrice2 = findViewById(R.id.tv_old_price2);
        tvDes2 = findViewById(R.id.tv_des2);

        tvNewPrice3 = findViewById(R.id.tv_new_price3);
        tvOldPrice3 = findViewById(R.id.tv_old_price3);
        tvDes3 = findViewById(R.id.tv_des3);

        tvNewPrice4 = findViewById(R.id.tv_new_price4);
        tvOldPrice4 = findViewById(R.id.tv_old_price4);
        tvDes4 = findViewById(R.id.tv_des4);

        // Draws each previous price struck through so it reads as the price before the discount.
        tvOldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPrice3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPrice4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    public void initData() {
        // Runs before any price data is loaded, so this only highlights the first card;
        // selectedPrice is set once the response calls selectPrice(1) again.
        selectPrice(1);
    }

    /**
     * Maps the 1-based card number to a 0-based list index, e.g. selectPrice(3) highlights
     * llPrice3 and takes priceList.get(2). All four cards are cleared first so that only one stays
     * highlighted; an index outside 1 to 4 leaves none highlighted and selectedPrice unchanged.
     */
    private void selectPrice(int index) {
        llPrice1.setSelected(false);
        llPrice2.setSelected(false);
        llPrice3.setSelected(false);
        llPrice4.setSelected(false);

        switch (index) {
            case 1:
                llPrice1.setSelected(true);
                if (priceList != null) {
                    selectedPrice = priceList.get(0);
                }
                break;
            case 2:
                llPrice2.setSelected(true);
                if (priceList != null) {
                    selectedPrice = priceList.get(1);
                }
                break;
            case 3:
                llPrice3.setSelected(true);
                if (priceList != null) {
                    selectedPrice = priceList.get(2);
                }
                break;
            case 4:
                llPrice4.setSelected(true);
                if (priceList != null) {
                    selectedPrice = priceList.get(3);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in initData reloads the prices every time the screen returns
        // to the foreground.
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            // Request body is the JSON {"token": ...} passed through DataCodec.encodeData.
            jsonObject.put("token", TokenStore.getInstance(this).getToken());

            ApiRequests.getMemberPrices(DataCodec.encodeData(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object o) {
                    handleResult((ResultBean<List<MemberPriceBean>>) o);
                }

                public void handleResult(ResultBean<List<MemberPriceBean>> result) {
                    // Hands the result to the base observer first, before this screen acts on the
                    // code.
                    super.onNext(result);
                    if (result.getCode() == 0) {
                        // Indexes 0 to 3 directly, so the card text comes from the first four
                        // plans in list order.
                        priceList = result.getData();
                        tvNewPrice1.setText(priceList.get(0).getMoneyDesc());
                        tvOldPrice1.setText(priceList.get(0).getOldMoney() + "");
                        tvDes1.setText(priceList.get(0).getVipdesc());

                        tvNewPrice2.setText(priceList.get(1).getMoneyDesc());
                        tvOldPrice2.setText(priceList.get(1).getOldMoney() + "");
                        tvDes2.setText(priceList.get(1).getVipdesc());

                        tvNewPrice3.setText(priceList.get(2).getMoneyDesc());
                        tvOldPrice3.setText(priceList.get(2).getOldMoney() + "");
                        tvDes3.setText(priceList.get(2).getVipdesc());

                        tvNewPrice4.setText(priceList.get(3).getMoneyDesc());
                        tvOldPrice4.setText(priceList.get(3).getOldMoney() + "");
                        tvDes4.setText(priceList.get(3).getVipdesc());

                        // Reselects the first card so selectedPrice points into the freshly loaded
                        // list rather than an earlier response, which also resets any card chosen
                        // before the reload.
                        selectPrice(1);
                    }else {
                        Toast.makeText(Member1Activity.this,result.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        tvOpen.setOnClickListener(this::onPayClick);
        llPrice1.setOnClickListener(this::onPrice1Click);
        llPrice2.setOnClickListener(this::onPrice2Click);
        llPrice3.setOnClickListener(this::onPrice3Click);
        llPrice4.setOnClickListener(this::onPrice4Click);
    }

    /**
     * Sends the chosen plan's product id and money to PayActivity; before any successful load
     * selectedPrice is null and only a toast asking the user to pick a plan is shown.
     */
    private void onPayClick(View view) {
        if (selectedPrice == null) {
            Toast.makeText(this, "请先选择套餐", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("productId", selectedPrice.getProductId());
        intent.putExtra("money", selectedPrice.getMoney());
        startActivity(intent);
    }

    private void onPrice1Click(View view) {
        selectPrice(1);
    }

    private void onPrice2Click(View view) {
        selectPrice(2);
    }

    private void onPrice3Click(View view) {
        selectPrice(3);
    }

    private void onPrice4Click(View view) {
        selectPrice(4);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_type1;
    }
}
