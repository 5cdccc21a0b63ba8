/*
 * Loads the sound list for the current device, shows each name in a RecyclerView and hands a
 * tapped row's URL to one shared AudioPlayer. initData fills sounds, the adapter reads sounds and
 * playing, and setPlaying is the one place that changes playing and redraws the rows. The adapter
 * is created in initView and used by both onNext and setPlaying, so initView must run before
 * either. The player listeners set in initListener start playback when the source is prepared and
 * clear the mark on completion or error; onDestroy releases the player.
 */
package com.priberio.lxwparent.view.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.SoundBean;
import com.priberio.lxwparent.net.http.CustomObserver;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.AudioPlayer;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The child's sound recordings (getSoundList); a tap plays one, a tap on another switches to it.
 */
public class RecordActivity extends BaseActivity {

    /**
     * sounds is refilled in place by clear then addAll, so the adapter keeps reading the same list
     * object.
     */
    public final List<SoundBean> sounds = new ArrayList<>();
    /**
     * One player serves every row; it lives as long as the activity and is released in onDestroy.
     */
    public final AudioPlayer audioPlayer = new AudioPlayer();
    public RecyclerView recyclerView;
    public TextView emptyText;
    public RecordAdapter adapter;
    /** The row playing, -1 when none. */
    public int playing = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_record);
        emptyText = findViewById(R.id.tv_empty);
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        showLoading();
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body carries the stored token and the current device id and is encoded
            // with DataCodec.encodeData before sending.
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getSoundList(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<List<SoundBean>>>(this) {
                @Override
                public void onNext(ResultBean<List<SoundBean>> resultBean) {
                    super.onNext(resultBean);
                    hideLoading();
                    // Only code 0 refreshes the list; any other code leaves the current rows
                    // untouched and shows the server message.
                    if (resultBean.getCode() == 0) {
                        sounds.clear();
                        // A null data list is treated as empty, so the list ends empty and the
                        // empty-state text is shown.
                        if (resultBean.getData() != null) {
                            sounds.addAll(resultBean.getData());
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(sounds.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On error only the loading indicator is hidden; the list and the empty text
                    // keep their previous state.
                    hideLoading();
                }
            });
        } catch (JSONException e) {
            // A JSON error while building the body is printed and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        // Playback starts once the source is prepared; the row shows it until it ends or fails.
        audioPlayer.mediaPlayer.setOnPreparedListener(mp -> audioPlayer.start());
        // Completion clears the mark so no row keeps the playing label.
        audioPlayer.mediaPlayer.setOnCompletionListener(mp -> setPlaying(-1));
        audioPlayer.mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setPlaying(-1);
            ToastUtils.show("播放失败");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    /**
     * Redraws every row so the old row loses the label and the new one gains it; moving from row 2
     * to row 5 updates both in one notify.
     */
    private void setPlaying(int position) {
        playing = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.release();
    }

    public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SoundBean sound = sounds.get(position);
            holder.timeText.setText(sound.getName());
            // Only the row whose position equals playing gets the label; with playing at -1, no
            // row matches.
            holder.stateText.setText(position == playing ? "播放中" : "");
            holder.itemView.setOnClickListener(view -> {
                // The position is read at click time rather than captured during binding, because
                // rows can move after binding; NO_POSITION during removal or a pending update
                // makes the tap a no-op.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                // The mark is set before setDataSource, and the error listener clears it again if
                // playback fails.
                setPlaying(at);
                audioPlayer.setDataSource(sounds.get(at).getUrl());
            });
        }

        @Override
        public int getItemCount() {
            return sounds.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public final TextView timeText;
            public final TextView stateText;

            public Holder(@NonNull View item) {
                super(item);
                timeText = item.findViewById(R.id.tv_time);
                stateText = item.findViewById(R.id.tv_state);
            }
        }
    }
}
