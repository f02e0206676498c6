package cn.symenia.quinticble;

/**
 * 蓝牙层错误，code与QuinticException的错误码一致（如3未发现设备，6连接异常断开，7连接丢失）
 */
public class BleException extends Exception {
    private int code;

    public BleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
