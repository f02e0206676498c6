package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 出厂测试命令（0xE0-0xEF），走三代手环已有的连接；与设备共用命令的部分交给QuinticDevice03。
 * 测试项应答一个结果字节，00为通过。
 */
class DefaultQuinticTest implements QuinticTest {
    static final int CMD_SET_PRODUCT_SERIAL = 0xE0;
    static final int CMD_GET_PRODUCT_SERIAL = 0xE1;
    static final int CMD_HARDWARE_VERSION = 0xE2;
    static final int CMD_SHOW_ERROR = 0xE3;
    static final int CMD_RESET_LOG = 0xE4;
    static final int CMD_KEY_TEST = 0xE5;
    static final int CMD_OLED_TEST = 0xE6;
    static final int CMD_MOTOR_TEST = 0xE7;
    static final int CMD_FONT_TEST = 0xE8;
    static final int CMD_NFC_TEST = 0xE9;
    static final int CMD_RECHARGE_TEST = 0xEA;
    static final int CMD_GSENSOR_TEST = 0xEB;
    static final int CMD_VOLTAGE = 0xEC;
    static final int CMD_AUTO_TEST = 0xED;
    static final int CMD_FACTORY_RESET = 0xEE;
    static final int CMD_SET_CHIP_ZONE = 0xEF;

    private String address;
    private BleConnection conn;
    private QuinticDevice03 device;

    public DefaultQuinticTest(String address, BleConnection conn) throws BleException {
        if (!conn.isConnected()) {
            throw new BleException(6, "设备未连接");
        }
        this.address = address;
        this.conn = conn;
        this.device = new QuinticDevice03(conn, null, conn.getDevice());
    }

    private static int signed16(byte[] data, int offset) {
        return (short) QuinticCommon.unsignedBytesToInt(data, offset, 2);
    }

    private void passFail(int cmd, QuinticCallback<Boolean> callback) {
        conn.request(cmd, new byte[0], new QuinticDevice02.Reply<Boolean>(callback) {
            @Override
            Boolean parse(byte[] data) {
                return data[0] == 0;
            }
        });
    }

    @Override
    public void info(QuinticCallback<ProtocolInfo> callback) {
        conn.request(QuinticDevice02.CMD_PROTOCOL, new byte[0], new QuinticDevice02.Reply<ProtocolInfo>(callback) {
            @Override
            ProtocolInfo parse(byte[] data) {
                ProtocolInfo info = new ProtocolInfo();
                info.setVersion(QuinticCommon.unsignedBytesToInt(data, 0, data.length));
                return info;
            }
        });
    }

    @Override
    public void setProductSerial(byte[] productId, QuinticCallback<Void> callback) {
        conn.request(CMD_SET_PRODUCT_SERIAL, productId, new QuinticDevice02.StatusReply(callback));
    }

    @Override
    public void getProductSerial(QuinticCallback<byte[]> callback) {
        conn.request(CMD_GET_PRODUCT_SERIAL, new byte[0], new QuinticDevice02.BytesReply(callback));
    }

    @Override
    public void getHardwareVersion(QuinticCallback<Integer> callback) {
        conn.request(CMD_HARDWARE_VERSION, new byte[0], new QuinticDevice02.IntReply(callback));
    }

    @Override
    public void getFirmwareInfo(QuinticCallback<FirmwareInfo> callback) {
        device.getFirmwareInfo(callback);
    }

    @Override
    public void getBuspassBalance(QuinticCallback<BigDecimal> callback) {
        device.getBalance(0, callback);
    }

    @Override
    public void clearData(QuinticCallback<Boolean> callback) {
        device.clearData(callback, 1, 1);
    }

    @Override
    public void showError(QuinticCallback<Void> callback) {
        conn.request(CMD_SHOW_ERROR, new byte[0], new QuinticDevice02.StatusReply(callback));
    }

    @Override
    public void getResetLog(QuinticCallback<String> callback) {
        conn.request(CMD_RESET_LOG, new byte[0], new QuinticDevice02.TextReply(callback));
    }

    @Override
    public void keyTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_KEY_TEST, callback);
    }

    @Override
    public void oledTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_OLED_TEST, callback);
    }

    @Override
    public void motorTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_MOTOR_TEST, callback);
    }

    @Override
    public void fontTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_FONT_TEST, callback);
    }

    @Override
    public void nfcTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_NFC_TEST, callback);
    }

    /* 应答：x、y、z各2字节有符号 */
    @Override
    public void gSensorTest(QuinticCallback<GSensor> callback) {
        conn.request(CMD_GSENSOR_TEST, new byte[0], new QuinticDevice02.Reply<GSensor>(callback) {
            @Override
            GSensor parse(byte[] data) {
                GSensor sensor = new GSensor();
                sensor.setXAxis(signed16(data, 0));
                sensor.setYAxis(signed16(data, 2));
                sensor.setZAxis(signed16(data, 4));
                return sensor;
            }
        });
    }

    /* 应答：电压（毫伏）2字节 */
    @Override
    public void getVoltage(QuinticCallback<Float> callback) {
        conn.request(CMD_VOLTAGE, new byte[0], new QuinticDevice02.Reply<Float>(callback) {
            @Override
            Float parse(byte[] data) {
                return QuinticCommon.unsignedBytesToInt(data, 0, 2) / 1000f;
            }
        });
    }

    @Override
    public void rechargeTest(QuinticCallback<Boolean> callback) {
        passFail(CMD_RECHARGE_TEST, callback);
    }

    @Override
    public void getBatteryPercentage(QuinticCallback<Integer> callback) {
        device.getBatteryPercentage(callback);
    }

    /* 应答：按键、屏、马达、字库、NFC结果各1字节，x、y、z各2字节，电压（毫伏）2字节，充电结果1字节，电量1字节 */
    @Override
    public void autoTest(QuinticCallback<AutoTestResult> callback) {
        conn.request(CMD_AUTO_TEST, new byte[0], new QuinticDevice02.Reply<AutoTestResult>(callback) {
            @Override
            AutoTestResult parse(byte[] data) {
                AutoTestResult result = new AutoTestResult();
                result.setKeyTestOK(data[0] == 0);
                result.setOledTestOK(data[1] == 0);
                result.setMotorTestOK(data[2] == 0);
                result.setFontTestOK(data[3] == 0);
                result.setNfcTestOK(data[4] == 0);
                result.setXAxis(signed16(data, 5));
                result.setYAxis(signed16(data, 7));
                result.setZAxis(signed16(data, 9));
                result.setVoltage(QuinticCommon.unsignedBytesToInt(data, 11, 2) / 1000f);
                result.setRechargeTestOK(data[13] == 0);
                result.setBatteryPercentage(data[14] & 0xFF);
                return result;
            }
        });
    }

    @Override
    public void factoryReset(QuinticCallback<Boolean> callback) {
        passFail(CMD_FACTORY_RESET, callback);
    }

    /* 只同步时间，目标步数传0不变 */
    @Override
    public void syncDateTime(Date date, QuinticCallback<Integer> callback) {
        byte[] data = new byte[10];
        System.arraycopy(QuinticDevice02.dateBytes(date), 0, data, 0, 6);
        conn.request(QuinticDevice02.CMD_TIME_OBJECTIVE, data, new QuinticDevice02.CodeReply(callback));
    }

    /* 数据：区域码4字节、芯片码（BCD） */
    @Override
    public void setChipZoneCode(ChipZoneCode chipZoneCode, QuinticCallback<Void> callback) {
        String hex = chipZoneCode.getZoneCode() + (chipZoneCode.getChipCode() == null ? "" : chipZoneCode.getChipCode());
        conn.request(CMD_SET_CHIP_ZONE, QuinticCommon.stringToBytes(hex), new QuinticDevice02.StatusReply(callback));
    }
}
