package cn.symenia.quinticble;

/**
 * 错误码：1 蓝牙未开启，2 设备忙，3 未发现匹配的设备，4 设备应答有误或执行失败，5 查询设备版本失败，
 * 6 连接异常断开，7 设备连接丢失或无响应，8 硬件版本过低，不支持此功能
 */
public class QuinticException extends Exception {
    private int code;

    public QuinticException(int code, String message) {
        super(message);
        this.code = code;
    }

    public QuinticException(BleException ex) {
        this(ex.getCode(), ex.getMessage());
    }

    public int getCode() {
        return code;
    }
}
