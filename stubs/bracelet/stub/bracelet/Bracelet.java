/*
 * Stand-in for the fitness bracelet (a Bluetooth LE device; no hardware here). It answers, through
 * Robolectric's Bluetooth shadows, the frames that cn.symenia.quinticble writes: service 0000cc01,
 * write characteristic 0000cd20, notify characteristic 0000cd01; requests 5A cmd n data, replies
 * 5B cmd n data (n = packets still to come). Every reply is computed from what the bracelet holds:
 * its clock and step goal, the per-day steps, activity codes and sleep a run or test gives it, the
 * settings written to it and its transit card (SmartCard, reached through commands A0-A2). Commands
 * it does not know get no reply.
 */
package stub.bracelet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Bracelet {
    private static final UUID SERVICE = UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000cd20-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private int version;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "bracelet-radio");
            thread.setDaemon(true);
            return thread;
        }
    });

    private long clockOffset;
    private int goal = 10000;
    private int battery = 80;
    private String serial = "SN0000000001";
    private final SmartCard card = new SmartCard();
    private String cardZone = "00860010";
    private String psn = "0000000000000001";
    private int dropLinkOnCmd = -1;
    private final Map<String, int[]> steps = new HashMap<>();
    private final Map<String, int[]> models = new HashMap<>();
    private final Map<String, List<Date[]>> sleepTimes = new HashMap<>();
    private final Map<String, List<Integer>> sleepLevels = new HashMap<>();
    /* the reminders it showed (type and text) and closed, and the shares it showed, in order */
    private final List<String> alerts = new ArrayList<>();
    /* settings written by the app, read back as written: cmd of the setter -> its data */
    private final Map<Integer, byte[]> settings = new HashMap<>();
    /* a firmware image being written (blocks at their offsets); its first 2 bytes are its version */
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int receivingCmd = -1;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public Bracelet(String mac, int version) {
        this.mac = mac;
        this.version = version;
    }

    /** The bracelet comes into range: it advertises its service to scans, and a connect to its address reaches it. */
    public void powerOn(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // advertising data: flags, then the 16-bit service UUID cc01 (low byte first)
        ScanRecord advertising = ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x01, (byte) 0xCC});
        Shadow.<ShadowBluetoothLeScanner>extract(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, advertising, -60, System.nanoTime()));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    public synchronized Date getClock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public synchronized int getGoal() {
        return goal;
    }

    /** The firmware version it runs (raised by a firmware the app writes to it). */
    public synchronized int getVersion() {
        return version;
    }

    /** The reminders it showed ("type text", e.g. "1 13900000000" a call, "2 ..." an SMS) and closed ("1 closed"). */
    public synchronized List<String> getAlerts() {
        return new ArrayList<>(alerts);
    }

    /** The data the app last wrote with this setting command (e.g. 0x23 sedentary reminder, 0x48 anti lost), or null. */
    public synchronized byte[] getSetting(int cmd) {
        return settings.get(cmd);
    }

    /** Steps of one day, one number a half hour (48). */
    public synchronized void setSteps(Date day, int[] halfHours) {
        steps.put(key(day), halfHours);
    }

    /** Activity codes (0-7) of one day, one a half hour. */
    public synchronized void setModels(Date day, int[] halfHours) {
        models.put(key(day), halfHours);
    }

    public synchronized void addSleep(Date day, Date start, Date end, int level) {
        if (!sleepTimes.containsKey(key(day))) {
            sleepTimes.put(key(day), new ArrayList<Date[]>());
            sleepLevels.put(key(day), new ArrayList<Integer>());
        }
        sleepTimes.get(key(day)).add(new Date[]{start, end});
        sleepLevels.get(key(day)).add(level);
    }

    public synchronized void setCard(String cardNo, long balanceFen) {
        card.set(cardNo, balanceFen);
    }

    /** Its serial number (SN0000000001 unless given). */
    public synchronized void setSerial(String serial) {
        this.serial = serial;
    }

    /** The zone code of the card's city, as the bracelet reports it (e.g. 00860010 Beijing, 00860021 Shanghai). */
    public synchronized void setCardZone(String zone) {
        this.cardZone = zone;
        card.setZone(zone);
    }

    /** A record on the card (type SmartCard.PURCHASE, LOAD...; terminal: 12 hex digits). */
    public synchronized void addCardRecord(int type, long amountFen, String terminal, Date time) {
        card.addRecord(type, amountFen, terminal, time);
    }

    /** The card's balance in fen, raised by the loads it accepted. */
    public synchronized long getCardBalance() {
        return card.getBalance();
    }

    /** The bracelet breaks the link instead of answering this command (e.g. its battery gives out). */
    public synchronized void dropLinkOn(int cmd) {
        this.dropLinkOnCmd = cmd;
    }

    private static String key(Date day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day);
    }

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        synchronized (this) {
            gatt = newGatt;
            app = appCallback;
            notify = notifyCharacteristic;
            receivingCmd = -1;
            received.reset();
        }
        // Sits between the phone's stack and the app: passes every event on, and takes the app's writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
                final byte[] packet = c.getValue().clone();
                appCallback.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid())) {
                    radio.execute(new Runnable() {
                        @Override
                        public void run() {
                            receive(packet);
                        }
                    });
                }
            }
        });
        radio.execute(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(mac);
            }
        });
    }

    private void receive(byte[] packet) {
        byte[] reply;
        int cmd = packet[1] & 0xFF;
        synchronized (this) {
            if (packet.length < 3 || packet[0] != 0x5A) {
                return;
            }
            if (cmd != receivingCmd) {
                received.reset();
                receivingCmd = cmd;
            }
            received.write(packet, 3, packet.length - 3);
            if (packet[2] != 0) {
                return;
            }
            receivingCmd = -1;
            if (cmd == dropLinkOnCmd) {
                ShadowBluetoothGatt shadow = Shadow.extract(gatt);
                shadow.notifyDisconnection(mac);
                return;
            }
            reply = answer(cmd, received.toByteArray());
        }
        if (reply != null) {
            send(cmd, reply);
        }
    }

    private void send(int cmd, byte[] data) {
        int packets = Math.max(1, (data.length + 16) / 17);
        for (int i = 0; i < packets; i++) {
            int from = i * 17;
            int len = Math.min(17, data.length - from);
            byte[] packet = new byte[3 + len];
            packet[0] = 0x5B;
            packet[1] = (byte) cmd;
            packet[2] = (byte) (packets - 1 - i);
            System.arraycopy(data, from, packet, 3, len);
            notify.setValue(packet);
            app.onCharacteristicChanged(gatt, notify, packet);
        }
    }

    /** The reply data to one request, or null for a command this bracelet does not know. */
    private byte[] answer(int cmd, byte[] data) {
        switch (cmd) {
            case 0x10: // version
                return u(version, 2);
            case 0x12: // battery
                return new byte[]{(byte) battery};
            case 0x13: // serial
                return serial.getBytes(StandardCharsets.UTF_8);
            case 0x22: { // time and step goal
                clockOffset = date(data, 0).getTime() - System.currentTimeMillis();
                int objective = (int) value(data, 6, 4);
                if (objective != 0) {
                    goal = objective;
                }
                return new byte[]{0};
            }
            case 0x30: { // steps of a day, 48 half hours
                int[] day = steps.get(key(date(data, 0)));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < 48; i++) {
                    out.write(u(day == null ? 0 : day[i], 2), 0, 2);
                }
                return out.toByteArray();
            }
            case 0x31: { // activity codes of a day
                if (version < 300) {
                    return null;
                }
                int[] day = models.get(key(date(data, 0)));
                byte[] out = new byte[48];
                for (int i = 0; i < 48; i++) {
                    out[i] = (byte) (day == null ? 0 : day[i]);
                }
                return out;
            }
            case 0x32: { // sleep of a day
                String k = key(date(data, 0));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                List<Date[]> times = sleepTimes.get(k);
                for (int i = 0; times != null && i < times.size(); i++) {
                    out.write(dateBytes(times.get(i)[0]), 0, 6);
                    out.write(dateBytes(times.get(i)[1]), 0, 6);
                    out.write(sleepLevels.get(k).get(i));
                }
                return out.toByteArray();
            }
            case 0x40: // a firmware block: offset, bytes; in order
                if (value(data, 0, 4) != firmware.size()) {
                    return new byte[]{1};
                }
                firmware.write(data, 4, data.length - 4);
                return new byte[]{0};
            case 0x41: { // firmware end: its length; a whole image is installed, its version taken
                byte[] image = firmware.toByteArray();
                firmware.reset();
                if (value(data, 0, 4) != image.length || image.length < 2) {
                    return new byte[]{1};
                }
                version = (int) value(image, 0, 2);
                return new byte[]{0};
            }
            case 0x14: // event notice: stored; the app takes 1 as done
                settings.put(cmd, data);
                return new byte[]{1};
            case 0x1E: case 0x23: case 0x3E: case 0x44: case 0x45: case 0x46: case 0x48: case 0x52: case 0x60:
                // settings: stored, read back by their getter (the setter's number + 1, or 0x1D for 0x1E)
                settings.put(cmd, data);
                return new byte[]{0};
            case 0x20: case 0x28: // alarm clocks, kept per clock number
                settings.put(cmd << 8 | (data[0] & 0xFF), data);
                return new byte[]{0};
            case 0x21: case 0x27: { // an alarm clock: off until set
                byte[] set = settings.get((cmd == 0x21 ? 0x20 : 0x28) << 8 | (data[0] & 0xFF));
                return set != null ? set : (cmd == 0x21 ? new byte[]{data[0], 0, 0, 0, 0} : new byte[]{data[0], 0, 0, 0, 0, 0});
            }
            case 0x15: // event notice: delay 0, no events until set
                return stored(0x14, new byte[]{0});
            case 0x1D: // user define info: none set
                return stored(0x1E, u(-1L, 8));
            case 0x24: // sedentary reminder: off, both windows 0 (as the app writes it when off)
                return stored(0x23, new byte[12]);
            case 0x3F: // turn wrist
                return stored(0x3E, new byte[]{0, 0});
            case 0x49: // anti lost
                return stored(0x48, new byte[]{0, 2});
            case 0x51: // ANCS
                return stored(0x52, new byte[]{0});
            case 0x61: // card key interval
                return stored(0x60, new byte[]{0});
            case 0x42: // a reminder shown: its type, its text
                alerts.add((data[0] & 0xFF) + " " + new String(data, 1, data.length - 1, StandardCharsets.UTF_8));
                return new byte[]{0};
            case 0x43: // a reminder closed
                alerts.add((data[0] & 0xFF) + " closed");
                return new byte[]{0};
            case 0x4C: // a share shown: its remind mark, its title (by its length), its text
                alerts.add("share " + (data[0] & 0xFF) + " " + new String(data, 2, data[1] & 0xFF, StandardCharsets.UTF_8)
                        + ": " + new String(data, 2 + (data[1] & 0xFF), data.length - 2 - (data[1] & 0xFF), StandardCharsets.UTF_8));
                return new byte[]{0};
            case 0x4D: // LED flashed
                return new byte[]{0};
            case 0x26: { // vendor info: version (low byte first), reserved, chip model, vendor, card version
                byte[] info = new byte[22];
                info[0] = (byte) version;
                info[1] = (byte) (version >> 8);
                System.arraycopy("V6STANDIN-BAND".getBytes(StandardCharsets.US_ASCII), 0, info, 6, 14);
                return info;
            }
            case 0x34: // clear data
                steps.clear();
                models.clear();
                sleepTimes.clear();
                sleepLevels.clear();
                return new byte[]{0};
            case 0x90: // card number (BCD)
                if (version < 200) {
                    return null;
                }
                return bcd(card.getNumber());
            case 0x92: // card zone code (BCD)
                return version < 200 ? null : bcd(cardZone);
            case 0x25: // the card chip's serial (PSN)
                return version < 200 ? null : psn.getBytes(StandardCharsets.US_ASCII);
            case 0x9B: // the card's key number: its chip serial, as text
                return version < 200 ? null : psn.getBytes(StandardCharsets.US_ASCII);
            case 0x91: // balance in fen
                if (version < 200) {
                    return null;
                }
                return u(card.getBalance(), 4);
            case 0x96: // whether the card is a Beijing card: SUCCESS and its balance in yuan, else why not
                if (version < 200) {
                    return null;
                }
                return ("00860010".equals(cardZone) ? "SUCCESS" + java.math.BigDecimal.valueOf(card.getBalance(), 2).toPlainString()
                        : "非北京一卡通").getBytes(StandardCharsets.UTF_8);
            case 0xA0: // card power on: its ATR
                return version < 200 ? null : card.powerOn();
            case 0xA1: // card power off
                if (version < 200) {
                    return null;
                }
                card.powerOff();
                return new byte[]{0};
            case 0xA2: // an APDU to the card: its response; none while the card is off
                return version < 200 || !card.isPowered() ? null : card.transmit(data);
            default:
                return null;
        }
    }

    private byte[] stored(int setter, byte[] unset) {
        return settings.containsKey(setter) ? settings.get(setter) : unset;
    }

    private static byte[] u(long value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    private static long value(byte[] data, int offset, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (data[offset + i] & 0xFF);
        }
        return v;
    }

    private static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /* year-2000, month, day[, hour, minute, second] */
    private static Date date(byte[] data, int offset) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + (data[offset] & 0xFF), (data[offset + 1] & 0xFF) - 1, data[offset + 2] & 0xFF);
        if (data.length >= offset + 6) {
            c.set(Calendar.HOUR_OF_DAY, data[offset + 3] & 0xFF);
            c.set(Calendar.MINUTE, data[offset + 4] & 0xFF);
            c.set(Calendar.SECOND, data[offset + 5] & 0xFF);
        }
        return c.getTime();
    }

    private static byte[] dateBytes(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }
}
