/*
 * Shows the user's invite code and a sideways strip of invited accounts, and offers a copy action
 * and two share actions. initView wires the views and FriendAdapter, and initData calls bindData.
 * bindData fills the code and title from the AppSession profile, then starts loadInvitations. The
 * network callback replaces the invitations list, which the adapter reads directly from the
 * activity, and then asks it to redraw. The click handlers in initListener use inviteCode as
 * bindData left it.
 */
package com.priberio.lxwparent.view.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.InvitationBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import app.user.AppSession;
import app.user.TokenStore;
import app.callback.AppEventListener;
import app.callback.EventBus;
import app.net.ApiRequests;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's invite code, a horizontal strip of invited accounts and two share actions. It
 * registers itself with the app's EventBus once the listeners are set.
 */
public class FriendActivity extends BaseActivity implements AppEventListener{
    public TextView codeText;
    public TextView copyText;
    public TextView desText;
    public RecyclerView recyclerView;
    /**
     * Set by bindData to the profile uid, or to an empty string when the uid is null or empty, so
     * the copied and shared texts never hold a null once bindData has run.
     */
    public String inviteCode;
    /**
     * Owned by the activity and read in place by FriendAdapter; it stays null until an invitation
     * request succeeds, and getItemCount treats null as zero rows.
     */
    public List<InvitationBean.DataBean> invitations;
    public FriendAdapter adapter;
    public ImageView wxSessionIcon;
    public ImageView wxTimelineIcon;
    public TextView titleText;
    public View divider;
    @Override
    public void initView() {
        codeText = findViewById(R.id.tv_code);
        copyText = findViewById(R.id.tv_copy);
        desText = findViewById(R.id.tv_des);
        recyclerView = findViewById(R.id.rv);
        wxSessionIcon = findViewById(R.id.iv_wx1);
        wxTimelineIcon = findViewById(R.id.iv_wx2);
        titleText = findViewById(R.id.tv_title);
        divider = findViewById(R.id.v_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the invitees scroll sideways in one row rather than down
        // the screen.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before any data exists, so it shows nothing until
        // loadInvitations stores a list and notifies it.
        adapter = new FriendAdapter();
        recyclerView.setAdapter(adapter);

    }
    @Override
    public void initData() {
        bindData();
    }

    private void loadInvitations() {
        try {
            JSONObject data = new JSONObject();
            data.put("token", TokenStore.getInstance(this).getToken());
            // Asks for page 1 with a pageNum of 100; no later page is ever requested, so only what
            // this one call returns is shown.
            data.put("pageNum", 100);
            data.put("page", 1);
            // The JSON body is serialized and passed through DataCodec.encodeData before sending;
            // CustomObserver receives this activity as its context.
            ApiRequests.getInvitation(DataCodec.encodeData(data.toString()), new CustomObserver<ResultBean<InvitationBean>>(this) {

                @Override
                public void onNext(ResultBean<InvitationBean> invitationBeanResultBean) {
                    super.onNext(invitationBeanResultBean);
                    // A code of 0 means success; any other code only toasts the server's message
                    // and leaves the list as it was.
                    if (invitationBeanResultBean.getCode() == 0) {
                        if (invitationBeanResultBean.getData() != null) {
                            invitations = invitationBeanResultBean.getData().getData();
                            // The branch depends on the profile's winDay value rather than on the
                            // returned list: 0 hides the strip and shows a fixed prompt to go and
                            // invite friends.
                            if (AppSession.getInstance().getWeInfo().getWinDay() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                desText.setText("当前未邀请好友，快去邀请吧");
                            } else {
                                // Otherwise friend1 is formatted with the number of returned
                                // invitees and winDay; for example, 3 invitees and winDay 6 pass
                                // (3, 6).
                                desText.setText(getString(R.string.friend1, invitations.size(), AppSession.getInstance().getWeInfo().getWinDay()));
                            }
                            // Needed because invitations now points at a new list object that the
                            // adapter has not drawn yet.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.show(invitationBeanResultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        // Puts the current inviteCode on the system clipboard as plain text and confirms with a
        // toast.
        copyText.setOnClickListener(v->{
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", inviteCode);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show("已拷贝到剪贴板");
        });
        wxSessionIcon.setOnClickListener(v->{
            shareToSession();
        });
        wxTimelineIcon.setOnClickListener(v->{
            shareToTimeline();
        });
        // Registration happens after all three click listeners are set, making this activity an
        // AppEventListener on the shared EventBus.
        EventBus.getInstance().register(this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a text-only message that embeds inviteCode and sends it to the chat-session scene
     * through the app-wide API returned by AppApplication.getWxApiDefault.
     */
    private void shareToSession() {
        String text = "示例儿童手机防沉迷app，下载地址：http://www.download.example，邀请码：" + inviteCode + "，注册时填写邀请码有惊喜哦！快去分享给好友吧！";
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string, so each tap
        // gets a new value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        AppApplication.getWxApiDefault().sendReq(req);
    }

    /**
     * Same message as shareToSession; only the scene differs, targeting the timeline instead of a
     * single chat.
     */
    private void shareToTimeline() {
        String text = "示例儿童手机防沉迷app，下载地址：http://www.download.example，邀请码：" + inviteCode + "，注册时填写邀请码有惊喜哦！快去分享给好友吧！";
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppApplication.getWxApiDefault().sendReq(req);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend;
    }

    @Override
    public void bindData() {
        WeBean we = AppSession.getInstance().getWeInfo();
        inviteCode = we.getUid();
        // TextUtils.isEmpty is true for both null and "", so either case skips the label and
        // normalizes inviteCode to "".
        if (!TextUtils.isEmpty(inviteCode)) {
            codeText.setText("我的邀请码:" + inviteCode);
        } else {
            inviteCode = "";
        }

        // defaultWinDay is formatted into the friend2 title string; for example, a value of 7
        // renders friend2 with 7.
        int friendAward = we.getDefaultWinDay();
        titleText.setText(getString(R.string.friend2, friendAward));
        // Runs last, so the code and title are already set from the profile before the network
        // result arrives.
        loadInvitations();
    }
    /**
     * Holds no data of its own: every call reads the outer invitations field, so a reassignment
     * there takes effect on the next notify.
     */
    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
            return new FriendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            InvitationBean.DataBean data = invitations.get(position);
            // The avatar URL is a fixed icon endpoint with the invitee value appended as the flag
            // parameter; the same value is shown as the name.
            String url = "https://app.service.example:83/View/icon?flag=" + data.getInvitee();
            // Glide is bound to the activity's lifecycle, and centerCrop fills the avatar view,
            // cropping any overflow.
            Glide.with(FriendActivity.this).load(url).centerCrop().into(holder.avatarView);
            holder.nameView.setText(data.getInvitee());
        }

        @Override
        public int getItemCount() {
            // Null means no successful load yet, so it reports zero items rather than failing.
            return invitations != null ? invitations.size(): 0;
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public final ImageView avatarView;
            public final TextView nameView;
            public FriendViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_avatar);
                nameView = itemView.findViewById(R.id.tv);
            }
        }
    }

}
