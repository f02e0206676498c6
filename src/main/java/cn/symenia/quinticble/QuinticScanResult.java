package cn.symenia.quinticble;

public class QuinticScanResult {
    private String deviceAddress;
    private int rssi;

    public QuinticScanResult(String deviceAddress, int rssi) {
        this.deviceAddress = deviceAddress;
        this.rssi = rssi;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getRssi() {
        return rssi;
    }
}
