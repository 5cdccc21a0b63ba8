/*
 * Receives WeChat callbacks: onCreate and onNewIntent pass the intent to the shared IWXAPI, which
 * calls back onReq or onResp. A successful SendAuth response starts fetchUser and the activity
 * closes straight away. fetchUser is static and chains two HTTP requests through JsonCallback:
 * first it swaps the code for an access token and openid, then it fetches the user info with them.
 * The result goes out on EventBus, and the static requestType, read when the response arrives,
 * picks the event code.
 */
package com.priberio.lxwparent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.WXUserInfo;
import com.priberio.lxwparent.utils.LogCook;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import app.user.ApiUrls;
import app.user.AppSession;
import app.util2.HttpHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * WeChat's answer to a SendAuth request. The code it carries is exchanged for the WeChat user
 * (access token, then user info); the user goes on as Event 1011 to LoginActivity (login) or,
 * stored in AppSession, as Event 1009 to AccountActivity (binding).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * fetchUser only checks for REQUEST_BIND, so any other value of requestType takes the login
     * path.
     */
    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_BIND = 2;

    /**
     * Who sent the auth request: 1 LoginActivity, 2 AccountActivity. Set before sendReq.
     */
    public static int requestType = REQUEST_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent and not the one the
        // activity was first started with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = AppApplication.getWxApiDefault();
        // When there is no API instance or the intent is not a WeChat message, nothing will call
        // back, so the activity closes here; otherwise onReq or onResp closes it.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that WeChat starts are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response carries a usable code; cancelled or failed answers, and
        // responses of other types, are only logged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // requestType is read now and passed by value, so the request chain keeps the caller
            // it started for even if the static field changes later.
            fetchUser(((SendAuth.Resp) resp).code, requestType);
        } else {
            LogCook.info("wechat auth: " + resp.errCode + " " + resp.errStr);
        }
        // The activity finishes without waiting for the requests: the callbacks hold no reference
        // to it, so they carry on after it has closed.
        finish();
    }

    private static void fetchUser(String code, int type) {
        String tokenUrl = ApiUrls.WX_API_URL + "sns/oauth2/access_token?appid=&secret=&code=" + code
                + "&grant_type=authorization_code";
        HttpHelper.getInstance().fetch(tokenUrl, new JsonCallback() {
            @Override
            void onJson(JsonObject token) {
                // If the answer lacks either field, the chain ends with a log line and no event is
                // posted.
                if (!token.has("access_token") || !token.has("openid")) {
                    LogCook.info("wechat token: " + token);
                    return;
                }
                String accessToken = token.get("access_token").getAsString();
                String infoUrl = ApiUrls.WX_API_URL + "sns/userinfo?access_token=" + accessToken
                        + "&openid=" + token.get("openid").getAsString();
                HttpHelper.getInstance().fetch(infoUrl, new JsonCallback() {
                    @Override
                    void onJson(JsonObject info) {
                        if (!info.has("openid")) {
                            LogCook.info("wechat user: " + info);
                            return;
                        }
                        // Gson fills WXUserInfo from the user-info fields; the token is not in
                        // that answer, so it is copied in from the first request.
                        WXUserInfo user = new Gson().fromJson(info, WXUserInfo.class);
                        user.setWxtoken(accessToken);
                        // The user is stored before the post, so a 1009 subscriber that reads
                        // AppSession already finds this user.
                        if (type == REQUEST_BIND) {
                            AppSession.getInstance().setWxUserInfo(user);
                            EventBus.getDefault().post(new Event<>(1009, user));
                        } else {
                            EventBus.getDefault().post(new Event<>(1011, user));
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns each OkHttp callback into at most one onJson call with the parsed body. A network
     * failure or an unreadable body ends with a log line.
     */
    private abstract static class JsonCallback implements Callback {
        abstract void onJson(JsonObject json);

        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            LogCook.info("wechat: " + e.getMessage());
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            try {
                // The HTTP status is not checked. An exception thrown inside onJson is also a
                // RuntimeException, so it is caught and logged here too, and that includes
                // failures in the nested request's handler.
                onJson(new Gson().fromJson(response.body().string(), JsonObject.class));
            } catch (RuntimeException e) {
                LogCook.info("wechat: " + e.getMessage());
            }
        }
    }
}
