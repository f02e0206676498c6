/*
 * Stand-in for the Beijing recharge front server (TradeInfo.beijingFrontUrl, front.example:40003,
 * answered at "/") and the two services beside it (part of StandInServer): WeChat Pay, which the
 * front orders the payment from and which pays it when the WeChat client does (the WeChat SDK
 * stand-in, only when a test has set it paid), and the card server that CardBindManager reports
 * bindings to (card.wallet.example/index.php). State in memory.
 * Front requests are the form field data = {"txninfo": JSON text, "signcode": SHA1withRSA of it
 * under the app's key}; replies are {"txninfo", "signcode"} signed with the front's key (the test
 * key pair of RsaSignUtil). Transactions: GetSmsMessage (a 4-digit code to the phone), CardBind
 * (optype 0 bind with that code, 1 release the card's phone, 2 unbind with a code, 3 query),
 * OrderReqNew (an unpaid order and its WeChat prepay), OrderQuery (the card's orders, the newest
 * first, pages from 0), OrderRefundReq (a paid order not yet written, in full) and ChargeNew (the
 * load written to the card in rounds of APDUs: SELECT the e-purse and INITIALIZE FOR LOAD; MAC1
 * checked, CREDIT FOR LOAD with MAC2; the TAC: the order is done). Order states as the app reads
 * them: 0 unpaid, 1 paid (to be written), 5 written, 9 refunded.
 */
package standin;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stub.bracelet.SmartCard;

final class RechargeFront {
    /** The app's public key (its private half is in RsaSignUtil) and the front's private key. */
    private static final String CLIENT_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoU1l8aVlcbC8o+T5W6WVqavaEegyivIRoO7/HGya+VkMWdYRJqi0yRFUWipn3fTJvwlWh8OY1WLuH9DS3Z8eOcLfU0hLfAPDAtLIcvpafe9T/kMR7rmLMm2nvt+35PAD7Fntj0Wpkac9j63NpElOPifMavcZca/KqOYzgSYSICQIDAQAB";
    private static final String FRONT_PRIVATE = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAOXo/EsAyPAFxJWjcthSfoHuossc74860s0i7mPL9oaI+QFFQbyGJ9XcXJGfwghhCgt6O+nkCB8p5NL0CUhEX/4o3IZLAIO4ArPfVXxadpN+Fd2btHBnoebmaYvSKjKAlYAB9H3922qJPJacV99N7sknjppbj7G/SHLUMcYZ2zHXAgMBAAECgYA0DLQZctsK4/NmgTN93+c+GT2HyEw/2+xffroDo+hy+s2MyRYhzSl1lEbsvQNbjESO5qRrxjFEhOKGE7OKRdiJLuuU1lo8tn9X6rk4D7YMxnK60zz00lhLHLHEyYiBj48hcDJkTJyvqsMA7jlrMgxPIr3HBoav1bQFgmzwhT26EQJBAPiE+a2fdWlm7z+VhWCtN2brAaY8fthb0LhamGny0ZOHwZIxTaog9e1uD4C2lzONCc7CQiLexHbQk55BGe7rY68CQQDs1JyTdOoPhrpkImdIxjGekcIhQ2u/mcdYikrhZ4z1HeBnhJUFtIy9TYGm1J9vgVHDyvN4Gum41G/TztaKc5ZZAkBHa1+dh9/kJJLJAR1NhToQt6THs0b4wpofANogSIn2DeORMd4R8Fr8ms6VvOODCxswch8zijWHt7VUm3zqbnc9AkEAt/OMipxNETI8pHp0bvpCoD/m4Z9UmcYAKK2B7AJaYimKm91HQt8yUfdZtROBo0J3F/UTlz6QO5gGJCaMTY3qQQJBAMx3vGmgXAnveIzBusq6aI5AN1waJxmYtQ8iZSw6kZNDS0RyNIfCJKX6yMMUkUKev0n5vgUnDLiGsNdfp3uR0fs=";
    /** The front's WeChat Pay merchant: app id, merchant number and the key its pay requests are signed with. */
    private static final String APP_ID = "wx1400000000000001", PARTNER = "1400000001", MCH_KEY = "standinmerchantkey14000000000001";
    /** The terminal the front's loads are written under (6 bytes BCD, in the card's load records). */
    private static final String TERMINAL = "100000060001";
    private static final String ADF = "A000000632010105";

    private final Map<String, String> lastCodes;
    private final Random random = new Random();
    private int nextOrder = 1;
    /** phone -> the code GetSmsMessage sent it */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** card number -> its binding (carOrPhoneOrdList's fields) */
    private final Map<String, Map<String, Object>> bindings = new HashMap<String, Map<String, Object>>();
    /** orders in the order they were made; each also holds its prepay id and phone */
    private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    /** WeChat Pay: prepay id -> its order's id */
    private final Map<String, String> prepays = new HashMap<String, String>();
    /** order id -> the load being written: attach, amount, terminal, random and online sequence of the card */
    private final Map<String, Map<String, String>> loads = new HashMap<String, Map<String, String>>();
    /** the card server: card number -> the binding CardBindManager reported */
    private final Map<String, Map<String, Object>> cardServer = new HashMap<String, Map<String, Object>>();

    /** lastCodes: the server's record of the last code each phone was sent (StandInServer.lastCode). */
    RechargeFront(Map<String, String> lastCodes) {
        this.lastCodes = lastCodes;
    }

    void register(StandInServer s) {
        s.route("/", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> in = null;
                String txninfo = null;
                try {
                    Map<String, Object> data = StandInServer.asMap(new StandInServer.JsonReader(r.param("data")).value());
                    txninfo = (String) data.get("txninfo");
                    if (verify((String) data.get("signcode"), txninfo)) {
                        in = StandInServer.asMap(new StandInServer.JsonReader(txninfo).value());
                    }
                } catch (RuntimeException e) {
                    in = null;
                }
                Map<String, Object> out = in == null ? answer(new HashMap<String, Object>(), "A00001", "签名错误") : transaction(in);
                String text = StandInServer.json(out);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("txninfo", text);
                m.put("signcode", sign(text));
                return m;
            }
        });
        // WeChat Pay: the WeChat client pays a prepay order it was handed (the fields of PayReq)
        s.route("/pay/clientpay", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                String ordid = prepays.get(r.param("prepayid"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                Map<String, Object> order = ordid == null ? null : order(ordid);
                if (order == null || !APP_ID.equals(r.param("appid")) || !PARTNER.equals(r.param("partnerid"))
                        || !paySign(r.param("prepayid"), r.param("noncestr"), r.param("timestamp")).equals(r.param("sign"))) {
                    m.put("errcode", -1);
                    m.put("errmsg", "支付参数错误");
                } else if (!"0".equals(order.get("ordstate"))) {
                    m.put("errcode", -2);
                    m.put("errmsg", "订单已支付");
                } else {
                    order.put("ordstate", "1"); // WeChat Pay tells the front: paid
                    m.put("errcode", 0);
                    m.put("errmsg", "ok");
                }
                return m;
            }
        });
        // the card server (JsonPostRunnable): r=v1_1_0/card/cardBind or unbind, the fields as JSON
        s.route("card.wallet.example/index.php", new StandInServer.Handler() {
            public Map<String, Object> handle(StandInServer.Request r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                String card = r.param("card_num"), user = r.param("username");
                if (empty(r.param("appkey")) || empty(card) || user == null || !user.matches("1\\d{10}")) {
                    m.put("code", 400);
                    m.put("msg", "参数错误");
                } else if ("v1_1_0/card/cardBind".equals(r.param("r"))) {
                    Map<String, Object> b = new LinkedHashMap<String, Object>();
                    for (String f : new String[]{"card_num", "card_money", "username", "belong"}) {
                        b.put(f, r.param(f));
                    }
                    cardServer.put(card, b);
                    m.put("code", 200);
                    m.put("msg", "绑定成功");
                } else if ("v1_1_0/card/unbind".equals(r.param("r")) && cardServer.containsKey(card)
                        && user.equals(cardServer.get(card).get("username"))) {
                    cardServer.remove(card);
                    m.put("code", 200);
                    m.put("msg", "解绑成功");
                } else {
                    m.put("code", 404);
                    m.put("msg", "没有这张卡的绑定");
                }
                return m;
            }
        });
    }

    private Map<String, Object> transaction(Map<String, Object> in) {
        String code = str(in, "txncode");
        if ("GetSmsMessage".equals(code)) {
            String phone = str(in, "mobileno");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return answer(in, "100001", "手机号不正确");
            }
            String sms = String.valueOf(1000 + random.nextInt(9000));
            smsCodes.put(phone, sms);
            lastCodes.put(phone, sms);
            StandInServer.log("recharge front: code for " + phone + ": " + sms);
            return answer(in, "000000", "成功");
        }
        if ("CardBind".equals(code)) {
            return cardBind(in);
        }
        if ("OrderReqNew".equals(code)) {
            return newOrder(in);
        }
        if ("OrderQuery".equals(code)) {
            return queryOrders(in);
        }
        if ("ChargeNew".equals(code)) {
            return charge(in);
        }
        if ("OrderRefundReq".equals(code)) {
            Map<String, Object> order = order(str(in, "ordid"));
            if (order == null || !order.get("cardno").equals(str(in, "cardno"))) {
                return answer(in, "100005", "订单不存在");
            }
            if (!"1".equals(order.get("ordstate"))) { // only a paid order that the card does not hold yet
                return answer(in, "100170", "订单状态不能退款");
            }
            if (!order.get("txnamt").equals(str(in, "refundamt"))) {
                return answer(in, "100171", "退款金额须为订单全额");
            }
            order.put("ordstate", "9"); // WeChat Pay pays it back in full
            return answer(in, "000000", "成功");
        }
        return answer(in, "A00002", "不支持的交易");
    }

    private Map<String, Object> cardBind(Map<String, Object> in) {
        String card = str(in, "cardno"), phone = str(in, "voucherno"), op = str(in, "optype");
        if (empty(card)) {
            return answer(in, "100002", "卡号为空");
        }
        Map<String, Object> bound = bindings.get(card);
        if ("0".equals(op) || "2".equals(op)) { // both checked with the code sent to the phone
            String sent = phone == null ? null : smsCodes.get(phone);
            if (sent == null || !sent.equals(str(in, "messagecheck"))) {
                return answer(in, "0".equals(op) ? "101011" : "101010", "短信验证码错误");
            }
            smsCodes.remove(phone);
        }
        if ("0".equals(op)) {
            if (bound != null && !phone.equals(bound.get("mobileno"))) {
                return answer(in, "101011", "该卡已绑定其他手机号");
            }
            String now = stamp("yyyyMMddHHmmss");
            bound = new LinkedHashMap<String, Object>();
            bound.put("cardno", card);
            bound.put("mobileno", phone);
            bound.put("binddate", now.substring(0, 8));
            bound.put("bindtime", now.substring(8));
            bound.put("bindinstid", str(in, "instid"));
            bindings.put(card, bound);
        } else if ("1".equals(op) || "2".equals(op)) {
            if (bound == null || "2".equals(op) && !phone.equals(bound.get("mobileno"))) {
                return answer(in, "101012", "该卡未绑定手机号");
            }
            bindings.remove(card);
            bound = null;
        } else if (!"3".equals(op)) {
            return answer(in, "100003", "操作类型不正确");
        }
        Map<String, Object> out = answer(in, "000000", "成功");
        out.put("cardbindlist", bound == null ? new ArrayList<Object>() : Arrays.asList((Object) bound));
        return out;
    }

    private Map<String, Object> newOrder(Map<String, Object> in) {
        String card = str(in, "cardno"), amount = str(in, "txmamt");
        Map<String, Object> bound = card == null ? null : bindings.get(card);
        if (bound == null || !bound.get("mobileno").equals(str(in, "voucherno"))) {
            return answer(in, "101012", "该卡未绑定手机号");
        }
        if (amount == null || !amount.matches("[1-9]\\d{0,7}")) {
            return answer(in, "100004", "充值金额不正确");
        }
        String now = stamp("yyyyMMddHHmmssSSS");
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("cardno", card);
        order.put("ordid", now.substring(0, 14) + String.format("%04d", nextOrder++));
        order.put("ordamt", amount);
        order.put("txnamt", amount);
        order.put("ordtxndate", now.substring(0, 8));
        order.put("ordtxntime", now.substring(8));
        order.put("ordstate", "0");
        orders.add(order);
        // the payment ordered from WeChat Pay, and what the WeChat client needs to pay it
        String prepay = "wx" + now.substring(0, 14) + hex(8);
        prepays.put(prepay, (String) order.get("ordid"));
        String nonce = hex(16), time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> attach = new LinkedHashMap<String, Object>();
        attach.put("appid", APP_ID);
        attach.put("partnerid", PARTNER);
        attach.put("prepayid", prepay);
        attach.put("noncestr", nonce);
        attach.put("timestamp", time);
        attach.put("sign", paySign(prepay, nonce, time));
        Map<String, Object> out = answer(in, "000000", "成功");
        out.put("ordid", order.get("ordid"));
        out.put("txmamt", amount);
        out.put("attach", StandInServer.json(attach));
        return out;
    }

    private Map<String, Object> queryOrders(Map<String, Object> in) {
        String card = str(in, "cardno"), ordid = str(in, "ordid");
        int page = number(str(in, "pageseq"), 0), size = Math.max(1, number(str(in, "pagerecnum"), 10));
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = orders.get(i);
            if (o.get("cardno").equals(card) && (ordid == null || ordid.equals(o.get("ordid")))) {
                mine.add(o);
            }
        }
        Map<String, Object> out = answer(in, "000000", "成功");
        out.put("pageseq", String.valueOf(page));
        out.put("pagerecnum", String.valueOf(size));
        out.put("rectotal", String.valueOf(mine.size()));
        out.put("pagetotal", String.valueOf((mine.size() + size - 1) / size));
        if (page * size < mine.size()) { // a page past the last has no list
            out.put("ordlist", mine.subList(page * size, Math.min(mine.size(), (page + 1) * size)));
        }
        return out;
    }

    /** A load in rounds: each request brings the card's answers to the APDUs of the round before. */
    private Map<String, Object> charge(Map<String, Object> in) {
        Map<String, Object> order = order(str(in, "ordid"));
        if (order == null || !order.get("cardno").equals(str(in, "cardno")) || !order.get("txnamt").equals(str(in, "txmamt"))) {
            return answer(in, "100005", "订单不存在");
        }
        if ("0".equals(order.get("ordstate"))) {
            return answer(in, "100156", "订单未支付");
        }
        if ("5".equals(order.get("ordstate"))) {
            return answer(in, "101001", "该订单已经成功充值");
        }
        if (!"1".equals(order.get("ordstate"))) {
            return answer(in, "100180", "订单状态不能充值");
        }
        String seq = str(in, "reqseq");
        Map<String, String> load = loads.get(order.get("ordid"));
        String[] answers = str(in, "lstapdulist") == null ? new String[0] : str(in, "lstapdulist").split(",");
        Map<String, Object> out = answer(in, "000000", "成功");
        out.put("reqseq", seq);
        if ("0".equals(seq)) {
            load = new HashMap<String, String>();
            load.put("attach", hex(8));
            load.put("amount", String.format("%08X", Long.parseLong((String) order.get("txnamt"))));
            loads.put((String) order.get("ordid"), load);
            out.put("apdunum", "2");
            out.put("apdulist", "00A40400" + String.format("%02X", ADF.length() / 2) + ADF
                    + ",805000020B01" + load.get("amount") + TERMINAL + "10");
        } else if (load == null || !load.get("attach").equals(str(in, "attach")) || answers.length != number(str(in, "lstapdunum"), -1)) {
            return answer(in, "100180", "写卡流程不正确");
        } else if ("1".equals(seq)) {
            // INITIALIZE FOR LOAD's answer: old balance, online sequence, key version, algorithm, random, MAC1
            byte[] init = hexBytes(answers[answers.length - 1]);
            if (init.length != 18 || !answers[answers.length - 1].toUpperCase().endsWith("9000")) {
                return answer(in, "100180", "圈存初始化失败");
            }
            byte[] random = Arrays.copyOfRange(init, 8, 12);
            int online = (init[4] & 0xFF) << 8 | init[5] & 0xFF;
            byte[] amount = hexBytes(load.get("amount")), terminal = hexBytes(TERMINAL);
            byte[] mac1 = SmartCard.loadMac(random, online, concat(Arrays.copyOfRange(init, 0, 4), amount, new byte[]{SmartCard.LOAD}, terminal));
            if (!Arrays.equals(mac1, Arrays.copyOfRange(init, 12, 16))) {
                return answer(in, "10014F", "MAC1校验失败");
            }
            String time = stamp("yyyyMMddHHmmss");
            byte[] mac2 = SmartCard.loadMac(random, online, concat(amount, new byte[]{SmartCard.LOAD}, terminal, hexBytes(time)));
            out.put("apdunum", "1");
            out.put("apdulist", "805200000B" + time + toHex(mac2) + "04");
            out.put("attach", load.get("attach"));
            return out;
        } else if ("2".equals(seq) && answers.length == 1 && answers[0].toUpperCase().endsWith("9000")) {
            order.put("ordstate", "5"); // CREDIT FOR LOAD answered its TAC: the card holds the load
            loads.remove(order.get("ordid"));
            out.put("apdunum", "0");
        } else {
            return answer(in, "100180", "写卡失败");
        }
        out.put("attach", load.get("attach"));
        return out;
    }

    private Map<String, Object> order(String ordid) {
        for (Map<String, Object> o : orders) {
            if (o.get("ordid").equals(ordid)) {
                return o;
            }
        }
        return null;
    }

    /** The reply: the request's identifying fields, and the response code and text. */
    private static Map<String, Object> answer(Map<String, Object> in, String code, String desc) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"txncode", "instid", "mchntid", "syssesq", "txndate", "txntime", "cardno", "city"}) {
            if (in.get(f) != null) {
                out.put(f, in.get(f));
            }
        }
        out.put("responsecode", code);
        out.put("responsedesc", desc);
        return out;
    }

    /** WeChat Pay's sign of an app pay request: MD5 of its sorted fields and the merchant key, upper case. */
    private static String paySign(String prepay, String nonce, String time) {
        try {
            String s = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER
                    + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + MCH_KEY;
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verify(String sign, String text) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CLIENT_PUBLIC))));
            sig.update(text.getBytes("UTF-8"));
            return sig.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String text) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(FRONT_PRIVATE))));
            sig.update(text.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(Map<String, Object> m, String key) {
        return m.get(key) == null ? null : String.valueOf(m.get(key));
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("\\d{1,6}") ? Integer.parseInt(s) : otherwise;
    }

    private static String stamp(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static byte[] hexBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }
}
