package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's side of a WeChat login or binding (screens-a): its open API (sns/oauth2/access_token,
 * sns/userinfo), which the app calls with the code WeChat's answer (WXEntryActivity) carries.
 * A code stands for a WeChat user who approved the request in WeChat: {@link #approve} issues it.
 */
public class AccountHandlers implements Handlers {

    /** WeChat users by openid, codes issued → openid, access tokens → openid (all in State.bag). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> wx(State state) {
        return (Map<String, Object>) state.bag.computeIfAbsent("wechat", k -> new HashMap<String, Object>());
    }

    /** The WeChat user {@code openid} approves the app's SendAuth request in WeChat: the one-time code
     *  WeChat hands back to the app in SendAuth.Resp. */
    public static String approve(BackendStandIn s, String openid, String nickname, int sex) {
        synchronized (s) {
            Map<String, Object> wx = wx(s.state);
            try {
                wx.put("user:" + openid, new JSONObject().put("openid", openid).put("nickname", nickname)
                        .put("sex", sex).put("headimgurl", s.url() + "wx/" + openid + ".png"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String code = "wxcode" + State.digits(10);
            wx.put("code:" + code, openid);
            return code;
        }
    }

    @Override
    public void register(BackendStandIn s) {
        // code → {access_token, openid}; a code works once
        s.onPlain("sns/oauth2/access_token", r -> {
            Object openid = wx(r.state).remove("code:" + r.str("code"));
            if (openid == null) throw new Fail(40029, "invalid code");
            String token = "wxtoken" + State.digits(12);
            wx(r.state).put("token:" + token, openid);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("openid", openid).put("scope", "snsapi_userinfo");
        });
        // {access_token, openid} → the WeChat user's profile
        s.onPlain("sns/userinfo", r -> {
            Object openid = wx(r.state).get("token:" + r.str("access_token"));
            if (openid == null || !openid.equals(r.str("openid"))) throw new Fail(40001, "invalid access_token");
            return wx(r.state).get("user:" + openid);
        });
    }
}
