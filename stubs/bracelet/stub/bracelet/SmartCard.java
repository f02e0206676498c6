/*
 * Stand-in for the bracelet's smart card (the transit card behind the bracelet's APDU channel:
 * bracelet commands A0 power on, A1 power off, A2 transmit). It answers, with public ISO 7816-4 and
 * PBOC e-purse semantics, the APDUs that the app's wallet code sends: SELECT by file id or by name,
 * READ BINARY, READ RECORD, GET BALANCE, INITIALIZE FOR LOAD and CREDIT FOR LOAD; what it does not
 * hold gets the ISO status for it (6A82 no such file, 6A83 no such record, 6D00 no such
 * instruction...). Its files are made from the card number, balance and records a run or test gives:
 *   MF 3F00, name 1PAY.SYS.DDF01
 *     EF 0004 (SFI 04)  card number (8 bytes BCD), card type, application state 02, reserved, start
 *                       and expiry date (BCD yyyyMMdd at 24 and 28), as the app's BeijingCardProcessor reads it
 *     ADF 1001, name A000000632010105: the transit e-purse (GET BALANCE, loads)
 *       EF 0015 (SFI 15) public application data (PBOC layout, the card number as application serial)
 *       EF 0018 (SFI 18) transaction records, 23 bytes each, the newest first
 * A card of the Shanghai zone (setZone 00860021) holds the Shanghai transit application SH_ADF_NAME
 * at ADF 1001 instead, with the same files. It is issued by its TSM: until then (a card given no
 * number) the application is deactivated; its SELECT answers 6283 and it takes only UPDATE BINARY of
 * the card number into EF 15 (application serial, at 10) and ACTIVATE FILE. GET DATA 9F7F answers
 * the card's CPLC (GlobalPlatform), whose IC serial (at 12) is the card's own, as the TSM knows it.
 * A load: INITIALIZE FOR LOAD answers the old balance, the online sequence number, key version,
 * algorithm, a random and MAC1; CREDIT FOR LOAD, the very next command, checks MAC2, raises the
 * balance, adds a load record and answers the TAC. The session key is 3DES(LOAD_KEY, random ||
 * online sequence || 8000); MACs are DES CBC with a zero vector over the data padded 80 00.., first
 * 4 bytes; so a recharge stand-in that holds LOAD_KEY makes MAC2 with loadMac.
 */
package stub.bracelet;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SmartCard {
    /** The issuer's load key (DLK) of the stand-in card, as a recharge server holds it. */
    public static final byte[] LOAD_KEY = hex("4C4F41444B4559303132333435363738");
    /** PBOC transaction types of the records: load, purchase, compound purchase. */
    public static final int LOAD = 0x02, PURCHASE = 0x06, COMPOUND_PURCHASE = 0x09;

    private static final byte[] ATR = {0x3B, 0x00};
    private static final byte[] MF_NAME = "1PAY.SYS.DDF01".getBytes();
    private static final byte[] ADF_NAME = hex("A000000632010105");
    /** The Shanghai transit application's name (chosen for the stand-in card). */
    public static final byte[] SH_ADF_NAME = hex("F00086002101");
    private static final int MF = 0x3F00, ADF = 0x1001;

    private String number = "3101000012345678";
    private long balance;
    private boolean shanghai;
    /* the Shanghai application is active (issued); a Beijing card's always is */
    private boolean activated = true;
    private final byte[] icSerial = new byte[4];
    private int onlineSeq;
    private final Date start;
    private final Date expiry;
    /* each 23 bytes, the newest first */
    private final List<byte[]> records = new ArrayList<>();

    private boolean powered;
    private int df = MF;
    private int ef = -1;
    /* set by INITIALIZE FOR LOAD for the CREDIT FOR LOAD that follows it */
    private byte[] pendingLoad;

    SmartCard() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        start = c.getTime();
        c.add(Calendar.YEAR, 11);
        expiry = c.getTime();
        new SecureRandom().nextBytes(icSerial);
    }

    /** No number: a Shanghai card whose application its TSM has not issued yet. */
    void set(String number, long balanceFen) {
        this.number = number;
        this.balance = balanceFen;
        this.activated = !number.isEmpty();
    }

    void setZone(String zone) {
        shanghai = "00860021".equals(zone);
    }

    private boolean deactivated() {
        return shanghai && !activated;
    }

    String getNumber() {
        return number;
    }

    long getBalance() {
        return balance;
    }

    void addRecord(int type, long amountFen, String terminal, Date time) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(new byte[5], 0, 5); // transaction number, overdraft limit
        r.write(u(amountFen, 4), 0, 4);
        r.write(type);
        r.write(hex(pad(terminal, 12)), 0, 6);
        r.write(hex(new SimpleDateFormat("yyyyMMddHHmmss").format(time)), 0, 7);
        records.add(0, r.toByteArray());
    }

    /** Power on: the card resets (MF selected, no load pending) and answers its ATR. */
    byte[] powerOn() {
        powered = true;
        df = MF;
        ef = -1;
        pendingLoad = null;
        return ATR;
    }

    void powerOff() {
        powered = false;
    }

    boolean isPowered() {
        return powered;
    }

    /** The response APDU (data and status word) to one command APDU. */
    byte[] transmit(byte[] apdu) {
        byte[] load = pendingLoad;
        pendingLoad = null;
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
        if (cla != 0x00 && cla != 0x80) {
            return sw(0x6E00);
        }
        if (df == ADF && deactivated() && ins != 0xA4 && ins != 0xCA && ins != 0xD6 && ins != 0x44) {
            return sw(0x6985); // a deactivated application takes only its card number and activation
        }
        switch (ins) {
            case 0xA4:
                return select(p1, p2, data);
            case 0xB0:
                return readBinary(p1, p2, le);
            case 0xB2:
                return readRecord(p1, p2);
            case 0x5C: // GET BALANCE
                if (df != ADF) {
                    return sw(0x6985);
                }
                return p1 != 0 || p2 != 2 ? sw(0x6A86) : ok(u(balance, 4));
            case 0x50: // INITIALIZE FOR LOAD: key index, amount, terminal
                if (df != ADF) {
                    return sw(0x6985);
                }
                if (p1 != 0 || p2 != 2) {
                    return sw(0x6A86);
                }
                return data.length != 11 ? sw(0x6700) : initializeForLoad(data);
            case 0x52: // CREDIT FOR LOAD: date, time, MAC2
                if (load == null) {
                    return sw(0x6985);
                }
                return data.length != 11 ? sw(0x6700) : creditForLoad(load, data);
            case 0xCA: // GET DATA: the CPLC
                return p1 != 0x9F || p2 != 0x7F ? sw(0x6A88) : ok(concat(hex("9F7F2A"), new byte[12], icSerial, new byte[26]));
            case 0xD6: // UPDATE BINARY of the card number (EF 15 at 10), while the application is not issued
                if (df != ADF || !deactivated()) {
                    return sw(0x6982);
                }
                if (p1 != 0x95 || p2 != 10 || data.length != 10) {
                    return sw(0x6A86);
                }
                number = digits(data);
                return sw(0x9000);
            case 0x44: // ACTIVATE FILE: the application, once it holds its number
                if (df != ADF || !deactivated() || number.isEmpty()) {
                    return sw(0x6985);
                }
                activated = true;
                return sw(0x9000);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, int p2, byte[] data) {
        int found;
        if (p1 == 0x04) { // by name, whole or its first bytes
            if (data.length > 0 && startsWith(shanghai ? SH_ADF_NAME : ADF_NAME, data)) {
                found = ADF;
            } else if (data.length > 0 && startsWith(MF_NAME, data)) {
                found = MF;
            } else {
                return sw(0x6A82);
            }
        } else if (p1 == 0x00 && data.length == 2) { // by file id: MF, or a file of the current DF or of its parent
            found = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
            if (found != MF && parent(found) != df && !(df == ADF && parent(found) == MF)) {
                return sw(0x6A82);
            }
        } else {
            return sw(0x6A86);
        }
        if (found == MF || found == ADF) {
            df = found;
            ef = -1;
            if (found == ADF && deactivated()) {
                return sw(0x6283);
            }
            if (p2 == 0x0C) {
                return sw(0x9000);
            }
            byte[] name = found == MF ? MF_NAME : shanghai ? SH_ADF_NAME : ADF_NAME;
            byte[] fci = new byte[4 + name.length];
            fci[0] = 0x6F;
            fci[1] = (byte) (2 + name.length);
            fci[2] = (byte) 0x84;
            fci[3] = (byte) name.length;
            System.arraycopy(name, 0, fci, 4, name.length);
            return ok(fci);
        }
        df = parent(found);
        ef = found;
        return sw(0x9000);
    }

    private byte[] readBinary(int p1, int p2, int le) {
        int file = (p1 & 0x80) != 0 ? p1 & 0x1F : ef;
        int offset = (p1 & 0x80) != 0 ? p2 : (p1 << 8 | p2);
        if (file < 0 || parent(file) != df) {
            return sw(file < 0 ? 0x6986 : 0x6A82);
        }
        byte[] content = binary(file);
        if (content == null) {
            return sw(0x6981);
        }
        ef = file;
        if (offset > content.length) {
            return sw(0x6B00);
        }
        int len = Math.min(content.length - offset, le == 0 ? 256 : le);
        return ok(Arrays.copyOfRange(content, offset, offset + len));
    }

    private byte[] readRecord(int p1, int p2) {
        if ((p2 & 0x07) != 0x04 || p1 == 0) {
            return sw(0x6A86);
        }
        int file = p2 >> 3 == 0 ? ef : p2 >> 3;
        if (file < 0 || parent(file) != df) {
            return sw(file < 0 ? 0x6986 : 0x6A82);
        }
        if (file != 0x18) {
            return sw(0x6981);
        }
        ef = file;
        return p1 > records.size() ? sw(0x6A83) : ok(records.get(p1 - 1));
    }

    private byte[] initializeForLoad(byte[] data) {
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        byte[] amount = Arrays.copyOfRange(data, 1, 5);
        byte[] terminal = Arrays.copyOfRange(data, 5, 11);
        byte[] mac1 = loadMac(random, onlineSeq, concat(u(balance, 4), amount, new byte[]{LOAD}, terminal));
        pendingLoad = concat(random, amount, terminal);
        return ok(concat(u(balance, 4), u(onlineSeq, 2), new byte[]{0x01, 0x00}, random, mac1));
    }

    private byte[] creditForLoad(byte[] load, byte[] data) {
        byte[] random = Arrays.copyOfRange(load, 0, 4);
        byte[] amount = Arrays.copyOfRange(load, 4, 8);
        byte[] terminal = Arrays.copyOfRange(load, 8, 14);
        byte[] dateTime = Arrays.copyOfRange(data, 0, 7);
        byte[] mac2 = loadMac(random, onlineSeq, concat(amount, new byte[]{LOAD}, terminal, dateTime));
        if (!Arrays.equals(mac2, Arrays.copyOfRange(data, 7, 11))) {
            return sw(0x9302);
        }
        long value = value(amount);
        balance += value;
        byte[] record = concat(u(onlineSeq, 2), new byte[3], amount, new byte[]{LOAD}, terminal, dateTime);
        records.add(0, record);
        byte[] tac = mac(xorHalves(LOAD_KEY), concat(u(balance, 4), u(onlineSeq, 2), amount, new byte[]{LOAD}, terminal, dateTime));
        onlineSeq++;
        return ok(tac);
    }

    /** A PBOC load MAC (MAC1 or MAC2) under the session key of this random and online sequence number. */
    public static byte[] loadMac(byte[] random, int onlineSeq, byte[] data) {
        byte[] session = cipher("DESede", concat(LOAD_KEY, Arrays.copyOf(LOAD_KEY, 8)),
                concat(random, u(onlineSeq, 2), new byte[]{(byte) 0x80, 0x00}));
        return mac(session, data);
    }

    private static byte[] mac(byte[] key, byte[] data) {
        byte[] padded = Arrays.copyOf(concat(data, new byte[]{(byte) 0x80}), (data.length / 8 + 1) * 8);
        byte[] block = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            block = cipher("DES", key, block);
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

    private static byte[] xorHalves(byte[] key) {
        byte[] k = new byte[8];
        for (int i = 0; i < 8; i++) {
            k[i] = (byte) (key[i] ^ key[i + 8]);
        }
        return k;
    }

    /** The DF that holds a file, or -1 for a file this card does not hold (files by SFI or file id). */
    private static int parent(int file) {
        switch (file) {
            case 0x04: case ADF:
                return MF;
            case 0x15: case 0x18:
                return ADF;
            default:
                return -1;
        }
    }

    /** The content of a binary file; null for a record file. */
    private byte[] binary(int file) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        if (file == 0x04) {
            byte[] content = new byte[32];
            System.arraycopy(hex(pad(number, 16)), 0, content, 0, 8);
            content[9] = 0x02;
            System.arraycopy(hex(day.format(start) + day.format(expiry)), 0, content, 24, 8);
            return content;
        }
        if (file == 0x15) {
            byte[] content = new byte[30];
            content[8] = 0x02; // application type: e-purse
            content[9] = 0x01;
            System.arraycopy(hex(pad(number, 20)), 0, content, 10, 10);
            System.arraycopy(hex(day.format(start) + day.format(expiry)), 0, content, 20, 8);
            return content;
        }
        return null;
    }

    private static byte[] ok(byte[] data) {
        return concat(data, sw(0x9000));
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static boolean startsWith(byte[] whole, byte[] part) {
        return part.length <= whole.length && Arrays.equals(Arrays.copyOf(whole, part.length), part);
    }

    /* BCD digits without their leading zeros */
    private static String digits(byte[] bcd) {
        StringBuilder s = new StringBuilder();
        for (byte b : bcd) {
            s.append(String.format("%02X", b & 0xFF));
        }
        return s.toString().replaceFirst("^0+", "");
    }

    private static String pad(String digits, int len) {
        StringBuilder s = new StringBuilder(digits);
        while (s.length() < len) {
            s.insert(0, '0');
        }
        return s.substring(s.length() - len);
    }

    static byte[] u(long value, int len) {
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

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
