package standin;

import org.json.JSONObject;

import okhttp3.mockwebserver.RecordedRequest;

/** One decoded request: its path, the JSON of its {@code param} field, and lookups into the state. */
public class Req {
    public final BackendStandIn standIn;
    public final State state;
    public final String path;
    /** The decoded {@code param} ({} when the app sent none). */
    public final JSONObject p;
    public final RecordedRequest raw;

    Req(BackendStandIn standIn, String path, JSONObject p, RecordedRequest raw) {
        this.standIn = standIn;
        this.state = standIn.state;
        this.path = path;
        this.p = p;
        this.raw = raw;
    }

    public String str(String key) {
        return p.optString(key, "");
    }

    public int num(String key, int fallback) {
        return p.optInt(key, fallback);
    }

    /** A field the request must carry (code 1 "缺少参数 key" otherwise). */
    public String need(String key) {
        String v = str(key);
        if (v.isEmpty()) throw new Fail(1, "缺少参数 " + key);
        return v;
    }

    /** The account of the request's {@code token}; code -1 when the token is unknown. */
    public Account account() {
        Account a = state.byToken(str("token"));
        if (a == null) throw new Fail(-1, "登录已失效");
        return a;
    }

    /** The account's bound child of the request's {@code did}; code 1 when it is not bound to this account. */
    public Child child() {
        Account a = account();
        Child c = a.child(str("did"));
        if (c == null) throw new Fail(1, "设备未绑定");
        return c;
    }
}
