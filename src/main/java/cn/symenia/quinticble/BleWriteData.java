package cn.symenia.quinticble;

/**
 * 写入写特征的一包数据（不超过20字节）
 */
public class BleWriteData {
    private byte[] data;

    public BleWriteData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
