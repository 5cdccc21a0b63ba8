/*
 * Lets the user pick a point on a map and save it to a server with a name and a radius. initView
 * builds the two lists and starts a location client. Its first fix centres the map and fills city,
 * latLng and the address label. A typed keyword or a tapped history chip asks the suggestion
 * search for places in that city, and tapping a suggestion replaces latLng and places a marker.
 * The confirm button reverse-geocodes latLng, the resulting address opens a name-and-range dialog,
 * and its values go into the save request. Search needs city and saving needs latLng, so both are
 * read from fields that the callbacks fill in asynchronously.
 */
package com.priberio.lxwparent.view.home;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.MarginDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DialogHelper;
import app.util2.KeyboardHeightListener;
import app.util2.PrefsUtils;
import app.util2.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. 该功能提供地址搜索,获取该地址的坐标信息,范围,名称等内容,然后调用接口将其存储起来.
 */
public class SafeActivity extends BaseActivity {
    /**
     * Preference key holding the search history as a JSON array of strings. initData reads it,
     * each new keyword rewrites it, and the clear button blanks it.
     */
    public static final String SEARCH_RECORD_KEY = "search_record";

    public EditText searchEdit;
    public Gson gson;

    public RecyclerView searchRecycler;


    /**
     * Keywords in the order they were first entered. The search handler checks contains before
     * adding, so there are no duplicates. HistoryAdapter reads this list directly for its rows.
     */
    public List<String> history = new ArrayList<>();
    public View latelyLayout;
    public RecyclerView historyRecycler;
    public View clearView;
    public HistoryAdapter historyAdapter;
    public View bottomLayout;
    public TextView addressText;
    public TextView yesText;
    /**
     * Assigned a new instance on each confirm tap that has a point.
     */
    public GeoCoder geoCoder;


    public MapView mapView;
    public BaiduMap baiduMap;

    public LocationClient locationClient;


    /**
     * City from the latest location fix. It stays empty until a fix arrives, and both search paths
     * show a toast and refuse to search while it is empty.
     */
    public String city;
    /**
     * Point to be saved. The location fix sets it first, then a tapped suggestion replaces it with
     * that suggestion's point, which may be null. saveSafeArea reads its longitude and latitude.
     */
    public LatLng latLng;
    public KeyboardHeightListener keyboardListener;
    public View titleLayout;

    /**
     * Guards the save dialog against double submission. It is set before validation and cleared on
     * each validation failure and on each server reply or error.
     */
    public boolean submitting;
    public SuggestionAdapter suggestionAdapter;
    public SuggestionSearch suggestionSearch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe;
    }

    @Override
    public void initView() {
        searchEdit = findViewById(R.id.et_search);
        clearView = findViewById(R.id.ll_clear);
        searchRecycler = findViewById(R.id.rv_search);
        latelyLayout = findViewById(R.id.ll_lately);
        historyRecycler = findViewById(R.id.rv);

        bottomLayout = findViewById(R.id.rl_bottom);
        addressText = findViewById(R.id.tv_address);
        yesText = findViewById(R.id.tv_yes);

        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        titleLayout = findViewById(R.id.ll_title);


        //1. 这是搜索页面的界面信息
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        searchRecycler.setLayoutManager(manager);

        //2. 这是搜索记录信息
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        // History keywords are laid out as a horizontal row of chips, while the search results
        // above use a vertical list.
        manager2.setOrientation(RecyclerView.HORIZONTAL);
        historyRecycler.setLayoutManager(manager2);
        historyRecycler.addItemDecoration(new MarginDecoration(this, 12));
        historyAdapter = new HistoryAdapter();
        historyRecycler.setAdapter(historyAdapter);

        //3. mapView
        baiduMap.setMyLocationEnabled(true);
        // Asks for a fix every 1000 ms in bd09ll coordinates with address data. The listener stops
        // the client after the first usable fix, so one update normally places the point.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        LocationListener locationListener = new LocationListener();

        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }


    /**
     * 地址信息 的监听 返回主要是 geopoint
     */
    public class LocationListener extends BDAbstractLocationListener {
        /**
         * Each non-null fix, while the map view exists, updates the location dot, city, current
         * point and address label, then animates to zoom 18 and stops the client. After onDestroy
         * has nulled mapView, a late fix is ignored.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && mapView != null) {
                //在更新UI前确保 mapView依然存在
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locationData);
                city = bdLocation.getCity();


                latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // The address string is present because setIsNeedAddress(true) was set on the
                // client options.
                addressText.setText(bdLocation.getAddrStr());

                // Once stopped, the client does not update latLng as the device moves; only a
                // tapped suggestion changes the point after this.
                locationClient.stop();
            }
        }
    }


    /**
     * 关闭定位图层并释放资源
     */
    @Override
    public void onDestroy() {
        // Location updates stop, also when no fix came yet, and the location layer is switched off
        // before the map view itself is destroyed.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // Setting the field to null lets a late LocationListener callback see that the view is
        // gone and skip the UI updates.
        mapView = null;
        // suggestionSearch is only created on the first search, so it is still null if the user
        // never searched.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (keyboardListener != null) {
            keyboardListener.unregisterListener();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止更新数据
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 1 主要是为了收起键盘
     */
    private void resetSoftInput() {
        // The keyboard is shown and then hidden for the search field's window, so it ends up
        // closed before the results list appears.
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // An empty or missing string means there is no history, which leaves the list empty and
        // hides the chip row.
        String json = PrefsUtils.getString(this, SEARCH_RECORD_KEY);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // The TypeToken keeps the generic type so Gson returns a List<String>. For example, a
            // stored ["park","school"] yields two chips.
            history.addAll(gson.fromJson(json, type));
            historyAdapter.notifyDataSetChanged();
            historyRecycler.setVisibility(View.VISIBLE);
        } else {
            historyRecycler.setVisibility(View.GONE);
        }
    }


    @Override
    public void initListener() {
        // Writing an empty string makes initData treat the history as absent on the next start.
        // The chip row stays visible, now with no items.
        clearView.setOnClickListener((v) -> {
            PrefsUtils.putString(this, SEARCH_RECORD_KEY, "");
            history.clear();
            historyAdapter.notifyDataSetChanged();
        });

        // Only the IME search action is handled. Returning false for other actions, or when the
        // city or keyword is missing, lets the editor keep its default behaviour.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(city)) {
                    ToastUtils.showToast("\u8bf7\u7a0d\u5019!\u5b9a\u4f4d\u5c1a\u672a\u5b8c\u6210");
                    return false;
                }
                String key = searchEdit.getText().toString();
                if (TextUtils.isEmpty(key)) return false;
                // A new keyword is appended and the whole list is saved again as JSON. A repeated
                // keyword is not stored twice but is still searched.
                if (!history.contains(key)) {
                    history.add(key);
                    PrefsUtils.putString(this, SEARCH_RECORD_KEY, gson.toJson(history));
                    historyAdapter.notifyDataSetChanged();
                    historyRecycler.setVisibility(View.VISIBLE);
                }


                // The request is scoped to the located city, and its reply arrives asynchronously
                // in suggestionListener.
                suggestionSearch = SuggestionSearch.newInstance();
                suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
                suggestionSearch.requestSuggestion(
                        new SuggestionSearchOption().city(city).keyword(key)
                );
                return true;
            }
            return false;
        });


        // The bottom bar is hidden while the soft keyboard is shown and restored when it closes.
        // onDestroy unregisters this listener.
        keyboardListener = new KeyboardHeightListener(this);
        keyboardListener.setListener((show, height) -> {
            if (show) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });


        // Confirming needs a point. When the reverse-geocode reply arrives in geoCodeListener, it
        // opens the save dialog with the resolved address.
        yesText.setOnClickListener((v) -> {
            if (latLng == null) {
                ToastUtils.showToast("\u5730\u5740\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            } else {
                //新建编码对象获取地址名称数据
                geoCoder = GeoCoder.newInstance();
                //进行编码查询的设置
                geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
                //设置反地理编码位置坐标
                ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                //设置请求参数为待反地理编码坐标
                option.location(latLng);
                //发起反地理编码请求(经纬度->地址信息)
                geoCoder.reverseGeoCode(option);
            }
        });
    }

    /**
     * A reply switches the screen from the map to the results: the keyboard closes, and the
     * history and map hide. The first reply creates the adapter, and later replies swap in the new
     * list.
     */
    public OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            resetSoftInput();
            searchRecycler.setVisibility(View.VISIBLE);
            latelyLayout.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            // Entries may lack a point. Tapping such an entry shows a toast instead of a marker.
            List<SuggestionResult.SuggestionInfo> all = suggestionResult.getAllSuggestions();
            if (suggestionAdapter == null) {
                suggestionAdapter = new SuggestionAdapter(all);
                searchRecycler.setAdapter(suggestionAdapter);
            } else {
                suggestionAdapter.setData(all);
            }
        }
    };


    /**
     * 2 点击历史记录
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            // A tapped chip runs the same city-scoped suggestion search with its keyword and
            // leaves the stored history unchanged.
            String key = history.get(position);
            holder.textView.setText(key);
            holder.textView.setOnClickListener((v) -> {
                if (TextUtils.isEmpty(city)) {
                    ToastUtils.showToast("\u8bf7\u7a0d\u5019!\u5b9a\u4f4d\u5c1a\u672a\u5b8c\u6210");
                    return;
                }


                suggestionSearch = SuggestionSearch.newInstance();
                suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
                suggestionSearch.requestSuggestion(
                        new SuggestionSearchOption().city(city).keyword(key)
                );

            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared history list, so additions and clears show up after
            // notifyDataSetChanged.
            return history.size();
        }


        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            public final TextView textView;

            public HistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_simple);
            }
        }
    }


    /**
     * 用来处理搜索之后的界面
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        /**
         * The list comes straight from the SDK reply and may be null, which getItemCount treats as
         * zero rows.
         */
        public List<SuggestionResult.SuggestionInfo> suggestions;

        public SuggestionAdapter(List<SuggestionResult.SuggestionInfo> all) {
            this.suggestions = all;
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_list, parent, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
            SuggestionResult.SuggestionInfo info = suggestions.get(position);
            holder.titleView.setText(info.getKey());
            // Tapping a row returns to the map view: the list hides, and the history, map and
            // bottom bar show again. latLng then takes this suggestion's point, even a null one.
            holder.itemView.setOnClickListener((v) -> {
                // The title bar is hidden here, and no other line in this class shows it again.
                titleLayout.setVisibility(View.GONE);
                latLng = info.getPt();
                searchRecycler.setVisibility(View.GONE);
                latelyLayout.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                addressText.setText(info.getKey());
                if (latLng != null) {
                    // Clearing first leaves a single marker on the map. The map then recentres on
                    // the point and keeps its current zoom.
                    baiduMap.clear();
                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                            .fromResource(R.mipmap.marker);
                    MarkerOptions option = new MarkerOptions().position(latLng)
                            .icon(mCurrentMarker);
                    baiduMap.addOverlay(option);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                } else {
                    ToastUtils.showToast("\u56fe\u6807\u663e\u793a\u9519\u8bef");
                }
            });
        }

        @Override
        public int getItemCount() {
            if (suggestions != null) {
                return suggestions.size();
            }
            return 0;
        }

        /**
         * The adapter keeps the caller's list and redraws every row.
         */
        public void setData(List<SuggestionResult.SuggestionInfo> all) {
            this.suggestions = all;
            notifyDataSetChanged();
        }


        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public SuggestionViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }
    }


    /**
     * 弹出 dialog 进行设置名称和范围
     */
    public void showSaveDialog(String addrStr) {
        // The view is inflated without a parent because setContentView on the Dialog gives it one.
        View dialog = LayoutInflater.from(SafeActivity.this).inflate(R.layout.dialog_layout, null);
        EditText editName = dialog.findViewById(R.id.et_name);
        EditText editRangle = dialog.findViewById(R.id.et_range);
        TextView leftTxt = dialog.findViewById(R.id.tv_left);
        TextView tvrigth = dialog.findViewById(R.id.tv_rigth);
        Dialog containDialog = new Dialog(SafeActivity.this, R.style.IsDelDialog);
        containDialog.setContentView(dialog);
        Window dialogWindow = containDialog.getWindow();
        // The width is multiplied before it is divided, so 5/6 is not truncated to zero. For
        // example, a 1080 px screen gives 1080 * 5 / 6 = 900 px.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度为屏幕宽度的 5/6
        lp.width = getResources().getDisplayMetrics().widthPixels * 5 / 6;
        // 对话框居中
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);


        // Cancel only closes the dialog. The submitting flag is not set on this path, so nothing
        // needs resetting.
        leftTxt.setOnClickListener((v) -> {
            containDialog.dismiss();
        });


        tvrigth.setOnClickListener((v) -> {
            // While a request is pending, further taps return here. The dialog stays open until
            // the server replies.
            if (submitting) {
                return;
            }
            submitting = true;
            String name = editName.getText().toString();
            String range = editRangle.getText().toString();
            if (TextUtils.isEmpty(name)) {
                submitting = false;
                ToastUtils.showToast("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            if (TextUtils.isEmpty(range)) {
                submitting = false;
                ToastUtils.showToast("\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            Integer integer;
            try {
                // For example, "150" passes, while "99" and "1001" are rejected. "1.5", "abc" and
                // " 200" with a space throw, because valueOf does not trim.
                integer = Integer.valueOf(range);
            } catch (NumberFormatException e) {
                integer = null;
            }
            // Accepts 100 to 1000 inclusive; text that is no int is out of range too. The original
            // string is what gets sent, so "0500" passes as 500 but is stored as "0500".
            if (integer == null || integer < 100 || integer > 1000) {
                submitting = false;
                ToastUtils.showToast("\u8d85\u51fa\u8303\u56f4");
                return;
            }

            // submitting stays true from here until onNext or onError runs.
            saveSafeArea(name, range, addrStr, containDialog);

        });

        containDialog.show();
    }


    //进行保存操作
    private void saveSafeArea(String name, String range, String addr, Dialog containDialog) {
        try {
            // Builds the body from the token, the device id, the typed name, the reverse-geocoded
            // address, latLng's coordinates, the range text as typed, and a check value fixed at
            // 1.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            jsonObject.put("desc", name);
            jsonObject.put("addr", addr);
            jsonObject.put("long", latLng.longitude);
            jsonObject.put("lati", latLng.latitude);
            jsonObject.put("safeValue", range);
            jsonObject.put("check", 1);
            // The JSON text is passed through DataCodec.encodeData before ApiRequests.clearCache
            // sends it. The reply comes back through this observer.
            ApiRequests.clearCache(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    // Code 0 closes the screen and code 1 shows the expiry dialog with the server
                    // message. Any other code only shows the message. In every case the flag is
                    // cleared and the dialog is dismissed; a failed request only clears the flag.
                    if (resultBean.getCode() == 0) {
                        ToastUtils.showToast("\u6dfb\u52a0\u5b89\u5168\u533a\u57df\u6210\u529f");
                        SafeActivity.this.finish();
                    } else if (resultBean.getCode() == 1) {
                        DialogHelper.showExpireDialog(SafeActivity.this, resultBean.getMessage());
                    } else {
                        ToastUtils.showToast(resultBean.getMessage());
                    }
                    submitting = false;
                    containDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    submitting = false;
                }
            });
        } catch (JSONException e) {
            // A JSON build failure is only printed, and no request is sent.
            e.printStackTrace();
        }
    }


    /**
     * Only the reverse result is used, so the forward geocode callback stays empty.
     */
    public OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        //反地理编码查询结果回调函数
        @Override
        public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
            // When there is no result or the search reports an error, a toast is shown and no
            // dialog opens.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //没有检索到结果
                ToastUtils.showToast("\u8bf7\u68c0\u67e5\u6743\u9650");
                return;
            }

            // The dialog only opens while the activity is alive, because a Dialog needs a live
            // activity window to attach to.
            if (SafeActivity.this != null && !SafeActivity.this.isDestroyed() && !SafeActivity.this.isFinishing()) {
                final String addrStr = result.getAddress();
                showSaveDialog(addrStr);
            }
        }
    };
}
