/*
 * Reports every disconnect as an error with code 7 after the base handling.
 */
package cn.symenia.quinticble;

class DeviceStateChangeCallback extends BleStateChangeCallback {
    @Override
    public void onDisconnected() {
        super.onDisconnected();
        this.onError(new BleException(7, "设备连接异常断开"));
    }
}
