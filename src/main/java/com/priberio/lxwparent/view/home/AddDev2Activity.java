/*
 * Shows three horizontal lists, each with its own DeviceAdapter, LinearLayoutManager and
 * MarginDecoration, and opens ChildActivity when oneText is tapped. initView looks up every view
 * and wires the lists. initListener sets the click handler on oneText, so it needs initView to
 * have run first or the field is still null. phoneText and modelText are looked up, but nothing in
 * this class sets their text.
 */
package com.priberio.lxwparent.view.home;

import android.content.Intent;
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
import com.priberio.lxwparent.views.MarginDecoration;

public class AddDev2Activity extends BaseActivity {
    public TextView phoneText;
    public TextView modelText;
    public RecyclerView recyclerOne;
    public RecyclerView recyclerTwo;
    public RecyclerView recyclerThree;
    /**
     * One adapter per list, so each list keeps its own adapter state and can be changed without
     * touching the other two.
     */
    public DeviceAdapter adapterOne;
    public DeviceAdapter adapterTwo;
    public DeviceAdapter adapterThree;
    public TextView oneText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_dev2;
    }

    @Override
    public void initView() {
        phoneText = findViewById(R.id.tv_phone);
        modelText = findViewById(R.id.tv_model);

        recyclerOne = findViewById(R.id.rv1);
        recyclerTwo = findViewById(R.id.rv2);
        recyclerThree = findViewById(R.id.rv3);

        oneText = findViewById(R.id.tv_one);


        adapterOne = new DeviceAdapter();
        adapterTwo = new DeviceAdapter();
        adapterThree = new DeviceAdapter();


        // Each list needs its own LinearLayoutManager because a RecyclerView rejects a layout
        // manager that is already attached to another one. HORIZONTAL makes the rows scroll
        // sideways.
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(AddDev2Activity.this);
        horizontalLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerOne.setLayoutManager(horizontalLayoutManager1);
        // Item decorations add up on a RecyclerView, so running this setup twice on the same views
        // would apply the margin twice.
        recyclerOne.addItemDecoration(new MarginDecoration(AddDev2Activity.this));
        recyclerOne.setAdapter(adapterOne);

        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(AddDev2Activity.this);
        horizontalLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerTwo.setLayoutManager(horizontalLayoutManager2);
        recyclerTwo.addItemDecoration(new MarginDecoration(AddDev2Activity.this));
        recyclerTwo.setAdapter(adapterTwo);


        LinearLayoutManager horizontalLayoutManager3 = new LinearLayoutManager(AddDev2Activity.this);
        horizontalLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerThree.setLayoutManager(horizontalLayoutManager3);
        recyclerThree.addItemDecoration(new MarginDecoration(AddDev2Activity.this));
        recyclerThree.setAdapter(adapterThree);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Each tap starts a new ChildActivity with no extras, unlike AddDevActivity, which passes
        // the device id as "did".
        oneText.setOnClickListener(v -> startActivity(new Intent(AddDev2Activity.this, ChildActivity.class)));
    }



    /**
     * Every row inflates item_add_dev2. onBindViewHolder writes nothing, so each row keeps the
     * content defined in that layout.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        @NonNull
        @Override
        public DeviceAdapter.DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; passing parent
            // still lets the row's layout params resolve against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_dev2, parent, false);
            return new DeviceAdapter.DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(

                @NonNull DeviceAdapter.DeviceViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The count is fixed, so each of the three lists always shows exactly five rows.
            return 5;
        }

        /**
         * Looks up the row's three child views once, so later binds can reuse them. A field is
         * null if item_add_dev2 has no view with that id.
         */
        public class DeviceViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iconView;
            public final TextView nameText;
            public final ImageView checkIcon;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv18);
                nameText = itemView.findViewById(R.id.tv);
                checkIcon = itemView.findViewById(R.id.iv_yes);
            }
        }
    }

}
