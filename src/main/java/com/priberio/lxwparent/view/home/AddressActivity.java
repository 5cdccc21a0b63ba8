/*
 * Lists the addresses recorded for the session's current device, each row showing the address text
 * and a non-interactive map centred on its coordinates. initData sends the token, device id and an
 * optional date to getAddressList. On code 0 it stores the list, gives the divider the create
 * times in milliseconds in row order, and refreshes the adapter. Each bind builds a new
 * TextureMapView and destroys the one it replaces. Recycling a row, or leaving the screen,
 * destroys the maps that remain, so a map lives only while a row shows it.
 */
package com.priberio.lxwparent.view.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.AddressBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.DividerItemNewDecoration;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    public RecyclerView addressList;
    public AddressAdapter adapter;
    /**
     * Null until the first successful response. getItemCount returns 0 until then, so
     * onBindViewHolder never reads it early.
     */
    public List<AddressBean> addresses;
    /**
     * Kept as a field so the response handler can pass it the create times, listed in the same
     * order as the addresses.
     */
    public DividerItemNewDecoration divider;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initView() {
        addressList = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddressActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        addressList.setLayoutManager(linearLayoutManager);
        divider = new DividerItemNewDecoration(AddressActivity.this);
        divider.setToButtom(true);
        addressList.addItemDecoration(divider);
        adapter = new AddressAdapter();
        addressList.setAdapter(adapter);

    }

    @Override
    public void initData() {
        // The date extra is in milliseconds. A missing extra or 0 leaves datetime out; any other
        // value is sent in seconds, for example 86400000 becomes 86400.
        long time = getIntent().getLongExtra("date", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TokenStore.getInstance(AddressActivity.this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            if (time != 0) {
                jsonObject.put("datetime", time / 1000);
            }
            ApiRequests.getAddressList(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<List<AddressBean>>>(this) {
                @Override
                public void onNext(@NonNull ResultBean<List<AddressBean>> result) {
                    super.onNext(result);
                    int code = result.getCode();
                    if (code == 0) {
                        addresses = result.getData();
                        List<Long> dates = new ArrayList<>();
                        for (AddressBean addressBean : addresses) {
                            // Create times arrive in seconds. Multiplying by the long 1000L gives
                            // milliseconds without int overflow, for example 86400 becomes
                            // 86400000.
                            dates.add(addressBean.getCreateTime() * 1000L);
                        }
                        divider.setData(dates);
                        // Rebinds every visible row, and each rebind builds a fresh map for its
                        // row.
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

    @Override
    protected void onDestroy() {
        // Recycles every row, which destroys its map.
        addressList.setAdapter(null);
        super.onDestroy();
    }

    public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
        @NonNull
        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
            AddressBean addressBean = addresses.get(position);
            holder.addressText.setText(addressBean.getAddr());
            // A new TextureMapView is built for every bind and replaces the row's old map, which is
            // destroyed.
            TextureMapView mapView = creatTextureMapView(addressBean);
            // The new map is built first, then the old one is destroyed and removed, so the
            // container never holds two maps at once.
            releaseMap(holder.mapContainer);
            holder.mapContainer.addView(mapView);
        }

        @Override
        public void onViewRecycled(@NonNull AddressViewHolder holder) {
            // Destroys the map when its row is recycled, so rows scrolled off screen keep no live
            // maps.
            releaseMap(holder.mapContainer);
        }

        /** Destroys the row's map and empties its container. */
        private void releaseMap(FrameLayout mapContainer) {
            // Each child is cast to TextureMapView, so the container must hold nothing else.
            // removeAllViews runs after the loop so the indices stay valid while it runs.
            for (int i = 0; i < mapContainer.getChildCount(); i++) {
                ((TextureMapView) mapContainer.getChildAt(i)).onDestroy();
            }
            mapContainer.removeAllViews();
        }

        @Override
        public int getItemCount() {
            // Reports no rows until the first successful response fills addresses.
            return null != addresses ? addresses.size() : 0;
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder {

            public final TextView addressText;
            public final FrameLayout mapContainer;

            public AddressViewHolder(@NonNull View itemView) {
                super(itemView);
                addressText = itemView.findViewById(R.id.tv_address);
                mapContainer = itemView.findViewById(R.id.fl);


            }
        }

        /**
         * Every gesture and control is turned off, so each map is a fixed picture of one point.
         */
        private TextureMapView creatTextureMapView(AddressBean addressBean) {
            BaiduMapOptions options = new BaiduMapOptions();
            options.mapType(BaiduMap.MAP_TYPE_NORMAL);
            options.compassEnabled(false);
            options.rotateGesturesEnabled(false);
            options.scrollGesturesEnabled(false);
            options.overlookingGesturesEnabled(false);
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(false);
            options.scaleControlEnabled(false);

            TextureMapView mapView = new TextureMapView(AddressActivity.this, options);
            BaiduMap baiduMap = mapView.getMap();
            String lati = addressBean.getLati();
            String longX = addressBean.getLongX();
            // Double.valueOf throws if lati or longX is null or not a number, which stops the bind
            // of that row.
            LatLng latLng = new LatLng(Double.valueOf(lati), Double.valueOf(longX));

            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.mipmap.marker);

            // 在地图上添加Marker
            OverlayOptions mMarkerOption = new MarkerOptions().position(latLng)
                    .icon(bd);
            baiduMap.addOverlay(mMarkerOption);
            // The first status update centres the map on the marker; the second sets zoom 18.
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.setMapStatus(statusUpdate);


            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(18f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            return mapView;
        }
    }
}
