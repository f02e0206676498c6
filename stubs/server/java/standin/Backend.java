/*
 * Stand-in for the app's backend (part of StandInServer): accounts, verification codes, tokens,
 * health settings and the bracelet's day records, all in memory. Every answer is computed from the
 * request and what was stored before.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.TreeSet;
import java.util.UUID;

import com.calnenix.sh_wallet_sdk.fmsh.MyMd5Util;

import stub.bracelet.SmartCard;

final class Backend {
    static final String OK = "0000";
    /** A reply that holds this key is a web page: its text, sent as HTML. */
    static final String HTML = "html";
    /** A reply that holds this key is a file: its bytes, sent as they are. */
    static final String FILE = "file";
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
    /** account key -> the phone pedometer records uploaded (SensorData/putdata), each of the walks since the last */
    private final Map<String, List<Map<String, Object>>> phoneRecords = new HashMap<String, List<Map<String, Object>>>();
    private final Set<String> usedWxCodes = new HashSet<String>();
    /** the slots (from, to in ms) that a day's answer named by a loveId: loveId - 1 -> slot, "from-to" -> loveId */
    private final List<long[]> loveSlots = new ArrayList<long[]>();
    private final Map<String, Integer> loveIds = new HashMap<String, Integer>();
    /* per user: the reminder settings saved with reminder/save, one a type */
    private final Map<String, Map<Integer, Map<String, Object>>> reminders = new HashMap<String, Map<Integer, Map<String, Object>>>();
    /* per user: the transit cards bound to its bracelet (wallet/bind) */
    private final Map<String, List<Map<String, Object>>> cards = new HashMap<String, List<Map<String, Object>>>();
    /** tpType#openId -> the third party's access token given when it was bound (tpaccount/add) */
    private final Map<String, String> tpTokens = new HashMap<String, String>();
    /** phone -> the account that asked to bind it (tpaccount/applyphone), until bindphone */
    private final Map<String, String> phoneApply = new HashMap<String, String>();
    /** WeChat's device platform: tokens the app server was given, device id -> its QR ticket and type */
    private final Set<String> wxDeviceTokens = new HashSet<String>();
    private final Map<String, String> wxDevices = new HashMap<String, String>();
    private final Map<String, String> wxDeviceTypes = new HashMap<String, String>();
    /** The operator's helper cards for the dashboard (config/getUIConfig's helperConfig, a push of kind 3). */
    private final List<Object> helpers = new ArrayList<Object>();
    /** The operator's promotions that a sync's answer names (sync/putdata's ssportRecommen and toUrl): phone or none for everyone. */
    private final List<Map<String, Object>> promotions = new ArrayList<Map<String, Object>>();
    /** The operator's random tasks for task/me (name, bonus, obj in steps, objUnit, logo). */
    private final List<Map<String, Object>> randTasks = new ArrayList<Map<String, Object>>();
    /** push client id (push/config) -> the account signed in on it */
    private final Map<String, String> pushClients = new HashMap<String, String>();
    /** Where the older screens' own versions of endpoints are kept, to be served under OLD only. */
    private static final String O = "/older-screens/";
    /** The older screens' context paths, which serve the same endpoints as A. */
    private static final String[] OLD = {"/app-web/", "/band-web/", "/sportsband-web/", "/health-web/", "/service-web/",
            "/web/", "/rank-web/", "/teamapp-web/", "/ringapp-web/"};
    /** mobile -> company application waiting for corporationUser/register */
    private final Map<String, Map<String, Object>> corporationApply = new HashMap<String, Map<String, Object>>();

    /* Baidu's recharge server (chong.baidu.com): a Baidu user is named by its sign-in's BDUSS cookie */
    private static final String CASHIER = "/ebbp/cashier/pay";
    /* BDUSS -> the cards that Baidu user recharges (accountInfo) */
    private final Map<String, List<Map<String, Object>>> baiduAccounts = new HashMap<String, List<Map<String, Object>>>();
    /* orderNo -> recharge order */
    private final Map<String, Map<String, Object>> baiduOrders = new LinkedHashMap<String, Map<String, Object>>();
    private int nextBaiduId = 1;

    /* The stored-value wallet's server (BMAC, pay.wallet.example): each account's wallet once opened (its
     * pay password, balance in fen, default amount), the recharge orders; a charge is made only when a
     * test says payments go through */
    private static final String BMAC = "/bmac/";
    private final Map<String, Map<String, Object>> walletAccounts = new HashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> walletOrders = new LinkedHashMap<String, Map<String, Object>>();
    private boolean walletPaid;

    void register(StandInServer s) {
        s.route(P + "config/getUIConfig", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // Only helper cards are held (the operator's, Backend.load); the app keeps its built-in menu and tabs.
                Map<String, Object> m = ok();
                if (!helpers.isEmpty()) {
                    m.put("helperConfig", helpers);
                }
                return m;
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
                if (byMobile(phone) != null) {
                    return fail("c001", "手机号码已被注册");
                }
                if (!(phone + "#1").equals(verifyTokens.get(r.param("token")))) {
                    return fail("b003", "令牌无效");
                }
                if (empty(r.param("password"))) {
                    return fail("c004", "输入参数不合法");
                }
                verifyTokens.remove(r.param("token"));
                // keyed by the phone, unless an account that has moved to another phone holds that key
                Map<String, Object> acc = newAccount(accounts.containsKey(phone) ? phone + "#" + nextUserId : phone);
                acc.put("mobile", phone);
                acc.put("password", r.param("password"));
                return signedIn(byMobile(phone));
            }
        });
        s.route(A + "account/login", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> acc = accounts.get(byMobile(r.param("username")));
                if (acc == null || acc.get("password") == null || !acc.get("password").equals(r.param("password"))) {
                    return fail("b001", "手机号码或登录密码错误");
                }
                return signedIn(byMobile(r.param("username")));
            }
        });
        s.route(A + "account/getBackPassword", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String key = verifyTokens.get(r.param("token"));
                if (key == null || !key.endsWith("#4") || empty(r.param("password"))) {
                    return fail("b003", "令牌无效");
                }
                verifyTokens.remove(r.param("token"));
                accounts.get(byMobile(key.substring(0, key.length() - 2))).put("password", r.param("password"));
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
                boolean created = byMobile(phone) == null;
                if (created) {
                    newAccount(accounts.containsKey(phone) ? phone + "#" + nextUserId : phone).put("mobile", phone);
                }
                thirdParty.put(thirdPartyApply.remove(phone), byMobile(phone));
                Map<String, Object> m = thirdPartyReply(byMobile(phone));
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
                    return getData(r, false);
                }
            });
        }
        s.route(A + "param/getappnewversion", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // The newest build the server holds: -Dstandin.newestApp=VERSION[,force], else the
                // one the app runs. Only a newer one than the app's is offered.
                String[] newest = System.getProperty("standin.newestApp", "").split(",");
                String version = r.param("version") == null ? "" : r.param("version");
                boolean newer = compareVersions(newest[0], version) > 0;
                Map<String, Object> m = ok();
                m.put("appVersion", newer ? newest[0] : version);
                m.put("isGoUp", newer && newest.length > 1 && newest[1].equals("force") ? "1" : "0");
                m.put("appUrl", newer ? "http://static.wallet.example/app/quatevia-" + newest[0] + ".apk" : "");
                m.put("appVerContent", newer ? "新版本 " + newest[0] + " 已发布" : "");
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
                // the user's place among today's walkers, as ranking/personalDaily ranks them (0: none yet)
                m.put("RankingNum", ranking(midnight(System.currentTimeMillis()), null).indexOf(user) + 1);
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
                m.putAll(WALLET_NOTICES);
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
                record.put("uploadedAt", System.currentTimeMillis());
                if (!phoneRecords.containsKey(user)) {
                    phoneRecords.put(user, new ArrayList<Map<String, Object>>());
                }
                phoneRecords.get(user).add(record);
                return ok();
            }
        });
        s.route(P + "SensorData/getdata", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return getData(r, true);
            }
        });
        s.route("/ss/love/detail", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // the other accounts that walked in the slot a day's answer named by loveId
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                int id = isNumber(r.param("loveId")) ? Integer.parseInt(r.param("loveId")) : 0;
                if (id < 1 || id > loveSlots.size()) {
                    return fail("c004", "输入参数不合法");
                }
                long[] slot = loveSlots.get(id - 1);
                List<Object> list = new ArrayList<Object>();
                for (String other : walkedWith(user, slot[0], slot[1])) {
                    Map<String, Object> acc = accounts.get(other);
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("nickname", acc.get("nickname"));
                    e.put("userId", Integer.parseInt(String.valueOf(acc.get("userId"))));
                    if (acc.get("avatar") != null) {
                        e.put("avatar", acc.get("avatar"));
                    }
                    e.put("district", acc.get("district") == null ? "" : acc.get("district"));
                    e.put("gender", acc.get("gender") == null ? "0" : acc.get("gender"));
                    e.put("fateValue", fateValue(user, other));
                    list.add(e);
                }
                Map<String, Object> m = ok();
                m.put("loveUserList", list);
                return m;
            }
        });
        // ---- bracelet and card management ----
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
        // ---- main screen: the menu's points, the district and the weather of the phone's place ----
        s.route(A + "spoint/info", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> acc = accounts.get(user);
                long earned = acc.get("points") == null ? 0 : (Long) acc.get("points");
                long spent = acc.get("spentPoints") == null ? 0 : (Long) acc.get("spentPoints");
                Map<String, Object> m = ok();
                m.put("acc_point", String.valueOf(earned));
                m.put("buy_point", String.valueOf(spent));
                m.put("frozen_point", "0");
                m.put("point", String.valueOf(earned - spent));
                m.put("state", "1");
                return m;
            }
        });
        s.route(A + "param/gps2", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                String[] county = nearestCounty(r);
                if (county == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = ok();
                // a municipality's counties lie in the province itself: it is their city too
                Map<String, Object> city = area((String) area(county[0]).get("parent"));
                m.put("province", city.get("parent").equals("") ? city : area((String) city.get("parent")));
                m.put("city", city);
                m.put("county", area(county[0]));
                return m;
            }
        });
        // the wallet tab: a bound card's balance as the bracelet last reported it in a sync
        s.route(A + "wallet/getCardInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (card(user, r.param("type"), null) == null) {
                    return fail("c011", "未绑定该卡");
                }
                // its number ("" before it is activated), last trade, month's spending (the wallet tab reads them)
                Map<String, Object> m = cardInfo(user, r.param("type"), null);
                Map<String, Object> wallet = StandInServer.asMap(wallets.get(user));
                if (wallet.get("balance") instanceof Number && String.valueOf(wallet.get("type")).equals(r.param("type"))) {
                    m.put("balance", String.format("%.2f", ((Number) wallet.get("balance")).doubleValue()));
                }
                return m;
            }
        });
        s.route("/wallet-web/home/index", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(HTML, "<html><body><h1>刷刷钱包</h1><p>小额投入，收益可充值手环公交卡。</p></body></html>");
                return m;
            }
        });
        // the activities the operator has published, and those the user joined (on their pages)
        s.route(P + "activity/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return activities(r, false);
            }
        });
        s.route(P + "activity/my", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return activities(r, true);
            }
        });
        // the newest published activity, which the four-tab screen marks as new
        s.route(P + "activity/latest", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("latstActId", ACTIVITIES.get(ACTIVITIES.size() - 1).get("actUrl").toString().replaceAll(".*id=", ""));
                return m;
            }
        });
        // the message server (API.serverMessage): the MQTT topic of the user's push messages
        s.route("/smg/topic/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("topic", String.format("SS_T_%015d", Long.parseLong((String) accounts.get(user).get("userId"))));
                return m;
            }
        });
        s.route(P + "activity/page", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> act = null;
                for (Map<String, Object> a : ACTIVITIES) {
                    if (a.get("actUrl").toString().endsWith("id=" + r.param("id"))) {
                        act = a;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(HTML, act == null ? "<html><body>活动不存在</body></html>"
                        : "<html><body><h1>" + act.get("actName") + "</h1><p>" + act.get("description") + "</p></body></html>");
                return m;
            }
        });
        // third-party app 3 (the step insurance): its adapter page names the user to it by uid
        s.route(P + "thirdapp/adapter/3", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(HTML, user == null ? "<html><body>请先登录</body></html>"
                        : "<html><body><script>location.href='http://partner.stepinsure.example/?uid="
                        + accounts.get(user).get("userId") + "';</script></body></html>");
                return m;
            }
        });
        // the insurer's band check of the user that a sync's answer names (event 2), signed as the app signs
        // it (the MD5 of that uid): the insurer holds no band insurance (none is sold here), so a signed
        // check finds none, 10404, on which the app pops up 步步保
        s.route("partner.stepinsure.example/dev/index.php", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                String uid = r.param("uid");
                boolean signed = uid != null && MyMd5Util.MD5(uid).toLowerCase().equals(r.param("v"));
                m.put("errorcode", "api/band".equals(r.param("r")) && signed ? "10404" : "1");
                return m;
            }
        });
        // a medal's picture (a promotion of event 5 names it by its toUrl under this host)
        s.route("task001.app.example/medal-web/medal/picture", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                for (Map<String, Object> p : promotions) {
                    if (("medal-web/medal/picture?id=" + r.param("id")).equals(p.get("toUrl")) && p.get("picture") instanceof byte[]) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put(FILE, p.get("picture"));
                        return m;
                    }
                }
                return fail("c004", "输入参数不合法");
            }
        });
        // the insurer's check of that uid: known to it when signed with the app's salt
        s.route("bububao.zhongan.com/index.php", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                String uid = r.param("uid");
                boolean signed = uid != null && MyMd5Util.MD5(uid + "_SIGN_SALT_PLACEHOLDER").toLowerCase().equals(r.param("v"));
                m.put("errorcode", "api/calnenix".equals(r.param("r")) && signed ? "0" : "1");
                return m;
            }
        });
        s.route(N + "weather/get", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                String[] county = nearestCounty(r);
                Date day;
                try {
                    day = new SimpleDateFormat("yyyyMMdd").parse(r.param("day"));
                } catch (Exception e) {
                    day = null;
                }
                if (user(r) == null || county == null || day == null) {
                    m.put("retCode", "c004");
                    m.put("retMsg", "输入参数不合法");
                    return m;
                }
                m.putAll(weather(county, day));
                m.put("retCode", "0");
                m.put("retMsg", "成功");
                return m;
            }
        });
        // Profile, settings and messages: areas, logout, feedback, bound accounts,
        // password and phone, QQ Health, WeChat Sport, messages and push.
        s.route(A + "param/listarea", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                // areaCode "" lists the provinces, else the areas under that code
                String parent = r.param("areaCode") == null ? "" : r.param("areaCode");
                List<Object> list = new ArrayList<Object>();
                for (String[] a : AREAS) {
                    if (a[1].equals(parent)) {
                        Map<String, Object> area = new LinkedHashMap<String, Object>();
                        area.put("areaType", a[1].isEmpty() ? "1" : a[0].endsWith("00") ? "2" : "3");
                        area.put("areaName", a[2]);
                        area.put("areaCode", a[0]);
                        list.add(area);
                    }
                }
                Map<String, Object> m = ok();
                m.put("areaList", list);
                return m;
            }
        });
        s.route(A + "account/logout", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                accessTokens.remove(r.param("accessToken")); // this sign-in ends; the account stays
                return ok();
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
                list(accounts.get(user), "feedback").add(r.param("msgContent"));
                return ok();
            }
        });
        s.route(A + "tpaccount/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<String> bound = boundThirdParty(user);
                List<Object> list = new ArrayList<Object>();
                for (String tp : bound) {
                    Map<String, Object> a = new LinkedHashMap<String, Object>();
                    a.put("tpType", tp.substring(0, tp.indexOf('#')));
                    a.put("openId", tp.substring(tp.indexOf('#') + 1));
                    a.put("tpAccessToken", tpTokens.containsKey(tp) ? tpTokens.get(tp) : "");
                    a.put("canRemove", canRemoveThirdParty(user) ? 1 : 0);
                    list.add(a);
                }
                Map<String, Object> m = ok();
                m.put("tpAccounts", list);
                return m;
            }
        });
        s.route(A + "tpaccount/add", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String type = r.param("tpType");
                if (empty(type) || empty(r.param("tpAccessToken"))) {
                    return fail("c004", "输入参数不合法");
                }
                String tp = type + "#" + (empty(r.param("tpOpenId")) ? r.param("tpAccessToken") : r.param("tpOpenId"));
                if (thirdParty.containsKey(tp) && !thirdParty.get(tp).equals(user)) {
                    return fail("c014", "该账号已绑定其他用户");
                }
                thirdParty.remove(boundOfType(user, type)); // one account of each kind
                thirdParty.put(tp, user);
                tpTokens.put(tp, r.param("tpAccessToken"));
                return ok();
            }
        });
        s.route(A + "tpaccount/remove", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String tp = boundOfType(user, r.param("tpType"));
                if (tp == null) {
                    return fail("c016", "未绑定该类型的账号");
                }
                if (!canRemoveThirdParty(user)) {
                    return fail("c015", "这是该账号唯一的登录方式，不能解绑");
                }
                thirdParty.remove(tp);
                return ok();
            }
        });
        s.route(A + "account/resetPassword", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String password = r.param("password");
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return fail("c004", "输入参数不合法");
                }
                if (accounts.get(user).get("mobile") == null) { // a password signs in with a phone
                    return fail("c017", "请先绑定手机号");
                }
                accounts.get(user).put("password", password);
                return ok();
            }
        });
        s.route(A + "tpaccount/applyphone", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String phone = r.param("mobile");
                if (byMobile(phone) != null) {
                    return fail("c001", "手机号码已被注册");
                }
                Map<String, Object> m = sendCode(phone, "bind");
                if (OK.equals(m.get("returnCode"))) {
                    phoneApply.put(phone, user);
                }
                return m;
            }
        });
        s.route(A + "tpaccount/bindphone", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String phone = r.param("mobile");
                String code = r.param("validateCode");
                if (code == null || !code.equals(codes.get(phone + "#bind")) || !user.equals(phoneApply.get(phone))) {
                    return fail("b004", "验证码输入有误");
                }
                if (byMobile(phone) != null) {
                    return fail("c001", "手机号码已被注册");
                }
                codes.remove(phone + "#bind");
                phoneApply.remove(phone);
                accounts.get(user).put("mobile", phone); // the account now signs in with this phone
                return ok();
            }
        });
        s.route(P + "qqhealth/getinfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                String qq = boundOfType(user, "qq");
                if (qq == null) {
                    m.put("status", 2); // no QQ account bound yet
                    return m;
                }
                m.put("status", Boolean.TRUE.equals(accounts.get(user).get("qqHealth")) ? 1 : 0);
                m.put("qqNickname", accounts.get(user).get("nickname"));
                m.put("qqAccessToken", tpTokens.containsKey(qq) ? tpTokens.get(qq) : "");
                m.put("opendId", qq.substring(3));
                return m;
            }
        });
        s.route(P + "qqhealth/bind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String qq = boundOfType(user, "qq");
                if (qq == null || !qq.equals("qq#" + r.param("openId")) || empty(r.param("qqAccessToken"))) {
                    return fail("c016", "未绑定该QQ账号");
                }
                accounts.get(user).put("qqHealth", Boolean.TRUE); // its steps and sleep go to QQ Health
                return ok();
            }
        });
        s.route(P + "qqhealth/unbind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                accounts.get(user).remove("qqHealth");
                return ok();
            }
        });
        s.route(P + "weixin/getinfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                Map<String, Object> m = ok();
                m.put("isBind", accounts.get(user).get("wxDevice") != null ? 1 : 0);
                m.put("nickname", accounts.get(user).get("nickname"));
                m.put("headimgurl", "");
                return m;
            }
        });
        s.route(P + "weixin/getqrcode", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // the ticket of the bracelet this account registered with WeChat, once it has one
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                Object device = accounts.get(user).get("wxDevice");
                if (device != null) {
                    info.put("qrticket", StandInServer.asMap(device).get("qrticket"));
                }
                Map<String, Object> m = ok();
                m.put("deviceInfo", info);
                return m;
            }
        });
        s.route(P + "weixin/token", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                // the app server's token for WeChat's device platform (below)
                String token = UUID.randomUUID().toString().replace("-", "");
                wxDeviceTokens.add(token);
                Map<String, Object> m = ok();
                m.put("token", token);
                return m;
            }
        });
        s.route(P + "weixin/bind", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                String id = r.param("deviceId");
                if (empty(id) || !wxDevices.containsKey(id) || !wxDevices.get(id).equals(r.param("qrticket"))) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> device = new LinkedHashMap<String, Object>();
                device.put("deviceId", id);
                device.put("deviceType", r.param("deviceType"));
                device.put("qrticket", r.param("qrticket"));
                accounts.get(user).put("wxDevice", device);
                return ok();
            }
        });
        // WeChat's device platform (api.weixin.qq.com), for the app server's token: a device id
        // with its QR ticket, then the device authorized.
        s.route("/device/getqrcode", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (!wxDeviceTokens.contains(r.param("access_token")) || empty(r.param("product_id"))) {
                    return wxError(40001, "invalid credential");
                }
                String id = "gh_" + r.param("product_id") + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                wxDevices.put(id, "http://we.qq.com/d/" + UUID.randomUUID().toString().replace("-", ""));
                wxDeviceTypes.put(id, "gh_" + r.param("product_id"));
                Map<String, Object> m = wxError(0, "ok");
                m.put("deviceid", id);
                m.put("qrticket", wxDevices.get(id));
                return m;
            }
        });
        s.route("/device/authorize_device", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (!wxDeviceTokens.contains(r.param("access_token")) || !(r.json.get("device_list") instanceof List)) {
                    return wxError(40001, "invalid credential");
                }
                List<Object> resp = new ArrayList<Object>();
                for (Object o : (List<?>) r.json.get("device_list")) {
                    String id = String.valueOf(StandInServer.asMap(o).get("id"));
                    Map<String, Object> one = wxError(wxDevices.containsKey(id) ? 0 : 100002,
                            wxDevices.containsKey(id) ? "ok" : "device not found");
                    Map<String, Object> base = new LinkedHashMap<String, Object>();
                    base.put("device_type", wxDeviceTypes.get(id));
                    base.put("device_id", id);
                    one.put("base_info", base);
                    resp.add(one);
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("resp", resp);
                return m;
            }
        });
        s.route(A + "push/config", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (empty(r.param("clientId"))) {
                    return fail("c004", "输入参数不合法");
                }
                pushClients.put(r.param("clientId"), user); // its messages are pushed to this client
                return ok();
            }
        });
        s.route(A + "push/typelist", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                List<Object> types = new ArrayList<Object>();
                for (String[] type : MESSAGE_TYPES) {
                    int unread = 0;
                    Map<String, Object> latest = null;
                    for (Object o : list(accounts.get(user), "messages")) {
                        Map<String, Object> msg = StandInServer.asMap(o);
                        if (type[0].equals(msg.get("typeCode"))) {
                            latest = msg;
                            unread += Boolean.TRUE.equals(msg.get("read")) ? 0 : 1;
                        }
                    }
                    if (latest != null) { // the kinds this account has messages of
                        Map<String, Object> t = new LinkedHashMap<String, Object>();
                        t.put("typeCode", type[0]);
                        t.put("typeName", type[1]);
                        t.put("updateTime", latest.get("publishTime"));
                        t.put("unreadCount", unread);
                        t.put("latestMessage", latest.get("msgSubject"));
                        types.add(t);
                    }
                }
                Map<String, Object> m = ok();
                m.put("msgTypeList", types);
                return m;
            }
        });
        s.route(A + "push/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                if (!isNumber(r.param("limit")) || !isNumber(r.param("skip"))) {
                    return fail("c004", "输入参数不合法");
                }
                List<Object> ofType = new ArrayList<Object>();
                for (Object o : list(accounts.get(user), "messages")) {
                    if (StandInServer.asMap(o).get("typeCode").equals(r.param("typeCode"))) {
                        ofType.add(0, o); // the newest first
                    }
                }
                int skip = Integer.parseInt(r.param("skip"));
                List<Object> page = new ArrayList<Object>();
                for (int i = skip; i < ofType.size() && i < skip + Integer.parseInt(r.param("limit")); i++) {
                    Map<String, Object> msg = StandInServer.asMap(ofType.get(i));
                    msg.put("read", Boolean.TRUE);
                    Map<String, Object> shown = new LinkedHashMap<String, Object>(msg);
                    shown.remove("read");
                    shown.remove("typeCode");
                    page.add(shown);
                }
                Map<String, Object> m = ok();
                for (String[] type : MESSAGE_TYPES) {
                    if (type[0].equals(r.param("typeCode"))) {
                        m.put("msgTypeName", type[1]);
                    }
                }
                m.put("msgList", page);
                return m;
            }
        });
        // ---- the four-tab screen and Discover: the week's statistics, daily tasks ----
        s.route(A + "statistics/week", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r);
            }
        });
        s.route(A + "task/me", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return tasks(r);
            }
        });
        // companies and their teams (the operator's: addCorporation, addTeam, addTeamTask; -Dstandin.corporation)
        s.route(A + "corporation/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // to all (the older screens' registration lists them); signed in, also the user's own
                String user = user(r);
                String keyword = r.param("keyword") == null ? "" : r.param("keyword");
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> c : corporations) {
                    if (c.get("name").toString().contains(keyword)) {
                        Map<String, Object> e = new LinkedHashMap<String, Object>();
                        e.put("id", c.get("id"));
                        e.put("name", c.get("name"));
                        e.put("logo", "");
                        list.add(e);
                    }
                }
                Map<String, Object> m = ok();
                m.put("corporations", page(list, r));
                if (user != null) {
                    Map<String, Object> mine = corporation((String) accounts.get(user).get("corporationId"));
                    m.put("myCorporationId", mine == null ? "" : mine.get("id"));
                    m.put("myCorporationName", mine == null ? "" : mine.get("name"));
                }
                return m;
            }
        });
        s.route(A + "corporationUser/getApplyInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> c = corporation(r.param("corporationId"));
                if (c == null) {
                    return fail("c004", "输入参数不合法");
                }
                int members = 0;
                for (Map<String, Object> a : accounts.values()) {
                    members += c.get("id").equals(a.get("corporationId")) ? 1 : 0;
                }
                Map<String, Object> m = ok();
                m.put("name", c.get("name"));
                m.put("logo", "");
                m.put("teamCount", String.valueOf(teamsOf(c.get("id"), null).size()));
                m.put("memberCount", String.valueOf(members));
                m.put("subsidiaries", c.get("subsidiaries"));
                return m;
            }
        });
        s.route(A + "corporationUser/apply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // a signed-in user joins the company whose code it gives, in a subsidiary and department
                // of it; a new user (the older screens' registration) applies with its phone, which
                // gets a code for corporationUser/register
                String user = user(r);
                Map<String, Object> c = corporation(r.param("corporationId"));
                if (c == null || !String.valueOf(c.get("code")).equals(r.param("corporationCode"))) {
                    return fail("c029", "企业代码无效");
                }
                if (empty(r.param("name")) || user != null && department(c, r.param("subsidiaryId"), r.param("departmentId")) == null) {
                    return fail("c004", "输入参数不合法");
                }
                if (user == null) {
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
                Map<String, Object> acc = accounts.get(user);
                acc.put("realName", r.param("name"));
                for (String f : new String[]{"corporationId", "subsidiaryId", "departmentId"}) {
                    acc.put(f, r.param(f));
                }
                return ok();
            }
        });
        s.route(A + "corporationTeam/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // the teams of the user's company, or ("isMember" 1) those the user is in
                boolean joined = "1".equals(r.param("isMember"));
                String keyword = r.param("keyword") == null ? "" : r.param("keyword");
                List<Object> list = new ArrayList<Object>();
                Object corp = accounts.get(user).get("corporationId");
                for (Map<String, Object> t : joined ? teamsOf(null, user) : corp == null ? new ArrayList<Map<String, Object>>() : teamsOf(corp, null)) {
                    if (t.get("name").toString().contains(keyword)) {
                        Map<String, Object> e = new LinkedHashMap<String, Object>();
                        e.put("id", t.get("id"));
                        e.put("tag", t.get("department"));
                        e.put("name", t.get("name"));
                        e.put("logo", "");
                        e.put("memberCount", String.valueOf(members(t).size()));
                        e.put("averageSteps", String.valueOf(averageSteps(t, midnight(System.currentTimeMillis()))));
                        e.put("isMember", members(t).contains(user) ? "1" : "0");
                        list.add(e);
                    }
                }
                Map<String, Object> m = ok();
                m.put("teams", page(list, r));
                return m;
            }
        });
        s.route(A + "corporationTeam/details", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("id"));
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                List<String> members = members(t);
                Map<String, Object> m = ok();
                m.put("logo", "");
                m.put("name", t.get("name"));
                m.put("averageSteps", String.valueOf(averageSteps(t, midnight(System.currentTimeMillis()))));
                m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) t.get("created")));
                // the first to join leads the team
                m.put("leaderName", members.isEmpty() ? "" : accounts.get(members.get(0)).get("nickname"));
                m.put("memberCount", String.valueOf(members.size()));
                m.put("deptName", t.get("department"));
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
                if (t == null || !t.get("code").equals(r.param("teamCode"))) {
                    return fail("c030", "团队验证码无效");
                }
                if (!t.get("corporationId").equals(accounts.get(user).get("corporationId"))) {
                    // the app toasts c031's own message, which it reads as returnMessage
                    Map<String, Object> m = fail("c031", "不是该企业的员工");
                    m.put("returnMessage", m.remove("returnMsg"));
                    return m;
                }
                if (!members(t).contains(user)) {
                    members(t).add(user);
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
                if (t == null || !members(t).remove(user)) {
                    return fail("c032", "不是该团队的成员");
                }
                return ok();
            }
        });
        s.route(A + "corporationTeam/getMembers", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("id"));
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                List<Object> people = new ArrayList<Object>();
                for (String member : members(t)) {
                    Map<String, Object> acc = accounts.get(member);
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("id", acc.get("userId"));
                    p.put("avatar", acc.get("avatar") == null ? "" : acc.get("avatar"));
                    p.put("nickname", acc.get("nickname"));
                    p.put("gender", acc.get("gender") == null ? "" : acc.get("gender"));
                    p.put("location", location(acc));
                    p.put("departmentName", t.get("department"));
                    people.add(p);
                }
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("tag", t.get("department"));
                group.put("datas", page(people, r));
                Map<String, Object> m = ok();
                m.put("members", Arrays.asList(group));
                return m;
            }
        });
        s.route(A + "teamTask/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                Map<String, Object> t = team(r.param("teamId"));
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                List<Object> tasks = new ArrayList<Object>();
                for (Object o : (List<?>) t.get("tasks")) {
                    Map<String, Object> task = new LinkedHashMap<String, Object>(StandInServer.asMap(o));
                    task.put("pNumbers", String.valueOf(members(t).size()));
                    tasks.add(task);
                }
                Map<String, Object> m = ok();
                m.put("tasks", page(tasks, r));
                return m;
            }
        });
        // a team task's page (its linkUrl)
        s.route(A + "teamTask/page", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> task = teamTask(team(r.param("teamId")), r.param("taskId"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(HTML, task == null ? "<html><body>活动不存在</body></html>"
                        : "<html><body><h1>" + task.get("name") + "</h1><p>" + task.get("tag") + "：" + task.get("startDate")
                        + " 至 " + task.get("endDate") + "</p></body></html>");
                return m;
            }
        });
        // rankings of a day: people and teams by their steps, likes counted once a liker a day
        s.route(A + "ranking/personalDaily", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return personalRanking(r, null);
            }
        });
        s.route(A + "teamRanking/memberDaily", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> t = team(r.param("teamId"));
                return t == null ? fail("c004", "输入参数不合法") : personalRanking(r, members(t));
            }
        });
        s.route(A + "ranking/teamDaily", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                long date = day(r.param("day"));
                if (user == null) {
                    return badToken();
                }
                if (date < 0) {
                    return fail("c004", "输入参数不合法");
                }
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> t : teamRanking(date)) {
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("id", t.get("id"));
                    e.put("name", t.get("name"));
                    e.put("logo", "");
                    e.put("subsidiaryName", t.get("department"));
                    e.put("steps", String.valueOf(averageSteps(t, date)));
                    e.put("rankingNumber", String.valueOf(list.size() + 1));
                    e.put("isMember", members(t).contains(user) ? "1" : "0");
                    e.put("likes", String.valueOf(likers("team", date, t.get("id")).size()));
                    e.put("liked", likers("team", date, t.get("id")).contains(user) ? "1" : "0");
                    int goal = 0;
                    for (String member : members(t)) {
                        goal += target(accounts.get(member));
                    }
                    e.put("objective", String.valueOf(goal / members(t).size()));
                    list.add(e);
                }
                Map<String, Object> m = ok();
                m.put("list", page(list, r));
                m.put("date", String.valueOf(System.currentTimeMillis()));
                m.put("banner", "");
                m.put("bannerUrl", "");
                return m;
            }
        });
        s.route(A + "ranking/self", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                String who = null;
                for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
                    if (e.getValue().get("userId").equals(r.param("id"))) {
                        who = e.getKey();
                    }
                }
                if (who == null) {
                    return fail("c004", "输入参数不合法");
                }
                return rankingSelf(who);
            }
        });
        s.route(A + "ranking/team", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> t = team(r.param("teamId"));
                if (user(r) == null) {
                    return badToken();
                }
                if (t == null) {
                    return fail("c004", "输入参数不合法");
                }
                // yesterday's place, steps and most active member
                long yesterday = midnight(midnight(System.currentTimeMillis()) - DAY / 2);
                String active = "";
                int most = 0;
                for (String member : members(t)) {
                    if (steps(member, yesterday) > most) {
                        most = steps(member, yesterday);
                        active = String.valueOf(accounts.get(member).get("nickname"));
                    }
                }
                Map<String, Object> c = corporation((String) t.get("corporationId"));
                int place = teamRanking(yesterday).indexOf(t) + 1;
                Map<String, Object> m = ok();
                m.put("name", t.get("name"));
                m.put("logo", "");
                m.put("subsidiaryName", c.get("name"));
                m.put("departmentName", t.get("department"));
                m.put("topDailyRank", place > 0 ? String.valueOf(place) : "");
                m.put("topDailySteps", String.valueOf(averageSteps(t, yesterday)));
                m.put("memberCount", String.valueOf(members(t).size()));
                m.put("topDailyMembers", active);
                return m;
            }
        });
        s.route(A + "ranking/likePerson", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return like(r, "person", r.param("userId"));
            }
        });
        s.route(A + "teamRanking/likeMember", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return like(r, "person", r.param("userId"));
            }
        });
        s.route(A + "ranking/likeTeam", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return like(r, "team", r.param("teamId"));
            }
        });
        // the four-tab screen's discover tab: its advertisement positions (no advertisements are held)
        s.route(A + "ad/getAd", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = ok();
                m.put("position", r.param("position"));
                m.put("images", new ArrayList<Object>());
                return m;
            }
        });
        // the points mall (api001.vendor.example): its page, and the WeChat Pay orders its page makes
        s.route("/vendor-web/mall/index", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return mallPage(user(r));
            }
        });
        s.route("/vendor-web/mall/order", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return mallOrder(r);
            }
        });
        // third-party apps: those the operator offers, and the bank's app download (its own server)
        s.route(P + "thirdapp/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return badToken();
                }
                List<Object> apps = new ArrayList<Object>();
                for (String[] a : THIRD_APPS) {
                    Map<String, Object> app = new LinkedHashMap<String, Object>();
                    app.put("icon", "");
                    app.put("name", a[0]);
                    app.put("provider", a[1]);
                    app.put("url", a[2]);
                    app.put("status", 0); // in service
                    apps.add(app);
                }
                Map<String, Object> m = ok();
                m.put("thirdApps", apps);
                return m;
            }
        });
        s.route("/ebank/mobile/android.apk", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(FILE, bankPackage());
                return m;
            }
        });
        String given = System.getProperty("standin.corporation", "");
        if (!given.isEmpty()) {
            // NAME:CODE:SUBSIDIARY:DEPARTMENT[:TEAM:TEAMCODE[:TASK]]
            String[] f = given.split(":");
            Map<String, List<String>> subsidiaries = new LinkedHashMap<String, List<String>>();
            subsidiaries.put(f[2], Arrays.asList(f[3]));
            addCorporation(f[0], f[1], subsidiaries);
            if (f.length > 5) {
                addTeam(f[0], f[3], f[4], f[5], null);
            }
            if (f.length > 6) {
                addTeamTask(f[4], f[6], 7);
            }
        }

        // ---- wallet and Beijing cards: the wallet tab's reports, Baidu's recharge server
        // (chong.baidu.com), the stored-value wallet (BMAC) ----
        s.route(A + "wallet/sendRecords", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return sendRecords(r);
            }
        });
        s.route("/ebbp/nologin/ajax/pubTransCardCms", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return baidu("0", "", new LinkedHashMap<String, Object>()); // no advertisement is held
            }
        });
        s.route("/ebbp/nologin/ajax/miscCheckAndQuery", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return baiduDenominations(r);
            }
        });
        s.route("/ebbp/ajax/prePay/check", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return prePayCheck(r);
            }
        });
        s.route("/ebbp/order/lightApply", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return lightApply(r);
            }
        });
        s.route(CASHIER, new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // Baidu's cashier: the order paid (only a payment through the Baidu wallet reaches it)
                Map<String, Object> order = baiduOrders.get(r.param("orderNo"));
                if (order == null || !"21".equals(order.get("orderStatus"))) {
                    return baidu("6000012", "订单不可支付", new LinkedHashMap<String, Object>());
                }
                setStatus(order, "22");
                return baidu("0", "", new LinkedHashMap<String, Object>());
            }
        });
        s.route("/ebbp/ajax/order/discharge", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return discharge(r);
            }
        });
        s.route("/ebbp/ajax/accountInfo/queryAccountInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                List<Map<String, Object>> mine = baiduAccounts.get(r.cookie("BDUSS"));
                return baidu("0", "", page(mine == null ? new ArrayList<Map<String, Object>>() : mine, r, "list"));
            }
        });
        s.route("/ebbp/ajax/accountInfo/updateAccountInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> account = baiduAccountById(r);
                if (account == null || empty(r.param("accountAlias"))) {
                    return baidu("6500001", "参数错误", null);
                }
                try { // the app encodes the name once more than the form does
                    account.put("accountAlias", java.net.URLDecoder.decode(r.param("accountAlias"), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                return baidu("0", "", null);
            }
        });
        s.route("/ebbp/ajax/accountInfo/deleteAccountInfoById", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> account = baiduAccountById(r);
                if (account == null) {
                    return baidu("6500001", "参数错误", null);
                }
                baiduAccounts.get(r.cookie("BDUSS")).remove(account);
                return baidu("0", "", null);
            }
        });
        s.route("/ebbp/query/ajax/orderInfo/billQueryIndex", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> order : baiduOrders.values()) {
                    if (order.get("bduss").equals(r.cookie("BDUSS")) && order.get("accountNo").equals(r.param("accountNo"))) {
                        bills.add(0, bill(order)); // the newest first
                    }
                }
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("orderInfoList", page(bills, r, "list"));
                content.put("faq", link("常见异常情况解答", "http://api.walletapp.example/web/wallet/faq"));
                content.put("feed", link("反馈意见", "http://api.walletapp.example/web/feedback/create"));
                content.put("servicePhoneNo", link("拨打客服热线", "4000000000"));
                return baidu("0", "", content);
            }
        });
        s.route(BMAC + "account/getAccountInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return walletAccount(r);
            }
        });
        s.route(BMAC + "recharge/rechargeOrder", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return walletRechargeOrder(r);
            }
        });
        s.route(BMAC + "recharge/rechargeProcess", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return walletRechargeProcess(r);
            }
        });
        s.route(BMAC + "order/getOrderList", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                if (user(r) == null) {
                    return fail("10002", "访问令牌无效");
                }
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> order : walletOrders.values()) {
                    if (order.get("user").equals(user(r))) {
                        mine.add(0, walletOrder(order)); // the newest first
                    }
                }
                Map<String, Object> m = ok();
                r.form.put("currentPage", r.param("pageIndex"));
                m.put("orderList", page(mine, r, "list").get("list"));
                return m;
            }
        });
        s.route(BMAC + "order/getOrder", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> order = walletOrders.get(r.param("orderNo"));
                if (user(r) == null || order == null || !order.get("user").equals(user(r))) {
                    return fail("10921", "订单不存在");
                }
                Map<String, Object> m = ok();
                m.putAll(walletOrder(order));
                return m;
            }
        });
        s.route("/ebbp/query/ajax/orderInfo/billQueryDetail", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> order = baiduOrder(r, r.param("orderNo"));
                return baidu("0", "", order == null ? new LinkedHashMap<String, Object>() : bill(order));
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
        s.route(A + "corporationUser/register", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> apply = corporationApply.get(r.param("username"));
                if (apply == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = register.handle(r);
                if (OK.equals(m.get("returnCode"))) {
                    Map<String, Object> acc = accounts.get(byMobile(r.param("username")));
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
        // ---- the older screen set's menus: body data, tasks, rankings, company teams,
        // messages, settings, band and wallet; served only under the older context paths (O, then
        // aliased to OLD), where they take the place of the current app's endpoints of those names ----
        final StandInServer.Handler setHealth = s.routeOf(A + "health/sethealthnum");
        s.route(O + "health/sethealthnum", new StandInServer.Handler() {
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
        s.route(O + "health/queryhishealthnum", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                return page(r, "healthNums", healthRows(health(user)));
            }
        });
        s.route(O + "activity/activitylist", new StandInServer.Handler() {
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
        s.route(O + "activity/activitydetail", new StandInServer.Handler() {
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
        s.route(O + "activity/startactivity", new StandInServer.Handler() {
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
        s.route(O + "activity/myactivitylist", new StandInServer.Handler() {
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
        s.route(O + "activity/myactivitydetail", new StandInServer.Handler() {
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
        s.route(O + "activity/getactivityreward", new StandInServer.Handler() {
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
            s.route(O + "ranking/personal" + period, new StandInServer.Handler() {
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
            s.route(O + "ranking/team" + period, new StandInServer.Handler() {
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
            s.route(O + "teamRanking/member" + period, new StandInServer.Handler() {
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
                    return memberRanking(r, team, range, user);
                }
            });
        }
        s.route(O + "ranking/self", new StandInServer.Handler() {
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
        s.route(O + "ranking/team", new StandInServer.Handler() {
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
        s.route(O + "corporation/list", new StandInServer.Handler() {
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
        s.route(O + "corporationUser/getApplyInfo", new StandInServer.Handler() {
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
        s.route(O + "corporationUser/apply", new StandInServer.Handler() {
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
        s.route(O + "corporationTeam/list", new StandInServer.Handler() {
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
        s.route(O + "corporationTeam/details", new StandInServer.Handler() {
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
                m.put("taskCount", String.valueOf(((List<?>) t.get("tasks")).size()));
                return m;
            }
        });
        s.route(O + "corporationTeam/apply", new StandInServer.Handler() {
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
        s.route(O + "corporationTeam/quit", new StandInServer.Handler() {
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
        s.route(O + "corporationTeam/getMembers", new StandInServer.Handler() {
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
        s.route(O + "teamPost/list", new StandInServer.Handler() {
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
        s.route(O + "teamPost/publish", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> t = team(r.param("teamId"));
                if (user == null || t == null || !((List<?>) t.get("members")).contains(user)) {
                    return user == null ? badToken() : fail("c004", "输入参数不合法");
                }
                if (empty(r.param("content")) && r.files.isEmpty()) {
                    return fail("c004", "输入参数不合法");
                }
                @SuppressWarnings("unchecked")
                List<Object> posts = (List<Object>) t.get("posts");
                posts.add(0, newPost(user, r));
                return ok();
            }
        });
        s.route(O + "teamPost/attachment", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                byte[] picture = pictures.get(r.param("id"));
                if (picture == null) {
                    return fail("c004", "输入参数不合法");
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put(FILE, picture);
                return m;
            }
        });
        s.route(O + "teamTask/list", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                Map<String, Object> t = team(r.param("teamId"));
                if (user == null || t == null) {
                    return user == null ? badToken() : fail("c004", "输入参数不合法");
                }
                List<Object> tasks = new ArrayList<Object>();
                for (Object o : (List<?>) t.get("tasks")) {
                    Map<String, Object> task = new LinkedHashMap<String, Object>(StandInServer.asMap(o));
                    task.remove("posts");
                    task.put("remainingDays", String.valueOf(remainingDays(task)));
                    tasks.add(task);
                }
                return page(r, "tasks", tasks);
            }
        });
        s.route(O + "teamTask/details", new TeamTaskHandler() {
            Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task) {
                Map<String, Object> m = ok();
                m.putAll(task);
                m.remove("posts");
                m.put("remainingDays", String.valueOf(remainingDays(task)));
                m.put("quolification", t.get("name") + "的成员");
                long[] range = taskDays(task);
                long teamSteps = 0;
                for (Object u : (List<?>) t.get("members")) {
                    teamSteps += steps((String) u, range);
                }
                m.put("userStep", String.valueOf(steps(user, range)));
                m.put("teamStep", String.valueOf(teamSteps));
                m.put("isParticipator", ((List<?>) t.get("members")).contains(user) ? "1" : "0");
                return m;
            }
        });
        s.route(O + "teamTask/getPosts", new TeamTaskHandler() {
            Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task) {
                return page(r, "posts", list(task, "posts"));
            }
        });
        s.route(O + "teamTask/publishPost", new TeamTaskHandler() {
            Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task) {
                if (!((List<?>) t.get("members")).contains(user)) {
                    return fail("c004", "输入参数不合法");
                }
                if (empty(r.param("content"))) {
                    return fail("c004", "输入参数不合法");
                }
                list(task, "posts").add(0, newPost(user, r));
                return ok();
            }
        });
        s.route(O + "teamTask/teamRanking", new TeamTaskHandler() {
            Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task) {
                // a task is its own team's: the one team taking part, with its members' average
                Map<String, Object> e = teamRow(t, user);
                e.put("steps", String.valueOf(averageSteps(t, taskDays(task))));
                e.put("rankingNumber", "1");
                return rankingPage(r, new ArrayList<Object>(Arrays.asList(e)));
            }
        });
        s.route(O + "teamTask/personalRanking", new TeamTaskHandler() {
            Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task) {
                return memberRanking(r, t, taskDays(task), user);
            }
        });
        s.route(O + "msg/msgstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String user = user(r);
                if (user == null) {
                    return badToken();
                }
                // msgStat 2: the unread messages of each type; otherwise all of them
                boolean unread = "2".equals(r.param("msgStat"));
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<String, String> type : OLDER_MESSAGE_TYPES.entrySet()) {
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
        s.route(O + "msg/listusermsg", new StandInServer.Handler() {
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
        s.route(O + "msg/msgdetail", new StandInServer.Handler() {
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
        s.route(O + "msg/msgfeedback", new StandInServer.Handler() {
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
        s.route(O + "account/checkPassword", new StandInServer.Handler() {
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
        s.route(O + "account/resetPassword", new StandInServer.Handler() {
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
        s.route(O + "home/help", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return html("帮助", "绑定手环：在右侧菜单点“绑定手环”，点亮手环后确认绑定。<br>同步数据：在首页下拉，或在“硬件管理”点“同步”。"
                        + "<br>目标计划：在右侧菜单点“目标计划”设置每日步数与睡眠时间。");
            }
        });
        s.route(O + "home/about", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return html("关于", "刷刷手环 " + (r.param("v") == null ? "" : r.param("v")));
            }
        });
        s.route(O + "device/binddevice", new StandInServer.Handler() {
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
        s.route(O + "device/cancelbinddevice", new StandInServer.Handler() {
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
        s.route(O + "param/updateFirmware", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                // the firmware held for the bracelet's line, as the current route answers it, in the
                // older screens' fields: the bracelet's version too, and "" for no newer version or image
                Map<String, Object> m = firmware(r);
                if (OK.equals(m.get("returnCode"))) {
                    m.put("currentVersion", r.param("firmwareVersion"));
                    if (!m.containsKey("upgradeVersion")) {
                        m.put("upgradeVersion", "");
                    }
                    if (!m.containsKey("firmwareData")) {
                        m.put("firmwareData", "");
                    }
                }
                return m;
            }
        });
        s.route(O + "data/dailyShare", new StandInServer.Handler() {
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
        s.route(O + "wallet/get", new StandInServer.Handler() {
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
        s.route(O + "wallet/bind", new StandInServer.Handler() {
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
        s.route(O + "wallet/getCardInfo", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return cardInfo(r);
            }
        });
        s.route(O + "wallet/sendRecords", new StandInServer.Handler() {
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
        s.route(O + "wallet/getRecords", new StandInServer.Handler() {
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
            s.route(O + "wallet/getAnnual" + kind, new StandInServer.Handler() {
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
        s.route(O + "statistics/weeksportstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sport");
            }
        });
        s.route(O + "statistics/weeksleepstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sleep");
            }
        });
        s.route(O + "statistics/weeksitstatistics", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return week(r, "sit");
            }
        });
        for (String prefix : OLD) {
            s.alias(prefix, O);
        }
        // the current app's wallet tab asks these under /web/ too (api.wallet-app.example/web/)
        s.route("/web/wallet/getCardInfo", s.routeOf(A + "wallet/getCardInfo"));
        s.route("/web/wallet/sendRecords", s.routeOf(A + "wallet/sendRecords"));
        // Beijing recharge with WeChat Pay: the recharge front (front.example:40003), WeChat Pay, the card server
        new RechargeFront(lastCodes).register(s);
        // ---- Shanghai cards: the wallet hosts' other context paths, the recharge denominations ----
        for (String prefix : new String[]{"/vendor-web/", "/wallet-web/", "/web-api/"}) {
            s.route(prefix + "wallet/bind", s.routeOf(A + "wallet/bind"));
        }
        s.route("/web/wallet/denominations", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                return denominations(r);
            }
        });
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * The operator sends a message to the account signed in on this push client: it is kept in the
     * account's messages, and the push service's payload for it (Getui pass-through, JSON) comes
     * back; null when no account is signed in on the client.
     */
    String pushMessage(String clientId, String typeCode, String title, String content) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("msgType", 2L); // a message-centre notice
        fields.put("type", typeCode);
        fields.put("title", title);
        fields.put("content", content);
        return push(clientId, fields);
    }

    /**
     * The operator pushes to the account signed in on this push client; the push service's payload
     * (Getui pass-through, JSON) comes back, or null when no account is signed in on the client. The
     * fields are the payload, by its kind (msgType): 0 a page to share (url), 1 a link into the app
     * (url app://0 the welcome screen, 1 binding a device, 2 the main screen), 2 a message-centre
     * notice of a type (kept in the account's messages, with the url as its link), 3 the helper
     * cards held (as content), 4 a reminder for the bound bracelet (deviceRemindMark); times: how
     * often the phone buzzes.
     */
    String push(String clientId, Map<String, Object> fields) {
        String user = pushClients.get(clientId);
        if (user == null || !accessTokens.containsValue(user)) {
            return null;
        }
        Map<String, Object> payload = new LinkedHashMap<String, Object>(fields);
        if (Long.valueOf(2).equals(payload.get("msgType"))) {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("typeCode", payload.get("type"));
            msg.put("msgStyle", "1"); // text
            msg.put("publishTime", System.currentTimeMillis() / 1000);
            msg.put("msgSubject", payload.get("title"));
            msg.put("msgSummary", payload.get("content"));
            msg.put("link", payload.get("url") == null ? "" : payload.get("url"));
            list(accounts.get(user), "messages").add(msg);
        } else if (Long.valueOf(3).equals(payload.get("msgType"))) {
            payload.put("content", StandInServer.json(helpers));
        }
        return StandInServer.json(payload);
    }

    Map<String, Object> account(String phone) {
        return byMobile(phone) != null ? new HashMap<String, Object>(accounts.get(byMobile(phone))) : null;
    }

    // ---- accounts ----

    private Map<String, Object> sendCode(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}") || empty(type)) {
            return fail("c004", "输入参数不合法");
        }
        if ("1".equals(type) && byMobile(phone) != null) {
            return fail("c001", "手机号码已被注册");
        }
        if ("4".equals(type) && byMobile(phone) == null) {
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
        // the event the app pops up after a sync: the recharge reminder (4) when due, else the operator's
        // promotion held for the user (its event and toUrl), else none (0)
        boolean remind = remindsRecharge(user);
        Map<String, Object> promotion = remind ? null : promotion(user);
        m.put("ssportRecommen", remind ? 4 : promotion == null ? 0 : promotion.get("event"));
        m.put("uid", accounts.get(user).get("userId"));
        m.put("toUrl", promotion == null ? "" : promotion.get("toUrl"));
        return m;
    }

    /** The operator's promotion for this account: its own, else everyone's, or null. */
    private Map<String, Object> promotion(String user) {
        Map<String, Object> found = null;
        for (Map<String, Object> p : promotions) {
            if (user.equals(p.get("phone")) || found == null && p.get("phone") == null) {
                found = p;
            }
        }
        return found;
    }

    /**
     * One day's summary and slots (sync/getdata, SensorData/getdata). dataDate: local midnight ms. The
     * phone's pedometer (phone) answers for a day that no bracelet upload holds.
     */
    private Map<String, Object> getData(StandInServer.Request r, boolean phone) {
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
        if (day == null && phone) {
            day = phoneDay(user, date);
        }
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
            // the other accounts that walked in the same slot of the day, and the id that names them (love/detail)
            slot.put("loveNum", walkedWith(user, from, to).size());
            slot.put("loveId", loveId(from, to));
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

    /**
     * The day as the phone's pedometer records tell it (SensorData/putdata): each walk's steps in the
     * half hour it began (its record's startWalk + start, in seconds), or null when they hold none that day.
     */
    private Map<String, Object> phoneDay(String user, long date) {
        if (!phoneRecords.containsKey(user)) {
            return null;
        }
        Long[] slots = new Long[48];
        Arrays.fill(slots, 0L);
        boolean any = false;
        for (long[] walk : phoneWalks(user)) {
            if (midnight(walk[0]) == date) {
                slots[(int) ((walk[0] - date) / (30 * 60000))] += walk[1];
                any = true;
            }
        }
        if (!any) {
            return null;
        }
        List<Map<String, Object>> records = phoneRecords.get(user);
        Map<String, Object> day = new LinkedHashMap<String, Object>();
        day.put("walks", Arrays.asList(slots));
        day.put("wi", 30);
        day.put("uploadedAt", records.get(records.size() - 1).get("uploadedAt"));
        return day;
    }

    /** The walks of the user's phone records (SensorData/putdata): each one's time in ms and its steps. */
    private List<long[]> phoneWalks(String user) {
        List<long[]> found = new ArrayList<long[]>();
        for (Map<String, Object> record : phoneRecords.containsKey(user) ? phoneRecords.get(user) : new ArrayList<Map<String, Object>>()) {
            long base = record.get("startWalk") instanceof Number ? ((Number) record.get("startWalk")).longValue() * 1000 : 0;
            for (Object o : (List<?>) record.get("walks")) {
                Map<String, Object> walk = StandInServer.asMap(o);
                if (base > 0 && walk.get("start") instanceof Number && walk.get("step") instanceof Number) {
                    found.add(new long[]{base + ((Number) walk.get("start")).longValue() * 1000, ((Number) walk.get("step")).longValue()});
                }
            }
        }
        return found;
    }

    /** The accounts besides user that walked in [from, to) of its day. */
    private List<String> walkedWith(String user, long from, long to) {
        List<String> found = new ArrayList<String>();
        for (String other : accounts.keySet()) {
            if (!other.equals(user) && walkedIn(other, from, to)) {
                found.add(other);
            }
        }
        return found;
    }

    /** Whether the account walked in [from, to) of its day: by its bracelet's upload, else its phone's. */
    private boolean walkedIn(String user, long from, long to) {
        long date = midnight(from);
        Map<String, Object> day = days(user).containsKey(date) ? days(user).get(date) : phoneDay(user, date);
        if (day == null) {
            return false;
        }
        long wi = ((Number) day.get("wi")).intValue() * 60000L;
        List<?> walks = (List<?>) day.get("walks");
        for (int i = 0; i < walks.size(); i++) {
            long start = date + i * wi;
            if (walks.get(i) instanceof Number && ((Number) walks.get(i)).intValue() > 0 && start < to && start + wi > from) {
                return true;
            }
        }
        return false;
    }

    /** The slots of all the user's days that it holds in which both the user and other walked (love/detail's fateValue). */
    private int fateValue(String user, String other) {
        Set<Long> dates = new TreeSet<Long>(days(user).keySet());
        for (long[] walk : phoneWalks(user)) {
            dates.add(midnight(walk[0]));
        }
        int together = 0;
        for (long date : dates) {
            Map<String, Object> day = days(user).containsKey(date) ? days(user).get(date) : phoneDay(user, date);
            long wi = ((Number) day.get("wi")).intValue() * 60000L;
            List<?> walks = (List<?>) day.get("walks");
            for (int i = 0; i < walks.size(); i++) {
                if (walks.get(i) instanceof Number && ((Number) walks.get(i)).intValue() > 0
                        && walkedIn(other, date + i * wi, date + (i + 1) * wi)) {
                    together++;
                }
            }
        }
        return together;
    }

    /** The loveId that names the slot [from, to), the same for every account's day. */
    private int loveId(long from, long to) {
        String key = from + "-" + to;
        if (!loveIds.containsKey(key)) {
            loveSlots.add(new long[]{from, to});
            loveIds.put(key, loveSlots.size());
        }
        return loveIds.get(key);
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

    // ---- activities ----

    /** The published activities (the operator's content): name, page, people taking part, state. */
    private static final List<Map<String, Object>> ACTIVITIES = new ArrayList<Map<String, Object>>();

    static {
        String[][] acts = {
                {"1", "每日万步挑战", "每天走满一万步，连续七天赢取积分", "进行中"},
                {"2", "周末健走", "周末两天累计两万步，和好友一起走", "报名中"}};
        for (String[] a : acts) {
            Map<String, Object> act = new LinkedHashMap<String, Object>();
            act.put("actName", a[1]);
            act.put("actUrl", "http://p001.fitband.example/app-api/activity/page?id=" + a[0]);
            act.put("bannerUrl", "");
            act.put("description", a[2]);
            act.put("status", a[3]);
            act.put("shareLogo", "");
            act.put("shareMsg", a[1]);
            ACTIVITIES.add(act);
        }
    }

    /** account -> the ids of the activities it joined on the operator's pages (given by a data file, Backend.load) */
    private final Map<String, Set<String>> joinedActivities = new HashMap<String, Set<String>>();

    /** A page (limit, skip) of the activities, or of those the user joined; each with its count of people. */
    private Map<String, Object> activities(StandInServer.Request r, boolean mine) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        int limit;
        int skip;
        try {
            limit = Integer.parseInt(r.param("limit"));
            skip = Integer.parseInt(r.param("skip"));
        } catch (RuntimeException e) {
            return fail("c004", "输入参数不合法");
        }
        List<Object> page = new ArrayList<Object>();
        int seen = 0;
        for (Map<String, Object> a : ACTIVITIES) {
            String id = a.get("actUrl").toString().replaceAll(".*id=", "");
            if (mine && (!joinedActivities.containsKey(user) || !joinedActivities.get(user).contains(id))) {
                continue;
            }
            if (seen++ >= skip && page.size() < limit) {
                Map<String, Object> act = new LinkedHashMap<String, Object>(a);
                int people = 0;
                for (Set<String> ids : joinedActivities.values()) {
                    people += ids.contains(id) ? 1 : 0;
                }
                act.put("actPeoples", String.valueOf(people));
                page.add(act);
            }
        }
        Map<String, Object> m = ok();
        m.put("activities", page);
        return m;
    }

    /** Compares dotted version numbers ("1.10" > "1.9"); what is not a number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0,
                    i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- places and weather ----

    /** Where the counties of AREAS lie: code, latitude, longitude. */
    private static final String[][] PLACES = {
            {"110101", "39.93", "116.42"}, {"110105", "39.92", "116.44"}, {"110108", "39.96", "116.30"},
            {"310101", "31.23", "121.48"}, {"310104", "31.19", "121.44"}, {"440104", "23.13", "113.27"},
            {"440106", "23.12", "113.36"}, {"440304", "22.54", "114.05"}, {"440305", "22.53", "113.93"}};

    /** The known county nearest to the request's longitude/latitude (its PLACES row), or null. */
    private static String[] nearestCounty(StandInServer.Request r) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lon = Double.parseDouble(r.param("longitude"));
        } catch (RuntimeException e) {
            return null;
        }
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] c : PLACES) {
            double d = Math.pow(lat - Double.parseDouble(c[1]), 2) + Math.pow(lon - Double.parseDouble(c[2]), 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return bestD < 4 ? best : null; // within about two degrees
    }

    /** The area of AREAS with this code: code, name and parent code. */
    private static Map<String, Object> area(String code) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String[] a : AREAS) {
            if (a[0].equals(code)) {
                m.put("code", a[0]);
                m.put("name", a[2]);
                m.put("parent", a[1]);
            }
        }
        return m;
    }

    /**
     * The day's weather at a county, from its climate: the mean temperature falls with latitude, the
     * seasons swing it more the further north, warmest in late July; the sky follows the day's humidity.
     */
    private static Map<String, Object> weather(String[] county, Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        double lat = Double.parseDouble(county[1]);
        double mean = 28 - 0.7 * (lat - 18) + 0.6 * (lat - 15) * Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - 200) / 365);
        int humidity = 40 + Math.abs((county[0] + c.get(Calendar.DAY_OF_YEAR)).hashCode() % 50);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("city", area((String) area(county[0]).get("parent")).get("name"));
        m.put("weather", humidity < 55 ? "晴" : humidity < 70 ? "多云" : humidity < 80 ? "阴" : "小雨");
        m.put("temperature", Math.round(mean - 4) + "℃~" + Math.round(mean + 4) + "℃");
        m.put("temp", Math.round(mean) + "℃");
        int month = c.get(Calendar.MONTH) + 1;
        m.put("wind_direction", month <= 3 || month >= 11 ? "北风" : month >= 6 && month <= 8 ? "南风" : "东风");
        m.put("wind_strength", "3-4级");
        m.put("humidity", humidity + "%");
        m.put("date_y", new SimpleDateFormat("yyyy年MM月dd日").format(day));
        m.put("week", new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(day));
        return m;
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

    // ---- profile, settings and messages ----

    /** The areas this server knows: code, parent code ("" for a province), name. */
    private static final String[][] AREAS = {
            {"110000", "", "北京"}, {"110101", "110000", "东城区"}, {"110105", "110000", "朝阳区"},
            {"110108", "110000", "海淀区"}, {"310000", "", "上海"}, {"310101", "310000", "黄浦区"},
            {"310104", "310000", "徐汇区"}, {"440000", "", "广东"}, {"440100", "440000", "广州"},
            {"440104", "440100", "越秀区"}, {"440106", "440100", "天河区"}, {"440300", "440000", "深圳"},
            {"440304", "440300", "福田区"}, {"440305", "440300", "南山区"}};

    /** The message kinds: type code, name. */
    private static final String[][] MESSAGE_TYPES = {{"1", "系统通知"}, {"2", "活动消息"}};

    /** The list an account keeps under this key (made empty on first use). */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> acc, String key) {
        if (!(acc.get(key) instanceof List)) {
            acc.put(key, new ArrayList<Object>());
        }
        return (List<Object>) acc.get(key);
    }

    /** The third-party accounts (tpType#openId) bound to this account. */
    private List<String> boundThirdParty(String user) {
        List<String> bound = new ArrayList<String>();
        for (Map.Entry<String, String> e : thirdParty.entrySet()) {
            if (e.getValue().equals(user)) {
                bound.add(e.getKey());
            }
        }
        return bound;
    }

    /** One may be removed while the account keeps another way to sign in: its phone or another one. */
    private boolean canRemoveThirdParty(String user) {
        return accounts.get(user).get("mobile") != null || boundThirdParty(user).size() > 1;
    }

    /** The key of the account that this phone signs in to (its mobile now), or null. */
    private String byMobile(String phone) {
        for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
            if (phone != null && phone.equals(e.getValue().get("mobile"))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The bound third-party account of this type (type#openId), or null. */
    private String boundOfType(String user, String type) {
        for (String tp : boundThirdParty(user)) {
            if (tp.startsWith(type + "#")) {
                return tp;
            }
        }
        return null;
    }

    private static Map<String, Object> wxError(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }

    // ---- bracelet and card management ----

    /** wallet/bind: the card read from the account's bound bracelet; one held by another account is refused. */
    private Map<String, Object> bindCard(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        String serial = r.param("cardSerial") == null ? "" : r.param("cardSerial"); // "": a card not activated yet
        if ("null".equals(serial) || !isNumber(r.param("type"))) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> device = devices.get(user);
        if (device == null || !device.get("deviceMac").equals(r.param("deviceAddress"))) {
            return fail("c011", "设备未绑定");
        }
        for (Map.Entry<String, List<Map<String, Object>>> e : cards.entrySet()) {
            for (Map<String, Object> card : e.getValue()) {
                if (!e.getKey().equals(user) && !serial.isEmpty() && serial.equals(card.get("cardSerial"))) {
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

    // ---- the four-tab screen and Discover ----

    /** account -> the day (local midnight) it was last reminded to top up its bracelet's card */
    private final Map<String, Long> rechargeReminded = new HashMap<String, Long>();

    /**
     * Whether a sync's answer reminds the account to top up the card on its bracelet (one of
     * generation 3 on): once a day, while the balance last uploaded with a sync is under 10 yuan or
     * none was. The app reads the card's balance for a sync only a day after such a reminder, so the
     * first reminder is what starts those uploads.
     */
    private boolean remindsRecharge(String user) {
        Map<String, Object> device = devices.get(user);
        if (device == null || ((Number) device.get("generation")).intValue() < 3) {
            return false;
        }
        Object balance = StandInServer.asMap(wallets.get(user)).get("balance");
        long today = midnight(System.currentTimeMillis());
        if (balance instanceof Number && ((Number) balance).doubleValue() >= 10 || Long.valueOf(today).equals(rechargeReminded.get(user))) {
            return false;
        }
        rechargeReminded.put(user, today);
        return true;
    }

    private static final SimpleDateFormat DAY_NAME = new SimpleDateFormat("yyyyMMdd");

    /** Local midnight of a "yyyyMMdd" day, or -1. */
    private static long day(String yyyyMMdd) {
        try {
            return midnight(((SimpleDateFormat) DAY_NAME.clone()).parse(yyyyMMdd).getTime());
        } catch (Exception e) {
            return -1;
        }
    }

    /** One day's summary as sync/getdata gives it (steps, calorie, walkDistance, sleepLen), asked with the request's token. */
    private Map<String, Object> daySummary(StandInServer.Request r, long date) {
        StandInServer.Request one = new StandInServer.Request(r.path, null);
        one.form.put("accessToken", r.param("accessToken"));
        one.form.put("dataDate", String.valueOf(date));
        return getData(one, true);
    }

    /** statistics/week: each day's calories, distance and sleep from startDate to endDate, and the averages over the days that hold data. */
    private Map<String, Object> week(StandInServer.Request r) {
        if (user(r) == null) {
            return badToken();
        }
        long from = day(r.param("startDate"));
        long to = day(r.param("endDate"));
        if (from < 0 || to < from || to - from > 31 * DAY) {
            return fail("c004", "输入参数不合法");
        }
        List<Object> sport = new ArrayList<Object>();
        List<Object> sleep = new ArrayList<Object>();
        double calorie = 0;
        double distance = 0;
        int sleepMinutes = 0;
        int held = 0;
        for (long d = from; d <= to; d = nextDay(d)) {
            Map<String, Object> summary = daySummary(r, d);
            boolean has = summary.containsKey("steps");
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("sportDate", DAY_NAME.format(new Date(d)));
            s.put("calorie", has ? summary.get("calorie") : 0);
            s.put("distance", has ? summary.get("walkDistance") : 0);
            sport.add(s);
            Map<String, Object> z = new LinkedHashMap<String, Object>();
            z.put("sleepDate", DAY_NAME.format(new Date(d)));
            z.put("totalTime", has ? summary.get("sleepLen") : 0);
            sleep.add(z);
            if (has) {
                held++;
                calorie += ((Number) summary.get("calorie")).doubleValue();
                distance += ((Number) summary.get("walkDistance")).doubleValue();
                sleepMinutes += ((Number) summary.get("sleepLen")).intValue();
            }
        }
        Map<String, Object> m = ok();
        m.put("sportDetailList", sport);
        m.put("sleepDetailList", sleep);
        if (held > 0) {
            m.put("avgCalorie", String.valueOf(round(calorie / held, 1)));
            m.put("avgDistance", String.valueOf(round(distance / held, 2)));
            m.put("avgSleepTotalTime", String.valueOf(sleepMinutes / held));
        }
        return m;
    }

    /**
     * task/me: the sign-in week around the day (a day counts as signed in when the account's data
     * was uploaded for it; each is worth 5 points), the day's step goal and the operator's random
     * tasks with the steps walked.
     */
    private Map<String, Object> tasks(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        long today = day(r.param("day"));
        if (today < 0) {
            return fail("c004", "输入参数不合法");
        }
        List<Object> signs = new ArrayList<Object>();
        for (int i = -3; i <= 3; i++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(today);
            c.add(Calendar.DAY_OF_MONTH, i);
            Map<String, Object> sign = new LinkedHashMap<String, Object>();
            sign.put("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            sign.put("bonus", "5");
            sign.put("signed", daySummary(r, midnight(c.getTimeInMillis())).containsKey("steps") ? "1" : "0");
            signs.add(sign);
        }
        Map<String, Object> summary = daySummary(r, today);
        Object target = accounts.get(user).get("sportTarget");
        Map<String, Object> goal = new LinkedHashMap<String, Object>();
        goal.put("name", "今日步数目标");
        goal.put("bonus", "10");
        goal.put("obj", target == null ? "10000" : target);
        goal.put("objUnit", "步");
        goal.put("progress", String.valueOf(summary.containsKey("steps") ? summary.get("steps") : 0));
        goal.put("logo", "");
        List<Object> random = new ArrayList<Object>();
        for (Map<String, Object> task : randTasks) { // the operator's, each with the steps walked that day
            Map<String, Object> t = new LinkedHashMap<String, Object>(task);
            t.put("progress", goal.get("progress"));
            random.add(t);
        }
        Map<String, Object> m = ok();
        m.put("signInfos", signs);
        m.put("randTasks", random);
        m.put("objTasks", Arrays.asList(goal));
        return m;
    }

    // ---- companies and teams ----

    private final List<Map<String, Object>> corporations = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();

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

    private Map<String, Object> corporation(String id) {
        for (Map<String, Object> c : corporations) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The department of the company's subsidiary with these ids, or null. */
    private static Map<String, Object> department(Map<String, Object> corporation, String subsidiaryId, String departmentId) {
        for (Object sub : (List<?>) corporation.get("subsidiaries")) {
            if (StandInServer.asMap(sub).get("id").equals(subsidiaryId)) {
                for (Object dep : (List<?>) StandInServer.asMap(sub).get("departments")) {
                    if (StandInServer.asMap(dep).get("id").equals(departmentId)) {
                        return StandInServer.asMap(dep);
                    }
                }
            }
        }
        return null;
    }

    /** A team the company's operator makes (of one of its departments), with the code that lets its employees join it. */
    void addTeam(String corporation, String department, String name, String code, String leader) {
        for (Map<String, Object> c : corporations) {
            if (c.get("name").equals(corporation)) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("id", String.valueOf(teams.size() + 1));
                t.put("corporationId", c.get("id"));
                t.put("department", department);
                t.put("name", name);
                t.put("code", code);
                t.put("leader", leader);
                t.put("created", new Date());
                t.put("members", new ArrayList<String>());
                t.put("tasks", new ArrayList<Object>());
                t.put("posts", new ArrayList<Object>());
                teams.add(t);
                return;
            }
        }
        throw new IllegalArgumentException("no company " + corporation);
    }

    /** A task the operator sets the team, from today for this many days. */
    void addTeamTask(String team, String name, int days) {
        for (Map<String, Object> t : teams) {
            if (t.get("name").equals(team)) {
                List<Object> tasks = list(t, "tasks");
                Calendar end = Calendar.getInstance();
                end.add(Calendar.DAY_OF_MONTH, days - 1);
                Map<String, Object> task = new LinkedHashMap<String, Object>();
                task.put("taskId", t.get("id") + "-" + (tasks.size() + 1));
                task.put("type", "1");
                task.put("name", name);
                task.put("tag", t.get("name"));
                task.put("startDate", DAY_NAME.format(new Date()));
                task.put("endDate", DAY_NAME.format(end.getTime()));
                task.put("banner", "");
                task.put("reward", "");
                task.put("logo", "");
                task.put("linkUrl", "http://api001.fitband.example/fitband-web/teamTask/page?teamId=" + t.get("id")
                        + "&taskId=" + task.get("taskId"));
                task.put("pid", t.get("id"));
                tasks.add(task);
            }
        }
    }

    /** The team's task of that id, or null (also when there is no team). */
    private static Map<String, Object> teamTask(Map<String, Object> team, String taskId) {
        for (Object o : team == null ? new ArrayList<Object>() : (List<?>) team.get("tasks")) {
            if (StandInServer.asMap(o).get("taskId").equals(taskId)) {
                return StandInServer.asMap(o);
            }
        }
        return null;
    }

    /** A team's members ranked by their steps in the range, as a page of the ranking list with its time. */
    private Map<String, Object> memberRanking(StandInServer.Request r, Map<String, Object> team, long[] range, String user) {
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
        return rankingPage(r, list);
    }

    private static Map<String, Object> rankingPage(StandInServer.Request r, List<Object> list) {
        Map<String, Object> m = page(r, "list", list);
        m.put("date", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        return m;
    }

    /** The days (local midnights) a team task runs, from its first to today or its last. */
    private static long[] taskDays(Map<String, Object> task) {
        try {
            long end = DAY_NAME.parse((String) task.get("endDate")).getTime();
            return new long[]{DAY_NAME.parse((String) task.get("startDate")).getTime(),
                    Math.min(end, midnight(System.currentTimeMillis()))};
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The days left of a team task, today counted. */
    private static long remainingDays(Map<String, Object> task) {
        try {
            long end = DAY_NAME.parse((String) task.get("endDate")).getTime();
            return Math.max(0, Math.round((end - midnight(System.currentTimeMillis())) / 86400000.0) + 1);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> team(String id) {
        for (Map<String, Object> t : teams) {
            if (t.get("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> members(Map<String, Object> team) {
        return (List<String>) team.get("members");
    }

    /** The teams of a company (corporationId given), or those an account is in (user given). */
    private List<Map<String, Object>> teamsOf(Object corporationId, String user) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : teams) {
            if (corporationId != null ? t.get("corporationId").equals(corporationId) : members(t).contains(user)) {
                found.add(t);
            }
        }
        return found;
    }

    /** The page (limit or number, skip) of a list that the request asks for. */
    private static List<Object> page(List<Object> all, StandInServer.Request r) {
        String limit = r.param("limit") != null ? r.param("limit") : r.param("number");
        int skip = isNumber(r.param("skip")) ? Integer.parseInt(r.param("skip")) : 0;
        int n = isNumber(limit) ? Integer.parseInt(limit) : all.size();
        return new ArrayList<Object>(all.subList(Math.min(skip, all.size()), Math.min(skip + n, all.size())));
    }

    /** The steps an account walked on a day (local midnight), from its bracelet's upload or its phone's. */
    private int steps(String user, long date) {
        Map<String, Object> day = days(user).get(date);
        if (day == null) {
            day = phoneDay(user, date);
        }
        int steps = 0;
        for (Object walk : day == null ? new ArrayList<Object>() : (List<?>) day.get("walks")) {
            steps += walk instanceof Number ? ((Number) walk).intValue() : 0;
        }
        return steps;
    }

    private int averageSteps(Map<String, Object> team, long date) {
        int sum = 0;
        for (String member : members(team)) {
            sum += steps(member, date);
        }
        return members(team).isEmpty() ? 0 : sum / members(team).size();
    }

    /** The name of the account's county (or city, province) as the area lists know it, else "". */
    private static String location(Map<String, Object> acc) {
        for (String f : new String[]{"county", "city", "province"}) {
            for (String[] a : AREAS) {
                if (a[0].equals(acc.get(f))) {
                    return a[2];
                }
            }
        }
        return "";
    }

    // ---- rankings ----

    /** "person#day#userId" or "team#day#teamId" -> the accounts that liked it */
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

    private Set<String> likers(String kind, long date, Object id) {
        String key = kind + "#" + date + "#" + id;
        if (!likes.containsKey(key)) {
            likes.put(key, new HashSet<String>());
        }
        return likes.get(key);
    }

    /** A like of a person (by userId) or team on a day, once a liker; the likes it then has. */
    private Map<String, Object> like(StandInServer.Request r, String kind, String id) {
        String user = user(r);
        long date = day(r.param("day"));
        if (user == null) {
            return badToken();
        }
        boolean known = kind.equals("team") && team(id) != null;
        for (Map<String, Object> a : accounts.values()) {
            known |= kind.equals("person") && a.get("userId").equals(id);
        }
        if (date < 0 || !known) {
            return fail("c004", "输入参数不合法");
        }
        if (kind.equals("person") && accounts.get(user).get("userId").equals(id)) {
            return fail("c033", "不能给自己点赞");
        }
        likers(kind, date, id).add(user);
        Map<String, Object> m = ok();
        m.put("likes", String.valueOf(likers(kind, date, id).size()));
        return m;
    }

    /** The account's daily step goal: the target it set, else 10000. */
    private static int target(Map<String, Object> acc) {
        return isNumber((String) acc.get("sportTarget")) ? Integer.parseInt((String) acc.get("sportTarget")) : 10000;
    }

    /** The accounts (of these, or all) that walked that day, the most steps first. */
    private List<String> ranking(long date, List<String> among) {
        List<String> ranked = new ArrayList<String>();
        for (String u : among == null ? accounts.keySet() : among) {
            if (steps(u, date) > 0) {
                ranked.add(u);
            }
        }
        final long d = date;
        java.util.Collections.sort(ranked, new java.util.Comparator<String>() {
            public int compare(String a, String b) {
                return Integer.compare(steps(b, d), steps(a, d));
            }
        });
        return ranked;
    }

    /** The teams with members, the highest average steps that day first. */
    private List<Map<String, Object>> teamRanking(long date) {
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : teams) {
            if (!members(t).isEmpty()) {
                ranked.add(t);
            }
        }
        final long d = date;
        java.util.Collections.sort(ranked, new java.util.Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.compare(averageSteps(b, d), averageSteps(a, d));
            }
        });
        return ranked;
    }

    /** ranking/personalDaily, and of a team's members: the day's walkers by steps, and the user's own place. */
    private Map<String, Object> personalRanking(StandInServer.Request r, List<String> among) {
        String user = user(r);
        long date = day(r.param("day"));
        if (user == null) {
            return badToken();
        }
        if (date < 0) {
            return fail("c004", "输入参数不合法");
        }
        List<String> ranked = ranking(date, among);
        List<Object> list = new ArrayList<Object>();
        for (String u : ranked) {
            Map<String, Object> acc = accounts.get(u);
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("id", acc.get("userId"));
            e.put("nickname", acc.get("nickname"));
            e.put("avatar", acc.get("avatar") == null ? "" : acc.get("avatar"));
            e.put("gender", acc.get("gender") == null ? "" : acc.get("gender"));
            e.put("steps", String.valueOf(steps(u, date)));
            e.put("location", location(acc));
            e.put("rankingNumber", String.valueOf(list.size() + 1));
            e.put("isSelf", u.equals(user) ? "1" : "0");
            e.put("objective", String.valueOf(target(acc)));
            e.put("likes", String.valueOf(likers("person", date, acc.get("userId")).size()));
            e.put("liked", likers("person", date, acc.get("userId")).contains(user) ? "1" : "0");
            list.add(e);
        }
        Map<String, Object> self = new LinkedHashMap<String, Object>();
        self.put("steps", ranked.contains(user) ? String.valueOf(steps(user, date)) : "");
        self.put("rankingNumber", ranked.contains(user) ? String.valueOf(ranked.indexOf(user) + 1) : "");
        self.put("likes", String.valueOf(likers("person", date, accounts.get(user).get("userId")).size()));
        self.put("objective", String.valueOf(target(accounts.get(user))));
        Map<String, Object> m = ok();
        m.put("self", self);
        m.put("list", page(list, r));
        m.put("date", String.valueOf(System.currentTimeMillis()));
        m.put("banner", "");
        m.put("bannerUrl", "");
        return m;
    }

    /** ranking/self: an account's day, place, best day and place, distance and the days it reached its goal. */
    private Map<String, Object> rankingSelf(String who) {
        Map<String, Object> acc = accounts.get(who);
        long today = midnight(System.currentTimeMillis());
        Set<Long> walked = new java.util.TreeSet<Long>(days(who).keySet());
        for (long d = midnight(today - 6 * DAY); d <= today; d = nextDay(d)) {
            if (steps(who, d) > 0) {
                walked.add(d);
            }
        }
        double stride = (isNumber((String) acc.get("height")) ? Double.parseDouble((String) acc.get("height")) : 170) * 0.415 / 100000; // km
        int best = 0;
        int bestRank = 0;
        int reached = 0;
        double km = 0;
        for (long d : walked) {
            int steps = steps(who, d);
            int rank = ranking(d, null).indexOf(who) + 1;
            best = Math.max(best, steps);
            bestRank = rank > 0 && (bestRank == 0 || rank < bestRank) ? rank : bestRank;
            reached += steps >= target(acc) ? 1 : 0;
            km += steps * stride;
        }
        List<String> ranked = ranking(today, null);
        int place = ranked.indexOf(who) + 1;
        Map<String, Object> m = ok();
        m.put("nickname", acc.get("nickname"));
        m.put("avatar", acc.get("avatar") == null ? "" : acc.get("avatar"));
        m.put("gender", acc.get("gender") == null ? "" : acc.get("gender"));
        m.put("dailySteps", String.valueOf(steps(who, today)));
        m.put("totalDistance", String.valueOf(round(km, 2)));
        m.put("location", location(acc));
        // the share of today's walkers it is ahead of
        m.put("rankingPercentage", place > 0 ? String.valueOf((ranked.size() - place) * 100 / ranked.size()) : "0");
        m.put("rankingNumber", place > 0 ? String.valueOf(place) : "");
        m.put("topDailySteps", String.valueOf(best));
        m.put("topDailyRank", bestRank > 0 ? String.valueOf(bestRank) : "");
        m.put("taskCompleted", String.valueOf(reached));
        m.put("banner", "");
        m.put("bannerUrl", "");
        return m;
    }

    // ---- the points mall ----

    /** The mall's goods (the operator's): id, name, price in yuan. */
    private static final String[][] GOODS = {{"1", "运动毛巾", "19.90"}, {"2", "跳绳", "29.00"}};
    private static final String WX_APP_ID = "wx0000000000mall";
    private static final String WX_PARTNER_ID = "1900000001";
    /** The mall's WeChat Pay orders: prepayId, account, goods id, paid (nothing here pays one) */
    private final List<Map<String, Object>> mallOrders = new ArrayList<Map<String, Object>>();

    /** The mall's page: the user's points, the goods, and a script that has the app pay an order with WeChat Pay. */
    private Map<String, Object> mallPage(String user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (user == null) {
            m.put(HTML, "<html><body>请先登录</body></html>");
            return m;
        }
        Map<String, Object> acc = accounts.get(user);
        long points = (acc.get("points") == null ? 0 : (Long) acc.get("points")) - (acc.get("spentPoints") == null ? 0 : (Long) acc.get("spentPoints"));
        StringBuilder page = new StringBuilder("<html><body><h1>积分商城</h1><p>可用积分：" + points + "</p><ul>");
        for (String[] g : GOODS) {
            page.append("<li>").append(g[1]).append(" ￥").append(g[2]).append(" <button onclick=\"buy('").append(g[0]).append("')\">购买</button></li>");
        }
        String token = String.valueOf(accessTokenOf(user));
        page.append("</ul><p id=\"result\"></p><script>"
                + "function buy(id){var x=new XMLHttpRequest();x.open('POST','/vendor-web/mall/order',false);"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.send('accessToken=" + token + "&goodsId='+id);AndroidWebView.showInfoFromJs(x.responseText);}"
                + "function showInfoFromJava(code){document.getElementById('result').innerHTML=code=='0'?'支付成功':'支付未完成';}"
                + "</script></body></html>");
        m.put(HTML, page.toString());
        return m;
    }

    /** An order of the goods for WeChat Pay: the prepay fields the app hands the WeChat client, signed with MD5. */
    private Map<String, Object> mallOrder(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        String[] goods = null;
        for (String[] g : GOODS) {
            goods = g[0].equals(r.param("goodsId")) ? g : goods;
        }
        if (goods == null) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("user", user);
        order.put("goodsId", goods[0]);
        order.put("paid", Boolean.FALSE);
        mallOrders.add(order);
        Map<String, Object> m = new TreeMap<String, Object>();
        m.put("appId", WX_APP_ID);
        m.put("partnerId", WX_PARTNER_ID);
        m.put("prepayId", order.get("prepayId"));
        m.put("package", "Sign=WXPay");
        m.put("nonceStr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        m.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            signed.append(e.getKey().toLowerCase()).append('=').append(e.getValue()).append('&');
        }
        m.put("sign", MyMd5Util.MD5(signed.append("key=").append(WX_PARTNER_ID).toString()).toUpperCase());
        return m;
    }

    /** One access token the account is signed in with, or null. */
    private String accessTokenOf(String user) {
        for (Map.Entry<String, String> e : accessTokens.entrySet()) {
            if (e.getValue().equals(user)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The mall orders this account made, and whether each was paid (a test's view of the mall). */
    List<Map<String, Object>> mallOrders(String phone) {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : mallOrders) {
            if (o.get("user").equals(byMobile(phone))) {
                mine.add(new HashMap<String, Object>(o));
            }
        }
        return mine;
    }

    // ---- third-party apps ----

    /** The apps the operator offers: name, provider, entry page (the bank's is its own app). */
    private static final String[][] THIRD_APPS = {
            {"步步保", "步步保", "http://p001.app.example/app-api/thirdapp/adapter/3"},
            {"华兴银行", "华兴银行", ""}};

    /** The bank's app package as its download server gives it: a zip with its manifest. */
    private static byte[] bankPackage() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.ghbank.directbank\"/>".getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- Shanghai cards ----

    /** The notices that the wallet's recharge and card pages show, as wallet/get hands them out. */
    private static final Map<String, Object> WALLET_NOTICES = new LinkedHashMap<String, Object>();
    static {
        WALLET_NOTICES.put("first_notice", "欢迎使用刷刷手环充值，每日23点-4点暂停充值");
        WALLET_NOTICES.put("first_tips", "温馨提示：充值需要消耗手环较大电量，请确保手环电量充足");
        WALLET_NOTICES.put("second_notice", "为方便日后您对卡片进行挂失和管理，首次充值需要将您卡片和手机号绑定");
        WALLET_NOTICES.put("second_tips", "付款后请保持手环靠近手机，直到写卡完成");
        WALLET_NOTICES.put("air_write_comment", "开卡过程中请保持手环靠近手机，不要离开此页面");
        WALLET_NOTICES.put("invoiceAddress", "请凭验证码到光大银行上海任一网点领取发票。");
    }

    /** The recharge amounts (yuan) offered, and the most a Shanghai card may hold. */
    private static final int[] DENOMINATIONS = {30, 50, 100, 200};
    private static final double CARD_LIMIT = 1000;

    /** wallet/denominations: the amounts a card of this balance may be recharged with. */
    private Map<String, Object> denominations(StandInServer.Request r) {
        if (user(r) == null) {
            return badToken();
        }
        if (!isNumber(r.param("balance")) || !"2".equals(r.param("cardType"))) {
            return fail("c004", "输入参数不合法");
        }
        double balance = Double.parseDouble(r.param("balance"));
        List<Object> list = new ArrayList<Object>();
        for (int d : DENOMINATIONS) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("denomination", d + "元");
            item.put("actualPrice", String.valueOf(d));
            item.put("canUse", balance + d <= CARD_LIMIT);
            item.put("errorMsg", balance + d <= CARD_LIMIT ? "" : "卡余额超限");
            list.add(item);
        }
        Map<String, Object> m = ok();
        m.put("denominationList", list);
        return m;
    }

    // ---- wallet and Beijing cards ----

    /** The account's bound card of this type (and serial, when given), or null. */
    private Map<String, Object> card(String user, String type, String serial) {
        for (Map<String, Object> card : cards.containsKey(user) ? cards.get(user) : new ArrayList<Map<String, Object>>()) {
            if (String.valueOf(card.get("type")).equals(type) && (empty(serial) || serial.equals(card.get("cardSerial")))) {
                return card;
            }
        }
        return null;
    }

    /** wallet/sendRecords: the balance and records the app read from the bracelet's card, kept on the bound card. */
    private Map<String, Object> sendRecords(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return badToken();
        }
        if (r.param("balance") == null || !r.param("balance").matches("-?\\d+(\\.\\d+)?")) {
            return fail("c004", "输入参数不合法");
        }
        Map<String, Object> card = card(user, r.param("type"), r.param("cardSerial"));
        if (card == null) {
            return fail("c032", "未绑定钱包卡片");
        }
        List<Object> records = list(card, "records");
        try {
            for (Object o : (List<?>) new StandInServer.JsonReader(r.param("records")).value()) {
                records.add(0, StandInServer.asMap(o)); // the newest first
            }
        } catch (RuntimeException e) {
            return fail("c004", "输入参数不合法");
        }
        double balance = Double.parseDouble(r.param("balance"));
        card.put("balance", String.format("%.2f", balance));
        card.put("dataUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        Map<String, Object> wallet = new LinkedHashMap<String, Object>();
        wallet.put("type", card.get("type"));
        wallet.put("balance", balance);
        wallets.put(user, wallet); // the balance the main screen's wallet page shows
        return cardInfo(user, r.param("type"), r.param("cardSerial"));
    }

    /** A bound card as the wallet tab shows it: balance, number, the last trade and the month's spending. */
    private Map<String, Object> cardInfo(String user, String type, String serial) {
        Map<String, Object> card = card(user, type, serial);
        if (card == null) {
            return fail("c032", "未绑定钱包卡片");
        }
        Map<String, Object> m = ok();
        m.put("type", card.get("type"));
        m.put("cardSerial", card.get("cardSerial"));
        if (card.get("balance") != null) {
            m.put("balance", card.get("balance"));
            m.put("dataUpdateTime", card.get("dataUpdateTime"));
        }
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        double total = 0;
        List<Object> values = new ArrayList<Object>();
        for (Object o : card.get("records") instanceof List ? (List<?>) card.get("records") : new ArrayList<Object>()) {
            Map<String, Object> record = StandInServer.asMap(o);
            String amount = String.valueOf(record.get("amount"));
            if (!isNumber(amount) || Double.parseDouble(amount) == 0) {
                continue; // a balance report, not a trade
            }
            if (m.get("recentTradeAmount") == null) {
                m.put("recentTradeAmount", amount);
                m.put("recentTradeDate", String.valueOf(record.get("date")));
            }
            if (String.valueOf(record.get("date")).replaceAll("\\D", "").startsWith(month)) {
                total += Double.parseDouble(amount);
                values.add(amount);
            }
        }
        Map<String, Object> statistics = new LinkedHashMap<String, Object>();
        statistics.put("total", String.format("%.2f", total));
        statistics.put("values", values);
        m.put("statistics", statistics);
        return m;
    }

    /** A reply of Baidu's recharge server: ret ("0" is success), msg and content. */
    private static Map<String, Object> baidu(String ret, String msg, Object content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", ret);
        m.put("msg", msg);
        m.put("content", content);
        return m;
    }

    /* A Beijing card's recharge amounts (yuan); a card holds at most 1000 yuan. The load terminal of this server. */
    private static final int[] BAIDU_DENOMINATIONS = {20, 50, 100, 200, 500};
    private static final long CARD_LIMIT_FEN = 100000;
    private static final String LOAD_TERMINAL = "100000000001";
    private static final String[][] ORDER_STATES = {{"21", "待支付"}, {"22", "待充值"}, {"33", "充值成功"}, {"26", "充值失败"}};

    /** miscCheckAndQuery: the amounts a card of this balance (fen) may take. */
    private Map<String, Object> baiduDenominations(StandInServer.Request r) {
        String balance = r.param("cardBalance");
        if (balance == null || !balance.matches("-?\\d+")) {
            return baidu("6200027", "卡片状态异常", null);
        }
        List<Object> list = new ArrayList<Object>();
        for (int yuan : BAIDU_DENOMINATIONS) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("denomination", yuan + "元");
            d.put("actualPrice", String.valueOf(yuan));
            d.put("canUse", Long.parseLong(balance) + yuan * 100L <= CARD_LIMIT_FEN);
            if (!(Boolean) d.get("canUse")) {
                d.put("errorMsg", "充值后卡内余额不能超过1000元");
            }
            list.add(d);
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("denominationList", list);
        content.put("notice", text("content", "付款后请保持手环在手机旁，写卡完成前不要离开"));
        content.put("tips", text("content", "北京一卡通卡内余额不能超过1000元"));
        return baidu("0", "", content);
    }

    /** prePay/check: an order of this card paid but not yet written, or whether the card still needs a phone. */
    private Map<String, Object> prePayCheck(StandInServer.Request r) {
        String bduss = r.cookie("BDUSS");
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        if (empty(bduss)) {
            content.put("resultNumCode", "6500002");
            content.put("tip", "请先登录百度帐号");
            return baidu("6500002", "请先登录百度帐号", content);
        }
        for (Map<String, Object> order : baiduOrders.values()) {
            if (bduss.equals(order.get("bduss")) && order.get("accountNo").equals(r.param("accountNo"))
                    && "22".equals(order.get("orderStatus"))) {
                content.put("resultNumCode", "6500017");
                content.put("orderInfoDto", bill(order));
                return baidu("0", "", content);
            }
        }
        Map<String, Object> account = baiduAccount(bduss, r.param("accountNo"));
        content.put("resultNumCode", account == null ? "6500018" : "6500000");
        content.put("mobile", account == null ? "" : account.get("mobile"));
        return baidu("0", "", content);
    }

    /** lightApply: a recharge order of the card (the first one binds the card to the phone given); its cashier. */
    private Map<String, Object> lightApply(StandInServer.Request r) {
        String bduss = r.cookie("BDUSS"), card = r.param("accountNo"), amount = r.param("orderAmount");
        Map<String, Object> none = new LinkedHashMap<String, Object>();
        if (empty(bduss)) {
            return baidu("6500002", "请先登录百度帐号", none);
        }
        if (empty(card) || amount == null || !amount.matches("\\d+") || r.param("cardBalance") == null
                || !r.param("cardBalance").matches("-?\\d+")) {
            return baidu("6500001", "参数错误", none);
        }
        if (Arrays.binarySearch(DENOMINATIONS, Integer.parseInt(amount)) < 0
                || Long.parseLong(r.param("cardBalance")) + Long.parseLong(amount) * 100 > CARD_LIMIT_FEN) {
            return baidu("6500003", "该面额不可用", none);
        }
        for (Map.Entry<String, List<Map<String, Object>>> e : baiduAccounts.entrySet()) {
            if (!e.getKey().equals(bduss) && baiduAccount(e.getKey(), card) != null) {
                return baidu("6500013", "卡号已被其他手机号绑定", none);
            }
        }
        if (baiduAccount(bduss, card) == null) {
            if (empty(r.param("mobile"))) {
                return baidu("6500018", "首次充值需要绑定手机号", none);
            }
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            account.put("id", String.valueOf(nextBaiduId++));
            account.put("accountNo", card);
            account.put("accountAlias", "北京一卡通");
            account.put("zone", "北京");
            account.put("cardType", "builtInCard");
            account.put("mobile", r.param("mobile"));
            if (!baiduAccounts.containsKey(bduss)) {
                baiduAccounts.put(bduss, new ArrayList<Map<String, Object>>());
            }
            baiduAccounts.get(bduss).add(account);
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + nextBaiduId++));
        order.put("bduss", bduss);
        order.put("accountNo", card);
        order.put("orderAmount", amount);
        order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        setStatus(order, "21");
        baiduOrders.put((String) order.get("orderNo"), order);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("orderNo", order.get("orderNo"));
        content.put("cashierUrl", "https://chong.baidu.com" + CASHIER + "?orderNo=" + order.get("orderNo"));
        return baidu("0", "", content);
    }

    /**
     * order/discharge: the card write of a paid order, in rounds. Round 1 selects the e-purse and
     * initializes the load; round 2 (instruction 0001, the card's answers) checks MAC1 and credits
     * with MAC2; round 3 (0002) takes the TAC: the order is recharged. 0000 ends it.
     */
    private Map<String, Object> discharge(StandInServer.Request r) {
        Map<String, Object> order = baiduOrder(r, r.param("orderNo"));
        if (order == null || !order.get("accountNo").equals(r.param("cardNo")) || "21".equals(order.get("orderStatus"))) {
            return baidu("6000010", "订单未支付", new LinkedHashMap<String, Object>());
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        if ("22".equals(order.get("orderStatus"))) {
            String instruction = r.param("instruction");
            List<byte[]> answers = answers(r.param("apduSeq"));
            long amount = Long.parseLong((String) order.get("orderAmount")) * 100;
            if (empty(instruction)) {
                return apdus(content, "0001", "00A4040008A000000632010105",
                        "805000020B01" + hex(fen(amount, 4)) + LOAD_TERMINAL + "10");
            }
            if ("0001".equals(instruction) && answers.size() == 2 && answered(answers.get(0)) && answered(answers.get(1))
                    && answers.get(1).length == 18) {
                byte[] init = answers.get(1);
                byte[] random = Arrays.copyOfRange(init, 8, 12);
                int seq = (init[4] & 0xFF) << 8 | init[5] & 0xFF;
                byte[] mac1 = SmartCard.loadMac(random, seq, concat(Arrays.copyOfRange(init, 0, 4), fen(amount, 4),
                        new byte[]{SmartCard.LOAD}, bytes(LOAD_TERMINAL)));
                if (Arrays.equals(mac1, Arrays.copyOfRange(init, 12, 16))) {
                    byte[] time = bytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                    byte[] mac2 = SmartCard.loadMac(random, seq, concat(fen(amount, 4), new byte[]{SmartCard.LOAD},
                            bytes(LOAD_TERMINAL), time));
                    return apdus(content, "0002", "805200000B" + hex(time) + hex(mac2) + "04");
                }
            }
            setStatus(order, "0002".equals(instruction) && answers.size() == 1 && answered(answers.get(0)) ? "33" : "26");
        }
        boolean done = "33".equals(order.get("orderStatus"));
        content.put("instruction", "0000");
        content.put("resultNumCode", done ? "6000000" : "6000001");
        content.put("resultMsg", done ? "充值成功" : "写卡失败，请联系客服退款");
        content.put("billOrderInfoDto", bill(order));
        return baidu("0", "", content);
    }

    /** A discharge round that writes these APDUs (each one's start: 01, its answer's data is wanted). */
    private static Map<String, Object> apdus(Map<String, Object> content, String instruction, String... apdus) {
        StringBuilder seq = new StringBuilder();
        for (int i = 0; i < apdus.length; i++) {
            seq.append(apdus[i].startsWith("00A4") ? "00" : "01").append(String.format("%02X%02X", i + 1, apdus[i].length() / 2)).append(apdus[i]);
        }
        content.put("instruction", instruction);
        content.put("apduPacNo", instruction);
        content.put("apduOrderNum", String.valueOf(apdus.length));
        content.put("apduPacLen", String.valueOf(seq.length() / 2));
        content.put("apduSeq", seq.toString());
        return baidu("0", "", content);
    }

    /** The card's answers as the app sends them back: each a length byte, then its data and status word. */
    private static List<byte[]> answers(String seq) {
        List<byte[]> answers = new ArrayList<byte[]>();
        try {
            for (int i = 0; seq != null && i < seq.length(); ) {
                int len = Integer.parseInt(seq.substring(i, i + 2), 16);
                answers.add(bytes(seq.substring(i + 2, i + 2 + 2 * len)));
                i += 2 + 2 * len;
            }
        } catch (RuntimeException e) {
            answers.clear();
        }
        return answers;
    }

    private static boolean answered(byte[] answer) {
        return answer.length >= 2 && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0;
    }

    /** The order of this number, if the request's Baidu sign-in made it. */
    private Map<String, Object> baiduOrder(StandInServer.Request r, String orderNo) {
        Map<String, Object> order = orderNo == null ? null : baiduOrders.get(orderNo);
        return order != null && order.get("bduss").equals(r.cookie("BDUSS")) ? order : null;
    }

    private Map<String, Object> baiduAccount(String bduss, String card) {
        for (Map<String, Object> a : baiduAccounts.containsKey(bduss) ? baiduAccounts.get(bduss) : new ArrayList<Map<String, Object>>()) {
            if (a.get("accountNo").equals(card)) {
                return a;
            }
        }
        return null;
    }

    private static void setStatus(Map<String, Object> order, String status) {
        order.put("orderStatus", status);
        order.put("modifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** An order as Baidu's bill pages show it. */
    private Map<String, Object> bill(Map<String, Object> order) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"orderNo", "orderStatus", "modifyTime", "createTime", "accountNo", "orderAmount"}) {
            b.put(k, order.get(k));
        }
        for (String[] state : ORDER_STATES) {
            if (state[0].equals(order.get("orderStatus"))) {
                b.put("orderStatusMsg", state[1]);
            }
        }
        Map<String, Object> account = baiduAccount((String) order.get("bduss"), (String) order.get("accountNo"));
        b.put("accountAlias", account == null ? "" : account.get("accountAlias"));
        b.put("zone", "北京");
        b.put("currency", "0156");
        b.put("subErrorMsg", "26".equals(order.get("orderStatus")) ? "写卡失败，请联系客服退款" : "");
        return b;
    }

    /** The page (currentPage from 1, pageSize) of items under key, with their total. */
    private static Map<String, Object> page(List<Map<String, Object>> items, StandInServer.Request r, String key) {
        int page = isNumber(r.param("currentPage")) ? Integer.parseInt(r.param("currentPage")) : 1;
        int size = isNumber(r.param("pageSize")) ? Integer.parseInt(r.param("pageSize")) : 10;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, new ArrayList<Object>(items.subList(Math.min(items.size(), Math.max(0, (page - 1) * size)),
                Math.min(items.size(), Math.max(0, page * size)))));
        m.put("total", String.valueOf(items.size()));
        return m;
    }

    /** The request's Baidu user's card account of the id it names. */
    private Map<String, Object> baiduAccountById(StandInServer.Request r) {
        for (Map<String, Object> a : baiduAccounts.containsKey(r.cookie("BDUSS")) ? baiduAccounts.get(r.cookie("BDUSS"))
                : new ArrayList<Map<String, Object>>()) {
            if (a.get("id").equals(r.param("id"))) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> link(String content, String url) {
        Map<String, Object> m = text("content", content);
        m.put("url", url);
        return m;
    }

    private static Map<String, Object> text(String key, String value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private static byte[] fen(long value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--, value >>= 8) {
            b[i] = (byte) value;
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    // ---- the stored-value wallet (BMAC) ----

    /** A test opens the account's wallet (as its web page would): pay password, balance. */
    void openWallet(String phone, String payPassword, long balanceFen) {
        Map<String, Object> wallet = new LinkedHashMap<String, Object>();
        wallet.put("payPassword", payPassword);
        wallet.put("balance", balanceFen);
        wallet.put("isDefaultPayment", 0);
        walletAccounts.put(byMobile(phone), wallet);
    }

    /** Whether the wallet's charges go through: only a test says so. */
    void answerWalletPaid(boolean paid) {
        walletPaid = paid;
    }

    /** account/getAccountInfo: whether the wallet is open, its balance, an order left unwritten, the amounts the card may take. */
    private Map<String, Object> walletAccount(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return fail("10002", "访问令牌无效");
        }
        Map<String, Object> wallet = walletAccounts.get(user);
        Map<String, Object> m = ok();
        m.put("accountOpened", wallet == null ? 0 : 1);
        if (wallet != null) {
            m.put("balanceMoney", (Long) wallet.get("balance") / 100.0);
            m.put("isDefaultPayment", wallet.get("isDefaultPayment"));
            m.put("shortcutRechargeAmount", wallet.get("shortcut"));
        }
        m.put("interruptOrderNo", "");
        for (Map<String, Object> order : walletOrders.values()) {
            if (order.get("user").equals(user) && Arrays.asList(0, 2, 5).contains(order.get("orderState"))) {
                m.put("interruptOrderNo", order.get("orderNo"));
            }
        }
        double card;
        try {
            card = Double.parseDouble(r.param("cardBalance"));
        } catch (RuntimeException e) {
            return fail("10903", "输入参数不合法");
        }
        List<Object> amounts = new ArrayList<Object>();
        for (int yuan : DENOMINATIONS) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("amount", yuan);
            a.put("enabled", Math.round(card * 100) + yuan * 100L <= CARD_LIMIT_FEN);
            amounts.add(a);
        }
        m.put("rechargeAmounts", amounts);
        return m;
    }

    /**
     * recharge/rechargeOrder: a recharge of the card paid from the wallet (payType 1) or otherwise,
     * checked with the pay password; its first packet of card commands. With only an order number: an
     * order left unwritten starts its card write again, a failed one is refunded.
     */
    private Map<String, Object> walletRechargeOrder(StandInServer.Request r) {
        String user = user(r);
        if (user == null) {
            return fail("10002", "访问令牌无效");
        }
        Map<String, Object> wallet = walletAccounts.get(user);
        if (r.param("rechargeAmount") == null && r.param("orderNo") != null) {
            Map<String, Object> order = walletOrders.get(r.param("orderNo"));
            if (order == null || !order.get("user").equals(user)) {
                return fail("10921", "订单不存在");
            }
            if (Arrays.asList(0, 2, 5).contains(order.get("orderState"))) {
                return walletPacket(order, ok(), 1);
            }
            if (!Integer.valueOf(3).equals(order.get("orderState"))) {
                return fail("10921", "订单不可继续");
            }
            order.put("orderState", 7); // refunded
            if ("1".equals(order.get("payType"))) {
                wallet.put("balance", (Long) wallet.get("balance") + (Long) order.get("amount"));
            }
            return ok();
        }
        if (wallet == null) {
            return fail("10901", "钱包未开通");
        }
        if (!wallet.get("payPassword").equals(r.param("payPassword"))) {
            return fail("10931", "支付密码错误");
        }
        if (!isNumber(r.param("rechargeAmount")) || empty(r.param("cardNo"))
                || Arrays.binarySearch(DENOMINATIONS, (int) Double.parseDouble(r.param("rechargeAmount"))) < 0) {
            return fail("10903", "输入参数不合法");
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderNo", "Y" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + walletOrders.size()));
        order.put("user", user);
        order.put("cardNo", r.param("cardNo"));
        order.put("amount", Math.round(Double.parseDouble(r.param("rechargeAmount")) * 100));
        order.put("payType", r.param("payType"));
        order.put("rechargeDate", System.currentTimeMillis() / 1000);
        order.put("orderState", 4); // closed, until it is paid
        walletOrders.put((String) order.get("orderNo"), order);
        long amount = (Long) order.get("amount");
        if (!walletPaid) {
            return fail("10927", "交易时扣款失败");
        }
        if ("1".equals(r.param("payType"))) {
            if ((Long) wallet.get("balance") < amount) {
                return fail("10930", "余额不足");
            }
            wallet.put("balance", (Long) wallet.get("balance") - amount);
        }
        order.put("orderState", 0); // paid, the card not yet written
        if ("1".equals(r.param("isDefaultPayment"))) {
            wallet.put("isDefaultPayment", 1);
            wallet.put("shortcut", amount / 100);
        }
        return walletPacket(order, ok(), 1);
    }

    /**
     * recharge/rechargeProcess: the card's answers to a packet, then the next packet. 1: the e-purse
     * selected and its public data (the card must be the order's); 2: its balance (room for the
     * amount); 3: INITIALIZE FOR LOAD (MAC1 checked, MAC2 made); 4: CREDIT FOR LOAD's TAC, the order
     * recharged.
     */
    private Map<String, Object> walletRechargeProcess(StandInServer.Request r) {
        Map<String, Object> order = walletOrders.get(r.param("orderNo"));
        if (user(r) == null || order == null || !order.get("user").equals(user(r))
                || !Arrays.asList(0, 2).contains(order.get("orderState")) || !(r.json.get("apdus") instanceof List)) {
            return fail("10921", "订单不可继续");
        }
        List<byte[]> answers = new ArrayList<byte[]>();
        for (Object a : (List<?>) r.json.get("apdus")) {
            answers.add(bytes(String.valueOf(a)));
        }
        int packet = (Integer) order.get("packet");
        long amount = (Long) order.get("amount");
        order.put("orderState", 2); // being written
        boolean allOk = !answers.isEmpty();
        for (byte[] a : answers) {
            allOk &= answered(a);
        }
        if (packet == 1 && allOk && answers.size() == 2 && answers.get(1).length == 32
                && hex(Arrays.copyOfRange(answers.get(1), 10, 20)).replaceFirst("^0+", "").equals(((String) order.get("cardNo")).replaceFirst("^0+", ""))) {
            return walletPacket(order, ok(), 2);
        }
        if (packet == 2 && allOk && answers.get(0).length == 6) {
            long balance = new java.math.BigInteger(1, Arrays.copyOf(answers.get(0), 4)).longValue();
            if (balance + amount <= CARD_LIMIT_FEN) {
                order.put("cardBalance", balance);
                return walletPacket(order, ok(), 3);
            }
        }
        if (packet == 3 && allOk && answers.get(0).length == 18) {
            byte[] init = answers.get(0);
            byte[] random = Arrays.copyOfRange(init, 8, 12);
            int seq = (init[4] & 0xFF) << 8 | init[5] & 0xFF;
            byte[] mac1 = SmartCard.loadMac(random, seq, concat(fen((Long) order.get("cardBalance"), 4), fen(amount, 4),
                    new byte[]{SmartCard.LOAD}, bytes(LOAD_TERMINAL)));
            if (Arrays.equals(mac1, Arrays.copyOfRange(init, 12, 16))) {
                byte[] time = bytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                order.put("credit", "805200000B" + hex(time) + hex(SmartCard.loadMac(random, seq,
                        concat(fen(amount, 4), new byte[]{SmartCard.LOAD}, bytes(LOAD_TERMINAL), time))) + "04");
                return walletPacket(order, ok(), 4);
            }
            order.put("orderState", 5); // not written: the card may be written again
            return fail("10922", "写卡失败");
        }
        if (packet == 4 && allOk) {
            order.put("orderState", 1);
            Map<String, Object> m = ok();
            m.put("orderNo", order.get("orderNo"));
            m.put("isLastApdu", 2);
            m.put("progress", 100);
            return m;
        }
        order.put("orderState", packet == 4 ? 5 : 3); // failed before the load: refundable
        return fail("10922", "充值后续失败等待用户退款");
    }

    /** Packet n (of 4) of an order's card commands; flag 0: only the status word of the answer is wanted. */
    private static Map<String, Object> walletPacket(Map<String, Object> order, Map<String, Object> m, int n) {
        long amount = (Long) order.get("amount");
        String[][] packets = {
                {"00A4040008A000000632010105", "00B0950000"},
                {"805C000204"},
                {"805000020B01" + hex(fen(amount, 4)) + LOAD_TERMINAL + "10"},
                {(String) order.get("credit")}};
        String[][] flags = {{"0", "1"}, {"1"}, {"1"}, {"1"}};
        order.put("packet", n);
        boolean first = n == 1; // the order's own answer
        m.put(first ? "apdus" : "apduList", packets[n - 1]);
        m.put(first ? "apduSflag" : "apduSFlag", flags[n - 1]);
        m.put("orderNo", order.get("orderNo"));
        m.put("apduordernum", order.get("orderNo"));
        m.put("apdupacno", String.format("%04d", n));
        m.put("totalpacnum", "0004");
        m.put("progress", (n - 1) * 25);
        m.put("isLastApdu", n == 4 ? 1 : 0);
        return m;
    }

    /** A wallet order as the app's order pages read it. */
    private static Map<String, Object> walletOrder(Map<String, Object> order) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("orderNo", order.get("orderNo"));
        o.put("cardNo", order.get("cardNo"));
        o.put("rechargeAmount", (Long) order.get("amount") / 100.0);
        o.put("rechargeDate", order.get("rechargeDate"));
        o.put("orderState", order.get("orderState"));
        return o;
    }


    // ---- the older screens' menus ----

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
     * (phone or none for everyone, type, title, content), "activities" (name, code, steps, days,
     * applyDays, award), each as the add and send methods take them, "promotions" (phone or none
     * for everyone, event, toUrl, and for a medal its picture, a file beside the data file),
     * "randTasks" (task/me's random tasks: name, bonus, obj, objUnit, logo) and "joinedActivities"
     * (phone, the names of the published activities that its account joined on the operator's pages).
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
                addTeam((String) t.get("corporation"), null, (String) t.get("name"), (String) t.get("code"), (String) t.get("leader"));
                for (Object task : t.get("tasks") instanceof List ? (List<?>) t.get("tasks") : new ArrayList<Object>()) {
                    addTeamTask((String) t.get("name"), (String) StandInServer.asMap(task).get("name"),
                            ((Number) StandInServer.asMap(task).get("days")).intValue());
                }
            }
        }
        if (data.get("helpers") instanceof List) { // the operator's helper cards, in place of those held
            helpers.clear();
            helpers.addAll((List<?>) data.get("helpers"));
        }
        if (data.get("promotions") instanceof List) {
            for (Object o : (List<?>) data.get("promotions")) {
                Map<String, Object> p = StandInServer.asMap(o);
                if (p.get("picture") != null) { // a medal's picture: a file beside the data file
                    try {
                        p.put("picture", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file).resolveSibling((String) p.get("picture"))));
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException("stand-in data " + file + ": " + e, e);
                    }
                }
                promotions.add(p);
            }
        }
        if (data.get("randTasks") instanceof List) { // the operator's random tasks, in place of those held
            randTasks.clear();
            for (Object o : (List<?>) data.get("randTasks")) {
                randTasks.add(StandInServer.asMap(o));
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
        if (data.get("joinedActivities") instanceof List) {
            for (Object o : (List<?>) data.get("joinedActivities")) {
                Map<String, Object> j = StandInServer.asMap(o);
                for (Object name : (List<?>) j.get("activities")) {
                    for (Map<String, Object> a : ACTIVITIES) {
                        if (a.get("actName").equals(name)) {
                            if (!joinedActivities.containsKey(j.get("phone"))) {
                                joinedActivities.put((String) j.get("phone"), new HashSet<String>());
                            }
                            joinedActivities.get(j.get("phone")).add(a.get("actUrl").toString().replaceAll(".*id=", ""));
                        }
                    }
                }
            }
        }
    }

    /** Posts counted (the teams are the companies' teams above). */
    private int postCount;
    /** a team post's pictures by their id */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    /** A post by the user of the request's content and pictures (a team's, or a team task's). */
    private Map<String, Object> newPost(String user, StandInServer.Request r) {
        Map<String, Object> post = new LinkedHashMap<String, Object>();
        post.put("id", String.valueOf(++postCount));
        post.put("poster", person(user));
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
        return post;
    }

    /** A team task's endpoint: refused unless a user is signed in and the team (teamId) holds the task (taskId). */
    private abstract class TeamTaskHandler implements StandInServer.Handler {
        public Map<String, Object> handle(StandInServer.Request r) {
            String user = user(r);
            Map<String, Object> t = team(r.param("teamId"));
            Map<String, Object> task = teamTask(t, r.param("taskId"));
            if (user == null || task == null) {
                return user == null ? badToken() : fail("c004", "输入参数不合法");
            }
            return handle(r, user, t, task);
        }

        abstract Map<String, Object> handle(StandInServer.Request r, String user, Map<String, Object> t, Map<String, Object> task);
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
    private static final Map<String, String> OLDER_MESSAGE_TYPES = new LinkedHashMap<String, String>();
    static {
        OLDER_MESSAGE_TYPES.put("1", "系统消息");
        OLDER_MESSAGE_TYPES.put("2", "活动消息");
        OLDER_MESSAGE_TYPES.put("3", "群组消息");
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
        if (!OLDER_MESSAGE_TYPES.containsKey(type)) {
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
        m.put(HTML, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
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
