package cn.symenia.quinticble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 三代手环（版本300及以上）：在二代的命令之外支持每半小时活动代码和公交卡间隔时间
 */
class QuinticDevice03 extends QuinticDevice02 {

    public QuinticDevice03(BleConnection conn, Context context, BluetoothDevice device) {
        super(conn, context, device);
    }

    @Override
    protected boolean supports(int cmd) {
        return true;
    }

    @Override
    public int getGeneration() {
        return GENERATION_3RD;
    }

    public BleConnection getConnection() {
        return conn;
    }
}
