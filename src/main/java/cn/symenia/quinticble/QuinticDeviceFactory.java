/*
 * Finds and connects Quintic BLE wearables and hands back a cached QuinticDevice whose concrete
 * class depends on the firmware version the device reports. A find either reuses a device already
 * in deviceMap by address, or scans, picks the strongest signal, connects through leConnect,
 * queries the version and builds the device in createDeviceByVersion. Each find runs on its own
 * thread and holds the LOCK_FIND_DEVICE lock from LockUtil until just before its callback is
 * called, so finds run one at a time; stopScanDevice and abort also release that lock. The
 * findDeviceSync variants turn the callback forms into blocking calls.
 */
package cn.symenia.quinticble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class QuinticDeviceFactory {

    /**
     * Public as well as reached through getInstance, so more than one factory can exist; the
     * scanner and the device cache are static and are therefore shared by all of them.
     */
    public QuinticDeviceFactory(Context context) {
        this.context = context;
    }

    private static QuinticDeviceFactory instance;

    /**
     * Creates the shared factory lazily on the first call; the context passed then is kept, and
     * contexts passed on later calls are ignored.
     */
    public static QuinticDeviceFactory getInstance(Context context) {
        if (instance == null) {
            instance = new QuinticDeviceFactory(context);
        }
        return instance;
    }

    private Context context;
    private static QuinticScanner scanner;
    /**
     * Cache of connected devices keyed by Bluetooth address, filled by createDeviceByVersion and
     * emptied by abort; a find for an address already here returns the cached object without
     * connecting.
     */
    private static Map<String, QuinticDevice> deviceMap = new HashMap<>();

    /**
     * Maps the reported version to an implementation: 0x70 to 0x75 give QuinticDeviceBelow117, 200
     * to 299 give QuinticDevice02, and every other value, including 300 and up and gaps such as
     * 150, gives QuinticDevice03. For example, 250 selects QuinticDevice02. The result is wrapped
     * in QuinticDeviceWithQueueSupport, and that wrapper is what gets cached and returned.
     */
    private QuinticDevice createDeviceByVersion(BluetoothDevice device, int version, BleConnection conn) {
        QuinticDevice quinticDevice;
        if (version == 0x70 /*112*/ || version == 0x71 /*113*/ || version == 0x72 /*114*/ || version == 0x73/*115*/ || version == 0x74/*116*/ || version == 0x75/*117*/) {
            quinticDevice = new QuinticDeviceBelow117(conn, context, device);
        } else if (version >= 0xc8/*200*/ && version <= 0x12b/*299*/) {
            quinticDevice = new QuinticDevice02(conn, context, device);
        } else if (version >= 0x12c/*300*/) {
            quinticDevice = new QuinticDevice03(conn, context, device);
        } else {
            quinticDevice = new QuinticDevice03(conn, context, device);
        }
        QuinticDevice quinticDevice1 = new QuinticDeviceWithQueueSupport(quinticDevice);
        // Registered under its address, so it replaces any earlier entry for the same address.
        deviceMap.put(quinticDevice1.getAddress(), quinticDevice1);
        return quinticDevice1;
    }

    /**
     * Connects to the address and completes the callback only after the device answers the version
     * query; the same connection object is handed to the created device. A connection failure, an
     * unmatched reply and a disconnect all end in callback.onError.
     */
    private void leConnect(String deviceAddress, final QuinticCallback<QuinticDevice> callback) {
        try {
            final BleConnection conn = new BleConnection(context, "0000cc01-0000-1000-8000-00805f9b34fb",
                    "0000cd20-0000-1000-8000-00805f9b34fb", "0000cd01-0000-1000-8000-00805f9b34fb");
            conn.connectDevice(deviceAddress, new BleStateChangeCallback() {
                // Remembered in onConnected because the version reply arrives later through
                // onNotify, which receives only the payload.
                private BluetoothDevice device;

                @Override
                public void onConnected(BluetoothDevice device) {
                    super.onConnected(device);
                    this.device = device;
                    // Query the firmware version to pick the matching device implementation
                    try {
                        conn.writeData(new BleWriteData(QuinticCommon.stringToBytes("5A1000")));
                    } catch (BleException e) {
                        // A failed write goes through this callback's own onError, so the caller
                        // sees it as a QuinticException.
                        onError(e);
                    }
                }

                @Override
                public void onError(BleException ex) {
                    super.onError(ex);
                    callback.onError(new QuinticException(ex));
                }

                @Override
                public void onNotify(byte[] data) {
                    super.onNotify(data);
                    // Only a notification that matchData matches against the reply bytes counts as
                    // the version answer; any other notification is reported as error code 5.
                    if (QuinticCommon.matchData(data, QuinticCommon.stringToBytes("5B1000"))) {
                        // unsignedBytesToInt is called with offset 3 and length 2 on the reply to
                        // obtain the version.
                        int version = QuinticCommon.unsignedBytesToInt(data, 3, 2);
                        QuinticDevice quinticDevice = createDeviceByVersion(device, version, conn);
                        callback.onComplete(quinticDevice);
                    } else {
                        callback.onError(new QuinticException(5, "查询设备版本失败"));
                    }
                }

                @Override
                public void onDisconnected() {
                    super.onDisconnected();
                    // A disconnect is reported as error code 6 through the same callback.
                    callback.onError(new QuinticException(6, "连接异常断开"));
                }
            });
        } catch (BleException e) {
            callback.onError(new QuinticException(e));
        }
    }

    /**
     * Stops any scan, which also releases the find lock, then disconnects every cached device and
     * forgets it, so that a later find connects anew.
     */
    public void abort() {
        stopScanDevice();
        for (String key: deviceMap.keySet()) {
            deviceMap.get(key).disconnect();
        }
        deviceMap.clear();
    }

    /**
     * Starts a plain scan for the caller's own callback. The scanner is fetched once and kept in
     * the static field; if that fails, the error goes to the callback and the field stays null, so
     * the next call tries again. Stopping before setting the callback means a running scan is
     * restarted with the new callback in place.
     */
    public synchronized void startScanDevice(QuinticScanCallback callback) {
        if (scanner == null) {
            try {
                scanner = QuinticScanner.getInstance(context);
            } catch (BleException e) {
                callback.onError(new QuinticException(e));
                return;
            }
        }
        scanner.stop();
        scanner.setQuinticScanCallback(callback);
        scanner.start();
    }

    /**
     * Releases LOCK_FIND_DEVICE even when no scanner exists, so this also frees a find that is
     * waiting on the lock or is connecting.
     */
    public synchronized void stopScanDevice() {
        if (scanner != null) {
            scanner.stop();
        }
        LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
    }
    /**
     * Lock name shared by every find path; whoever acquires it releases it before calling the user
     * callback, on success and on error alike.
     */
    private final static String LOCK_FIND_DEVICE = "DeviceFactory_FindDevice";
    /**
     * Scans with no address skipped, so the strongest device in range is chosen.
     */
    public void findDevice(final QuinticCallback<QuinticDevice> callback) {
        findDevice(new ArrayList<String>(), callback);
    }

    /**
     * Runs on a new thread because aquireLock blocks until any other find has released the lock. A
     * cached address completes at once; otherwise leConnect is tried directly without scanning,
     * and the wrapper releases the lock before forwarding the result or error. Progress is
     * forwarded without touching the lock.
     */
    public void findDevice(final String deviceAddress, final QuinticCallback<QuinticDevice> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockUtil.getInstance().aquireLock(LOCK_FIND_DEVICE);
                if (deviceMap.containsKey(deviceAddress)) {
                    LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                    callback.onComplete(deviceMap.get(deviceAddress));
                } else {
                    leConnect(deviceAddress, new QuinticCallback<QuinticDevice>() {
                        @Override
                        public void onComplete(QuinticDevice result) {
                            super.onComplete(result);
                            LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                            callback.onComplete(result);
                        }

                        @Override
                        public void onError(QuinticException ex) {
                            super.onError(ex);
                            LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                            callback.onError(ex);
                        }

                        @Override
                        public void onProgress(int progress) {
                            super.onProgress(progress);
                            callback.onProgress(progress);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Scans for up to 10 s. Once the first non-skipped result arrives, the timer is restarted with
     * 3000 ms, and when it fires the strongest non-skipped device is used.
     */
    public void findDevice(final Collection<String> skipDeviceAddresses, final QuinticCallback<QuinticDevice> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is held for the whole scan and connect, and it is released on one of
                // the exit paths below.
                LockUtil.getInstance().aquireLock(LOCK_FIND_DEVICE);
                QuinticScanner scanner;
                try {
                    // Fetched directly rather than through the static field; if getInstance fails,
                    // the lock is released before the error is reported.
                    scanner = QuinticScanner.getInstance(context);
                } catch (BleException e) {
                    LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                    callback.onError(new QuinticException(e));
                    return;
                }
                scanner.setQuinticScanCallback(new QuinticScanCallback() {

                    // Signal strengths mapped to addresses in ascending key order, so lastKey is
                    // the strongest; RSSI is in negative dBm, so of -70 and -50 the key -50 wins.
                    // Two devices with equal RSSI share a key, and the later address replaces the
                    // earlier one.
                    private SortedMap<Integer, String> rssiToMac = Collections.synchronizedSortedMap(new TreeMap<Integer, String>());
                    // Fires after 10 s if nothing usable is seen, or 3000 ms after the first
                    // usable result, because onScan restarts it then.
                    private Timeout deviceTimeout = new Timeout(10 * 1000, new Timeout.TimerEvent() {
                        @Override
                        public void onTimeout() {
                            // The scan is stopped before a device is chosen, so no further results
                            // enter rssiToMac.
                            scanner.stop();
                            if (rssiToMac.size() == 0) {
                                QuinticException e = new QuinticException(3, "未发现匹配的设备");
                                // With nothing found, error code 3 goes through this callback's
                                // onError, which stops the scan and releases the lock.
                                onError(e);
                            } else {
                                // Pick the device with the strongest signal
                                String deviceAddress = rssiToMac.get(rssiToMac.lastKey());
                                // A cached address is returned without connecting, after the lock
                                // is released.
                                if (deviceMap.containsKey(deviceAddress)) {
                                    LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                                    callback.onComplete(deviceMap.get(deviceAddress));
                                } else {
                                    leConnect(deviceAddress, new QuinticCallback<QuinticDevice>() {
                                        @Override
                                        public void onComplete(QuinticDevice result) {
                                            super.onComplete(result);
                                            LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                                            callback.onComplete(result);
                                        }

                                        @Override
                                        public void onError(QuinticException ex) {
                                            super.onError(ex);
                                            LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                                            callback.onError(ex);
                                        }

                                        @Override
                                        public void onProgress(int progress) {
                                            super.onProgress(progress);
                                            callback.onProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                    }, true);

                    @Override
                    public synchronized void onScan(QuinticScanResult scanResult) {
                        // The first device that is not skipped shortens the wait to 3000 ms; a
                        // skipped one keeps the 10 s timer as it is.
                        if (!skipDeviceAddresses.contains(scanResult.getDeviceAddress())) {
                            if (rssiToMac.size() == 0) {
                                deviceTimeout.restart(3000);
                            }
                            rssiToMac.put(scanResult.getRssi(), scanResult.getDeviceAddress());
                        }
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        // Serves both scanner errors and the no-device timeout; any scan is
                        // stopped before the lock is released and the error is passed on.
                        stopScanDevice();
                        LockUtil.getInstance().releaseLock(LOCK_FIND_DEVICE);
                        callback.onError(ex);
                    }

                    @Override
                    public void onStart() {
                        // The 10 s timer counts from the scanner's start event, not from when the
                        // callback was set.
                        deviceTimeout.start();
                    }
                });
                scanner.start();
            }
        }).start();
    }

    /**
     * Blocks the calling thread until the scan-based find has called back, then returns what
     * QuinticCallbackSync.getResult gives.
     */
    public QuinticDevice findDeviceSync() throws QuinticException {
        QuinticCallbackSync<QuinticDevice> cb = new QuinticCallbackSync<>();
        findDevice(cb);
        return cb.getResult();
    }

    /**
     * Blocking form of the find by address, so a cached device returns without any Bluetooth
     * traffic.
     */
    public QuinticDevice findDeviceSync(String deviceAddress) throws QuinticException {
        QuinticCallbackSync<QuinticDevice> cb = new QuinticCallbackSync<>();
        findDevice(deviceAddress, cb);
        return cb.getResult();
    }

    /**
     * Blocking form of the scan that ignores the given addresses.
     */
    public QuinticDevice findDeviceSync(final Collection<String> skipDeviceAddresses) throws QuinticException {
        QuinticCallbackSync<QuinticDevice> cb = new QuinticCallbackSync<>();
        findDevice(skipDeviceAddresses, cb);
        return cb.getResult();
    }
}
