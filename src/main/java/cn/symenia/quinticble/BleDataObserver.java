/*
 * Receives raw bytes written to, and notified from, the BLE device.
 */
package cn.symenia.quinticble;

public interface BleDataObserver {
    void onDataWrite(byte[] datas);
    void onDataNotify(byte[] datas);
}
