package cn.symenia.quinticble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stub.bracelet.Bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuinticDeviceTest {
    private Context context;

    @Before
    public void bluetoothOn() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    @After
    public void abort() {
        QuinticBleAPISdkBase.getInstanceFactory(context).abort();
    }

    private QuinticDevice connect(String mac, Bracelet bracelet) throws QuinticException {
        bracelet.powerOn(context);
        return QuinticBleAPISdkBase.getInstanceFactory(context).findDeviceSync(mac);
    }

    private static Date day(int year, int month, int dayOfMonth, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth, hour, minute);
        return c.getTime();
    }

    @Test(timeout = 30000)
    public void findsBraceletByAddressAndPicksClassByVersion() throws Exception {
        QuinticDevice device = connect("C0:00:00:00:00:01", new Bracelet("C0:00:00:00:00:01", 300));
        assertEquals("C0:00:00:00:00:01", device.getAddress());
        assertEquals(QuinticDevice.GENERATION_3RD, device.getGeneration());
        assertEquals(300, device.getDeviceSync().getFirmwareVersion());
    }

    @Test(timeout = 30000)
    public void absentBraceletIsNotFound() {
        try {
            QuinticBleAPISdkBase.getInstanceFactory(context).findDeviceSync("C0:00:00:00:00:02");
            fail();
        } catch (QuinticException e) {
            assertEquals(3, e.getCode());
        }
    }

    @Test(timeout = 30000)
    public void scanFindsABraceletNotSkippedAndNoneWhenAllAreSkipped() throws Exception {
        new Bracelet("C0:00:00:00:00:08", 300).powerOn(context);
        new Bracelet("C0:00:00:00:00:09", 250).powerOn(context);
        QuinticDeviceFactory factory = QuinticBleAPISdkBase.getInstanceFactory(context);
        QuinticDevice device = factory.findDeviceSync(Arrays.asList("C0:00:00:00:00:08"));
        assertEquals("C0:00:00:00:00:09", device.getAddress());
        assertEquals(QuinticDevice.GENERATION_2ND, device.getGeneration());
        try {
            factory.findDeviceSync(Arrays.asList("C0:00:00:00:00:08", "C0:00:00:00:00:09"));
            fail();
        } catch (QuinticException e) {
            assertEquals(3, e.getCode());
        }
    }

    @Test(timeout = 30000)
    public void aSkippedBraceletThatKeepsAdvertisingStillEndsTheFind() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner air = Shadow.extract(adapter.getBluetoothLeScanner());
        ScanResult advertising = new ScanResult(adapter.getRemoteDevice("C0:00:00:00:00:0A"),
                ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x01, (byte) 0xCC}), -60, System.nanoTime());
        Thread every500ms = new Thread() { // the bracelet advertises twice a second while the phone scans
            @Override
            public void run() {
                while (!isInterrupted()) {
                    for (ScanCallback scan : air.getScanCallbacks()) {
                        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertising);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        every500ms.start();
        try {
            QuinticBleAPISdkBase.getInstanceFactory(context).findDeviceSync(Arrays.asList("C0:00:00:00:00:0A"));
            fail();
        } catch (QuinticException e) {
            assertEquals(3, e.getCode());
        } finally {
            every500ms.interrupt();
        }
    }

    @Test(timeout = 30000)
    public void setsClockAndGoal() throws Exception {
        Bracelet bracelet = new Bracelet("C0:00:00:00:00:03", 250);
        QuinticDevice device = connect("C0:00:00:00:00:03", bracelet);
        device.getDeviceSync().setTimeAndObjective(day(2016, 5, 20, 8, 30), 12000);
        assertEquals(12000, bracelet.getGoal());
        assertTrue(Math.abs(bracelet.getClock().getTime() - day(2016, 5, 20, 8, 30).getTime()) < 5000);
        // 0 keeps the goal
        device.getDeviceSync().setTimeAndObjective(null, 0);
        assertEquals(12000, bracelet.getGoal());
    }

    @Test(timeout = 30000)
    public void readsStepsAndSleepOfADay() throws Exception {
        Bracelet bracelet = new Bracelet("C0:00:00:00:00:04", 250);
        int[] steps = new int[48];
        steps[16] = 1200;
        steps[47] = 65535;
        bracelet.setSteps(day(2016, 5, 19, 0, 0), steps);
        bracelet.addSleep(day(2016, 5, 19, 0, 0), day(2016, 5, 18, 23, 10), day(2016, 5, 19, 2, 0), 0);
        bracelet.addSleep(day(2016, 5, 19, 0, 0), day(2016, 5, 19, 2, 0), day(2016, 5, 19, 6, 45), 1);
        QuinticDeviceSync sync = connect("C0:00:00:00:00:04", bracelet).getDeviceSync();

        Walking walking = sync.getWalkingData(day(2016, 5, 19, 12, 0));
        assertEquals(48, walking.getSteps().length);
        assertEquals(Integer.valueOf(1200), walking.getSteps()[16]);
        assertEquals(Integer.valueOf(65535), walking.getSteps()[47]);
        assertTrue(sync.getWalkingData(day(2016, 5, 18, 12, 0)).isEmpty());

        List<Sleeping> sleeping = sync.getSleepingData(day(2016, 5, 19, 12, 0));
        assertEquals(2, sleeping.size());
        assertEquals(day(2016, 5, 18, 23, 10), sleeping.get(0).getStartTime());
        assertEquals(day(2016, 5, 19, 6, 45), sleeping.get(1).getEndTime());
        assertEquals(Integer.valueOf(1), sleeping.get(1).getLevel());
    }

    @Test(timeout = 30000)
    public void readsCardBalanceAndNumber() throws Exception {
        Bracelet bracelet = new Bracelet("C0:00:00:00:00:05", 300);
        bracelet.setCard("3101000012345678", 12345);
        QuinticDeviceSync sync = connect("C0:00:00:00:00:05", bracelet).getDeviceSync();
        assertEquals(new BigDecimal("123.45"), sync.getBalance(QuinticDevice.SHANGHAI_YIKATONG));
        assertEquals("3101000012345678", sync.getCardNo(QuinticDevice.SHANGHAI_YIKATONG));
    }

    @Test(timeout = 30000)
    public void firstGenerationBraceletHasNoCard() throws Exception {
        QuinticDeviceSync sync = connect("C0:00:00:00:00:06", new Bracelet("C0:00:00:00:00:06", 0x75)).getDeviceSync();
        try {
            sync.getBalance(QuinticDevice.SHANGHAI_YIKATONG);
            fail();
        } catch (QuinticException e) {
            assertEquals(8, e.getCode());
        }
    }

    @Test(timeout = 30000)
    public void braceletBreakingOffEndsTheOperationWithLinkLost() throws Exception {
        Bracelet bracelet = new Bracelet("C0:00:00:00:00:07", 300);
        bracelet.dropLinkOn(0x30);
        QuinticDevice device = connect("C0:00:00:00:00:07", bracelet);
        try {
            device.getDeviceSync().getWalkingData(new Date());
            fail();
        } catch (QuinticException e) {
            assertEquals(7, e.getCode());
        }
        assertTrue(!device.isConnected());
        // the queue is free again and the bracelet can be reached again
        bracelet.dropLinkOn(-1);
        QuinticCallbackSync<Void> reconnected = new QuinticCallbackSync<>();
        device.reconnect(reconnected);
        reconnected.getResult();
        assertEquals("SN0000000001", device.getDeviceSync().getSerial());
    }
}
