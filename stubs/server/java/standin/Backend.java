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
    /* per user: the reminder settings saved with reminder/save, one a type */
    private final Map<String, Map<Integer, Map<String, Object>>> reminders = new HashMap<String, Map<Integer, Map<String, Object>>>();
    /* per user: the transit cards bound to its bracelet (wallet/bind) */
    private final Map<String, List<Map<String, Object>>> cards = new HashMap<String, List<Map<String, Object>>>();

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
                m.put("reminders", reminders.containsKey(user(r)) ? new ArrayList<Object>(reminders.get(user(r)).values()) : new ArrayList<Object>()); // saved by reminder/save
                return m;
            }
        });
        s.route(A + "wallet/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("cards", cards.containsKey(user(r)) ? cards.get(user(r)) : new ArrayList<Object>()); // bound by wallet/bind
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
        // ---- bracelet and card management (issue 9) ----
        s.route(A + "wallet/bind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return bindCard(r);
            }
        });
        s.route(A + "synchro/querylaststatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                long last = 0; // the last upload of the account's days, if any
                for (Map<String, Object> day : days(user).values()) {
                    last = Math.max(last, ((Number) day.get("uploadedAt")).longValue());
                }
                if (last > 0) {
                    m.put("lastStatisticsTm", String.valueOf(last));
                }
                return m;
            }
        });
        s.route(A + "param/updateFirmware", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return firmware(r);
            }
        });
        s.route(P + "device/unbind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (devices.remove(user) == null) {
                    return fail("c011", "设备未绑定");
                }
                return ok();
            }
        });
        s.route(P + "reminder/save", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // type: 1 alarm clocks, 2 sedentary, 3 anti lost, 4 calls, 5 SMS, 6 turn wrist;
                // content: the setting as the app writes it (JSON text), returned as given
                if (!isNumber(r.param("type")) || Integer.parseInt(r.param("type")) < 1
                        || Integer.parseInt(r.param("type")) > 6 || empty(r.param("content"))) {
                    return fail("c004", "输入参数不合法");
                }
                if (!reminders.containsKey(user)) {
                    reminders.put(user, new TreeMap<Integer, Map<String, Object>>());
                }
                Map<String, Object> reminder = new LinkedHashMap<String, Object>();
                reminder.put("type", Integer.parseInt(r.param("type")));
                reminder.put("content", r.param("content"));
                reminders.get(user).put(Integer.parseInt(r.param("type")), reminder);
                return ok();
            }
        });
        s.route(P + "device/androidUpdate", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> device = devices.get(user);
                if (device == null || !String.valueOf(device.get("deviceSerial")).equals(r.param("deviceSerial"))
                        || empty(r.param("deviceMac"))) {
                    return fail("c011", "设备未绑定");
                }
                device.put("deviceMac", r.param("deviceMac"));
                return ok();
            }
        });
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

    // ---- bracelet and card management ----

    /** wallet/bind: the card read from the account's bound bracelet; one held by another account is refused. */
    private Map<String, Object> bindCard(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        String serial = r.param("cardSerial");
        if (empty(serial) || "null".equals(serial) || !isNumber(r.param("type"))) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> device = devices.get(user);
        if (device == null || !device.get("deviceMac").equals(r.param("deviceAddress"))) {
            return fail("c011", "设备未绑定");
        }
        for (Map.Entry<String, List<Map<String, Object>>> e : cards.entrySet()) {
            for (Map<String, Object> card : e.getValue()) {
                if (!e.getKey().equals(user) && serial.equals(card.get("cardSerial"))) {
                    return fail("c012", "卡片已被其他帐号绑定");
                }
            }
        }
        if (!cards.containsKey(user)) {
            cards.put(user, new ArrayList<Map<String, Object>>());
        }
        List<Map<String, Object>> mine = cards.get(user);
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (serial.equals(mine.get(i).get("cardSerial"))) {
                mine.remove(i);
            }
        }
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("type", r.param("type"));
        card.put("cardSerial", serial);
        card.put("deviceAddress", r.param("deviceAddress"));
        card.put("deviceSerial", r.param("deviceSerial"));
        if (r.param("keyData") != null) {
            card.put("keyData", r.param("keyData"));
        }
        card.put("bindTime", System.currentTimeMillis());
        mine.add(card);
        return ok();
    }

    /*
     * The firmware this server holds for the stand-in bracelets: the newest of each line (a line is
     * a hardware generation, version / 100). An image is its version in 2 bytes, then its body.
     */
    private static final int[] FIRMWARES = {260, 310};

    /** param/updateFirmware: the newer firmware of the bracelet's line, if any; withData 1 adds its image. */
    private Map<String, Object> firmware(StandInServer.Request r) {
        if (user(r) == null) {
            return badToken();
        }
        if (!isNumber(r.param("firmwareVersion"))) {
            return fail("c004", "输入参数不合法");
        }
        int current = Integer.parseInt(r.param("firmwareVersion"));
        Map<String, Object> m = ok();
        for (int newer : FIRMWARES) {
            if (newer / 100 == current / 100 && newer > current) {
                m.put("upgradeVersion", String.valueOf(newer));
                m.put("description", "固件" + newer + "：提升连接稳定性");
                if ("1".equals(r.param("withData"))) {
                    byte[] image = new byte[2048];
                    image[0] = (byte) (newer >> 8);
                    image[1] = (byte) newer;
                    for (int i = 2; i < image.length; i++) {
                        image[i] = (byte) (i * 31);
                    }
                    m.put("firmwareData", java.util.Base64.getEncoder().encodeToString(image));
                }
            }
        }
        return m;
    }
}
