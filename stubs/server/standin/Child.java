package standin;

import org.json.JSONException;
import org.json.JSONObject;

/** A child's phone bound to an account (UserBean.DidBean on the app's side). */
public class Child {
    public final String did;
    public String nickname = "";
    public String icon = "";
    public String birthday = "";
    public int sex;
    public int relation;
    public String model = "";
    public int battery;
    public boolean online;
    public boolean lock;
    public int openDeposit;
    public int serVersion;
    public int appVersion;
    public final long bindTime = System.currentTimeMillis() / 1000;
    /** Free per-child store for the handlers (settings, plans, lists ...), by key. */
    public final JSONObject data = new JSONObject();

    public Child(String did) {
        this.did = did;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("did", did).put("nickname", nickname).put("icon", icon)
                    .put("birthday", birthday).put("sex", sex).put("relation", relation)
                    .put("model", model).put("battery", battery).put("online", online).put("lock", lock)
                    .put("openDeposit", openDeposit).put("serVersion", serVersion).put("appVersion", appVersion)
                    .put("bindTime", String.valueOf(bindTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
