/*
 * Shows the apps returned by the server for the current device, each with a letter header, and
 * lets the user add an app to the whitelist or take it off. Each onResume fetches the list again,
 * gives every item a sort letter, sorts the list and hands it to the adapter. Typing in the search
 * box filters the held list, and touching the sidebar scrolls to the first row of that letter. The
 * adapter draws a header only on the first row of each letter, so it needs a sorted list. A toggle
 * sends the flipped state and changes the item only after the server returns code 0.
 */
package com.priberio.lxwparent.view.setting;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.priberio.lxwparent.views.CharacterParser;
import com.priberio.lxwparent.views.PinyinComparator2;
import com.priberio.lxwparent.views.SideBar;
import com.bumptech.glide.Glide;

import app.util.ImageUrlUtil;
import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWhiteActivity extends BaseActivity {

    public EditText searchEditText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SideBar sideBar;
    /**
     * The full list from the last successful response. It stays null until the first response
     * arrives, and filter and the adapter read it.
     */
    public List<WhiteBean> whiteList;
    public CharacterParser characterParser;
    public PinyinComparator2 pinyinComparator;
    public AddWhiteAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_white;
    }

    @Override
    public void initView() {
        // The loading indicator is hidden in loadWhiteList's onNext, on both the success and the
        // error-code branch.
        showLoading();

        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator2();

        searchEditText = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.rv);
        sideBar = findViewById(R.id.sb);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AddWhiteAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initListener() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The sidebar passes the touched letter as a string, and only its first char is used as
        // the section to look up.
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // The lookup returns -1 when no row has that letter, for example touching "Q" with no
            // Q apps. The scroll is then skipped. The offset 0 puts the found row at the top.
            if (position != -1) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
    }

    /**
     * Rebuilds the shown list from whiteList for the given search text, re-sorts it and passes it
     * to the adapter. It runs on every text change.
     */
    public void filter(String filterStr) {
        // Typing before the list has come filters nothing.
        if (whiteList == null) return;
        List<WhiteBean> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the held list itself, so the sort below reorders whiteList in
            // place.
            filterDateList = whiteList;
        } else {
            filterDateList.clear();
            for (WhiteBean sortModel : whiteList) {
                String name = sortModel.getAppname();
                // Matching is case-sensitive. With "we", a row matches if its name contains "we"
                // anywhere, or if getSelling of the name starts with "we".
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter keeps this list as it is given. Headers are worked out from the order, which
        // is why the sort comes first.
        adapter.setItems(filterDateList);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than initData makes the list refresh every time the screen
        // comes back to the front.
        loadWhiteList();
    }

    private void loadWhiteList() {


        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            object.put("isWhite", 0);

            // The JSON body is passed through DataCodec.encodeData as one string. The result list
            // arrives in onNext.
            ApiRequests.getWhiteApps("http://server.example:83/Option/getApkWhitePageData/0", DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<List<WhiteBean>>>(AddWhiteActivity.this) {
                @Override
                public void onNext(ResultBean<List<WhiteBean>> result) {
                    super.onNext(result);
                    // Code 0 means success. Any other code shows the server's message and leaves
                    // the current list as it was.
                    if (result.getCode() == 0) {
                        whiteList = result.getData();

                        // Letters must be set before setItems, because the adapter reads
                        // getSortLetters().charAt(0) while binding each row.
                        computeSortLetters(whiteList);

                        Collections.sort(whiteList, pinyinComparator);

                        adapter.setItems(whiteList);

                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                    AddWhiteActivity.this.hideLoading();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each item one uppercase letter: the first char of getSelling of its name.
     */
    private void computeSortLetters(List<WhiteBean> whiteList) {

        for (int i = 0; i < whiteList.size(); i++) {
            WhiteBean whiteBean = whiteList.get(i);
            String pinYin = characterParser.getSelling(whiteBean.getAppname());
            //首字母
            String sortString = pinYin.substring(0, 1).toUpperCase();
            // A first char of "w" becomes "W". A first char that is not A–Z after uppercasing,
            // such as "3", puts the item under "#".
            if (sortString.matches("[A-Z]")) {
                whiteBean.setSortLetters(sortString.toUpperCase());
            } else {
                whiteBean.setSortLetters("#");
            }
        }
    }

    /**
     * Binds rows from the list last passed to setItems. Section lookups scan that same list.
     */
    public class AddWhiteAdapter extends RecyclerView.Adapter<AddWhiteAdapter.AppViewHolder> {

        public List<WhiteBean> items;

        /**
         * Returns the first sort letter as a char code. For example, "B" gives 66, which
         * getPositionForSection then compares against.
         */
        public int getSectionForPosition(int position) {
            return items.get(position).getSortLetters().charAt(0);
        }

        /**
         * A linear scan that returns the index of the first item whose uppercased letter equals
         * sectionIndex. It returns -1 when there is none or no list has been set yet.
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getItemCount(); i++) {
                String sortStr = items.get(i).getSortLetters().toUpperCase();
                if (sortStr.charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }


        @Override
        public int getItemCount() {
            // items is null until the first setItems, so the count is 0 and nothing binds.
            return items != null ? items.size() : 0;
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_white, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            WhiteBean item = items.get(position);

            // With sorted letters A, A, B, position 0 and position 2 are the first rows of their
            // letters and show "A" and "B". Position 1 hides its header.
            int selection = getSectionForPosition(position);
            int firstPosition = getPositionForSection(selection);
            if (position == firstPosition) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(item.getSortLetters());
            } else {
                holder.letterView.setVisibility(View.GONE);
            }

            // The same default icon is used while the image loads and when it fails.
            Glide.with(AddWhiteActivity.this).load(ImageUrlUtil.getImageUrl(item.getIcon())).placeholder(R.mipmap.icon_def_soft).error(R.mipmap.icon_def_soft).centerCrop().into(holder.icon);
            holder.nameView.setText(item.getAppname());

            // openWhite 1 shows "已加入" (added) with the view unselected. Any other value shows
            // "加入白名单" (add to whitelist) with the view selected.
            if (item.getOpenWhite() == 1) {
                holder.toggleView.setSelected(false);
                holder.toggleView.setText("已加入");
            } else {
                holder.toggleView.setSelected(true);
                holder.toggleView.setText("加入白名单");
            }
            holder.toggleView.setOnClickListener((v) -> {
                // The deposit flag is checked first, then online status. The request is sent only
                // when the flag is not 1 and the device is online.
                if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                    ToastUtils.show("操作失败，孩子当前处于脱管状态");
                } else if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                } else {
                    toggleWhiteState(item, holder.toggleView);
                }
            });
        }

        /**
         * Sends the opposite of the item's current openWhite value for its package name. The new
         * value is kept only if the server accepts it.
         */
        private void toggleWhiteState(WhiteBean item, TextView textView) {

            try {
                // Blocks repeat taps on this button while the request runs. onNext makes it
                // clickable again after either outcome.
                textView.setClickable(false);
                JSONObject object = new JSONObject();
                object.put("token", TokenStore.getInstance(AddWhiteActivity.this).getToken());
                object.put("did", AppSession.getInstance().getDeviceId());
                object.put("packNames", item.getPackName());
                // 0 becomes 1. Any other value, including 1, becomes 0.
                int state = item.getOpenWhite() == 0 ? 1 : 0;
                object.put("state", state);
                ApiRequests.verifyCode(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(AddWhiteActivity.this) {
                    @Override
                    public void onNext(ResultBean result) {
                        super.onNext(result);
                        if (result.getCode() == 0) {
                            // `state` is captured from before the call. notifyDataSetChanged
                            // rebinds every row, so the label and selection follow the new value.
                            item.setOpenWhite(state);
                            notifyDataSetChanged();
                        } else {
                            ToastUtils.show(result.getMessage());
                        }

                        textView.setClickable(true);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Stores the given list reference, either whiteList or a filtered list, and redraws all
         * rows.
         */
        public void setItems(List<WhiteBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public final ImageView icon;
            public final TextView nameView;
            public final TextView stateView;
            public final TextView toggleView;
            public final TextView letterView;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.iv_icon);
                nameView = itemView.findViewById(R.id.tv_name);
                stateView = itemView.findViewById(R.id.tv_state);
                toggleView = itemView.findViewById(R.id.tv_toggle);
                letterView = itemView.findViewById(R.id.tv_title);
            }
        }
    }


}
