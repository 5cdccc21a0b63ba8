/*
 * Answers the setting routes from in-memory data. The handlers look up the request's bound child;
 * some do this through member, which first rejects an account with no level or an expired one with
 * code 1. They check the request's fields and then read or write the child's data object. The app
 * and plugin lists are read from the state's phone JSON. The helpers anti, list, map and control
 * add a missing entry to the child's data the first time it is used, so even a read can store
 * defaults. Errors are thrown as Fail with a code and a message. confirmOrder returns NOT_MINE
 * unless the request carries isAll.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setting tab routes (screens-c): feature toggles, anti-addiction, eye care, schedule plans, the child's
 * apps (list, categories, whitelist, disable, per-app control plans) and plugins. What the parent sets is
 * kept in the bound child's {@code Child.data}: "anti", "openEyeCare", "plans", "white" (pack → 1),
 * "auth" (pack → openApkAuth, shared with HomeHandlers' confirmOrder; untouched = 1, allowed),
 * "control" (pack → {openControl, options{monthN: seconds}}), "plugins" (recordId → installed).
 * The apps and plugins themselves come from child-phone.json ("apps", "plugins").
 */
public class SettingHandlers implements Handlers {

    @Override
    public void register(BackendStandIn s) {
        // feature toggles {token,did} → SettingBean
        s.on("getSettingBean", r -> {
            Child c = r.child();
            JSONObject anti = anti(c);
            return new JSONObject().put("anti", anti).put("openAnti", anti.optInt("state"))
                    .put("openGreenNet", c.data.optInt("openGreenNet")).put("openEyeCare", c.data.optInt("openEyeCare"))
                    .put("hide", c.data.optInt("hide"));
        });

        // anti-addiction rules {token,did,options: AntiBean JSON} (members only)
        s.on("getWeStatus", r -> {
            Child c = member(r);
            JSONObject o = new JSONObject(r.need("options"));
            JSONArray in = o.optJSONArray("timeRange");
            JSONArray ranges = new JSONArray();
            for (int i = 0; in != null && i < in.length(); i++) {
                JSONObject t = in.getJSONObject(i);
                if (t.optInt("endT") < t.optInt("startT")) throw new Fail(1, "结束时间不能早于开始时间");
                ranges.put(new JSONObject().put("startT", t.optInt("startT")).put("endT", t.optInt("endT"))
                        .put("state", t.optInt("state")));
            }
            if (ranges.length() > 9) throw new Fail(1, "最多9个时间段");
            c.data.put("anti", new JSONObject().put("state", o.optInt("state")).put("interT", o.optInt("interT"))
                    .put("restT", o.optInt("restT")).put("timeRange", ranges));
            return null;
        });

        // eye care {token,did,state} (members only)
        s.on("getPayStatus", r -> {
            Child c = member(r);
            c.data.put("openEyeCare", r.num("state", 0) == 1 ? 1 : 0);
            return null;
        });

        // schedule plans {token,did} → [PlanListBean]
        s.on("getPlanList", r -> list(r.child().data, "plans"));

        // new plan {token,did,week,plainName,desc?,alarm,startT,endT,repeat} (members only)
        s.on("submitAction", r -> {
            Child c = member(r);
            JSONObject plan = plan(r, new JSONObject());
            int id = c.data.optInt("nextPlanId", 1);
            c.data.put("nextPlanId", id + 1);
            plan.put("plainId", String.valueOf(id)).put("did", c.did).put("isCommit", 0)
                    .put("createTime", System.currentTimeMillis() / 1000);
            list(c.data, "plans").put(plan);
            return null;
        });

        // edit a plan {… + plainId} (members only)
        s.on("getTaskList", r -> {
            Child c = member(r);
            plan(r, findPlan(c, r.need("plainId")));
            return null;
        });

        // delete a plan {token,did,plainId}
        s.on("getHomeList", r -> {
            Child c = r.child();
            JSONArray plans = list(c.data, "plans");
            plans.remove(indexOf(plans, findPlan(c, r.need("plainId"))));
            return null;
        });

        // the child's apps {token,did,classfy?} → [AppBean]
        s.on("Option/getApkPageData", r -> {
            Child c = r.child();
            String type = r.str("classfy");
            JSONArray out = new JSONArray();
            for (JSONObject app : apps(r)) {
                if (type.isEmpty() || type.equals(app.optString("classify"))) out.put(appBean(c, app));
            }
            return out;
        });

        // the app categories {token,did} → [TypeAppBean]
        s.on("Option/getGroupApkInfo", r -> {
            r.child();
            Map<String, JSONObject> types = new LinkedHashMap<>();
            for (JSONObject app : apps(r)) {
                JSONObject t = types.get(app.optString("classify"));
                if (t == null) {
                    t = new JSONObject().put("classify", app.optString("classify")).put("num", 0).put("arrIcon", new JSONArray());
                    types.put(app.optString("classify"), t);
                }
                t.put("num", t.optInt("num") + 1);
                t.getJSONArray("arrIcon").put(app.optString("icon"));
            }
            return new JSONArray(types.values());
        });

        // whitelist {token,did} → the whitelisted apps; {…, isWhite:0} → every app with its openWhite
        s.on("Option/getApkWhitePageData", r -> {
            Child c = r.child();
            boolean all = r.p.has("isWhite");
            JSONArray out = new JSONArray();
            for (JSONObject app : apps(r)) {
                int white = map(c, "white").optInt(app.optString("packName"));
                if (!all && white != 1) continue;
                out.put(new JSONObject().put("appname", app.optString("appname")).put("packName", app.optString("packName"))
                        .put("icon", app.optString("icon")).put("classify", app.optString("classify")).put("openWhite", white));
            }
            return out;
        });

        // add to / remove from the whitelist {token,did,packNames (a,b),state}
        s.on("verifyCode", r -> {
            Child c = r.child();
            for (String pack : packs(r)) map(c, "white").put(pack, r.num("state", 0) == 1 ? 1 : 0);
            return null;
        });

        // disable / enable every app {token,did,state,isAll:1} (one app: HomeHandlers' route)
        s.on("confirmOrder", r -> {
            if (!r.p.has("isAll")) return BackendStandIn.NOT_MINE;
            Child c = r.child();
            for (JSONObject app : apps(r)) map(c, "auth").put(app.optString("packName"), r.num("state", 0) == 1 ? 1 : 0);
            return null;
        });

        // one app's details {token,did,packName} → AppBean
        s.on("getAppDetail", r -> {
            Child c = r.child();
            return appBean(c, app(r, r.need("packName")));
        });

        // per-app control switch {token,did,packNames,state} (members only)
        s.on("unbindDevice", r -> {
            Child c = member(r);
            for (String pack : packs(r)) control(c, pack).put("openControl", r.num("state", 0) == 1 ? 1 : 0);
            return null;
        });

        // per-weekday duration {token,did,otherNo?,packNames,week (1,3),seconds,type 0 add/1 edit} (members only)
        s.on("enableFeature", r -> {
            Child c = member(r);
            int seconds = r.num("seconds", 0);
            if (seconds <= 0) throw new Fail(1, "请选择时长");
            String[] days = r.need("week").split(",");
            for (String pack : packs(r)) {
                JSONObject options = control(c, pack).getJSONObject("options");
                for (String d : days) {
                    int day = Integer.parseInt(d.trim());
                    if (day < 0 || day > 6) throw new Fail(1, "星期有误");
                    options.put("month" + day, seconds);
                }
                if (r.p.has("otherNo")) control(c, pack).put("otherNo", r.num("otherNo", 0));
            }
            return null;
        });

        // delete a weekday's duration {token,did,packNames,week (index)} (members only)
        s.on("uploadLog", r -> {
            Child c = member(r);
            for (String pack : packs(r)) control(c, pack).getJSONObject("options").remove("month" + r.num("week", -1));
            return null;
        });

        // plugins {token,did,page,pageNum} → ListData<PluginBean>
        s.on("getPluginList", r -> {
            Child c = r.child();
            JSONArray all = r.state.phone.optJSONArray("plugins");
            int size = Math.max(1, r.num("pageNum", 20));
            int page = Math.max(1, r.num("page", 1));
            int total = all == null ? 0 : all.length();
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
                JSONObject p = all.getJSONObject(i);
                out.put(new JSONObject(p.toString()).put("install", map(c, "plugins").optBoolean(p.optString("recordId"))));
            }
            return new JSONObject().put("pageTotal", Math.max(1, (total + size - 1) / size)).put("data", out);
        });

        // apply / cancel a plugin {token,did,recordId,type 1/0} (members only)
        s.on("getByName", r -> {
            Child c = member(r);
            String id = r.need("recordId");
            JSONArray all = r.state.phone.optJSONArray("plugins");
            boolean known = false;
            for (int i = 0; all != null && i < all.length(); i++) known |= id.equals(all.getJSONObject(i).optString("recordId"));
            if (!known) throw new Fail(1, "插件不存在");
            map(c, "plugins").put(id, r.num("type", 0) == 1);
            return null;
        });
    }

    /** The bound child, when the account is a member (level > 0, not expired); code 1 otherwise. */
    private static Child member(Req r) {
        Account a = r.account();
        if (a.level <= 0 || a.expireTime < System.currentTimeMillis() / 1000) throw new Fail(1, "您的会员已到期，请续费后使用");
        return r.child();
    }

    private static JSONObject anti(Child c) throws Exception {
        JSONObject anti = c.data.optJSONObject("anti");
        if (anti == null) {
            anti = new JSONObject().put("state", 0).put("interT", 0).put("restT", 0).put("timeRange", new JSONArray());
            c.data.put("anti", anti);
        }
        return anti;
    }

    private static JSONObject plan(Req r, JSONObject plan) throws Exception {
        String name = r.need("plainName");
        if (name.length() > 8) throw new Fail(1, "名称最多8个字");
        String week = r.need("week");
        for (String d : week.split(",")) {
            int day = Integer.parseInt(d.trim());
            if (!(day >= 0 && day <= 6) && day != 15 && day != 17) throw new Fail(1, "日期有误");
        }
        return plan.put("plainName", name).put("desc", r.str("desc")).put("week", week).put("alarm", r.num("alarm", 0))
                .put("startT", r.num("startT", 0)).put("endT", r.num("endT", 0)).put("repeat", r.num("repeat", 0));
    }

    private static JSONObject findPlan(Child c, String id) throws Exception {
        JSONArray plans = list(c.data, "plans");
        for (int i = 0; i < plans.length(); i++) {
            if (id.equals(plans.getJSONObject(i).optString("plainId"))) return plans.getJSONObject(i);
        }
        throw new Fail(1, "日程不存在");
    }

    private static int indexOf(JSONArray a, Object o) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) return i;
        return -1;
    }

    private static JSONArray list(JSONObject data, String key) throws Exception {
        JSONArray a = data.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    private static JSONObject map(Child c, String key) throws Exception {
        JSONObject o = c.data.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            c.data.put(key, o);
        }
        return o;
    }

    private static JSONObject control(Child c, String pack) throws Exception {
        JSONObject o = map(c, "control").optJSONObject(pack);
        if (o == null) {
            o = new JSONObject().put("openControl", 0).put("options", new JSONObject());
            map(c, "control").put(pack, o);
        }
        return o;
    }

    private static List<JSONObject> apps(Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray apps = r.state.phone.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) out.add(apps.getJSONObject(i));
        return out;
    }

    private static JSONObject app(Req r, String pack) throws Exception {
        for (JSONObject app : apps(r)) if (pack.equals(app.optString("packName"))) return app;
        throw new Fail(1, "孩子手机上没有该应用");
    }

    private static String[] packs(Req r) throws Exception {
        String[] packs = r.need("packNames").split(",");
        for (String p : packs) app(r, p.trim());
        return packs;
    }

    /** The phone's app with what the parent set: authority, whitelist, control and its weekday durations. */
    private static JSONObject appBean(Child c, JSONObject app) throws Exception {
        String pack = app.optString("packName");
        JSONObject control = control(c, pack);
        JSONObject set = control.getJSONObject("options");
        JSONArray options = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            String key = "month" + (d % 7);
            if (set.has(key)) options.put(new JSONObject().put("week", key).put("useTime", set.getInt(key)));
        }
        String today = "month" + (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1);
        JSONObject auth = map(c, "auth");
        return new JSONObject().put("appname", app.optString("appname")).put("packName", pack)
                .put("verCode", app.optString("verCode")).put("verName", app.optString("verName"))
                .put("icon", app.optString("icon")).put("classify", app.optString("classify"))
                .put("filesize", app.optString("filesize")).put("createTime", app.optLong("createTime"))
                .put("openApkAuth", auth.has(pack) ? auth.optInt(pack) : 1)
                .put("openWhite", map(c, "white").optInt(pack)).put("openControl", control.optInt("openControl"))
                .put("useTime", app.optInt("useTime")).put("maxTime", set.optInt(today))
                .put("isSysDisable", app.optInt("isSysDisable")).put("options", options);
    }
}
