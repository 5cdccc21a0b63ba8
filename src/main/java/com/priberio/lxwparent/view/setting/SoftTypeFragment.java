/*
 * Lists the app categories of the managed child device. Each row shows a grid of app icons, the
 * category name and its app count. loadTypes runs on every onResume, sends the stored token and
 * device id encoded through DataCodec, and on a code-0 reply replaces types and redraws the list.
 * Tapping a row opens SoftListActivity with the category name as its "type" extra, which that
 * screen uses to load the apps of that category.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Context;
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
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.TypeAppBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.NineGridImageView;
import com.priberio.lxwparent.views.NineGridImageViewAdapter;
import com.bumptech.glide.Glide;

import app.util.ImageUrlUtil;
import app.ui.base.BaseFragment;
import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftTypeFragment extends BaseFragment {
    /**
     * Null until the first successful load. Until then getItemCount reports zero.
     */
    public List<TypeAppBean> types;
    public RecyclerView recyclerView;
    public TypeAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_soft_type;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TypeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means the counts match the server after coming back from a
        // category's app list.
        loadTypes();
    }

    private void loadTypes() {
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(getActivity()).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            String request = DataCodec.encodeData(object.toString());
            ApiRequests.getGroupApps(request, new CustomObserver<ResultBean<List<TypeAppBean>>>(getActivity()) {
                @Override
                public void onNext(ResultBean<List<TypeAppBean>> resultBean) {
                    super.onNext(resultBean);
                    // Only code 0 replaces the data. Other codes keep the current rows and show
                    // the message as a toast.
                    if (resultBean.getCode() == 0) {
                        types = resultBean.getData();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
            TypeAppBean appBean = types.get(position);
            // The grid gets new data only when the icon list is non-null and non-empty. Otherwise
            // it is left as it was.
            if (appBean.getArrIcon() != null && appBean.getArrIcon().size() > 0) {
                holder.gridImage.setImagesData(appBean.getArrIcon());
            }
            holder.classifyText.setText(appBean.getClassify());
            holder.countText.setText("找到" + appBean.getNum() + "款软件");
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SoftListActivity.class);
                // The classify string becomes the type extra that SoftListActivity reads in
                // initData and sends with its list request.
                intent.putExtra("type", appBean.getClassify());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            if (types != null) {
                return types.size();
            } else {
                return 0;
            }
        }


        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_type, parent, false);
            TypeViewHolder viewHolder = new TypeViewHolder(view);
            // One image adapter is created per view holder rather than per bind. It loads each
            // icon string through ImageUrlUtil and Glide, with the default app icon as both
            // placeholder and error image.
            NineGridImageViewAdapter<String> imgAdapter =
                    new NineGridImageViewAdapter<String>() {
                        @Override
                        public void onDisplayImage(Context context, ImageView imageView, String icon) {
                            Glide.with(context).load(ImageUrlUtil.getImageUrl(icon))
                                    .placeholder(R.mipmap.icon_def_soft)
                                    .error(R.mipmap.icon_def_soft)
                                    .centerCrop()
                                    .into(imageView);
                        }

                        // Only delegates to the library's default image view creation.
                        @Override
                        public ImageView generateImageView(Context context) {
                            return super.generateImageView(context);
                        }
                    };
            viewHolder.gridImage.setAdapter(imgAdapter);
            return viewHolder;
        }

        public class TypeViewHolder extends RecyclerView.ViewHolder {
            public final NineGridImageView gridImage;
            public final TextView classifyText;
            public final TextView countText;

            public TypeViewHolder(@NonNull View itemView) {
                super(itemView);
                gridImage = itemView.findViewById(R.id.iv_icon);
                classifyText = itemView.findViewById(R.id.tv_name);
                countText = itemView.findViewById(R.id.tv_state);
            }
        }
    }
}
