package cn.symenia.quinticble;

/**
 * 错误码：3 未发现匹配的设备，5 查询设备版本失败，6 连接异常断开，7 设备连接丢失或无响应，
 * 8 硬件版本过低，不支持此功能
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
