package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * screens-e's routes: green net and its URL blacklist, the child's visited sites, safe areas (listed, switched,
 * resized, deleted; SafeActivity's add is HomeHandlers' clearCache), voice messages (upload token for type 5,
 * list, delete, clear), the child's screenshots by day and its sound recordings.
 * Per child: Child.data "openGreenNet", "blacklist", "areas", "leaves" (the parent's sent messages).
 */
public class NetHandlers implements Handlers {

    @Override
    public void register(BackendStandIn s) {
        // green net on/off {token,did,state}: a member's feature (code 1 → the app's expiry dialog)
        s.on("getStatsReport", r -> {
            Child c = r.child();
            member(r.account());
            int state = r.num("state", -1);
            if (state != 0 && state != 1) throw new Fail(2, "参数错误");
            c.data.put("openGreenNet", state);
            return null;
        });

        // the blacklist {token,did}
        s.on("getWebsiteUrls", r -> blacklist(r.child()));

        // a new blacklisted site {token,did,title,url,check}; the gesture payload of this path is LoginHandlers'
        s.on("syncSettings", r -> {
            if (!r.p.has("url") || !r.p.has("did")) return BackendStandIn.NOT_MINE;
            Child c = r.child();
            String title = title(r);
            String url = url(r);
            JSONArray list = blacklist(c);
            for (int i = 0; i < list.length(); i++) {
                if (host(list.getJSONObject(i).optString("url")).equals(host(url))) throw new Fail(2, "该网址已在黑名单中");
            }
            int id = c.data.optInt("nextSiteId", 1);
            c.data.put("nextSiteId", id + 1);
            list.put(new JSONObject().put("recordId", String.valueOf(id)).put("did", c.did)
                    .put("username", r.account().userName).put("title", title).put("url", url)
                    .put("check", r.num("check", 1)));
            return null;
        });

        // edit or switch one {recordId,title,url,did,check,token}
        s.on("getUnreadCount", r -> {
            JSONObject site = byId(blacklist(r.child()), r.need("recordId"));
            site.put("title", title(r)).put("url", url(r)).put("check", r.num("check", 1) == 1 ? 1 : 0);
            return null;
        });

        // delete {token,recordIds} (comma-separated ids, of any child of the account)
        s.on("getGroupApkPage", r -> {
            int removed = 0;
            for (Child c : r.account().children) removed += remove(blacklist(c), r.need("recordIds"));
            if (removed == 0) throw new Fail(2, "记录不存在");
            return null;
        });

        // the sites the child's phone visited {token,did,page,pageNum}, newest first; black = blacklisted
        s.on("getAccessRecords", r -> {
            Child c = r.child();
            JSONArray blacklist = blacklist(c);
            List<JSONObject> all = new ArrayList<>();
            JSONArray sites = phoneList(r, c, "sites");
            for (int i = 0; i < sites.length(); i++) {
                JSONObject site = new JSONObject(sites.getJSONObject(i).toString());
                for (int j = 0; j < blacklist.length(); j++) {
                    JSONObject b = blacklist.getJSONObject(j);
                    if (b.optInt("check") == 1 && host(b.optString("url")).equals(site.optString("host"))) site.put("black", 1);
                }
                site.remove("ago");
                all.add(site);
            }
            all.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
            return page(r, all);
        });

        // safe areas {token,did}
        s.on("getAreaList", r -> areas(r.child()));

        // switch {token,did,recordId,check} or radius {token,did,recordId,safeValue}: a member's feature
        s.on("getDetailInfo", r -> {
            Child c = r.child();
            member(r.account());
            JSONObject area = byId(areas(c), r.need("recordId"));
            if (r.p.has("safeValue")) {
                int range = r.num("safeValue", 0);
                if (range < 100 || range > 1000) throw new Fail(2, "范围应在100-1000米之间");
                area.put("safeValue", range);
            } else {
                area.put("check", r.num("check", 0) == 1 ? 1 : 0);
            }
            return null;
        });

        // delete {token,did,recordId:"5,9"}
        s.on("getServiceStatus", r -> {
            if (remove(areas(r.child()), r.need("recordId")) == 0) throw new Fail(2, "区域不存在");
            return null;
        });

        // upload token for a voice message {taskid:"did#username#seconds#5",did,filename,type:5}; a member's feature
        s.on("getQiniuToken", r -> {
            if (r.num("type", -1) != 5) return BackendStandIn.NOT_MINE;
            String[] task = r.need("taskid").split("#");
            Account a = task.length == 4 ? r.state.account(task[1]) : null;
            Child c = a == null ? null : a.child(r.need("did"));
            if (c == null) throw new Fail(1, "设备未绑定");
            member(a);
            String key = "voice/" + c.did + "/" + System.currentTimeMillis() + "_" + r.need("filename");
            // listed once the file has arrived at the storage stand-in
            leaves(c).put(new JSONObject().put("recordId", "p" + key.hashCode()).put("type", 0).put("key", key)
                    .put("millseconds", Integer.parseInt(task[2])).put("createTime", System.currentTimeMillis() / 1000));
            return new JSONObject().put("namekey", key).put("upToken", upToken(key));
        });

        // voice messages {token,did}: the parent's uploaded ones and the child's (child-phone.json "voices"), oldest first
        s.on("getLeaveList", r -> {
            Child c = r.child();
            List<JSONObject> all = new ArrayList<>();
            JSONArray sent = leaves(c);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject m = sent.getJSONObject(i);
                if (r.standIn.uploaded(m.optString("key")) == null) continue;
                all.add(new JSONObject(m.toString()).put("url", r.standIn.url() + m.optString("key")));
            }
            JSONArray voices = phoneList(r, c, "voices");
            JSONArray gone = c.data.optJSONArray("voicesGone");
            for (int i = 0; i < voices.length(); i++) {
                JSONObject v = voices.getJSONObject(i);
                String id = "c" + i;
                if (gone != null && gone.toString().contains("\"" + id + "\"")) continue;
                r.standIn.serve(v.optString("url"), amr(v.optInt("millseconds")));
                all.add(new JSONObject().put("recordId", id).put("type", 1).put("millseconds", v.optInt("millseconds"))
                        .put("createTime", v.optLong("createTime")).put("url", r.standIn.url() + v.optString("url")));
            }
            all.sort((x, y) -> Long.compare(x.optLong("createTime"), y.optLong("createTime")));
            return new JSONArray(all);
        });

        // delete one {did,clearAll:0,recordId} or all {did,clearAll:1}
        s.on("getVersionCheck", r -> {
            String did = r.need("did");
            boolean all = r.num("clearAll", 0) == 1;
            String id = all ? null : r.need("recordId");
            int done = 0;
            for (Account a : r.state.accounts) {
                Child c = a.child(did);
                if (c == null) continue;
                JSONArray gone = c.data.optJSONArray("voicesGone");
                if (gone == null) c.data.put("voicesGone", gone = new JSONArray());
                JSONArray voices = phoneList(r, c, "voices");
                for (int i = 0; i < voices.length(); i++) {
                    if (all || id.equals("c" + i)) {
                        gone.put("c" + i);
                        done++;
                    }
                }
                if (all) {
                    done += leaves(c).length();
                    c.data.put("leaves", new JSONArray());
                } else {
                    done += remove(leaves(c), id);
                }
            }
            if (done == 0 && !all) throw new Fail(2, "留言不存在");
            return null;
        });

        // the child's screenshots by day {token,did,page,pageNum}: pageNum days a page, newest first
        s.on("getScreenHosts", r -> {
            Child c = r.child();
            JSONArray shots = phoneList(r, c, "screenshots");
            List<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < shots.length(); i++) sorted.add(shots.getJSONObject(i));
            sorted.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, JSONArray> days = new LinkedHashMap<>();
            for (JSONObject shot : sorted) {
                String path = shot.optString("url");
                r.standIn.serve(path, PNG);
                String url = r.standIn.url() + path;
                days.computeIfAbsent(day.format(new Date(shot.optLong("createTime") * 1000)), k -> new JSONArray())
                        .put(new JSONObject().put("createTime", shot.optLong("createTime"))
                                .put("taskid", c.did + "#" + shot.optLong("createTime")).put("filename", path.substring(path.lastIndexOf('/') + 1))
                                .put("url", url).put("smallUrl", url).put("exec", 2));
            }
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, JSONArray> e : days.entrySet()) {
                list.add(new JSONObject().put("dayTime", e.getKey()).put("dayDatas", e.getValue()));
            }
            return page(r, list);
        });

        // the child's sound recordings {token,did}, newest first
        s.on("getSoundList", r -> {
            Child c = r.child();
            JSONArray sounds = phoneList(r, c, "sounds");
            List<JSONObject> list = new ArrayList<>();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < sounds.length(); i++) {
                JSONObject sound = sounds.getJSONObject(i);
                r.standIn.serve(sound.optString("url"), amr(sound.optInt("duration")));
                list.add(new JSONObject().put("name", time.format(new Date(sound.optLong("createTime") * 1000))
                                + "  " + sound.optInt("duration") + "秒")
                        .put("url", r.standIn.url() + sound.optString("url")).put("createTime", sound.optLong("createTime")));
            }
            list.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
            return new JSONArray(list);
        });
    }

    /** An upload token in Qiniu's form (access key : signature : policy), which the SDK reads before uploading. */
    static String upToken(String key) throws Exception {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder();
        String policy = b64.encodeToString(new JSONObject().put("scope", "standin:" + key)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes("UTF-8"));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(State.digits(16).getBytes("UTF-8"), "HmacSHA1"));
        return "standin:" + b64.encodeToString(mac.doFinal(policy.getBytes("UTF-8"))) + ":" + policy;
    }

    /** Membership (billing) in force: level 1 and not expired, else code 1. */
    private static void member(Account a) {
        if (a.level == 0 || a.expireTime * 1000 < System.currentTimeMillis()) throw new Fail(1, "会员已过期，请开通会员");
    }

    private static String title(Req r) {
        String title = r.str("title").trim();
        if (title.isEmpty()) throw new Fail(2, "请输入黑名单网址名称");
        return title;
    }

    /** A site address: http(s) with a host that has a dot (the scheme may be left out). */
    private static String url(Req r) {
        String url = r.str("url").trim();
        if (host(url).isEmpty()) throw new Fail(2, "网址格式不正确");
        return url;
    }

    /** The host of a site address, "" when it is none. */
    static String host(String url) {
        try {
            String u = url.matches("(?i)^https?://.*") ? url : "http://" + url;
            String host = new URI(u).getHost();
            return host != null && host.matches("[A-Za-z0-9.-]+\\.[A-Za-z]{2,}") ? host.toLowerCase() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static JSONArray blacklist(Child c) throws Exception {
        return listOf(c, "blacklist");
    }

    private static JSONArray areas(Child c) throws Exception {
        return listOf(c, "areas");
    }

    private static JSONArray leaves(Child c) throws Exception {
        return listOf(c, "leaves");
    }

    private static JSONArray listOf(Child c, String key) throws Exception {
        JSONArray a = c.data.optJSONArray(key);
        if (a == null) c.data.put(key, a = new JSONArray());
        return a;
    }

    private static JSONObject byId(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.optJSONObject(i).optString("recordId"))) return list.optJSONObject(i);
        }
        throw new Fail(2, "记录不存在");
    }

    /** Removes the entries whose recordId is among the comma-separated ids; how many went. */
    private static int remove(JSONArray list, String ids) {
        List<String> wanted = java.util.Arrays.asList(ids.split(","));
        int n = 0;
        for (int i = list.length() - 1; i >= 0; i--) {
            if (wanted.contains(list.optJSONObject(i).optString("recordId"))) {
                list.remove(i);
                n++;
            }
        }
        return n;
    }

    /** A list the child's phone reports (child-phone.json); only the phone of "device" reports any. */
    private static JSONArray phoneList(Req r, Child c, String key) {
        JSONObject dev = r.state.phone.optJSONObject("device");
        JSONArray a = dev != null && c.did.equals(dev.optString("did")) ? r.state.phone.optJSONArray(key) : null;
        return a == null ? new JSONArray() : a;
    }

    /** ListData {pageTotal, data} of page {@code page} (from 1) with {@code pageNum} entries a page. */
    private static JSONObject page(Req r, List<JSONObject> all) throws Exception {
        int page = Math.max(1, r.num("page", 1));
        int size = Math.max(1, r.num("pageNum", 20));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.put(all.get(i));
        return new JSONObject().put("pageTotal", Math.max(1, (all.size() + size - 1) / size)).put("data", data);
    }

    /** The bytes of a screenshot the phone uploaded: a plain 2×2 grey PNG (placeholder). */
    static final byte[] PNG = png();

    private static byte[] png() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 2; y++) z.write(new byte[]{0, (byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 0x90});
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", new byte[]{0, 0, 0, 2, 0, 0, 0, 2, 8, 2, 0, 0, 0});
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of a recording the phone uploaded: an AMR file ("#!AMR\n") of silent frames (NO_DATA, one byte
     *  each, 50 a second) lasting {@code seconds} (placeholder). */
    static byte[] amr(int seconds) {
        byte[] out = new byte[6 + 50 * seconds];
        java.util.Arrays.fill(out, (byte) 0x7C);
        System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, out, 0, 6);
        return out;
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
