package cn.symenia.quinticble;

import android.bluetooth.BluetoothDevice;

/**
 * BleConnection的状态回调，子类按需覆盖
 */
public class BleStateChangeCallback {
    public void onConnected(BluetoothDevice device) {
    }

    public void onNotify(byte[] data) {
    }

    public void onError(BleException ex) {
    }

    public void onDisconnected() {
    }
}
