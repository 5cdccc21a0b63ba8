package standin;

import org.json.JSONObject;

/** Start, login, account password/phone and gesture routes (server helper). */
public class LoginHandlers implements Handlers {

    @Override
    public void register(BackendStandIn s) {
        // start-up ping (AppApplication)
        s.on("performAction", r -> null);

        // account lookup {userName} → LoginModel, or no data when no account has that name or phone
        s.on("login", r -> {
            Account a = r.state.account(r.str("userName"));
            if (a == null) return null;
            return new JSONObject().put("regType", a.regType).put("phone", a.phone)
                    .put("pwd", a.password.isEmpty() ? "" : "***");
        });

        // log in → UserBean: loginType 0 {userName,pwd}, 2 {userName(phone),needCode,code}, 1 WeChat {userName(openid),headimg,nickname,sex};
        // with only {token}: the account's profile
        s.on("getUserInfo", r -> {
            if (!r.p.has("loginType")) return r.account().toJson();
            String name = r.need("userName");
            Account a;
            switch (r.num("loginType", -1)) {
                case 0:
                    a = r.state.account(name);
                    if (a == null) throw new Fail(1, "账号不存在");
                    if (a.password.isEmpty() || !a.password.equals(r.str("pwd"))) throw new Fail(1, "账号或密码错误");
                    break;
                case 2:
                    if (!r.state.takeCode(name, r.str("code"))) throw new Fail(1, "验证码错误");
                    a = r.state.account(name);
                    if (a == null) {
                        a = r.state.create(name);
                        a.phone = name;
                        a.regType = 1;
                    }
                    break;
                case 1:
                    a = r.state.byOpenid(name);
                    if (a == null) {
                        a = r.state.create(name);
                        a.openid = name;
                        a.regType = 2;
                    }
                    a.nickname = r.str("nickname");
                    a.headimg = r.str("headimg");
                    a.sex = r.num("sex", 0);
                    break;
                default:
                    throw new Fail(1, "不支持的登录方式");
            }
            r.state.issueToken(a);
            return a.toJson();
        });

        // send an SMS code {userName(phone), type}: 0 login/register, 1 bind phone, 2 password
        s.on("getQuota", r -> {
            String phone = r.str("userName");
            if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
            Account owner = r.state.account(phone);
            int type = r.num("type", 0);
            if (type == 1 && owner != null) throw new Fail(1, "该手机号已被绑定");
            if (type == 2 && owner == null) throw new Fail(1, "该手机号未注册");
            r.state.sendCode(phone);
            return new BackendStandIn.Reply(null, "验证码已发送");
        });

        // verify a code and bind / change the account's phone {token,phone,code,type}
        s.on("removeItem", r -> {
            Account a = r.account();
            String phone = r.need("phone");
            if (!r.state.takeCode(phone, r.str("code"))) throw new Fail(1, "验证码错误");
            Account owner = r.state.account(phone);
            if (owner != null && owner != a) throw new Fail(1, "该手机号已被绑定");
            a.phone = phone;
            return a.toJson();
        });

        // reset password {userName,newPwd,code}: the code sent to the phone (getQuota type 2) proves it;
        // without a code only an account that has no password yet may set one (AccountActivity)
        s.on("getPayRecord", r -> {
            Account a = r.state.account(r.str("userName"));
            if (a == null) throw new Fail(1, "账号不存在");
            if (r.p.has("code") ? !r.state.takeCode(a.phone, r.str("code")) : !a.password.isEmpty())
                throw new Fail(1, "验证码错误");
            a.password = r.need("newPwd");
            return null;
        });

        // gesture / safe password state → GestureModel
        s.on("getGesture", r -> gesture(r.account()));

        // save the gesture {gesturePwd,turnOn,token} or the safe password {type,safePwd,token}
        s.on("getTokenRefresh", LoginHandlers::saveGesture);
        s.on("syncSettings", r -> r.p.has("turnOn") ? saveGesture(r) : BackendStandIn.NOT_MINE);
    }

    private static Object saveGesture(Req r) throws Exception {
        Account a = r.account();
        if (r.p.has("safePwd")) a.safePwd = r.str("safePwd");
        if (r.p.has("gesturePwd")) a.gesturePwd = r.str("gesturePwd");
        if (r.p.has("turnOn")) a.turnOn = r.str("turnOn");
        return gesture(a);
    }

    private static JSONObject gesture(Account a) throws Exception {
        return new JSONObject().put("turnOn", a.turnOn).put("gesturePwd", a.gesturePwd).put("safePwd", a.safePwd);
    }
}
