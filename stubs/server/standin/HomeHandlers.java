package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Home tab routes (screens-b): account info, the timeline, badge, notices, permissions, binding a child's phone
 * and its profile, the day lists (locations, app usage, app authority, green-net captures), the location report
 * request (answered over the websocket as the phone would), new safe areas, app authority toggles and invite codes.
 * The child's reports come from child-phone.json; what the parent sets lives in the account / Child.data.
 */
public class HomeHandlers implements Handlers {

    @Override
    public void register(BackendStandIn s) {
        // account info {token} → WeBean (a bind code is issued on first ask)
        s.on("getWeInfo", r -> {
            Account a = r.account();
            if (a.randPwd.isEmpty()) a.randPwd = State.digits(6);
            return a.toJson();
        });

        // voice-message badge {token,did} → H1Bean: the child's messages not yet heard
        s.on("getHomeOne", r -> {
            Child c = r.child();
            JSONArray voices = list(r, c, "voices");
            int unread = 0;
            for (int i = 0; i < voices.length(); i++) if (voices.getJSONObject(i).optInt("isRead") == 0) unread++;
            return new JSONObject().put("totalNum", unread);
        });

        // published notices {token} → [{content,url}] (the backend's own, kept in its state)
        s.on("getNotices2", r -> {
            r.account();
            return notices(r);
        });

        // ad popup {token} → PublicModel: none published (type 0)
        s.on("getPublicInfo", r -> {
            r.account();
            return new JSONObject().put("type", 0);
        });

        // the child's permission states {token,did}, as its phone reports them
        s.on("getPermissionList", r -> list(r, r.child(), "permissions"));

        // bind the scanned child's phone {token,did}: the did must be a phone the stand-in stands for
        s.on("cancelAction", r -> {
            Account a = r.account();
            String did = r.need("did");
            if (a.child(did) != null) throw new Fail(1, "该设备已绑定");
            JSONObject dev = phoneDevice(r, did);
            if (dev == null) throw new Fail(1, "无效的二维码，请扫描孩子端的二维码");
            if (dev == r.state.phone.optJSONObject("device")) {
                r.state.bind(a);
            } else {
                Child c = new Child(did);
                c.model = dev.optString("model");
                c.battery = dev.optInt("battery");
                c.online = dev.optBoolean("online");
                c.serVersion = dev.optInt("serVersion");
                c.appVersion = dev.optInt("appVersion");
                c.nickname = dev.optString("nickname");
                a.children.add(c);
            }
            return new BackendStandIn.Reply(null, "绑定成功");
        });

        // the child's profile {token,did,nickname,birthday(seconds),sex}
        s.on("getCouponList", r -> {
            Child c = r.child();
            // only what the parent changed is sent
            c.nickname = r.p.optString("nickname", c.nickname);
            c.birthday = r.p.optString("birthday", c.birthday);
            c.sex = r.num("sex", c.sex);
            c.relation = r.num("relation", c.relation);
            return null;
        });

        // upload token for the child's avatar {taskid,did,filename,type:4} (other types: other areas' routes)
        s.on("getQiniuToken", r -> {
            if (r.num("type", -1) != 4) return BackendStandIn.NOT_MINE;
            String did = r.need("did");
            String key = "avatar/" + did + "/" + System.currentTimeMillis() + "_" + r.need("filename");
            for (Account a : r.state.accounts) if (a.child(did) != null) a.child(did).icon = r.standIn.url() + key;
            return new JSONObject().put("namekey", key).put("upToken", NetHandlers.upToken(key));
        });

        // timeline cards for the day {token,did,datetime?}: 1 usage (seconds), 2 location, 3 apps, 4 green net
        s.on("getHomeBeans", r -> {
            Child c = r.child();
            long[] day = day(r);
            JSONArray cards = new JSONArray();

            JSONArray usage = inDay(list(r, c, "usage"), day);
            JSONArray apks = new JSONArray();
            int total = 0;
            long first = 0;
            long last = 0;
            for (int i = 0; i < usage.length(); i++) {
                JSONObject u = usage.getJSONObject(i);
                total += u.optInt("useTime");
                long t = u.optLong("createTime");
                first = first == 0 ? t : Math.min(first, t);
                last = Math.max(last, t);
                apks.put(new JSONObject().put("appName", u.optString("appName")).put("icon", r.standIn.url() + u.optString("icon"))
                        .put("packName", u.optString("packName")));
            }
            cards.put(new JSONObject().put("type", 1).put("totalUseTime", total).put("firtOnline", first)
                    .put("openApkNum", usage.length()).put("apks", apks).put("refreshTime", last));

            JSONArray places = inDay(locations(r, c), day);
            JSONObject loc = null;
            long locTime = 0;
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                if (loc == null || p.optLong("createTime") > locTime) {
                    loc = p;
                    locTime = p.optLong("createTime");
                }
            }
            JSONArray areas = c.data.optJSONArray("areas");
            int areaNum = areas == null ? 0 : areas.length();
            boolean areaOn = false;
            boolean inside = false;
            for (int i = 0; i < areaNum; i++) {
                JSONObject area = areas.getJSONObject(i);
                if (area.optInt("check") != 1) continue;
                areaOn = true;
                if (loc != null && metres(loc.optDouble("lati"), loc.optDouble("longX"),
                        area.optDouble("lati"), area.optDouble("long")) <= area.optDouble("safeValue")) inside = true;
            }
            JSONObject card = new JSONObject().put("type", 2).put("openArea", areaOn ? 1 : 0).put("areaNum", areaNum)
                    .put("refreshTime", locTime);
            if (loc != null) {
                card.put("location", new JSONObject().put("addr", loc.optString("addr")).put("lati", loc.optString("lati"))
                        .put("long", loc.optString("longX")).put("danger", inside ? "0" : "1"));
            }
            cards.put(card);

            JSONArray auth = authList(r, c, day);
            cards.put(new JSONObject().put("type", 3).put("authShots", auth)
                    .put("refreshTime", auth.length() == 0 ? 0 : auth.getJSONObject(0).optLong("updateTime")));

            JSONArray shots = inDay(list(r, c, "captures"), day);
            JSONObject green = new JSONObject().put("type", 4).put("openGreenNet", c.data.optInt("openGreenNet"));
            if (shots.length() > 0) {
                JSONObject shot = shots.getJSONObject(0);
                green.put("greenNetShots", new JSONObject().put("randUrl", shot.optString("randUrl"))
                        .put("wording", shot.optString("wording")).put("wordingtitle", shot.optString("wordingtitle"))
                        .put("createTime", shot.optLong("createTime")));
                green.put("refreshTime", shot.optLong("createTime"));
            }
            cards.put(green);
            return cards;
        });

        // location history of the day {token,did,datetime?} → [AddressBean]
        s.on("getAddressList", r -> {
            JSONArray places = inDay(locations(r, r.child()), day(r));
            JSONArray out = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                out.put(new JSONObject().put("createTime", p.optLong("createTime")).put("addr", p.optString("addr"))
                        .put("lati", p.optString("lati")).put("long", p.optString("longX")).put("longX", p.optString("longX")));
            }
            return out;
        });

        // app usage of the day {token,did,datetime?} → [ApkUseBean], times in seconds, icons as full addresses
        // (the home screens load them as given; the setting screens put a name under BASE_URL);
        // maxTime = the parent's limit (none kept here: 0)
        s.on("getApkUsage", r -> {
            JSONArray usage = inDay(list(r, r.child(), "usage"), day(r));
            JSONArray out = new JSONArray();
            for (int i = 0; i < usage.length(); i++) {
                JSONObject u = usage.getJSONObject(i);
                out.put(new JSONObject().put("appName", u.optString("appName")).put("icon", r.standIn.url() + u.optString("icon"))
                        .put("useTime", u.optInt("useTime")).put("openNum", u.optInt("openNum"))
                        .put("dayMaxUseTime", u.optInt("dayMaxUseTime")).put("maxTime", 0)
                        .put("openTime", u.optLong("createTime")).put("createTime", u.optLong("createTime")));
            }
            return out;
        });

        // app authority list {token,did,datetime?} → [AuthBean]: the apps on the phone by that day
        s.on("getAuthList", r -> {
            Child c = r.child();
            return authList(r, c, day(r));
        });

        // toggle one app's authority {token,did,packNames,state}
        s.on("confirmOrder", r -> {
            if (r.p.has("isAll")) return BackendStandIn.NOT_MINE; // every app at once: SettingHandlers
            Child c = r.child();
            String pack = r.need("packNames");
            if (phoneApp(r, c, pack) == null) throw new Fail(1, "孩子手机上没有该应用");
            JSONObject auth = c.data.optJSONObject("auth");
            if (auth == null) c.data.put("auth", auth = new JSONObject());
            auth.put(pack, r.num("state", 0));
            return null;
        });

        // green-net captures of the day {token,did,datetime?} → [ShotBean]
        s.on("getShotList", r -> inDay(list(r, r.child(), "captures"), day(r)));

        // ask the child's phone for a location report {token,did}: an online phone reports where it is now
        // (child-phone.json "current") and the server pushes type 62 over the websocket; an offline one never answers
        s.on("getRecordState", r -> {
            Child c = r.child();
            if (c.online) {
                JSONObject now = r.state.phone.optJSONObject("current");
                if (now != null) {
                    JSONObject report = new JSONObject(now.toString()).put("createTime", System.currentTimeMillis() / 1000);
                    JSONArray reported = c.data.optJSONArray("reported");
                    if (reported == null) c.data.put("reported", reported = new JSONArray());
                    reported.put(report);
                    BackendStandIn standIn = r.standIn;
                    Thread t = new Thread(() -> {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                        }
                        standIn.push("{\"type\":62,\"data\":{\"did\":" + JSONObject.quote(c.did) + "}}");
                    });
                    t.setDaemon(true);
                    t.start();
                }
            }
            return new BackendStandIn.Reply(null, "已通知孩子端上报位置");
        });

        // new safe area {token,did,desc,addr,long,lati,safeValue,check}: a member's feature (code 1 otherwise)
        s.on("clearCache", r -> {
            Account a = r.account();
            Child c = r.child();
            if (a.level == 0 || a.expireTime * 1000 < System.currentTimeMillis()) throw new Fail(1, "会员已过期，请开通会员");
            int range = Integer.parseInt(r.need("safeValue"));
            if (range < 100 || range > 1000) throw new Fail(2, "范围应在100-1000米之间");
            JSONArray areas = c.data.optJSONArray("areas");
            if (areas == null) c.data.put("areas", areas = new JSONArray());
            int id = c.data.optInt("nextAreaId", 1);
            c.data.put("nextAreaId", id + 1);
            areas.put(new JSONObject().put("recordId", String.valueOf(id)).put("desc", r.need("desc"))
                    .put("addr", r.str("addr")).put("long", r.need("long")).put("lati", r.need("lati"))
                    .put("safeValue", r.str("safeValue")).put("check", r.num("check", 1)));
            return null;
        });

        // invite code {token,code}: another account's uid, once per account
        s.on("getDeviceList", r -> {
            Account a = r.account();
            String code = r.need("code");
            if (a.data.has("invitedBy")) throw new Fail(1, "您已填写过邀请码");
            Account inviter = null;
            for (Account o : r.state.accounts) if (String.valueOf(o.uid).equals(code)) inviter = o;
            if (inviter == null || inviter == a) throw new Fail(1, "邀请码无效");
            a.data.put("invitedBy", inviter.uid);
            PersonalHandlers.invited(inviter, a);
            return null;
        });
    }

    /** The backend's published notices (kept in its state from the first ask on). */
    private static JSONArray notices(Req r) throws Exception {
        Object n = r.state.bag.get("notices");
        if (n == null) {
            n = BackendStandIn.array(
                    new JSONObject().put("content", "家长守护使用指南：绑定孩子手机后即可查看孩子的使用情况").put("url", r.standIn.url() + "notice/1.html"),
                    new JSONObject().put("content", "安全区域功能上线：孩子离开区域时及时提醒").put("url", r.standIn.url() + "notice/2.html"));
            r.state.bag.put("notices", n);
        }
        return (JSONArray) n;
    }

    /** A phone the stand-in stands for with this did: child-phone.json "device", or one of its "otherDevices". */
    private static JSONObject phoneDevice(Req r, String did) {
        JSONObject dev = r.state.phone.optJSONObject("device");
        if (dev != null && did.equals(dev.optString("did"))) return dev;
        JSONArray more = r.state.phone.optJSONArray("otherDevices");
        for (int i = 0; more != null && i < more.length(); i++) {
            if (did.equals(more.optJSONObject(i).optString("did"))) return more.optJSONObject(i);
        }
        return null;
    }

    /** A list the child's phone reports (child-phone.json); only the phone of "device" reports any. */
    private static JSONArray list(Req r, Child c, String key) {
        JSONObject dev = r.state.phone.optJSONObject("device");
        if (dev == null || !c.did.equals(dev.optString("did"))) return new JSONArray();
        JSONArray a = r.state.phone.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** The phone's recorded places plus the reports it sent on request. */
    private static JSONArray locations(Req r, Child c) throws Exception {
        JSONArray all = new JSONArray(list(r, c, "locations").toString());
        JSONArray reported = c.data.optJSONArray("reported");
        for (int i = 0; reported != null && i < reported.length(); i++) all.put(reported.get(i));
        return all;
    }

    private static JSONObject phoneApp(Req r, Child c, String pack) {
        JSONArray apps = list(r, c, "apps");
        for (int i = 0; i < apps.length(); i++) {
            if (pack.equals(apps.optJSONObject(i).optString("packName"))) return apps.optJSONObject(i);
        }
        return null;
    }

    /** The apps installed by the end of the day, newest first, with the parent's authority state. */
    private static JSONArray authList(Req r, Child c, long[] day) throws Exception {
        JSONArray apps = list(r, c, "apps");
        JSONObject auth = c.data.optJSONObject("auth");
        JSONArray out = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.optLong("createTime") >= day[1]) continue;
            out.put(new JSONObject().put("appname", app.optString("appname")).put("packName", app.optString("packName"))
                    .put("classify", app.optString("classify")).put("icon", r.standIn.url() + app.optString("icon"))
                    .put("openApkAuth", auth == null ? 0 : auth.optInt(app.optString("packName")))
                    .put("updateTime", app.optLong("createTime")));
        }
        return sortNewest(out, "updateTime");
    }

    private static JSONArray sortNewest(JSONArray a, String key) throws Exception {
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        l.sort((x, y) -> Long.compare(y.optLong(key), x.optLong(key)));
        return new JSONArray(l);
    }

    /** [start, end) in epoch seconds of the asked day ({@code datetime} seconds), today when none. */
    private static long[] day(Req r) {
        long at = r.p.has("datetime") ? r.p.optLong("datetime") * 1000 : System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(at);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis() / 1000;
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, cal.getTimeInMillis() / 1000};
    }

    /** The entries whose createTime falls in the day, newest first. */
    private static JSONArray inDay(JSONArray a, long[] day) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            long t = a.getJSONObject(i).optLong("createTime");
            if (t >= day[0] && t < day[1]) out.put(a.get(i));
        }
        return sortNewest(out, "createTime");
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
