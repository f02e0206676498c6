package cn.symenia.quinticble;

/**
 * 设备的协议版本
 */
public class ProtocolInfo {
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
