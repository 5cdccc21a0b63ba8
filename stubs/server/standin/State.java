package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The stand-in's memory: accounts, tokens, codes sent, the child's phone, and a free store for handlers. */
public class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final List<Account> accounts = new ArrayList<>();
    /** Last SMS code sent to each phone number (as that phone would receive it). */
    public final Map<String, String> codes = new HashMap<>();
    /** Free store for the handlers, by key (cleared by reset). */
    public final Map<String, Object> bag = new HashMap<>();
    /** The child's phone (child-phone.json): each {@code ago} (seconds before now) also as {@code createTime} (epoch seconds). */
    public JSONObject phone;
    private int nextUid;

    void clear(JSONObject childPhone) {
        accounts.clear();
        codes.clear();
        bag.clear();
        nextUid = 1000;
        phone = childPhone;
        stamp(phone, System.currentTimeMillis() / 1000);
    }

    private static void stamp(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("ago") && !o.has("createTime")) {
                try {
                    o.put("createTime", now - o.optLong("ago"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Iterator<String> it = o.keys(); it.hasNext(); ) stamp(o.opt(it.next()), now);
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) stamp(a.opt(i), now);
        }
    }

    /** The account whose user name or phone is {@code name}, or null. */
    public Account account(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts) if (name.equals(a.userName) || name.equals(a.phone)) return a;
        return null;
    }

    public Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    public Account byOpenid(String openid) {
        if (openid == null || openid.isEmpty()) return null;
        for (Account a : accounts) if (openid.equals(a.openid)) return a;
        return null;
    }

    public Account create(String userName) {
        Account a = new Account(nextUid++, userName);
        accounts.add(a);
        return a;
    }

    /** A new token for the account (its older one stops working). */
    public String issueToken(Account a) {
        a.token = digits(8) + Long.toHexString(RANDOM.nextLong());
        return a.token;
    }

    /** A new SMS code sent to the phone. */
    public String sendCode(String phoneNumber) {
        String code = digits(6);
        codes.put(phoneNumber, code);
        return code;
    }

    /** True (and the code used up) when {@code code} is the last one sent to the phone. */
    public boolean takeCode(String phoneNumber, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(phoneNumber))) return false;
        codes.remove(phoneNumber);
        return true;
    }

    /** The child's phone bound to the account (its did from child-phone.json "device"). */
    public Child bind(Account a) {
        JSONObject dev = phone.optJSONObject("device");
        String did = dev.optString("did");
        Child c = a.child(did);
        if (c != null) return c;
        c = new Child(did);
        c.model = dev.optString("model");
        c.battery = dev.optInt("battery");
        c.online = dev.optBoolean("online");
        c.serVersion = dev.optInt("serVersion");
        c.appVersion = dev.optInt("appVersion");
        c.nickname = dev.optString("nickname");
        a.children.add(c);
        return c;
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}
