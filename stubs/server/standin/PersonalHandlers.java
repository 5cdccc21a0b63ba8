package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The personal tab's routes (screens-d): profile, avatar, child device, password, feedback, contacts,
 * invitations, notices, app releases, and membership/billing. Billing answers from the account's own
 * state only: nothing here makes an account a member (see BackendStandIn.grantMembership), every
 * activation card is refused, and an order stays unpaid.
 */
public class PersonalHandlers implements Handlers {
    /** Days of membership an invited friend earns the inviter (WeBean.defaultWinDay). */
    public static final int INVITE_DAYS = 7;

    @Override
    public void register(BackendStandIn s) {
        // the parent's nickname {token,nickname}
        s.on("updateNickname", r -> {
            Account a = r.account();
            a.nickname = r.need("nickname");
            return null;
        });

        // upload token for the parent's avatar {taskid,did,filename,type:7}; the avatar then lives at that key
        s.on("getQiniuToken", r -> {
            if (r.num("type", -1) != 7) return BackendStandIn.NOT_MINE;
            String taskid = r.need("taskid");
            Account a = r.state.account(taskid.substring(0, Math.max(0, taskid.lastIndexOf('#'))));
            String key = "avatar/parent/" + taskid.replace('#', '_') + "_" + r.need("filename");
            if (a != null) a.headimg = r.standIn.url() + key;
            return new JSONObject().put("namekey", key).put("upToken", NetHandlers.upToken(key));
        });

        // a new random password for the child's phone {token}
        s.on("getPassInfo", r -> {
            Account a = r.account();
            a.randPwd = State.digits(6);
            return new JSONObject().put("randPwd", a.randPwd);
        });

        // unbind the child's phone {token,did}
        s.on("getBannerState", r -> {
            Child c = r.child();
            r.account().children.remove(c);
            return new BackendStandIn.Reply(null, "解绑成功");
        });

        // change the password {token,orgPwd,newPwd,newConfirmPwd}
        s.on("updatePassword", r -> {
            Account a = r.account();
            if (!a.password.equals(r.need("orgPwd"))) throw new Fail(1, "原密码错误");
            String pwd = r.need("newPwd");
            if (!pwd.equals(r.need("newConfirmPwd"))) throw new Fail(1, "两次输入的密码不一致");
            a.password = pwd;
            return null;
        });

        // feedback {token,phone,content}, kept in order of arrival
        s.on("submitFeedback", r -> {
            Account a = r.account();
            JSONObject item = new JSONObject().put("uid", a.uid).put("phone", r.need("phone")).put("content", r.need("content"));
            feedback(r.state).put(item);
            return null;
        });

        // crash reports (LogCook's uncaught-exception handler) {sdk_ver,pkg_name,phone_info,exp_type,exp_msg}, kept in order
        s.on("uploadException", r -> {
            crashReports(r.state).put(r.p);
            return null;
        });

        // the service's contacts {token}
        s.on("getServiceInfo", r -> {
            r.account();
            return new JSONObject().put("qq", "800012345").put("qqq", "612345678").put("email", "app@support.example")
                    .put("wxAcc", "sample_wx").put("phone", "0755-00000000");
        });

        // invited friends {token,pageNum,page} → InvitationBean {data:[{invitee}]}
        s.on("getInvitation", r -> {
            Account a = r.account();
            int size = Math.max(1, r.num("pageNum", 10));
            int page = Math.max(1, r.num("page", 1));
            JSONArray all = a.data.optJSONArray("invitees");
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; all != null && i < all.length() && i < page * size; i++) {
                out.put(new JSONObject().put("invitee", all.getString(i)));
            }
            return new JSONObject().put("data", out);
        });

        // the account's notices {token}
        s.on("getNotices", r -> notices(r.account(), r.state));

        // delete one notice {token,recordId}, or all of them {token}
        s.on("disableFeature", r -> {
            JSONArray list = notices(r.account(), r.state);
            String id = r.str("recordId");
            if (id.isEmpty()) {
                while (list.length() > 0) list.remove(0);
                return null;
            }
            for (int i = 0; i < list.length(); i++) {
                if (id.equals(list.getJSONObject(i).optString("recordId"))) {
                    list.remove(i);
                    return null;
                }
            }
            throw new Fail(1, "通知不存在");
        });

        // the latest release {verCode,verName?,type} → VersionBean; without a newer one: the asked version, not forced
        s.on("getVersionInfo", r -> {
            int asked = r.num("verCode", 0);
            JSONObject rel = (JSONObject) r.state.bag.get("release");
            if (rel != null && rel.optInt("verCode") > asked) return rel;
            return new JSONObject().put("verCode", asked).put("verName", r.str("verName")).put("desc", "")
                    .put("url", "").put("power", 0);
        });

        // ---------------------------------------------------------------- membership / billing

        // the plans {token,oldType?}: oldType 1 the current plans, else the old ones (product ids up to 4)
        s.on("getMemberPrices", r -> {
            r.account();
            JSONArray out = new JSONArray();
            for (Object[] p : PLANS) {
                boolean old = (int) p[0] <= 4;
                if (old == (r.num("oldType", 0) != 1)) out.put(plan(p));
            }
            return out;
        });

        // what each kind of member gets {token} → [PayProductIntroBean]: 0 labels, 1 VIP, 2 SVIP, 3 permanent
        s.on("getProductIntros", r -> {
            r.account();
            JSONArray out = new JSONArray();
            for (String[] row : INTROS) {
                JSONObject o = new JSONObject();
                for (int i = 0; i < row.length; i++) o.put("type" + (i + 1), row[i]);
                out.put(o);
            }
            return out;
        });

        // an order for a plan {token,productId} → OrderBean; it stays unpaid (no payment reaches this stand-in)
        s.on("getOrder", r -> {
            Account a = r.account();
            Object[] p = find(r.num("productId", 0));
            if (p == null) throw new Fail(1, "商品不存在");
            String id = "order" + State.digits(10);
            JSONObject order = new JSONObject().put("uid", a.uid).put("productId", p[0]).put("paid", false);
            orders(r.state).put(id, order);
            String payUrl = Boolean.TRUE.equals(r.state.bag.get("h5Pay")) ? r.standIn.url() + "pay/" + id : "";
            return new JSONObject().put("payUrl", payUrl).put("partnerid", "1900000000").put("prepayid", id)
                    .put("noncestr", State.digits(16)).put("timestamp", System.currentTimeMillis() / 1000)
                    .put("sign", State.digits(32));
        });

        // activation cards {token,cardId}: none is valid here
        s.on("activateCard", r -> {
            r.account();
            r.need("cardId");
            throw new Fail(1, "激活码无效或已被使用");
        });
    }

    // ---------------------------------------------------------------- a test's own calls (state it sets up)

    /** Publishes a release (served for download at its url): the answer to getVersionInfo for older versions. */
    public static JSONObject publishRelease(BackendStandIn s, int verCode, String verName, String desc, boolean forced) {
        try {
            String key = "release/app-" + verCode + ".apk";
            s.serve(key, ("release " + verName).getBytes(StandardCharsets.UTF_8));
            JSONObject rel = new JSONObject().put("verCode", verCode).put("verName", verName).put("desc", desc)
                    .put("url", s.url() + key).put("power", forced ? 1 : 0);
            s.state.bag.put("release", rel);
            return rel;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The friend registered with the inviter's code: listed by getInvitation, and the inviter earns INVITE_DAYS. */
    public static void invited(Account inviter, Account friend) {
        try {
            JSONArray list = inviter.data.optJSONArray("invitees");
            if (list == null) inviter.data.put("invitees", list = new JSONArray());
            list.put(friend.userName);
            inviter.data.put("winDay", inviter.data.optInt("winDay") + INVITE_DAYS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Orders are paid through a web page (payUrl) instead of the WeChat SDK. */
    public static void useH5Pay(BackendStandIn s, boolean on) {
        s.state.bag.put("h5Pay", on);
    }

    /** Feedback received so far. */
    public static JSONArray feedback(State state) {
        return (JSONArray) state.bag.computeIfAbsent("feedback", k -> new JSONArray());
    }

    /** Crash reports received so far. */
    public static JSONArray crashReports(State state) {
        return (JSONArray) state.bag.computeIfAbsent("crashReports", k -> new JSONArray());
    }

    // ---------------------------------------------------------------- data

    /** productId, vipdesc, money, oldMoney, remark, days (0 = permanent), legalType (1 SVIP, 2 VIP). */
    static final Object[][] PLANS = {
            {1, "月度会员", 15.0, 20, "老套餐", 30, 2},
            {2, "季度会员", 40.0, 60, "老套餐", 90, 2},
            {3, "年度会员", 120.0, 240, "老套餐", 365, 2},
            {4, "永久会员", 298.0, 598, "老套餐", 0, 1},
            {5, "VIP月卡", 18.0, 30, "VIP全部功能", 30, 2},
            {6, "VIP年卡", 128.0, 216, "VIP全部功能", 365, 2},
            {7, "SVIP年卡", 198.0, 360, "SVIP全部功能", 365, 1},
            {8, "SVIP永久", 398.0, 798, "SVIP全部功能，永久有效", 0, 1},
    };

    static final String[][] INTROS = {
            {"使用报告", "防沉迷", "软件管理", "远程截屏", "远程录音", "插件管理", "绿色上网", "日程与位置"},
            {"每日概要", "3个时段", "20个", "每日10次", "每日10次", "基础插件", "50条", "不限"},
            {"每日详细", "不限时段", "不限数量", "每日30次", "每日30次", "全部插件", "不限条数", "不限"},
            {"每日详细", "不限时段", "不限数量", "不限次数", "不限次数", "全部插件", "不限条数", "不限"},
    };

    static Object[] find(int productId) {
        for (Object[] p : PLANS) if ((int) p[0] == productId) return p;
        return null;
    }

    static JSONObject plan(Object[] p) throws Exception {
        return new JSONObject().put("productId", p[0]).put("vipdesc", p[1]).put("money", p[2]).put("oldMoney", p[3])
                .put("moneyDesc", "￥" + p[2]).put("remark", p[4]);
    }

    static JSONObject orders(State state) {
        return (JSONObject) state.bag.computeIfAbsent("orders", k -> new JSONObject());
    }

    /** The account's notices: the service's announcements, each account's own copy (deletable). */
    static JSONArray notices(Account a, State state) throws Exception {
        JSONArray list = a.data.optJSONArray("notices");
        if (list == null) {
            long now = System.currentTimeMillis() / 1000;
            list = new JSONArray();
            String[][] seed = {
                    {"系统通知", "欢迎使用家长守护", "绑定孩子的手机后即可查看使用情况。"},
                    {"会员通知", "会员权益更新", "SVIP会员新增远程录音次数。"},
                    {"活动通知", "邀请好友得会员", "每邀请一位好友注册，奖励" + INVITE_DAYS + "天会员。"},
            };
            for (int i = 0; i < seed.length; i++) {
                list.put(new JSONObject().put("recordId", String.valueOf(a.uid * 100 + i + 1)).put("title", seed[i][0])
                        .put("content", seed[i][1]).put("details", seed[i][2]).put("createTime", now - (i + 1) * 3600L));
            }
            a.data.put("notices", list);
        }
        return list;
    }
}
