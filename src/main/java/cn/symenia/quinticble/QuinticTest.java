package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Every command answers through its callback, either onComplete with the typed result or onError
 * with a QuinticException. QuinticTestSync waits for exactly one of these per call, so an
 * implementation must invoke one of them for every command. Otherwise the blocking wrapper never
 * returns. Note that syncDateTime answers with the battery percentage, not with a time.
 */
public interface QuinticTest {

    /**
     * 获取协议信息
     * @param callback 回调
     */
    void info(QuinticCallback<ProtocolInfo> callback);

    /**
     * 设置黄历产品ID
     * @param productId 产品ID，字节大小4
     * @param callback 回调
     */
    void setProductSerial(byte[] productId, QuinticCallback<Void> callback);

    /**
     * 获取黄历产品ID
     * @param callback 回调
     */
    void getProductSerial(QuinticCallback<byte[]> callback);

    /**
     * 获取硬件号
     * @param callback 回调，返回值为有效，NFC标志，蓝牙标志，已转整型
     */
    void getHardwareVersion(QuinticCallback<Integer> callback);

    /**
     * 获取固件版本
     * @param callback 回调
     */
    void getFirmwareInfo(QuinticCallback<FirmwareInfo> callback);

    /**
     * 获取巴士通余额
     * @param callback 回调
     */
    void getBuspassBalance(QuinticCallback<BigDecimal> callback);

    /**
     * Flash清除
     * @param callback 回调
     */
    void clearData(QuinticCallback<Boolean> callback);

    /**
     * OLED错误显示
     * @param callback 回调
     */
    void showError(QuinticCallback<Void> callback);

    /**
     * 获得月度死机重启次数调试信息
     * @param callback 回调
     */
    void getResetLog(QuinticCallback<String> callback);

    /**
     * 按键测试
     * @param callback 回调
     */
    void keyTest(QuinticCallback<Boolean> callback);

    /**
     * OLED测试
     * @param callback 回调
     */
    void oledTest(QuinticCallback<Boolean> callback);

    /**
     * 马达测试
     * @param callback 回调
     */
    void motorTest(QuinticCallback<Boolean> callback);

    /**
     * 字体测试
     * @param callback 回调
     */
    void fontTest(QuinticCallback<Boolean> callback);

    /**
     * NFC测试，走到该命令代表NFC没问题
     * @param callback 回调
     */
    void nfcTest(QuinticCallback<Boolean> callback);

    /**
     * 陀螺仪测试，返回正常显示传感器X，Y，Z值，默认值显示唯一
     * @param callback 回调
     */
    void gSensorTest(QuinticCallback<GSensor> callback);

    /**
     * 获取电压值
     * @param callback 回调
     */
    void getVoltage(QuinticCallback<Float> callback);

    /**
     * 充电状态测试，返回大于0代表充电中，否则不充电
     * @param callback 回调
     */
    void rechargeTest(QuinticCallback<Boolean> callback);

    /**
     * 获取电池电量
     * @param callback 回调，显示电池电量百分比0~100
     */
    void getBatteryPercentage(QuinticCallback<Integer> callback);

    /**
     * 自动测试，返回标志位 按键，OLED，马达，字体，NFC，陀螺仪，电池，退出仪表模式
     * @param callback 回调
     */
    void autoTest(QuinticCallback<AutoTestResult> callback);

    /**
     * 恢复出厂设置
     * @param callback 回调
     */
    void factoryReset(QuinticCallback<Boolean> callback);

    /**
     * 同步时间校准时区
     * @param date 日期时间
     * @param callback 回调，表示电量百分比
     */
    void syncDateTime(Date date, QuinticCallback<Integer> callback);

    /**
     * 设置CHIP ZONE CODE
     * @param chipZoneCode 码点
     * @param callback 回调
     */
    void setChipZoneCode(ChipZoneCode chipZoneCode, QuinticCallback<Void> callback);
}
