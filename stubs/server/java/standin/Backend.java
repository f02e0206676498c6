/*
 * Stand-in for the app's backend (part of StandInServer): accounts, verification codes, tokens,
 * health settings and the bracelet's day records, all in memory. Every answer is computed from the
 * request and what was stored before.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Backend {
    static final String OK = "0000";
    /** The bracelet's deep-sleep level code (device level 1); 4096 (level 0) is light sleep. */
    static final int DEEP_SLEEP = 4097;
    private static final long DAY = 24L * 3600 * 1000;
    private static final String A = "/fitband-web/";
    private static final String P = "/app-api/";
    private static final String N = "/nss/";
    /** Prefixes under which the sync library is pointed at this server by its callers. */
    private static final String[] SYNC = {"/app-api/", "/ss/"};

    private final Random random = new Random();
    private int nextUserId = 10001;
    /** phone (or tp:type:id for third-party-only accounts) -> profile, password included */
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    /** phone#type -> code; tp codes use type "tp" */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    /** verification token -> phone#type */
    private final Map<String, String> verifyTokens = new HashMap<String, String>();
    /** tpType#openId -> account key */
    private final Map<String, String> thirdParty = new HashMap<String, String>();
    /** phone -> tpType#openId waiting for tpregvalidate */
    private final Map<String, String> thirdPartyApply = new HashMap<String, String>();
    /** account key -> day (local midnight ms) -> uploaded item plus "uploadedAt" */
    private final Map<String, TreeMap<Long, Map<String, Object>>> days = new HashMap<String, TreeMap<Long, Map<String, Object>>>();
    private final Map<String, Object> wallets = new HashMap<String, Object>();
    /* account -> the bracelet bound to it (device/androidBind) */
    private final Map<String, Map<String, Object>> devices = new HashMap<String, Map<String, Object>>();
    /** account key -> the phone pedometer record last uploaded (SensorData/putdata) */
    private final Map<String, Map<String, Object>> phoneRecords = new HashMap<String, Map<String, Object>>();
    private final Set<String> usedWxCodes = new HashSet<String>();
    /** The older screens' context paths, which serve the same endpoints as A. */
    private static final String[] OLD = {"/app-web/", "/band-web/", "/sportsband-web/", "/health-web/", "/service-web/",
            "/web/", "/rank-web/", "/teamapp-web/", "/ringapp-web/"};
    private final List<Map<String, Object>> corporations = new ArrayList<Map<String, Object>>();
    /** mobile -> company application waiting for corporationUser/register */
    private final Map<String, Map<String, Object>> corporationApply = new HashMap<String, Map<String, Object>>();

    void register(StandInServer s) {
        s.route(P + "config/getUIConfig", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // No menu, helper or tab configuration is held, so the app keeps its built-in ones.
                return ok();
            }
        });
        s.route(A + "ad/getAdByCity", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = ok();
                m.put("position", r.param("position"));
                m.put("images", new ArrayList<Object>()); // no advertisements are held
                return m;
            }
        });
        s.route(A + "verificationCode/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return sendCode(r.param("mobile"), r.param("type"));
            }
        });
        s.route(A + "verificationCode/validate", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String key = r.param("mobile") + "#" + r.param("type");
                if (r.param("code") == null || !r.param("code").equals(codes.get(key))) {
                    return fail("b004", "验证码输入有误");
                }
                codes.remove(key);
                String token = UUID.randomUUID().toString().replace("-", "");
                verifyTokens.put(token, key);
                Map<String, Object> m = ok();
                m.put("token", token);
                return m;
            }
        });
        s.route(A + "account/register", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String phone = r.param("username");
                if (accounts.containsKey(phone)) {
                    return fail("c001", "手机号码已被注册");
                }
                if (!(phone + "#1").equals(verifyTokens.get(r.param("token")))) {
                    return fail("b003", "令牌无效");
                }
                if (empty(r.param("password"))) {
                    return fail("c004", "输入参数不合法");
                }
                verifyTokens.remove(r.param("token"));
                Map<String, Object> acc = newAccount(phone);
                acc.put("mobile", phone);
                acc.put("password", r.param("password"));
                return signedIn(phone);
            }
        });
        s.route(A + "account/login", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> acc = accounts.get(r.param("username"));
                if (acc == null || acc.get("password") == null || !acc.get("password").equals(r.param("password"))) {
                    return fail("b001", "手机号码或登录密码错误");
                }
                return signedIn(r.param("username"));
            }
        });
        s.route(A + "account/getBackPassword", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String key = verifyTokens.get(r.param("token"));
                if (key == null || !key.endsWith("#4") || empty(r.param("password"))) {
                    return fail("b003", "令牌无效");
                }
                verifyTokens.remove(r.param("token"));
                accounts.get(key.substring(0, key.length() - 2)).put("password", r.param("password"));
                return ok();
            }
        });
        s.route(A + "account/updateBaseInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String nick = r.param("nickname");
                if (nick != null && nickTaken(nick, user)) {
                    return fail("c002", "昵称已被使用");
                }
                Map<String, Object> acc = accounts.get(user);
                for (String f : new String[]{"nickname", "gender", "height", "weight", "birthday", "age", "avatar",
                        "realName", "province", "city", "county", "district", "job", "idNumber"}) {
                    if (r.param(f) != null) {
                        acc.put(f, r.param(f));
                    }
                }
                return ok();
            }
        });
        s.route(A + "tpaccount/tplogin", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String tp = r.param("tpType") + "#" + (empty(r.param("tpOpenId")) ? r.param("tpAccessToken") : r.param("tpOpenId"));
                String user = thirdParty.get(tp);
                boolean created = false;
                if (user == null && "1".equals(r.param("autoReg"))) {
                    user = "tp:" + tp;
                    newAccount(user);
                    thirdParty.put(tp, user);
                    created = true;
                }
                if (user == null) {
                    Map<String, Object> m = ok();
                    m.put("firstLogin", "1"); // no account yet: the app asks for a phone to bind
                    return m;
                }
                Map<String, Object> m = thirdPartyReply(user);
                m.put("firstLogin", created ? "1" : "0");
                return m;
            }
        });
        s.route(A + "tpaccount/tpregapply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (empty(r.param("tpType")) || empty(r.param("tpAccessToken"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = sendCode(r.param("mobile"), "tp");
                if (OK.equals(m.get("returnCode"))) {
                    thirdPartyApply.put(r.param("mobile"), r.param("tpType") + "#"
                            + (empty(r.param("tpOpenId")) ? r.param("tpAccessToken") : r.param("tpOpenId")));
                }
                return m;
            }
        });
        s.route(A + "tpaccount/tpregvalidate", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String phone = r.param("mobile");
                String code = r.param("validateCode");
                if (code == null || !code.equals(codes.get(phone + "#tp")) || !thirdPartyApply.containsKey(phone)) {
                    return fail("b004", "验证码输入有误");
                }
                codes.remove(phone + "#tp");
                boolean created = !accounts.containsKey(phone);
                if (created) {
                    newAccount(phone).put("mobile", phone);
                }
                thirdParty.put(thirdPartyApply.remove(phone), phone);
                Map<String, Object> m = thirdPartyReply(phone);
                m.put("newUser", created ? "1" : "0");
                return m;
            }
        });
        s.route(N + "nickname/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String[] a = {"快乐的", "勇敢的", "安静的", "奔跑的", "清晨的", "闪亮的"};
                String[] b = {"小鹿", "海豚", "山雀", "猎豹", "白鸽", "骏马"};
                String nick;
                do {
                    nick = a[random.nextInt(a.length)] + b[random.nextInt(b.length)] + (100 + random.nextInt(900));
                } while (nickTaken(nick, null));
                Map<String, Object> m = ok();
                m.put("nickName", nick);
                return m;
            }
        });
        s.route(A + "health/sethealthnum", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (!isNumber(r.param("height")) || !isNumber(r.param("weight"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> acc = accounts.get(user);
                acc.put("height", r.param("height"));
                acc.put("weight", r.param("weight"));
                acc.put("healthDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                Map<String, Object> m = ok();
                m.put("healthNumber", bmi(acc));
                return m;
            }
        });
        s.route(A + "health/setsporttarget", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return setTarget(r, "targetFoots", "sportTarget");
            }
        });
        s.route(A + "health/setsleeptarget", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return setTarget(r, "sleepLenTime", "sleepTarget");
            }
        });
        s.route(A + "health/querynowhealthnum", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> acc = accounts.get(user);
                if (!isNumber((String) acc.get("height")) || !isNumber((String) acc.get("weight"))) {
                    return fail("c004", "尚未设置身高体重");
                }
                double bmi = Double.parseDouble(bmi(acc));
                Map<String, Object> m = ok();
                for (String f : new String[]{"healthDate", "height", "weight", "age", "gender"}) {
                    m.put(f, acc.get(f));
                }
                m.put("healthNumber", bmi(acc));
                // the stored targets, else the recommendation for the BMI band
                m.put("ssportRecommen", acc.containsKey("sportTarget") ? acc.get("sportTarget")
                        : String.valueOf(bmi > 27 ? 17000 : bmi > 18.5 && bmi < 23.9 ? 6000 : 10000));
                m.put("sleepRecommen", acc.containsKey("sleepTarget") ? acc.get("sleepTarget") : "480");
                return m;
            }
        });
        // WeChat sign-in (api.weixin.qq.com): the code from the WeChat SDK is exchanged once for a
        // token and the openid of the WeChat user it names.
        s.route("/sns/oauth2/access_token", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String code = r.param("code");
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                if (empty(code) || empty(r.param("appid")) || !usedWxCodes.add(code)) {
                    m.put("errcode", 40029);
                    m.put("errmsg", "invalid code");
                    return m;
                }
                m.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                m.put("expires_in", 7200);
                m.put("openid", "wx" + UUID.nameUUIDFromBytes((r.param("appid") + ":" + code).getBytes()).toString().replace("-", ""));
                return m;
            }
        });
        for (String prefix : SYNC) {
            s.route(prefix + "sync/datalist", new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    return dateList(r);
                }
            });
            s.route(prefix + "sync/putdata", new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    return putData(r);
                }
            });
            s.route(prefix + "sync/getdata", new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    return getData(r);
                }
            });
        }
        s.route(A + "param/getappnewversion", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // No newer build is held: the newest version is the one the app runs.
                Map<String, Object> m = ok();
                m.put("appVersion", r.param("version") == null ? "" : r.param("version"));
                m.put("isGoUp", "0");
                m.put("appUrl", "");
                m.put("appVerContent", "");
                return m;
            }
        });
        s.route(P + "device/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                List<Object> bound = new ArrayList<Object>();
                if (devices.containsKey(user)) {
                    bound.add(devices.get(user));
                }
                m.put("devices", bound);
                Map<String, Object> acc = accounts.get(user);
                if (acc.containsKey("sportTarget")) {
                    m.put("sportRecommen", acc.get("sportTarget"));
                }
                if (acc.containsKey("sleepTarget")) {
                    m.put("sleepRecommen", acc.get("sleepTarget"));
                }
                return m;
            }
        });
        s.route(P + "device/androidBind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String mac = r.param("deviceMac");
                String serial = r.param("deviceSerial");
                if (empty(mac) || empty(serial) || !isNumber(r.param("generation"))) {
                    return fail("c004", "输入参数不合法");
                }
                for (Map.Entry<String, Map<String, Object>> e : devices.entrySet()) {
                    if (!e.getKey().equals(user) && serial.equals(e.getValue().get("deviceSerial"))) {
                        return fail("c010", "设备已被其他帐号绑定");
                    }
                }
                Map<String, Object> device = new LinkedHashMap<String, Object>();
                device.put("deviceMac", mac);
                device.put("deviceSerial", serial);
                device.put("generation", Integer.parseInt(r.param("generation")));
                device.put("bindTime", System.currentTimeMillis());
                devices.put(user, device);
                return ok();
            }
        });
        s.route(P + "reminder/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("reminders", new ArrayList<Object>()); // no reminder is saved on this server
                return m;
            }
        });
        s.route(A + "wallet/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("cards", new ArrayList<Object>()); // no card is opened on this server
                return m;
            }
        });
        s.route(P + "SensorData/putdata", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // p: the phone's pedometer record (JSON text) with the user's access token in it
                Map<String, Object> record;
                try {
                    record = StandInServer.asMap(new StandInServer.JsonReader(r.param("p")).value());
                } catch (RuntimeException e) {
                    return fail("c004", "输入参数不合法");
                }
                String user = record.get("accessToken") == null ? null : accessTokens.get(String.valueOf(record.get("accessToken")));
                if (user == null) {
                    return badToken();
                }
                if (!(record.get("walks") instanceof List)) {
                    return fail("c004", "输入参数不合法");
                }
                phoneRecords.put(user, record);
                return ok();
            }
        });
        s.route(P + "SensorData/getdata", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return getData(r);
            }
        });
        // ---- the older screen set (cn.quatevia.activity, com.callavo.flyfuring): its own endpoints,
        // then every endpoint above also under the context paths that its URLs name ----
        final StandInServer.Handler register = s.routeOf(A + "account/register");
        s.route(A + "device/listbinddevice", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<Object> bound = new ArrayList<Object>();
                Map<String, Object> d = devices.get(user);
                if (d != null) {
                    Map<String, Object> device = new LinkedHashMap<String, Object>();
                    device.put("deviceAddress", d.get("deviceMac"));
                    device.put("deviceSerial", d.get("deviceSerial"));
                    device.put("bindDt", String.valueOf(d.get("bindTime")));
                    bound.add(device);
                }
                Map<String, Object> m = ok();
                m.put("devices", bound);
                return m;
            }
        });
        s.route(A + "adv/missionCenter", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = ok();
                m.put("ads", new ArrayList<Object>()); // no advertisement or mission is held
                return m;
            }
        });
        s.route(A + "corporation/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> c : corporations) {
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("id", c.get("id"));
                    e.put("name", c.get("name"));
                    e.put("logo", "");
                    list.add(e);
                }
                Map<String, Object> m = ok();
                m.put("corporations", list);
                return m;
            }
        });
        s.route(A + "subsidiary/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> c = corporation(r.param("corporationId"));
                if (c == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                m.put("subsidiaries", c.get("subsidiaries"));
                return m;
            }
        });
        s.route(A + "corporationUser/apply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> c = corporation(r.param("corporationId"));
                if (c == null || !String.valueOf(c.get("code")).equals(r.param("corporationCode"))) {
                    return fail("c029", "企业代码无效");
                }
                if (empty(r.param("name"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = sendCode(r.param("mobile"), "1");
                if (OK.equals(m.get("returnCode"))) {
                    Map<String, Object> apply = new LinkedHashMap<String, Object>();
                    for (String f : new String[]{"corporationId", "subsidiaryId", "departmentId", "name"}) {
                        apply.put(f, r.param(f));
                    }
                    corporationApply.put(r.param("mobile"), apply);
                }
                return m;
            }
        });
        s.route(A + "corporationUser/register", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> apply = corporationApply.get(r.param("username"));
                if (apply == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = register.handle(r);
                if (OK.equals(m.get("returnCode"))) {
                    Map<String, Object> acc = accounts.get(r.param("username"));
                    acc.put("realName", apply.get("name"));
                    acc.put("corporationId", apply.get("corporationId"));
                    acc.put("subsidiaryId", apply.get("subsidiaryId"));
                    acc.put("departmentId", apply.get("departmentId"));
                    corporationApply.remove(r.param("username"));
                }
                return m;
            }
        });
        for (String prefix : OLD) {
            s.alias(prefix, A);
        }
        // ---- the older screen set's menus (issue 16): body data, tasks, rankings, company teams,
        // messages, settings, band and wallet; served under the older context paths as above ----
        final StandInServer.Handler setHealth = s.routeOf(A + "health/sethealthnum");
        s.route(A + "health/sethealthnum", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = setHealth.handle(r);
                if (OK.equals(m.get("returnCode"))) {
                    Map<String, Object> acc = accounts.get(user(r));
                    if ("1".equals(r.param("isUpdateUserInfo"))) {
                        for (String f : new String[]{"gender", "age"}) {
                            if (r.param(f) != null) {
                                acc.put(f, r.param(f));
                            }
                        }
                    }
                    Map<String, Object> h = new LinkedHashMap<String, Object>();
                    h.put("date", new Date());
                    h.put("height", acc.get("height"));
                    h.put("weight", acc.get("weight"));
                    h.put("bmi", m.get("healthNumber"));
                    health(user(r)).add(h);
                }
                return m;
            }
        });
        s.route(A + "health/queryhishealthnum", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                return page(r, "healthNums", healthRows(health(user)));
            }
        });
        s.route(A + "activity/activitylist", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> act : activities) {
                    list.add(activityRow(act, user));
                }
                Map<String, Object> m = ok();
                m.put("activities", list);
                return m;
            }
        });
        s.route(A + "activity/activitydetail", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> act = activity(r.param("actId"));
                if (act == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                m.putAll(activityRow(act, user));
                return m;
            }
        });
        s.route(A + "activity/startactivity", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> act = activity(r.param("actId"));
                if (act == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> mine = joined(user, act);
                if (mine == null) {
                    if (applyDaysLeft(act) < 0) {
                        return fail("c028", "活动已结束");
                    }
                    if (act.get("code") != null && !act.get("code").equals(r.param("activityCode"))) {
                        return fail("c021", "激活码无效");
                    }
                    mine = new LinkedHashMap<String, Object>();
                    mine.put("id", String.valueOf(myActivities.size() + 1));
                    mine.put("actId", act.get("actId"));
                    mine.put("user", user);
                    mine.put("start", midnight(System.currentTimeMillis()));
                    mine.put("awarded", Boolean.FALSE);
                    myActivities.add(mine);
                }
                Map<String, Object> m = ok();
                m.put("myActId", mine.get("id"));
                return m;
            }
        });
        s.route(A + "activity/myactivitylist", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> mine : myActivities) {
                    if (mine.get("user").equals(user)) {
                        Map<String, Object> act = activity((String) mine.get("actId"));
                        Map<String, Object> p = progress(mine);
                        Map<String, Object> e = new LinkedHashMap<String, Object>();
                        e.put("id", mine.get("id"));
                        e.put("actId", act.get("actId"));
                        e.put("actName", act.get("actName"));
                        e.put("completeStatus", p.get("completeStatus"));
                        e.put("actStatus", p.get("completeStatus"));
                        e.put("hasDay", p.get("remainingDays"));
                        e.put("actAward", act.get("actAward"));
                        e.put("actAwardText", act.get("actAwardText"));
                        e.put("actPeoples", String.valueOf(joiners(act)));
                        e.put("completionRate", p.get("percentage"));
                        e.put("avgCompletionRate", String.valueOf(averageRate(act)));
                        e.put("awardStatus", p.get("awardStatus"));
                        e.put("actImgUrl", "");
                        list.add(e);
                    }
                }
                Map<String, Object> m = ok();
                if (!list.isEmpty()) {
                    m.put("activities", list); // none joined: no list, and the app shows its hint
                }
                return m;
            }
        });
        s.route(A + "activity/myactivitydetail", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> mine = myActivity(r.param("id"), user);
                if (mine == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                m.putAll(progress(mine));
                return m;
            }
        });
        s.route(A + "activity/getactivityreward", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // actId names the user's joined task (its id, as the progress page holds it)
                Map<String, Object> mine = myActivity(r.param("actId"), user);
                Map<String, Object> m = ok();
                if (mine == null || !"2".equals(progress(mine).get("completeStatus"))) {
                    m.put("success", "0");
                    m.put("message", "任务尚未完成，暂不能领取奖励");
                } else if (Boolean.TRUE.equals(mine.get("awarded"))) {
                    m.put("success", "0");
                    m.put("message", "奖励已领取");
                } else {
                    mine.put("awarded", Boolean.TRUE);
                    m.put("success", "1");
                    m.put("message", "领取成功：" + activity((String) mine.get("actId")).get("actAwardText"));
                }
                return m;
            }
        });
        for (final String period : new String[]{"Daily", "Weekly", "Monthly"}) {
            s.route(A + "ranking/personal" + period, new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    String user = user(r);
                    if (user == null) {
                        return badToken();
                    }
                    long[] range = period(r, period);
                    if (range == null) {
                        return fail("c004", "输入参数不合法");
                    }
                    List<String> ranked = rankUsers(new ArrayList<String>(accounts.keySet()), range);
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < ranked.size() && i < number(r); i++) {
                        Map<String, Object> e = person(ranked.get(i));
                        e.put("steps", String.valueOf(steps(ranked.get(i), range)));
                        e.put("rankingNumber", String.valueOf(i + 1));
                        e.put("isSelf", ranked.get(i).equals(user) ? "1" : "0");
                        list.add(e);
                    }
                    Map<String, Object> self = new LinkedHashMap<String, Object>();
                    self.put("steps", String.valueOf(steps(user, range)));
                    self.put("rankingNumber", String.valueOf(ranked.indexOf(user) + 1));
                    self.put("objective", accounts.get(user).get("sportTarget"));
                    return rankingReply(list, self);
                }
            });
            s.route(A + "ranking/team" + period, new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    String user = user(r);
                    if (user == null) {
                        return badToken();
                    }
                    long[] range = period(r, period);
                    if (range == null) {
                        return fail("c004", "输入参数不合法");
                    }
                    List<Map<String, Object>> ranked = rankTeams(range);
                    List<Object> list = new ArrayList<Object>();
                    String mine = "";
                    for (int i = 0; i < ranked.size() && i < number(r); i++) {
                        Map<String, Object> t = ranked.get(i);
                        Map<String, Object> e = teamRow(t, user);
                        e.put("steps", String.valueOf(averageSteps(t, range)));
                        e.put("rankingNumber", String.valueOf(i + 1));
                        list.add(e);
                        mine = "1".equals(e.get("isMember")) && mine.isEmpty() ? String.valueOf(i + 1) : mine;
                    }
                    Map<String, Object> self = new LinkedHashMap<String, Object>();
                    self.put("rankingNumber", mine);
                    return rankingReply(list, self);
                }
            });
            s.route(A + "teamRanking/member" + period, new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    String user = user(r);
                    if (user == null) {
                        return badToken();
                    }
                    Map<String, Object> team = team(r.param("teamId"));
                    long[] range = period(r, period);
                    if (team == null || range == null) {
                        return fail("c004", "输入参数不合法");
                    }
                    @SuppressWarnings("unchecked")
                    List<String> ranked = rankUsers((List<String>) team.get("members"), range);
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < ranked.size(); i++) {
                        Map<String, Object> e = person(ranked.get(i));
                        e.put("steps", String.valueOf(steps(ranked.get(i), range)));
                        e.put("rankingNumber", String.valueOf(i + 1));
                        e.put("isSelf", ranked.get(i).equals(user) ? "1" : "0");
                        list.add(e);
                    }
                    Map<String, Object> m = page(r, "list", list);
                    m.put("date", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
                    return m;
                }
            });
        }
        s.route(A + "ranking/self", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String who = r.param("id") == null ? user : userById(r.param("id"));
                if (who == null) {
                    return fail("c004", "输入参数不合法");
                }
                long today = midnight(System.currentTimeMillis());
                long[] day = {today, today};
                List<String> ranked = rankUsers(new ArrayList<String>(accounts.keySet()), day);
                Map<String, Object> m = ok();
                m.putAll(person(who));
                m.put("dailySteps", String.valueOf(steps(who, day)));
                m.put("rankingNumber", String.valueOf(ranked.indexOf(who) + 1));
                int below = 0;
                for (String u : ranked) {
                    below += steps(u, day) < steps(who, day) ? 1 : 0;
                }
                m.put("rankingPercentage", String.valueOf(ranked.size() < 2 ? 100 : below * 100 / (ranked.size() - 1)));
                long top = 0;
                long topDay = today;
                double km = 0;
                for (Map.Entry<Long, Map<String, Object>> e : days(who).entrySet()) {
                    long n = steps(who, new long[]{e.getKey(), e.getKey()});
                    km += n * stride(who);
                    if (n > top) {
                        top = n;
                        topDay = e.getKey();
                    }
                }
                m.put("topDailySteps", String.valueOf(top));
                m.put("topDailyRank", String.valueOf(rankUsers(new ArrayList<String>(accounts.keySet()),
                        new long[]{topDay, topDay}).indexOf(who) + 1));
                m.put("totalDistance", String.valueOf(round(km, 2)));
                int done = 0;
                for (Map<String, Object> mine : myActivities) {
                    done += mine.get("user").equals(who) && "2".equals(progress(mine).get("completeStatus")) ? 1 : 0;
                }
                m.put("taskCompleted", String.valueOf(done));
                return m;
            }
        });
        s.route(A + "ranking/team", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> team = team(r.param("teamId"));
                if (team == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                m.put("name", team.get("name"));
                m.put("logo", "");
                m.put("subsidiaryName", corporation((String) team.get("corporationId")).get("name"));
                m.put("departmentName", team.get("leader"));
                @SuppressWarnings("unchecked")
                List<String> members = (List<String>) team.get("members");
                m.put("memberCount", String.valueOf(members.size()));
                long best = 0;
                long bestDay = 0;
                int active = 0;
                for (long d = midnight(((Date) team.get("created")).getTime()); d <= System.currentTimeMillis(); d = nextDay(d)) {
                    long avg = averageSteps(team, new long[]{d, d});
                    int walked = 0;
                    for (String u : members) {
                        walked += steps(u, new long[]{d, d}) > 0 ? 1 : 0;
                    }
                    active = Math.max(active, walked);
                    if (avg > best || bestDay == 0) {
                        best = avg;
                        bestDay = d;
                    }
                }
                m.put("topDailySteps", String.valueOf(best));
                m.put("topDailyRank", String.valueOf(rankTeams(new long[]{bestDay, bestDay}).indexOf(team) + 1));
                m.put("topDailyMembers", String.valueOf(active));
                return m;
            }
        });
        final StandInServer.Handler corporationList = s.routeOf(A + "corporation/list");
        s.route(A + "corporation/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = corporationList.handle(r);
                String user = user(r);
                Object mine = user == null ? null : accounts.get(user).get("corporationId");
                if (mine != null) {
                    m.put("myCorporationId", mine);
                    m.put("myCorporationName", corporation((String) mine).get("name"));
                }
                return m;
            }
        });
        s.route(A + "corporationUser/getApplyInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> c = corporation(r.param("id"));
                if (c == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                Map<String, Object> acc = accounts.get(user);
                m.put("name", c.get("name"));
                m.put("logo", "");
                int members = 0;
                for (Map<String, Object> a : accounts.values()) {
                    members += c.get("id").equals(a.get("corporationId")) ? 1 : 0;
                }
                int teamCount = 0;
                for (Map<String, Object> t : teams) {
                    teamCount += c.get("id").equals(t.get("corporationId")) ? 1 : 0;
                }
                m.put("memberCount", String.valueOf(members));
                m.put("teamCount", String.valueOf(teamCount));
                m.put("realName", acc.get("realName") == null ? "" : acc.get("realName"));
                m.put("mobile", acc.get("mobile"));
                m.put("subsidiaries", c.get("subsidiaries"));
                return m;
            }
        });
        final StandInServer.Handler corporationApply = s.routeOf(A + "corporationUser/apply");
        s.route(A + "corporationUser/apply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return corporationApply.handle(r); // registering: the code goes to the phone
                }
                // a signed-in user joins the company with its code
                Map<String, Object> c = corporation(r.param("corporationId"));
                if (c == null || !String.valueOf(c.get("code")).equals(r.param("corporationCode"))) {
                    return fail("c029", "企业代码无效");
                }
                if (empty(r.param("name")) || empty(r.param("departmentId"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> acc = accounts.get(user);
                for (String f : new String[]{"corporationId", "subsidiaryId", "departmentId"}) {
                    acc.put(f, r.param(f));
                }
                acc.put("realName", r.param("name"));
                return ok();
            }
        });
        s.route(A + "corporationTeam/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Object mine = accounts.get(user).get("corporationId");
                String keyword = r.param("keyword") == null ? "" : r.param("keyword");
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> t : teams) {
                    if (t.get("corporationId").equals(mine) && ((String) t.get("name")).contains(keyword)) {
                        list.add(teamRow(t, user));
                    }
                }
                return page(r, "teams", list);
            }
        });
        s.route(A + "corporationTeam/details", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("id"));
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                @SuppressWarnings("unchecked")
                List<String> members = (List<String>) t.get("members");
                Map<String, Object> m = ok();
                m.putAll(teamRow(t, user));
                m.put("createTime", new SimpleDateFormat("yyyyMMdd").format((Date) t.get("created")));
                m.put("leaderName", t.get("leader"));
                List<Object> people = new ArrayList<Object>();
                for (String u : members) {
                    people.add(person(u));
                }
                m.put("members", people);
                m.put("isTeamMember", members.contains(user) ? "1"
                        : t.get("corporationId").equals(accounts.get(user).get("corporationId")) ? "0" : "-1");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> posts = (List<Map<String, Object>>) t.get("posts");
                Long seen = (Long) t.get("seen:" + user);
                m.put("hasNewPost", !posts.isEmpty() && (seen == null || (Long) posts.get(0).get("time") > seen) ? "1" : "0");
                m.put("taskCount", "0");
                return m;
            }
        });
        s.route(A + "corporationTeam/apply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("id"));
                if (t == null || !t.get("corporationId").equals(accounts.get(user).get("corporationId"))) {
                    return fail("c004", "请先加入该群组所在的企业");
                }
                if (!t.get("code").equals(r.param("teamCode"))) {
                    return fail("c030", "群组邀请码无效");
                }
                @SuppressWarnings("unchecked")
                List<String> members = (List<String>) t.get("members");
                if (!members.contains(user)) {
                    members.add(user);
                }
                return ok();
            }
        });
        s.route(A + "corporationTeam/quit", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("teamId"));
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                ((List<?>) t.get("members")).remove(user);
                return ok();
            }
        });
        s.route(A + "corporationTeam/getMembers", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> t = team(r.param("id"));
                if (user == null || t == null || !((List<?>) t.get("members")).contains(user)) {
                    return user == null ? badToken() : fail("c004", "输入参数不合法");
                }
                // grouped under the first letter of the nickname ("#" when it is no Latin letter)
                TreeMap<String, List<Object>> groups = new TreeMap<String, List<Object>>();
                for (Object u : (List<?>) t.get("members")) {
                    Map<String, Object> p = person((String) u);
                    String nick = String.valueOf(p.get("nickname"));
                    String tag = nick.length() > 0 && Character.isLetter(nick.charAt(0)) && nick.charAt(0) < 128
                            ? nick.substring(0, 1).toUpperCase() : "#";
                    Map<String, Object> acc = accounts.get(u);
                    p.put("departmentName", departmentName((String) acc.get("departmentId")));
                    if (!groups.containsKey(tag)) {
                        groups.put(tag, new ArrayList<Object>());
                    }
                    groups.get(tag).add(p);
                }
                List<Object> members = new ArrayList<Object>();
                for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
                    Map<String, Object> g = new LinkedHashMap<String, Object>();
                    g.put("tag", e.getKey());
                    g.put("datas", e.getValue());
                    members.add(g);
                }
                Map<String, Object> m = ok();
                m.put("members", members);
                return m;
            }
        });
        s.route(A + "teamPost/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> t = team(r.param("id"));
                if (user == null || t == null || !((List<?>) t.get("members")).contains(user)) {
                    return user == null ? badToken() : fail("c004", "输入参数不合法");
                }
                t.put("seen:" + user, System.currentTimeMillis());
                @SuppressWarnings("unchecked")
                List<Object> posts = (List<Object>) t.get("posts");
                return page(r, "posts", posts);
            }
        });
        s.route(A + "teamPost/publish", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> t = team(r.param("teamId"));
                if (user == null || t == null || !((List<?>) t.get("members")).contains(user)) {
                    return user == null ? badToken() : fail("c004", "输入参数不合法");
                }
                if (empty(r.param("content")) && r.files.isEmpty()) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> post = new LinkedHashMap<String, Object>();
                post.put("id", String.valueOf(++postCount));
                Map<String, Object> poster = person(user);
                post.put("poster", poster);
                post.put("content", r.param("content") == null ? "" : r.param("content"));
                List<Object> attachments = new ArrayList<Object>();
                for (String f : r.files.keySet()) {
                    Map<String, Object> a = new LinkedHashMap<String, Object>();
                    a.put("id", post.get("id") + "-" + (attachments.size() + 1));
                    a.put("url", "http://api001.fitband.example/band-web/teamPost/attachment?id=" + a.get("id"));
                    attachments.add(a);
                    pictures.put((String) a.get("id"), r.files.get(f));
                }
                post.put("attachments", attachments);
                post.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                post.put("time", System.currentTimeMillis());
                @SuppressWarnings("unchecked")
                List<Object> posts = (List<Object>) t.get("posts");
                posts.add(0, post);
                return ok();
            }
        });
        s.route(A + "teamPost/attachment", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                byte[] picture = pictures.get(r.param("id"));
                if (picture == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("bytes", picture);
                m.put("type", "image/jpeg");
                return m;
            }
        });
        s.route(A + "teamTask/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // no team task is held: teams here are given members and posts only
                return page(r, "tasks", new ArrayList<Object>());
            }
        });
        s.route(A + "msg/msgstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // msgStat 2: the unread messages of each type; otherwise all of them
                boolean unread = "2".equals(r.param("msgStat"));
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, String> type : MESSAGE_TYPES.entrySet()) {
                    int n = 0;
                    for (Map<String, Object> msg : messages(user)) {
                        n += type.getKey().equals(msg.get("type")) && (!unread || "0".equals(msg.get("msgStat"))) ? 1 : 0;
                    }
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("msgType", type.getKey());
                    e.put("msgName", type.getValue());
                    e.put("msgImgUrl", "");
                    e.put("count", String.valueOf(n));
                    list.add(e);
                }
                Map<String, Object> m = ok();
                m.put("msgs", list);
                return m;
            }
        });
        s.route(A + "msg/listusermsg", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> msg : messages(user)) {
                    if (msg.get("type").equals(r.param("msgType"))) {
                        Map<String, Object> e = new LinkedHashMap<String, Object>(msg);
                        e.remove("type");
                        list.add(e);
                        if ("true".equals(r.param("isSettingRead"))) {
                            msg.put("msgStat", "1"); // listed as read from now on
                        }
                    }
                }
                return page(r, "msgList", list);
            }
        });
        s.route(A + "msg/msgdetail", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                for (List<Map<String, Object>> box : inboxes.values()) {
                    for (Map<String, Object> msg : box) {
                        if (msg.get("msgId").equals(r.param("msgId"))) {
                            return html(String.valueOf(msg.get("msgTitle")), String.valueOf(msg.get("sendDt")) + "<br>" + msg.get("msgContent"));
                        }
                    }
                }
                return html("消息", "消息不存在");
            }
        });
        s.route(A + "msg/msgfeedback", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (empty(r.param("msgContent"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("user", user);
                e.put("content", r.param("msgContent"));
                e.put("time", new Date());
                feedback.add(e);
                return ok();
            }
        });
        s.route(A + "account/checkPassword", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (!String.valueOf(accounts.get(user).get("password")).equals(r.param("oldpwd"))) {
                    return fail("b005", "密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                passwordChecked.put(r.param("accessToken"), token);
                Map<String, Object> m = ok();
                m.put("token", token);
                return m;
            }
        });
        s.route(A + "account/resetPassword", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // only after the current password was given again with this access token
                if (passwordChecked.remove(r.param("accessToken")) == null) {
                    return fail("b003", "请先验证当前密码");
                }
                if (r.param("password") == null || r.param("password").length() < 6 || r.param("password").length() > 16) {
                    return fail("c004", "输入参数不合法");
                }
                accounts.get(user).put("password", r.param("password"));
                return ok();
            }
        });
        s.route(A + "home/help", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return html("帮助", "绑定手环：在右侧菜单点“绑定手环”，点亮手环后确认绑定。<br>同步数据：在首页下拉，或在“硬件管理”点“同步”。"
                        + "<br>目标计划：在右侧菜单点“目标计划”设置每日步数与睡眠时间。");
            }
        });
        s.route(A + "home/about", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return html("关于", "刷刷手环 " + (r.param("v") == null ? "" : r.param("v")));
            }
        });
        s.route(A + "device/binddevice", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String address = r.param("deviceAddress");
                String serial = r.param("deviceSerial");
                if (empty(address) || empty(serial)) {
                    return fail("c004", "输入参数不合法");
                }
                for (Map.Entry<String, Map<String, Object>> e : devices.entrySet()) {
                    if (!e.getKey().equals(user) && serial.equals(e.getValue().get("deviceSerial"))) {
                        return fail("c010", "设备已被其他帐号绑定");
                    }
                }
                Map<String, Object> bound = devices.get(user);
                if (bound != null && !serial.equals(bound.get("deviceSerial"))) {
                    return fail("c009", "用户已绑定其他设备");
                }
                Map<String, Object> device = new LinkedHashMap<String, Object>();
                device.put("deviceMac", address);
                device.put("deviceSerial", serial);
                device.put("generation", 1);
                device.put("bindTime", System.currentTimeMillis());
                devices.put(user, device);
                Map<String, Object> m = ok();
                m.put("bindDt", String.valueOf(device.get("bindTime"))); // in ms, as device/listbinddevice gives it
                return m;
            }
        });
        s.route(A + "device/cancelbinddevice", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (devices.remove(user) == null) {
                    return fail("c007", "用户设备未绑定");
                }
                return ok();
            }
        });
        s.route(A + "param/updateFirmware", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                if (!isNumber(r.param("firmwareVersion"))) {
                    return fail("c004", "输入参数不合法");
                }
                // no firmware is held: the bracelet's version is the newest, nothing to upgrade to
                Map<String, Object> m = ok();
                m.put("currentVersion", r.param("firmwareVersion"));
                m.put("upgradeVersion", "");
                m.put("firmwareData", "");
                return m;
            }
        });
        s.route(A + "data/dailyShare", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return html("分享", "请先登录");
                }
                long day;
                try {
                    day = midnight(new SimpleDateFormat("yyyyMMdd").parse(r.param("date").replaceAll("\\D", "").substring(0, 8)).getTime());
                } catch (Exception e) {
                    day = midnight(System.currentTimeMillis());
                }
                long n = steps(user, new long[]{day, day});
                return html("分享", accounts.get(user).get("nickname") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(day))
                        + " 走了 " + n + " 步，约 " + round(n * stride(user), 2) + " 公里");
            }
        });
        final StandInServer.Handler walletGet = s.routeOf(A + "wallet/get");
        s.route(A + "wallet/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> card = walletCards.get(user(r));
                if (card == null) {
                    return walletGet.handle(r);
                }
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                c.put("type", card.get("type"));
                c.put("cardSerial", card.get("cardSerial"));
                List<Object> cards = new ArrayList<Object>();
                cards.add(c);
                Map<String, Object> m = ok();
                m.put("cards", cards);
                return m;
            }
        });
        s.route(A + "wallet/bind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> device = devices.get(user);
                if (device == null || !String.valueOf(device.get("deviceMac")).equals(r.param("deviceAddress"))) {
                    return fail("c007", "用户设备未绑定");
                }
                if (empty(r.param("cardSerial")) || r.param("type") == null || !r.param("type").matches("[123]")) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> card = new LinkedHashMap<String, Object>();
                card.put("type", r.param("type"));
                card.put("cardSerial", r.param("cardSerial"));
                card.put("records", new ArrayList<Map<String, Object>>());
                walletCards.put(user, card);
                return ok();
            }
        });
        s.route(A + "wallet/getCardInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return cardInfo(r);
            }
        });
        s.route(A + "wallet/sendRecords", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> card = walletCards.get(user);
                if (user == null || card == null) {
                    return user == null ? badToken() : fail("c032", "未绑定钱包卡片");
                }
                if (!isNumber(r.param("balance")) || r.param("cardSerial") != null && !r.param("cardSerial").equals(card.get("cardSerial"))) {
                    return fail("c004", "输入参数不合法");
                }
                card.put("balance", r.param("balance"));
                card.put("updated", new Date());
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> records = (List<Map<String, Object>>) card.get("records");
                if (r.json.get("records") instanceof List) {
                    for (Object o : (List<?>) r.json.get("records")) {
                        Map<String, Object> rec = StandInServer.asMap(o);
                        // a record with a trade serial is kept once; one without (a balance the
                        // app noted) carries no trade
                        if (!"0".equals(String.valueOf(rec.get("tradeSerial"))) && rec.get("tradeSerial") != null && !has(records, rec)) {
                            records.add(rec);
                        }
                    }
                }
                return cardInfo(r);
            }
        });
        s.route(A + "wallet/getRecords", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> card = walletCards.get(user);
                if (user == null || card == null) {
                    return user == null ? badToken() : fail("c032", "未绑定钱包卡片");
                }
                List<Object> list = new ArrayList<Object>();
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> records = (List<Map<String, Object>>) card.get("records");
                for (int i = records.size() - 1; i >= 0; i--) {
                    Map<String, Object> rec = new LinkedHashMap<String, Object>(records.get(i));
                    rec.put("dateValue", String.valueOf(tradeTime(rec)));
                    list.add(rec);
                }
                return page(r, "records", list);
            }
        });
        for (final String kind : new String[]{"Expenditure", "Income"}) {
            s.route(A + "wallet/getAnnual" + kind, new StandInServer.Handler() {
                public Map<String, Object> handle(StandInServer.Request r) {
                    String user = user(r);
                    Map<String, Object> card = walletCards.get(user);
                    if (user == null || card == null) {
                        return user == null ? badToken() : fail("c032", "未绑定钱包卡片");
                    }
                    // PBOC trade types: 02 is a load (income), 06 and 09 are purchases (spending)
                    double[] months = new double[12];
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> records = (List<Map<String, Object>>) card.get("records");
                    for (Map<String, Object> rec : records) {
                        String type = String.valueOf(rec.get("tradeType"));
                        boolean income = type.equals("02") || type.equals("2");
                        boolean spent = type.equals("06") || type.equals("6") || type.equals("09") || type.equals("9");
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(tradeTime(rec));
                        if (String.valueOf(c.get(Calendar.YEAR)).equals(r.param("year")) && ("Income".equals(kind) ? income : spent)
                                && isNumber(String.valueOf(rec.get("amount")))) {
                            months[c.get(Calendar.MONTH)] += Double.parseDouble(String.valueOf(rec.get("amount")));
                        }
                    }
                    List<Object> values = new ArrayList<Object>();
                    double total = 0;
                    for (double v : months) {
                        values.add(String.valueOf(round(v, 2)));
                        total += v;
                    }
                    Map<String, Object> m = ok();
                    m.put("values", values);
                    m.put("total", String.valueOf(round(total, 2)));
                    return m;
                }
            });
        }
        s.route(A + "statistics/weeksportstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sport");
            }
        });
        s.route(A + "statistics/weeksleepstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sleep");
            }
        });
        s.route(A + "statistics/weeksitstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sit");
            }
        });
        for (String prefix : OLD) {
            s.alias(prefix, A);
        }
    }

    /**
     * A company that a run or test gives the server (the old screens' company registration lists
     * them): name, registration code, and its subsidiaries with their departments.
     */
    void addCorporation(String name, String code, Map<String, List<String>> subsidiaries) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", String.valueOf(corporations.size() + 1));
        c.put("name", name);
        c.put("code", code);
        List<Object> subs = new ArrayList<Object>();
        for (Map.Entry<String, List<String>> e : subsidiaries.entrySet()) {
            Map<String, Object> sub = new LinkedHashMap<String, Object>();
            sub.put("id", c.get("id") + "-" + (subs.size() + 1));
            sub.put("name", e.getKey());
            List<Object> deps = new ArrayList<Object>();
            for (String d : e.getValue()) {
                Map<String, Object> dep = new LinkedHashMap<String, Object>();
                dep.put("id", sub.get("id") + "-" + (deps.size() + 1));
                dep.put("name", d);
                deps.add(dep);
            }
            sub.put("departments", deps);
            subs.add(sub);
        }
        c.put("subsidiaries", subs);
        corporations.add(c);
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    Map<String, Object> account(String phone) {
        return accounts.containsKey(phone) ? new HashMap<String, Object>(accounts.get(phone)) : null;
    }

    // ---- accounts ----

    private Map<String, Object> sendCode(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}") || empty(type)) {
            return fail("c004", "输入参数不合法");
        }
        if ("1".equals(type) && accounts.containsKey(phone)) {
            return fail("c001", "手机号码已被注册");
        }
        if ("4".equals(type) && !accounts.containsKey(phone)) {
            return fail("c013", "该手机号码未注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone + "#" + type, code);
        lastCodes.put(phone, code);
        StandInServer.log("verification code for " + phone + " (type " + type + "): " + code);
        return ok();
    }

    private Map<String, Object> newAccount(String key) {
        Map<String, Object> acc = new LinkedHashMap<String, Object>();
        acc.put("userId", String.valueOf(nextUserId++));
        acc.put("nickname", "用户" + acc.get("userId"));
        acc.put("created", new Date());
        accounts.put(key, acc);
        return acc;
    }

    private String newAccessToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, user);
        return token;
    }

    /** Login and register reply: a new access token and the profile. */
    private Map<String, Object> signedIn(String user) {
        Map<String, Object> m = ok();
        m.put("accessToken", newAccessToken(user));
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : accounts.get(user).entrySet()) {
            if (e.getValue() instanceof String && !e.getKey().equals("password")) {
                profile.put(e.getKey(), e.getValue());
            }
        }
        profile.put("regDT", new SimpleDateFormat("yyyyMMdd").format((Date) accounts.get(user).get("created")));
        m.put("account", profile);
        return m;
    }

    private Map<String, Object> thirdPartyReply(String user) {
        Map<String, Object> acc = accounts.get(user);
        Map<String, Object> m = ok();
        m.put("accessToken", newAccessToken(user));
        for (String f : new String[]{"userId", "mobile", "nickname", "avatar", "gender", "birthday", "age", "height", "weight"}) {
            m.put(f, acc.get(f) == null ? "" : acc.get(f));
        }
        m.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) acc.get("created")));
        return m;
    }

    private boolean nickTaken(String nick, String exceptUser) {
        for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
            if (!e.getKey().equals(exceptUser) && nick.equals(e.getValue().get("nickname"))) {
                return true;
            }
        }
        return false;
    }

    /** The account the request's accessToken belongs to, or null. */
    private String user(StandInServer.Request r) {
        String t = r.param("accessToken");
        return t == null ? null : accessTokens.get(t);
    }

    private Map<String, Object> setTarget(StandInServer.Request r, String field, String key) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        if (!isNumber(r.param(field))) {
            return fail("c004", "输入参数不合法");
        }
        accounts.get(user).put(key, r.param(field));
        return ok();
    }

    private static String bmi(Map<String, Object> acc) {
        double h = Double.parseDouble((String) acc.get("height")) / 100;
        double w = Double.parseDouble((String) acc.get("weight"));
        return String.format("%.1f", w / (h * h));
    }

    // ---- bracelet days ----

    private Map<String, Object> dateList(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        // Due: each of the last seven days (what a bracelet holds) that has no complete upload.
        long today = midnight(System.currentTimeMillis());
        long first = midnight(today - 6 * DAY);
        TreeMap<Long, Map<String, Object>> held = days(user);
        List<Long> due = new ArrayList<Long>();
        for (long d = first; d <= today; d = nextDay(d)) {
            if (!held.containsKey(d) || !isWhole(d, held.get(d))) {
                due.add(d);
            }
        }
        Map<String, Object> m = ok();
        m.put("dateList", due);
        Map<String, Object> last = held.isEmpty() ? null : held.lastEntry().getValue();
        m.put("devicecode", last == null ? "" : last.get("deviceCode"));
        m.put("deviceAddress", last == null ? "" : last.get("deviceAddress"));
        return m;
    }

    private Map<String, Object> putData(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        Object items = r.json.get("items");
        if (!(items instanceof List)) {
            return fail("c004", "输入参数不合法");
        }
        for (Object o : (List<?>) items) {
            Map<String, Object> item = StandInServer.asMap(o);
            if (!(item.get("dataDate") instanceof Number) || !(item.get("walks") instanceof List)
                    || !(item.get("wi") instanceof Number) || ((Number) item.get("wi")).intValue() <= 0) {
                return fail("c004", "输入参数不合法");
            }
            item.put("deviceAddress", r.param("deviceAddress"));
            item.put("uploadedAt", System.currentTimeMillis());
            days(user).put(midnight(((Number) item.get("dataDate")).longValue()), item);
        }
        if (r.json.get("wallet") != null) {
            wallets.put(user, r.json.get("wallet"));
        }
        Map<String, Object> m = ok();
        m.put("ssportRecommen", 0); // the event the app pops up after a sync: none (no promotions held)
        m.put("uid", accounts.get(user).get("userId"));
        m.put("toUrl", "");
        return m;
    }

    /** One day's summary and slots (sync/getdata, SensorData/getdata). dataDate: local midnight ms. */
    private Map<String, Object> getData(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        long date;
        try {
            date = midnight(Long.parseLong(r.param("dataDate")));
        } catch (RuntimeException e) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> day = days(user).get(date);
        Map<String, Object> m = ok();
        m.put("dataDate", String.valueOf(date)); // the day as the request names it: its midnight in ms
        m.put("startTime", date);
        m.put("olddatas", new ArrayList<Object>());
        if (day == null) {
            m.put("rType", "1");
            m.put("isWhole", "0");
            m.put("syncTime", "0");
            m.put("datas", new ArrayList<Object>());
            return m;
        }
        String syncTime = String.valueOf(day.get("uploadedAt"));
        m.put("syncTime", syncTime);
        m.put("isWhole", isWhole(date, day) ? "1" : "0");
        if (syncTime.equals(r.param("syncDate"))) {
            m.put("rType", "0"); // nothing new since the copy the app holds
            return m;
        }
        m.put("rType", "1");
        Map<String, Object> acc = accounts.get(user);
        double stride = (isNumber((String) acc.get("height")) ? Double.parseDouble((String) acc.get("height")) : 170) * 0.415 / 100000; // km
        double weight = isNumber((String) acc.get("weight")) ? Double.parseDouble((String) acc.get("weight")) : 60;
        int wi = ((Number) day.get("wi")).intValue();
        List<?> walks = (List<?>) day.get("walks");
        List<?> status = day.get("status") instanceof List ? (List<?>) day.get("status") : null;
        List<long[]> sleeps = new ArrayList<long[]>();
        int deep = 0;
        int light = 0;
        if (day.get("sleeps") instanceof List) {
            for (Object o : (List<?>) day.get("sleeps")) {
                List<?> s = (List<?>) o;
                long[] p = {((Number) s.get(0)).longValue(), ((Number) s.get(1)).longValue(), ((Number) s.get(2)).longValue()};
                sleeps.add(p);
                int min = (int) ((p[1] - p[0]) / 60000);
                if (p[2] == DEEP_SLEEP) {
                    deep += min;
                } else {
                    light += min;
                }
            }
        }
        int steps = 0;
        int walkMinutes = 0;
        List<Object> slots = new ArrayList<Object>();
        for (int i = 0; i < walks.size(); i++) {
            int step = walks.get(i) instanceof Number ? ((Number) walks.get(i)).intValue() : 0;
            long from = date + i * wi * 60000L;
            long to = from + wi * 60000L;
            int sd = 0;
            int ss = 0;
            for (long[] p : sleeps) {
                int overlap = (int) Math.max(0, (Math.min(to, p[1]) - Math.max(from, p[0])) / 60000);
                if (p[2] == DEEP_SLEEP) {
                    sd += overlap;
                } else {
                    ss += overlap;
                }
            }
            String type;
            if (status != null && i < status.size() && status.get(i) instanceof Number && ((Number) status.get(i)).intValue() > 0) {
                type = String.valueOf(((Number) status.get(i)).intValue());
            } else if (sd + ss > 0) {
                type = sd > ss ? "10" : "9";
            } else {
                type = step > 0 ? "1" : "0";
            }
            Map<String, Object> slot = new LinkedHashMap<String, Object>();
            slot.put("step", step);
            slot.put("type", type);
            slot.put("interval", wi);
            slot.put("sdLen", sd);
            slot.put("ssLen", ss);
            slot.put("walkDistance", round(step * stride, 3));
            slot.put("calorie", round(weight * step * stride * 1.036, 1));
            slots.add(slot);
            steps += step;
            if (step > 0) {
                walkMinutes += wi;
            }
        }
        m.put("datas", slots);
        m.put("steps", steps);
        m.put("walkTime", walkMinutes);
        m.put("walkDistance", round(steps * stride, 2));
        m.put("calorie", round(weight * steps * stride * 1.036, 1));
        m.put("sleepLen", deep + light);
        m.put("sdLen", deep);
        m.put("ssLen", light);
        m.put("interval", wi);
        return m;
    }

    private TreeMap<Long, Map<String, Object>> days(String user) {
        TreeMap<Long, Map<String, Object>> d = days.get(user);
        if (d == null) {
            d = new TreeMap<Long, Map<String, Object>>();
            days.put(user, d);
        }
        return d;
    }

    /** A day is complete once data was uploaded after it ended. */
    private static boolean isWhole(long date, Map<String, Object> day) {
        return ((Number) day.get("uploadedAt")).longValue() >= nextDay(date);
    }

    private static long midnight(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long nextDay(long midnight) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    // ---- replies ----

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("returnCode", OK);
        m.put("returnMsg", "成功");
        return m;
    }

    static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("returnCode", code);
        m.put("returnMsg", msg);
        return m;
    }

    private static Map<String, Object> badToken() {
        return fail("b002", "访问令牌无效");
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    private Map<String, Object> corporation(String id) {
        for (Map<String, Object> c : corporations) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }


    // ---- the older screens' menus (issue 16) ----

    /** account key -> its body data records (health/sethealthnum), oldest first */
    private final Map<String, List<Map<String, Object>>> healthHistory = new HashMap<String, List<Map<String, Object>>>();

    private List<Map<String, Object>> health(String user) {
        if (!healthHistory.containsKey(user)) {
            healthHistory.put(user, new ArrayList<Map<String, Object>>());
        }
        return healthHistory.get(user);
    }

    /**
     * The body data history as the app lists it, newest month first: each month's summary (bmiType
     * 1: records, BMI range, first BMI, the weight's change and its sign), then its records
     * (bmiType 0). Dates as yyyyMMdd (the month summary names the month's first day).
     */
    private static List<Object> healthRows(List<Map<String, Object>> records) {
        TreeMap<String, List<Map<String, Object>>> months = new TreeMap<String, List<Map<String, Object>>>();
        for (Map<String, Object> h : records) {
            String month = new SimpleDateFormat("yyyyMM").format((Date) h.get("date"));
            if (!months.containsKey(month)) {
                months.put(month, new ArrayList<Map<String, Object>>());
            }
            months.get(month).add(h);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, List<Map<String, Object>>> e : months.descendingMap().entrySet()) {
            List<Map<String, Object>> in = e.getValue();
            double max = 0;
            double min = Double.MAX_VALUE;
            for (Map<String, Object> h : in) {
                max = Math.max(max, Double.parseDouble((String) h.get("bmi")));
                min = Math.min(min, Double.parseDouble((String) h.get("bmi")));
            }
            double change = Double.parseDouble((String) in.get(in.size() - 1).get("weight"))
                    - Double.parseDouble((String) in.get(0).get("weight"));
            Map<String, Object> sum = new LinkedHashMap<String, Object>();
            sum.put("createtm", e.getKey() + "01");
            sum.put("bmiType", "1");
            sum.put("weightNum", String.valueOf(in.size()));
            sum.put("bmiMax", String.format("%.1f", max));
            sum.put("bmiMin", String.format("%.1f", min));
            sum.put("bmiValFirst", in.get(0).get("bmi"));
            sum.put("bmiValLast", in.get(in.size() - 1).get("bmi"));
            sum.put("chgType", String.valueOf((int) Math.signum(change)));
            sum.put("weightChg", String.format("%.1f", Math.abs(change)));
            rows.add(sum);
            for (int i = in.size() - 1; i >= 0; i--) {
                Map<String, Object> h = in.get(i);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("createtm", new SimpleDateFormat("yyyyMMdd").format((Date) h.get("date")));
                row.put("bmiType", "0");
                row.put("bmi", h.get("bmi"));
                row.put("manWeight", h.get("weight"));
                row.put("manHeight", h.get("height"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page of rows (pageNo from 1 and pageSize, or skip and limit) under the name given, with the total. */
    private static Map<String, Object> page(StandInServer.Request r, String name, List<Object> rows) {
        int size = isNumber(r.param("pageSize")) ? Integer.parseInt(r.param("pageSize"))
                : isNumber(r.param("limit")) ? Integer.parseInt(r.param("limit")) : rows.size();
        int from = isNumber(r.param("pageNo")) ? (Math.max(1, Integer.parseInt(r.param("pageNo"))) - 1) * size
                : isNumber(r.param("skip")) ? Integer.parseInt(r.param("skip")) : 0;
        Map<String, Object> m = ok();
        m.put(name, rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        m.put("totalRecords", String.valueOf(rows.size()));
        return m;
    }

    /**
     * A week's statistics (startDate to endDate, yyyyMMdd) from the days the bracelet uploaded:
     * sport (steps, active minutes, distance, calories a day), sleep (total, deep and light minutes,
     * its start and end) or sit (minutes without steps outside sleep, the longest and the average
     * spell, share of the day). Averages are over the days that hold data.
     */
    private Map<String, Object> week(StandInServer.Request r, String kind) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        long from;
        long to;
        try {
            from = new SimpleDateFormat("yyyyMMdd").parse(r.param("startDate")).getTime();
            to = new SimpleDateFormat("yyyyMMdd").parse(r.param("endDate")).getTime();
        } catch (Exception e) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> acc = accounts.get(user);
        double stride = (isNumber((String) acc.get("height")) ? Double.parseDouble((String) acc.get("height")) : 170) * 0.415 / 100000;
        double weight = isNumber((String) acc.get("weight")) ? Double.parseDouble((String) acc.get("weight")) : 60;
        List<Object> list = new ArrayList<Object>();
        double[] sum = new double[4];
        int held = 0;
        int longest = 0;
        int spells = 0;
        for (long d = midnight(from); d <= to; d = nextDay(d)) {
            Map<String, Object> day = days(user).get(d);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(d));
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            int steps = 0;
            int active = 0;
            int sitting = 0;
            int spell = 0;
            int deep = 0;
            int light = 0;
            long start = 0;
            long end = 0;
            if (day != null) {
                held++;
                int wi = ((Number) day.get("wi")).intValue();
                List<long[]> sleeps = new ArrayList<long[]>();
                if (day.get("sleeps") instanceof List) {
                    for (Object o : (List<?>) day.get("sleeps")) {
                        List<?> p = (List<?>) o;
                        long[] q = {((Number) p.get(0)).longValue(), ((Number) p.get(1)).longValue(), ((Number) p.get(2)).longValue()};
                        sleeps.add(q);
                        int min = (int) ((q[1] - q[0]) / 60000);
                        if (q[2] == DEEP_SLEEP) {
                            deep += min;
                        } else {
                            light += min;
                        }
                        start = start == 0 ? q[0] : Math.min(start, q[0]);
                        end = Math.max(end, q[1]);
                    }
                }
                List<?> walks = (List<?>) day.get("walks");
                for (int i = 0; i < walks.size(); i++) {
                    int step = walks.get(i) instanceof Number ? ((Number) walks.get(i)).intValue() : 0;
                    long slot = d + i * wi * 60000L;
                    boolean asleep = false;
                    for (long[] q : sleeps) {
                        asleep |= slot >= q[0] && slot < q[1];
                    }
                    steps += step;
                    if (step > 0) {
                        active += wi;
                    }
                    if (step == 0 && !asleep) {
                        sitting += wi;
                        spell += wi;
                        longest = Math.max(longest, spell);
                    } else if (spell > 0) {
                        spells++;
                        spell = 0;
                    }
                }
                if (spell > 0) {
                    spells++;
                }
            }
            double km = steps * stride;
            if ("sport".equals(kind)) {
                e.put("date", date);
                e.put("totalFoots", String.valueOf(steps));
                e.put("totalTime", String.valueOf(active));
                e.put("distance", String.valueOf(round(km, 2)));
                e.put("calorie", String.valueOf(round(weight * km * 1.036, 1)));
                sum[0] += steps;
                sum[1] += active;
                sum[2] += km;
                sum[3] += weight * km * 1.036;
            } else if ("sleep".equals(kind)) {
                e.put("sleepDate", date);
                e.put("startTime", start == 0 ? "" : new SimpleDateFormat("HH:mm").format(new Date(start)));
                e.put("endTime", end == 0 ? "" : new SimpleDateFormat("HH:mm").format(new Date(end)));
                e.put("totalTime", deep + light);
                e.put("deepSleepTime", String.valueOf(deep));
                e.put("simpleSleepTime", String.valueOf(light));
                sum[0] += deep + light;
                sum[1] += start == 0 ? 0 : (start - d) / 60000;
                sum[2] += deep;
                sum[3] += light;
            } else {
                e.put("date", date);
                e.put("total", sitting);
                sum[0] += sitting;
            }
            list.add(e);
        }
        int n = Math.max(held, 1);
        Map<String, Object> m = ok();
        if ("sport".equals(kind)) {
            m.put("avgTotalFoots", String.valueOf(Math.round(sum[0] / n)));
            m.put("avgSportTime", String.valueOf(Math.round(sum[1] / n)));
            m.put("avgDistance", String.valueOf(round(sum[2] / n, 2)));
            m.put("avgCalorie", String.valueOf(round(sum[3] / n, 1)));
            m.put("sportDetailList", list);
        } else if ("sleep".equals(kind)) {
            m.put("avgSleepTotalTime", String.valueOf(Math.round(sum[0] / n)));
            m.put("avgSleepStartTime", String.valueOf(Math.round(sum[1] / n)));
            m.put("avgDeepSleepTime", String.valueOf(Math.round(sum[2] / n)));
            m.put("avgSimpleSleepTime", String.valueOf(Math.round(sum[3] / n)));
            m.put("sleepDetailList", list);
        } else {
            m.put("daily", (int) Math.round(sum[0] / n));
            m.put("longest", String.valueOf(longest));
            m.put("single", String.valueOf(spells == 0 ? 0 : Math.round(sum[0] / spells)));
            m.put("percentage", String.valueOf(round(sum[0] * 100 / (n * 1440.0), 1)));
            m.put("datas", list);
        }
        return m;
    }

    /** The challenges (tasks) that a run or test gives the server, and the users' joined ones. */
    private final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> myActivities = new ArrayList<Map<String, Object>>();

    /**
     * A challenge: walk steps a day on each of days days after joining; open for joining from
     * today on for applyDays days; code (or null) is the activation code that joining asks for.
     */
    void addActivity(String name, String code, int steps, int days, int applyDays, String award) {
        Map<String, Object> act = new LinkedHashMap<String, Object>();
        act.put("actId", String.valueOf(activities.size() + 1));
        act.put("actName", name);
        act.put("code", code);
        long today = midnight(System.currentTimeMillis());
        act.put("actApplyDTStart", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(today)));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(today);
        end.add(Calendar.DAY_OF_MONTH, applyDays);
        act.put("actApplyDTEnd", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
        act.put("applyEnd", end.getTimeInMillis());
        act.put("actRuleNum", String.valueOf(steps));
        act.put("actRuleDay", String.valueOf(days));
        act.put("actRuleInterval", "1");
        act.put("actAward", "1");
        act.put("actAwardText", award);
        act.put("startMessage", "挑战" + name + "：连续" + days + "天每天走" + steps + "步");
        activities.add(act);
    }

    private Map<String, Object> activity(String id) {
        for (Map<String, Object> act : activities) {
            if (act.get("actId").equals(id)) {
                return act;
            }
        }
        return null;
    }

    private Map<String, Object> joined(String user, Map<String, Object> act) {
        for (Map<String, Object> mine : myActivities) {
            if (mine.get("user").equals(user) && mine.get("actId").equals(act.get("actId"))) {
                return mine;
            }
        }
        return null;
    }

    private Map<String, Object> myActivity(String id, String user) {
        for (Map<String, Object> mine : myActivities) {
            if (mine.get("id").equals(id) && mine.get("user").equals(user)) {
                return mine;
            }
        }
        return null;
    }

    private int joiners(Map<String, Object> act) {
        int n = 0;
        for (Map<String, Object> mine : myActivities) {
            n += mine.get("actId").equals(act.get("actId")) ? 1 : 0;
        }
        return n;
    }

    private long averageRate(Map<String, Object> act) {
        int n = 0;
        long sum = 0;
        for (Map<String, Object> mine : myActivities) {
            if (mine.get("actId").equals(act.get("actId"))) {
                n++;
                sum += Long.parseLong((String) progress(mine).get("percentage"));
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Whole days from today to the end of the joining window (negative once it is over). */
    private static long applyDaysLeft(Map<String, Object> act) {
        return Math.round((((Long) act.get("applyEnd")) - midnight(System.currentTimeMillis())) / (double) DAY);
    }

    /** A challenge as the lists show it, with the user's joined id when joined. */
    private Map<String, Object> activityRow(Map<String, Object> act, String user) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"actId", "actName", "actApplyDTStart", "actApplyDTEnd", "actRuleNum", "actRuleDay",
                "actRuleInterval", "actAward", "actAwardText", "startMessage"}) {
            e.put(f, act.get(f));
        }
        e.put("isActCode", act.get("code") == null ? "2" : "1");
        e.put("hasDay", String.valueOf(Math.max(0, applyDaysLeft(act))));
        e.put("actPeoples", String.valueOf(joiners(act)));
        e.put("actSuccessPer", String.valueOf(averageRate(act)));
        Map<String, Object> mine = joined(user, act);
        e.put("myActId", mine == null ? "" : mine.get("id"));
        e.put("shareLogo", "");
        e.put("actImgUrl", "");
        return e;
    }

    /**
     * A joined challenge's progress from the steps the bracelet uploaded: the days met since
     * joining, the days gone and left, and its state (1 going on, 2 met, 3 ended unmet).
     */
    private Map<String, Object> progress(Map<String, Object> mine) {
        Map<String, Object> act = activity((String) mine.get("actId"));
        int steps = Integer.parseInt((String) act.get("actRuleNum"));
        int ruleDay = Integer.parseInt((String) act.get("actRuleDay"));
        long start = (Long) mine.get("start");
        long today = midnight(System.currentTimeMillis());
        int elapsed = 0;
        int met = 0;
        int todaySteps = 0;
        for (long d = start; d <= today && elapsed < ruleDay; d = nextDay(d)) {
            elapsed++;
            int walked = 0;
            Map<String, Object> day = days((String) mine.get("user")).get(d);
            if (day != null) {
                for (Object w : (List<?>) day.get("walks")) {
                    walked += w instanceof Number ? ((Number) w).intValue() : 0;
                }
            }
            met += walked >= steps ? 1 : 0;
            todaySteps = d == today ? walked : 0;
        }
        long last = start;
        for (int i = 1; i < ruleDay; i++) {
            last = nextDay(last);
        }
        String status = met >= ruleDay ? "2" : today > last ? "3" : "1";
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", mine.get("id"));
        m.put("actId", act.get("actId"));
        m.put("actName", act.get("actName"));
        m.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)));
        m.put("elapsedDays", String.valueOf(elapsed));
        m.put("remainingDays", String.valueOf(ruleDay - elapsed));
        m.put("successDays", String.valueOf(met));
        m.put("ruleDay", String.valueOf(ruleDay));
        m.put("successNum", String.valueOf(met));
        m.put("ruleNum", String.valueOf(ruleDay));
        m.put("successUnit", "天");
        m.put("ruleUnit", "天");
        m.put("percentage", String.valueOf(met * 100 / ruleDay));
        m.put("todayFoots", String.valueOf(todaySteps));
        m.put("ruleFoots", String.valueOf(steps));
        m.put("completeStatus", status);
        m.put("awardStatus", "2".equals(status) ? (Boolean.TRUE.equals(mine.get("awarded")) ? "1" : "2") : "0");
        m.put("progressLogo", "");
        return m;
    }

    /**
     * What a run gives the server to start with, from a JSON file: "corporations" (name, code,
     * subsidiaries: name to departments), "teams" (corporation, name, code, leader), "messages"
     * (phone or none for everyone, type, title, content) and "activities" (name, code, steps, days,
     * applyDays, award), each as the add and send methods take them.
     */
    @SuppressWarnings("unchecked")
    void load(String file) {
        Map<String, Object> data;
        try {
            data = StandInServer.asMap(new StandInServer.JsonReader(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(file)), "UTF-8")).value());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + file + ": " + e, e);
        }
        if (data.get("corporations") instanceof List) {
            for (Object o : (List<?>) data.get("corporations")) {
                Map<String, Object> c = StandInServer.asMap(o);
                Map<String, List<String>> subs = new LinkedHashMap<String, List<String>>();
                for (Map.Entry<String, Object> e : StandInServer.asMap(c.get("subsidiaries")).entrySet()) {
                    subs.put(e.getKey(), (List<String>) e.getValue());
                }
                addCorporation((String) c.get("name"), (String) c.get("code"), subs);
            }
        }
        if (data.get("teams") instanceof List) {
            for (Object o : (List<?>) data.get("teams")) {
                Map<String, Object> t = StandInServer.asMap(o);
                addTeam((String) t.get("corporation"), (String) t.get("name"), (String) t.get("code"), (String) t.get("leader"));
            }
        }
        if (data.get("messages") instanceof List) {
            for (Object o : (List<?>) data.get("messages")) {
                Map<String, Object> msg = StandInServer.asMap(o);
                sendMessage((String) msg.get("phone"), (String) msg.get("type"), (String) msg.get("title"), (String) msg.get("content"));
            }
        }
        if (data.get("activities") instanceof List) {
            for (Object o : (List<?>) data.get("activities")) {
                Map<String, Object> a = StandInServer.asMap(o);
                addActivity((String) a.get("name"), (String) a.get("code"), ((Number) a.get("steps")).intValue(),
                        ((Number) a.get("days")).intValue(), ((Number) a.get("applyDays")).intValue(), (String) a.get("award"));
            }
        }
    }

    /** The company teams (corporation teams) that a run or test gives the server, and posts counted. */
    private final List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
    private int postCount;
    /** a team post's pictures by their id */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    /** A team of the company named corporation: name, the invitation code that joining asks for, its leader. */
    void addTeam(String corporation, String name, String code, String leader) {
        for (Map<String, Object> c : corporations) {
            if (c.get("name").equals(corporation)) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("id", String.valueOf(teams.size() + 1));
                t.put("corporationId", c.get("id"));
                t.put("name", name);
                t.put("code", code);
                t.put("leader", leader);
                t.put("created", new Date());
                t.put("members", new ArrayList<String>());
                t.put("posts", new ArrayList<Object>());
                teams.add(t);
                return;
            }
        }
        throw new IllegalArgumentException("no company " + corporation);
    }

    private Map<String, Object> team(String id) {
        for (Map<String, Object> t : teams) {
            if (t.get("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> teamRow(Map<String, Object> t, String user) {
        long today = midnight(System.currentTimeMillis());
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("id", t.get("id"));
        e.put("name", t.get("name"));
        e.put("logo", "");
        e.put("tag", t.get("name").toString().substring(0, 1));
        e.put("memberCount", String.valueOf(((List<?>) t.get("members")).size()));
        e.put("averageSteps", String.valueOf(averageSteps(t, new long[]{today, today})));
        e.put("isMember", ((List<?>) t.get("members")).contains(user) ? "1" : "0");
        e.put("subsidiaryName", corporation((String) t.get("corporationId")).get("name"));
        e.put("location", t.get("leader"));
        return e;
    }

    private String departmentName(String id) {
        for (Map<String, Object> c : corporations) {
            for (Object sub : (List<?>) c.get("subsidiaries")) {
                for (Object dep : (List<?>) StandInServer.asMap(sub).get("departments")) {
                    if (StandInServer.asMap(dep).get("id").equals(id)) {
                        return (String) StandInServer.asMap(dep).get("name");
                    }
                }
            }
        }
        return "";
    }

    /** The days (local midnights, both ends) that a ranking's day (yyyyMMdd), week (its Monday) or month (yyyyMM) covers. */
    private static long[] period(StandInServer.Request r, String period) {
        try {
            if ("Monthly".equals(period)) {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyyMM").parse(r.param("month").substring(0, 6)));
                long from = c.getTimeInMillis();
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                return new long[]{from, c.getTimeInMillis()};
            }
            long day = new SimpleDateFormat("yyyyMMdd").parse(r.param("day")).getTime();
            long to = day;
            for (int i = 0; "Weekly".equals(period) && i < 6; i++) {
                to = nextDay(to);
            }
            return new long[]{day, to};
        } catch (Exception e) {
            return null;
        }
    }

    private static int number(StandInServer.Request r) {
        return isNumber(r.param("number")) ? Integer.parseInt(r.param("number")) : 100;
    }

    /** The steps the user's bracelet uploaded for the days from range[0] to range[1]. */
    private long steps(String user, long[] range) {
        long n = 0;
        for (Map<String, Object> day : days(user).subMap(range[0], true, range[1], true).values()) {
            for (Object w : (List<?>) day.get("walks")) {
                n += w instanceof Number ? ((Number) w).longValue() : 0;
            }
        }
        return n;
    }

    private double stride(String user) {
        Object h = accounts.get(user).get("height");
        return (isNumber((String) h) ? Double.parseDouble((String) h) : 170) * 0.415 / 100000;
    }

    /** Users by their steps in the range, most first (ties: who registered first). */
    private List<String> rankUsers(List<String> users, final long[] range) {
        List<String> ranked = new ArrayList<String>(users);
        final Map<String, Long> n = new HashMap<String, Long>();
        for (String u : ranked) {
            n.put(u, steps(u, range));
        }
        java.util.Collections.sort(ranked, new java.util.Comparator<String>() {
            public int compare(String a, String b) {
                return Long.compare(n.get(b), n.get(a));
            }
        });
        return ranked;
    }

    private long averageSteps(Map<String, Object> team, long[] range) {
        List<?> members = (List<?>) team.get("members");
        long sum = 0;
        for (Object u : members) {
            sum += steps((String) u, range);
        }
        return members.isEmpty() ? 0 : sum / members.size();
    }

    /** Teams by their members' average steps in the range, most first. */
    private List<Map<String, Object>> rankTeams(final long[] range) {
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(teams);
        java.util.Collections.sort(ranked, new java.util.Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(averageSteps(b, range), averageSteps(a, range));
            }
        });
        return ranked;
    }

    /** A user as the rankings and teams show one: id, nickname, avatar, gender, location. */
    private Map<String, Object> person(String user) {
        Map<String, Object> acc = accounts.get(user);
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("id", acc.get("userId"));
        e.put("nickname", acc.get("nickname"));
        e.put("avatar", acc.get("avatar") == null ? "" : acc.get("avatar"));
        e.put("gender", acc.get("gender") == null ? "0" : acc.get("gender"));
        e.put("location", acc.get("district") == null ? "" : acc.get("district"));
        return e;
    }

    private String userById(String id) {
        for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
            if (e.getValue().get("userId").equals(id)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static Map<String, Object> rankingReply(List<Object> list, Map<String, Object> self) {
        Map<String, Object> m = ok();
        m.put("list", list);
        m.put("self", self);
        m.put("date", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        return m;
    }

    /** The message types the older screens list, by their code. */
    private static final Map<String, String> MESSAGE_TYPES = new LinkedHashMap<String, String>();
    static {
        MESSAGE_TYPES.put("1", "系统消息");
        MESSAGE_TYPES.put("2", "活动消息");
        MESSAGE_TYPES.put("3", "群组消息");
    }
    /** account key -> its messages, newest first; messages sent to everyone wait in broadcasts */
    private final Map<String, List<Map<String, Object>>> inboxes = new HashMap<String, List<Map<String, Object>>>();
    private final List<Object[]> broadcasts = new ArrayList<Object[]>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    /** access token -> the token that checking the current password gave (account/resetPassword asks for it) */
    private final Map<String, String> passwordChecked = new HashMap<String, String>();
    private int messageCount;

    /** A message to the account of this phone, or to every account (those that register later too) when phone is null. */
    void sendMessage(String phone, String type, String title, String content) {
        if (!MESSAGE_TYPES.containsKey(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        if (phone == null) {
            broadcasts.add(new Object[]{type, title, content, new Date()});
        } else {
            deliver(phone, type, title, content, new Date());
        }
    }

    private void deliver(String user, String type, String title, String content, Date sent) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("msgId", String.valueOf(++messageCount));
        msg.put("type", type);
        msg.put("msgTitle", title);
        msg.put("msgContent", content);
        msg.put("msgStat", "0");
        msg.put("sendDt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sent));
        if (!inboxes.containsKey(user)) {
            inboxes.put(user, new ArrayList<Map<String, Object>>());
        }
        inboxes.get(user).add(0, msg);
    }

    /** The user's messages, the broadcasts not yet delivered to it delivered first. */
    private List<Map<String, Object>> messages(String user) {
        Map<String, Object> acc = accounts.get(user);
        int got = acc.get("broadcasts") == null ? 0 : (Integer) acc.get("broadcasts");
        for (int i = got; i < broadcasts.size(); i++) {
            Object[] b = broadcasts.get(i);
            deliver(user, (String) b[0], (String) b[1], (String) b[2], (Date) b[3]);
        }
        acc.put("broadcasts", broadcasts.size());
        return inboxes.containsKey(user) ? inboxes.get(user) : new ArrayList<Map<String, Object>>();
    }

    /** A web page reply (the server's help, about and message pages). */
    private static Map<String, Object> html(String title, String body) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>");
        return m;
    }

    /** account key -> its bracelet's transit card on the older wallet screens: type, number, balance, records */
    private final Map<String, Map<String, Object>> walletCards = new HashMap<String, Map<String, Object>>();

    /** The card's last synced balance, its latest trade and the trades counted. */
    private Map<String, Object> cardInfo(StandInServer.Request r) {
        String user = user(r);
        Map<String, Object> card = walletCards.get(user);
        if (user == null || card == null) {
            return user == null ? badToken() : fail("c032", "未绑定钱包卡片");
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> records = (List<Map<String, Object>>) card.get("records");
        Map<String, Object> m = ok();
        m.put("cardSerial", card.get("cardSerial"));
        m.put("balance", card.get("balance") == null ? "" : card.get("balance"));
        m.put("dataUpdateTime", card.get("updated") == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) card.get("updated")));
        Map<String, Object> last = records.isEmpty() ? null : records.get(records.size() - 1);
        m.put("recentTradeAmount", last == null ? "" : String.valueOf(last.get("amount")));
        m.put("recentTradeDate", last == null ? "" : String.valueOf(last.get("date")));
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> rec : records) {
            values.add(String.valueOf(rec.get("amount")));
        }
        Map<String, Object> statistics = new LinkedHashMap<String, Object>();
        statistics.put("total", String.valueOf(records.size()));
        statistics.put("values", values);
        m.put("statistics", statistics);
        return m;
    }

    private static boolean has(List<Map<String, Object>> records, Map<String, Object> rec) {
        for (Map<String, Object> r : records) {
            if (String.valueOf(r.get("tradeSerial")).equals(String.valueOf(rec.get("tradeSerial")))) {
                return true;
            }
        }
        return false;
    }

    /** A card record's time ("yyyy-MM-dd HH:mm") in ms; 0 when it has none. */
    private static long tradeTime(Map<String, Object> rec) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(rec.get("date"))).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
