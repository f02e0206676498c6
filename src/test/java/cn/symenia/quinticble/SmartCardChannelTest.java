package cn.symenia.quinticble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.utils.BaseCardProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import stub.bracelet.Bracelet;
import stub.bracelet.SmartCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bracelet's smart-card channel (power on, APDUs, power off) as the wallet code reads and loads the card. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardChannelTest {
    private Context context;

    @After
    public void abort() {
        QuinticBleAPISdkBase.getInstanceFactory(context).abort();
    }

    /** The Beijing card reader's whole read over the channel, as the read-card screen runs it. */
    private static BaseCardProcessor read(FmApduHandler card) {
        BaseCardProcessor.resetCallDepth();
        byte[] command = BaseCardProcessor.processCommand(null);
        while (command != BaseCardProcessor.errorResponse && command != BaseCardProcessor.fallbackResponse
                && command != BaseCardProcessor.abortResponse) {
            command = BaseCardProcessor.processCommand(card.handle(command));
        }
        assertEquals(BaseCardProcessor.errorResponse, command); // the read's end
        return BaseCardProcessor.getInstance();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    @Test(timeout = 60000)
    public void readsTheCardAndALoadRaisesItsBalance() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Bracelet bracelet = new Bracelet("C0:00:00:00:06:01", 300);
        bracelet.setCard("1000113300012345", 5000);
        Calendar time = Calendar.getInstance();
        time.set(2016, 4, 20, 8, 30, 0);
        bracelet.addCardRecord(SmartCard.PURCHASE, 200, "000000123456", time.getTime());
        bracelet.powerOn(context);
        QuinticDevice device = QuinticBleAPISdkBase.getInstanceFactory(context).findDeviceSync("C0:00:00:00:06:01");
        FmApduHandler card = FmApduHandlerFactory.getInstance().getHandler(device);

        assertEquals(true, card.connect());
        CardBaseInfo info = read(card).buildTradeInfo();
        assertEquals("1000113300012345", info.getCardKH());
        assertEquals("50.00", info.getCardYE());
        assertEquals(1, BaseCardProcessor.getInstance().getConsumeRecords().size());
        assertEquals("-2.00", BaseCardProcessor.getInstance().getConsumeRecords().get(0).getTradeMoney());
        assertEquals("20160520", BaseCardProcessor.getInstance().getConsumeRecords().get(0).getTradeDate());

        // a load of 10.00, the issuer's host making MAC2 from the card's answer to INITIALIZE FOR LOAD
        assertEquals("9000", sw(card.handle(hex("00A4040008A00000063201010500"))));
        byte[] init = card.handle(hex("805000020B01000003E810000000000110"));
        assertEquals("9000", sw(init));
        byte[] dateTime = hex("20160521093000");
        byte[] mac2 = SmartCard.loadMac(Arrays.copyOfRange(init, 8, 12), (init[4] & 0xFF) << 8 | init[5] & 0xFF,
                concat(hex("000003E802100000000001"), dateTime));
        assertEquals("9000", sw(card.handle(concat(hex("805200000B"), dateTime, mac2, hex("04")))));
        assertEquals(6000, bracelet.getCardBalance());
        card.disConnect();

        assertEquals(true, card.connect());
        assertEquals("60.00", read(card).buildTradeInfo().getCardYE());
        assertEquals("+10.00", BaseCardProcessor.getInstance().getConsumeRecords().get(0).getTradeMoney());
        assertEquals(2, BaseCardProcessor.getInstance().getConsumeRecords().size());
        card.disConnect();
    }

    private static String sw(byte[] response) {
        return String.format("%02X%02X", response[response.length - 2], response[response.length - 1]);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
