package cn.quatevia.service;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import cn.quatevia.CalnenixCallback;
import cn.quatevia.CalnenixService;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.DeviceBindPref_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another app bound to the smart-card channel opens it, sends APDUs to the bracelet's card and closes it. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardServiceTest {
    private Context context;

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    /** The client app's callback: what the channel answered, in order. */
    private static class Answers extends CalnenixCallback.Stub {
        final List<String> got = new ArrayList<String>();

        public synchronized void openChanel(int code) {
            got.add("open " + code);
        }

        public synchronized void closeChannel(int code) {
            got.add("close " + code);
        }

        public synchronized void sendTransactionData(int code, byte[] data) {
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02X", b));
            }
            got.add(code + " " + hex);
        }

        synchronized int size() {
            return got.size();
        }
    }

    private static void waitFor(Answers answers, int n) throws InterruptedException {
        for (int i = 0; i < 200 && answers.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test(timeout = 60000)
    public void boundClientsApdusGetTheCardsAnswers() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        new DeviceBindPref_(context).deviceAddress().put("C0:00:00:00:09:07");
        Bracelet bracelet = new Bracelet("C0:00:00:00:09:07", 300);
        bracelet.setCard("1000113300012345", 1000);
        bracelet.powerOn(context);
        Intent intent = new Intent(context, CalneNix2SZTService_.class);
        CalnenixService channel = CalnenixService.Stub.asInterface(
                Robolectric.buildService(CalneNix2SZTService_.class, intent).create().get().onBind(intent));
        Answers answers = new Answers();

        channel.openChannel(answers);
        waitFor(answers, 1);
        channel.sendTransactionData(new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x10, 0x01, 0x00}, answers); // SELECT 1001
        waitFor(answers, 2);
        channel.sendTransactionData(new byte[]{(byte) 0x80, 0x5C, 0x00, 0x02, 0x04}, answers); // GET BALANCE
        waitFor(answers, 3);
        channel.sendTransactionData(new byte[]{0x00, (byte) 0xB2, 0x01, (byte) 0xC4, 0x00}, answers); // no record yet
        waitFor(answers, 4);
        channel.closeChannel(answers);
        waitFor(answers, 5);
        assertEquals("open 0", answers.got.get(0));
        assertEquals("0 6F0A8408A0000006320101059000", answers.got.get(1));
        assertEquals("0 000003E89000", answers.got.get(2));
        assertEquals("0 6A83", answers.got.get(3));
        assertEquals("close 0", answers.got.get(4));
    }
}
