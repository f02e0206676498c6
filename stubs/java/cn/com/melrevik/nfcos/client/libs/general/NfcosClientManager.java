// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik, not served by any registry reached here):
// the client of the Shanghai transit application on the card behind an ApduExternalHandler (the
// bracelet's APDU channel). Each call powers the card on (connect), sends public ISO 7816-4 / PBOC
// commands and powers it off: SELECT of the application by name (9000 active, 6283 deactivated: not
// issued yet, 6A82 not on the card), READ BINARY of its public data EF 15 (the card number, its face
// id, is the application serial at 10..19), GET BALANCE, INITIALIZE FOR LOAD / CREDIT FOR LOAD and
// GET DATA of the card's CPLC, whose IC serial names the card at the TSM.
// The TSM order service is the vendor's payment server; its orders are kept here in memory, per
// card. An order is made unpaid (waitForPay) and no payment reaches it: only a test's
// answerPaidForTest(true) makes the orders made after it paid, as if their UnionPay payment had come
// in. Writing a paid recharge order loads the card (MAC2 under the issuer's load key, which the TSM
// holds); writing a paid issue order gives the card a number (UPDATE BINARY) and activates its
// application (ACTIVATE FILE). A card whose application is active when the TSM first meets it was
// issued before: its issue order is kept as done.
package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NfcosClientManager {

    /** The Shanghai transit application, as the stand-in card names it. */
    private static final byte[] SH_AID = hex("F00086002101");
    /** The issuer's load key of the stand-in cards (stubs/bracelet SmartCard.LOAD_KEY), as the TSM holds it. */
    private static final byte[] LOAD_KEY = hex("4C4F41444B4559303132333435363738");
    /** The TSM's terminal number, in the card's load records. */
    private static final byte[] TERMINAL = hex("000000021001");
    /** The TSM's prices in fen: issuing a card, the first recharge that comes with it. */
    private static final int ISSUE_FEE = 2000, FIRST_RECHARGE = 3000;
    private static final int PAGE = 10;

    private static final Object TSM = new Object();
    /** card (IC serial) -> its main orders, the oldest first */
    private static final Map<String, List<Main>> ORDERS = new HashMap<String, List<Main>>();
    private static long lastId = Long.parseLong(new SimpleDateFormat("yyMMddHHmmss").format(new Date())) * 1000;
    private static boolean paidForTest;

    private final ApduExternalHandler handler;

    /** @param handler the link to the card (the bracelet's APDU channel) */
    public NfcosClientManager(ApduExternalHandler handler) {
        this.handler = handler;
    }

    /** For tests only: the orders made from now on are paid (true), or stay unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        synchronized (TSM) {
            paidForTest = paid;
        }
    }

    /** Balance in fen. */
    public Integer getBalance(EnumCardAppType type) {
        open();
        try {
            expect(selectApplication(), 0x9000);
            return (int) value(ok(send(hex("805C000204"))));
        } finally {
            handler.disConnect();
        }
    }

    /** The card number printed on the card. */
    public String getFaceID(EnumCardAppType type) {
        open();
        try {
            expect(selectApplication(), 0x9000);
            byte[] data = ok(send(hex("00B0950000")));
            return hexOf(Arrays.copyOfRange(data, 10, 20)).replaceFirst("^0+", "");
        } finally {
            handler.disConnect();
        }
    }

    public EnumCardAppStatus getCardAppState(EnumCardAppType type) {
        open();
        try {
            return state(selectApplication());
        } finally {
            handler.disConnect();
        }
    }

    /** One page (from 1) of the card's business orders of a type (null: all types), newest first. */
    public List<BusinessOrder> getBusinessOrders(EnumCardAppType type, int pageNo, EnumBusinessOrderType orderType) {
        List<Main> mains = card().mains;
        synchronized (TSM) {
            List<BusinessOrder> page = new ArrayList<BusinessOrder>();
            int skip = (pageNo - 1) * PAGE;
            for (int i = mains.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                for (int j = mains.get(i).orders.size() - 1; j >= 0 && page.size() < PAGE; j--) {
                    Order o = mains.get(i).orders.get(j);
                    if ((orderType == null || o.type == orderType) && skip-- <= 0) {
                        page.add(o.bean());
                    }
                }
            }
            return page;
        }
    }

    /** A recharge order of amount fen, paid through mode. */
    public MainOrder applyRecharge(EnumCardAppType type, int amount, EnumRechargeMode mode) {
        Card card = card();
        if (card.state != EnumCardAppStatus.STATUS_ACTIVATE) {
            throw new IllegalStateException("the card's application is not issued");
        }
        synchronized (TSM) {
            Main main = new Main(card.mains);
            main.add(EnumBusinessOrderType.ORDER_TYPE_RECHARGE, amount);
            return main.bean();
        }
    }

    /** A card-issue order (issue and first recharge), paid through mode. */
    public MainOrder applyIssue(EnumCardAppType type, EnumRechargeMode mode) {
        Card card = card();
        if (card.state != EnumCardAppStatus.STATUS_NOT_ACTIVATE) {
            throw new IllegalStateException("the card cannot be issued: " + card.state);
        }
        synchronized (TSM) {
            Main main = new Main(card.mains);
            main.add(EnumBusinessOrderType.ORDER_TYPE_ISSUE, ISSUE_FEE);
            main.add(EnumBusinessOrderType.ORDER_TYPE_RECHARGE, FIRST_RECHARGE);
            return main.bean();
        }
    }

    /** Writes a paid recharge order to the card; true when written. */
    public boolean recharge(EnumCardAppType type, byte[] order) {
        Order o = ofCard(order, EnumBusinessOrderType.ORDER_TYPE_RECHARGE);
        synchronized (TSM) {
            if (o.state != EnumOrderStatus.hasPaid && o.state != EnumOrderStatus.failure) {
                throw new IllegalStateException("order not to be written: " + o.state);
            }
        }
        open();
        try {
            expect(selectApplication(), 0x9000);
            byte[] amount = u(o.amount, 4);
            byte[] init = send(concat(hex("805000020B01"), amount, TERMINAL, hex("10")));
            byte[] random = init.length == 18 ? Arrays.copyOfRange(init, 8, 12) : null;
            int seq = init.length == 18 ? (int) value(Arrays.copyOfRange(init, 4, 6)) : 0;
            if (sw(init) != 0x9000 || random == null || !Arrays.equals(Arrays.copyOfRange(init, 12, 16),
                    loadMac(random, seq, concat(Arrays.copyOf(init, 4), amount, hex("02"), TERMINAL)))) {
                return settle(o, EnumOrderStatus.failure); // not the issuer's card, or it refuses the load
            }
            synchronized (TSM) {
                o.onlineSeq = seq;
                o.state = EnumOrderStatus.unsettled; // from here the card may hold the load
            }
            byte[] dateTime = hex(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            byte[] mac2 = loadMac(random, seq, concat(amount, hex("02"), TERMINAL, dateTime));
            byte[] credit = send(concat(hex("805200000B"), dateTime, mac2, hex("04")));
            return settle(o, sw(credit) == 0x9000 ? EnumOrderStatus.success : EnumOrderStatus.failure);
        } finally {
            handler.disConnect();
        }
    }

    /** Settles an order whose card write is in doubt; true when the card holds it. */
    public boolean doUnsolvedOrder(EnumCardAppType type, byte[] order) {
        Order o = ofCard(order, EnumBusinessOrderType.ORDER_TYPE_RECHARGE);
        synchronized (TSM) {
            if (o.state != EnumOrderStatus.unsettled) {
                throw new IllegalStateException("order not in doubt: " + o.state);
            }
        }
        open();
        try {
            expect(selectApplication(), 0x9000);
            // the card's records, the newest first, until it has no more: its load of this order
            for (int n = 1; n < 256; n++) {
                byte[] record = send(new byte[]{0x00, (byte) 0xB2, (byte) n, (byte) 0xC4, 0x00});
                if (sw(record) != 0x9000) {
                    break;
                }
                if (record.length >= 12 && value(Arrays.copyOf(record, 2)) == o.onlineSeq && record[9] == 0x02
                        && value(Arrays.copyOfRange(record, 5, 9)) == o.amount) {
                    return settle(o, EnumOrderStatus.success);
                }
            }
            return settle(o, EnumOrderStatus.failure);
        } finally {
            handler.disConnect();
        }
    }

    /** Installs and activates the card application of a paid issue order. */
    public void issueCard(EnumCardAppType type, byte[] order) {
        Order o = ofCard(order, EnumBusinessOrderType.ORDER_TYPE_ISSUE);
        String number;
        synchronized (TSM) {
            if (o.state != EnumOrderStatus.hasPaid && o.state != EnumOrderStatus.failure) {
                throw new IllegalStateException("order not to be written: " + o.state);
            }
            number = "3101" + String.format("%012d", ++lastId % 1000000000000L);
        }
        open();
        try {
            expect(selectApplication(), 0x6283);
            byte[] serial = hex(String.format("%20s", number).replace(' ', '0'));
            boolean done = sw(send(concat(hex("00D6950A0A"), serial))) == 0x9000 && sw(send(hex("00440000"))) == 0x9000;
            settle(o, done ? EnumOrderStatus.success : EnumOrderStatus.failure);
            if (!done) {
                throw new IllegalStateException("the card refused its issue");
            }
        } finally {
            handler.disConnect();
        }
    }

    public MainOrder getMainOrder(byte[] order) {
        synchronized (TSM) {
            return find(order).main.bean();
        }
    }

    public BusinessOrder getBusinessOrder(byte[] order) {
        synchronized (TSM) {
            Order o = find(order);
            if (!Arrays.equals(o.id, order)) {
                throw new IllegalStateException("not a business order");
            }
            return o.bean();
        }
    }

    /** The code with which the invoice of a main order is collected. */
    public String applyInvoiceToken(byte[] mainOrder) {
        synchronized (TSM) {
            Main main = find(mainOrder).main;
            if (main.state != EnumOrderStatus.success) {
                throw new IllegalStateException("no invoice for an order not done: " + main.state);
            }
            if (main.invoiceToken == null) {
                main.invoiceToken = String.format("%08d", new Random().nextInt(100000000));
            }
            return main.invoiceToken;
        }
    }

    public int applyRefund(byte[] mainOrder) {
        synchronized (TSM) {
            Main main = find(mainOrder).main;
            for (Order o : main.orders) {
                if (o.state != EnumOrderStatus.hasPaid && o.state != EnumOrderStatus.failure) {
                    throw new IllegalStateException("no refund of an order " + o.state);
                }
            }
            for (Order o : main.orders) {
                o.state = EnumOrderStatus.apilyForRefund;
            }
            main.state = EnumOrderStatus.apilyForRefund;
            return 0;
        }
    }

    // ---- the card ----

    private void open() {
        if (!handler.connect()) {
            throw new IllegalStateException("the card does not answer");
        }
    }

    private byte[] send(byte[] apdu) {
        byte[] answer = handler.transceive(apdu);
        if (answer == null || answer.length < 2) {
            throw new IllegalStateException("no answer from the card to " + hexOf(apdu));
        }
        return answer;
    }

    private int selectApplication() {
        return sw(send(concat(hex("00A40400"), new byte[]{(byte) SH_AID.length}, SH_AID, new byte[1])));
    }

    private static EnumCardAppStatus state(int sw) {
        if (sw == 0x9000) {
            return EnumCardAppStatus.STATUS_ACTIVATE;
        }
        if (sw == 0x6283) {
            return EnumCardAppStatus.STATUS_NOT_ACTIVATE;
        }
        if (sw == 0x6A82) {
            return EnumCardAppStatus.STATUS_NOT_INSTALL;
        }
        throw new IllegalStateException("the card answers " + Integer.toHexString(sw));
    }

    private static final class Card {
        List<Main> mains;
        EnumCardAppStatus state;
    }

    /** The card behind the handler at the TSM (by its IC serial), and its application's state. */
    private Card card() {
        Card card = new Card();
        String serial;
        open();
        try {
            serial = hexOf(Arrays.copyOfRange(ok(send(hex("80CA9F7F00"))), 15, 19));
            card.state = state(selectApplication());
        } finally {
            handler.disConnect();
        }
        synchronized (TSM) {
            card.mains = ORDERS.get(serial);
            if (card.mains == null) {
                card.mains = new ArrayList<Main>();
                ORDERS.put(serial, card.mains);
                if (card.state == EnumCardAppStatus.STATUS_ACTIVATE) { // issued before
                    Main main = new Main(card.mains);
                    main.add(EnumBusinessOrderType.ORDER_TYPE_ISSUE, ISSUE_FEE);
                    main.state = main.orders.get(0).state = EnumOrderStatus.success;
                }
            }
            return card;
        }
    }

    // ---- the TSM's orders ----

    private static final class Main {
        final byte[] id = nextId();
        final String date = now("yyyyMMdd"), time = now("HHmmss");
        final String tn = "UP" + value(id);
        final List<Order> orders = new ArrayList<Order>();
        EnumOrderStatus state = paidForTest ? EnumOrderStatus.hasPaid : EnumOrderStatus.waitForPay;
        String invoiceToken;

        Main(List<Main> of) {
            of.add(this);
        }

        void add(EnumBusinessOrderType type, int amount) {
            Order o = new Order();
            o.main = this;
            o.type = type;
            o.amount = amount;
            o.state = state;
            orders.add(o);
        }

        MainOrder bean() {
            MainOrder m = new MainOrder();
            m.setId(id);
            m.setState(state);
            m.setDate(date);
            m.setTime(time);
            BusinessOrder[] business = new BusinessOrder[orders.size()];
            for (int i = 0; i < business.length; i++) {
                business[i] = orders.get(i).bean();
            }
            m.setBusinessOrders(business);
            PayOrder pay = new PayOrder();
            pay.setChannel(EnumRechargeMode.UNIONPAY);
            pay.setThirdPayInfo(tn);
            m.setPayOrders(new PayOrder[]{pay});
            return m;
        }
    }

    private static final class Order {
        final byte[] id = nextId();
        Main main;
        EnumBusinessOrderType type;
        EnumOrderStatus state;
        int amount;
        /* the card's online sequence number of its load, once the load began */
        int onlineSeq = -1;

        BusinessOrder bean() {
            BusinessOrder b = new BusinessOrder();
            b.setOrder(id);
            b.setMainOrder(main.id);
            b.setBusinessOrderType(type);
            b.setTradeState(state);
            b.setTradeDate(main.date);
            b.setTradeTime(main.time);
            b.setAmount(amount);
            return b;
        }
    }

    private static byte[] nextId() {
        return u(++lastId, 8);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A business order of the card behind the handler, of that type. */
    private Order ofCard(byte[] order, EnumBusinessOrderType type) {
        List<Main> mains = card().mains;
        synchronized (TSM) {
            Order o = find(order);
            if (!Arrays.equals(o.id, order) || o.type != type || !mains.contains(o.main)) {
                throw new IllegalStateException("not a " + type + " order of this card");
            }
            return o;
        }
    }

    /** The business order of that id, or the first of the main order of that id. */
    private static Order find(byte[] order) {
        for (List<Main> mains : ORDERS.values()) {
            for (Main main : mains) {
                for (Order o : main.orders) {
                    if (Arrays.equals(o.id, order) || Arrays.equals(main.id, order)) {
                        return o;
                    }
                }
            }
        }
        throw new IllegalStateException("no such order: " + hexOf(order));
    }

    /** The order's new state; the main order is done when all of its orders are. */
    private static boolean settle(Order o, EnumOrderStatus state) {
        synchronized (TSM) {
            o.state = state;
            boolean done = true;
            for (Order each : o.main.orders) {
                done &= each.state == EnumOrderStatus.success;
            }
            if (done) {
                o.main.state = EnumOrderStatus.success;
            }
            return state == EnumOrderStatus.success;
        }
    }

    // ---- APDUs and the PBOC load MAC ----

    private static int sw(byte[] answer) {
        return (answer[answer.length - 2] & 0xFF) << 8 | answer[answer.length - 1] & 0xFF;
    }

    private static void expect(int sw, int wanted) {
        if (sw != wanted) {
            throw new IllegalStateException("the card answers " + Integer.toHexString(sw));
        }
    }

    /** The data of an answer that ends 9000. */
    private static byte[] ok(byte[] answer) {
        expect(sw(answer), 0x9000);
        return Arrays.copyOf(answer, answer.length - 2);
    }

    /** A PBOC load MAC under the session key of this random and online sequence number. */
    private static byte[] loadMac(byte[] random, int onlineSeq, byte[] data) {
        byte[] session = cipher("DESede", concat(LOAD_KEY, Arrays.copyOf(LOAD_KEY, 8)),
                concat(random, u(onlineSeq, 2), new byte[]{(byte) 0x80, 0x00}));
        byte[] padded = Arrays.copyOf(concat(data, new byte[]{(byte) 0x80}), (data.length / 8 + 1) * 8);
        byte[] block = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            block = cipher("DES", session, block);
        }
        return Arrays.copyOf(block, 4);
    }

    private static byte[] cipher(String algorithm, byte[] key, byte[] block) {
        try {
            Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return c.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] u(long value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    private static long value(byte[] b) {
        long v = 0;
        for (byte x : b) {
            v = v << 8 | (x & 0xFF);
        }
        return v;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static String hexOf(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
