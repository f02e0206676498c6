package cn.symenia.quinticble;

/**
 * 厂商信息中的设备型号（应答的第6、7字节）
 */
public class FirmwareInfo {
    private byte[] deviceType;

    public byte[] getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte[] deviceType) {
        this.deviceType = deviceType;
    }
}
