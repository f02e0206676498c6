package cn.symenia.quinticble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Collections;

/**
 * 扫描提供手环服务（0000cc01）的BLE设备
 */
public class QuinticScanner {
    private static QuinticScanner instance;
    private BluetoothLeScanner scanner;
    private QuinticScanCallback callback;
    private boolean scanning;

    private QuinticScanner(BluetoothLeScanner scanner) {
        this.scanner = scanner;
    }

    public static synchronized QuinticScanner getInstance(Context context) throws BleException {
        if (instance == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
                throw new BleException(1, "蓝牙未开启");
            }
            instance = new QuinticScanner(adapter.getBluetoothLeScanner());
        }
        return instance;
    }

    public synchronized void setQuinticScanCallback(QuinticScanCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (scanning) {
            return;
        }
        scanning = true;
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(QuinticUuid.SERVICE_UUID)).build();
        scanner.startScan(Collections.singletonList(filter),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        callback.onStart();
    }

    public void stop() {
        QuinticScanCallback cb;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            scanning = false;
            scanner.stopScan(scanCallback);
            cb = callback;
        }
        cb.onStop();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            QuinticScanCallback cb = callback;
            if (scanning && cb != null) {
                cb.onScan(new QuinticScanResult(result.getDevice().getAddress(), result.getRssi()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (QuinticScanner.this) {
                scanning = false;
            }
            callback.onError(new QuinticException(1, "扫描失败" + errorCode));
        }
    };
}
