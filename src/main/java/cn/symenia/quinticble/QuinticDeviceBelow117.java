package cn.symenia.quinticble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 一代手环（版本0x70-0x75）：没有智能卡，公交卡和SE命令以8（硬件版本过低）结束
 */
class QuinticDeviceBelow117 extends QuinticDevice02 {

    public QuinticDeviceBelow117(BleConnection conn, Context context, BluetoothDevice device) {
        super(conn, context, device);
    }

    @Override
    protected boolean supports(int cmd) {
        return super.supports(cmd) && (cmd < CMD_CARD_NO || cmd > CMD_SE_TRANSMIT);
    }

    @Override
    public int getGeneration() {
        return GENERATION_1ST;
    }
}
