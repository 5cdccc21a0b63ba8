package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A parent's account. Membership (level/payUser/expireTime/productId ...) stays 0 unless BackendStandIn.grantMembership. */
public class Account {
    public final int uid;
    public String userName;
    public String phone = "";
    /** "" = no password set (registered by SMS code or WeChat). */
    public String password = "";
    public String openid = "";
    /** 0 = registered with a password, 1 = by SMS code, 2 = by WeChat. */
    public int regType;
    public String token = "";
    public String nickname = "";
    public String headimg = "";
    public int sex;
    public int level;
    public int payUser;
    public long expireTime;
    /** The product bought (PersonalHandlers.PLANS); legalType 1 SVIP, 2 VIP; isSuperVip = a permanent plan. */
    public int productId;
    public int legalType;
    public boolean isSuperVip;
    public String randPwd = "";
    /** Gesture lock and safe password (GestureModel). */
    public String turnOn = "0";
    public String gesturePwd = "";
    public String safePwd = "";
    public final List<Child> children = new ArrayList<>();
    /** Free per-account store for the handlers, by key. */
    public final JSONObject data = new JSONObject();

    Account(int uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public Child child(String did) {
        for (Child c : children) if (c.did.equals(did)) return c;
        return null;
    }

    /** The account as UserBean / WeBean (one JSON serves both: the app reads either from it). */
    public JSONObject toJson() {
        try {
            JSONArray dids = new JSONArray();
            for (Child c : children) dids.put(c.toJson());
            return new JSONObject().put("uid", uid).put("username", userName).put("userName", userName)
                    .put("phone", phone).put("token", token).put("regType", regType)
                    .put("nickname", nickname).put("headimg", headimg).put("sex", sex)
                    .put("level", level).put("payUser", payUser).put("expireTime", expireTime)
                    .put("productId", productId).put("legalType", legalType).put("isSuperVip", isSuperVip)
                    .put("openid", openid).put("randPwd", randPwd).put("hasPwd", password.isEmpty() ? 0 : 1).put("isBindPhone", phone.isEmpty() ? 0 : 1)
                    .put("winDay", data.optInt("winDay")).put("defaultWinDay", PersonalHandlers.INVITE_DAYS)
                    .put("linkDids", dids);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
