package cn.quatevia.mine;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.search.V6BondBraceletActivity_;
import cn.symenia.sync.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder set on its screen goes to the bracelet and the server; a bracelet bound later gets it from the server. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private static final String P = "http://p001.fitband.example/app-api/";
    private Context context;

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    private static void runUntilFinished(Activity screen) throws InterruptedException {
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
    }

    @Test(timeout = 90000)
    public void sedentaryReminderGoesToTheBraceletAndServerAndToABraceletBoundLater() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        String phone = "13900000904";
        String accessToken = signedUp(phone, "pw1234");
        new UserPref_(context).sportNum().put("10000");
        DeviceBindPref_ bindPref = new DeviceBindPref_(context);
        bindPref.deviceAddress().put("C0:00:00:00:09:04");
        bindPref.deviceGeneration().put(3);
        new ConfigPref_(context).sedentaryPeriod().put("周一 周五 "); // chosen earlier on the period screen
        Bracelet first = new Bracelet("C0:00:00:00:09:04", 300);
        first.setSerial("SN0000000904");
        first.powerOn(context);

        Activity screen = Robolectric.buildActivity(SedentaryRemindSettingActivity_.class).setup().get();
        screen.findViewById(R.id.device_sedentary_remind).findViewById(R.id.right_btn).performClick(); // on
        screen.findViewById(R.id.item_confirm_set_alarm).performClick();
        runUntilFinished(screen);
        // on, Monday and Friday, 09:00 to 18:00, every 30 minutes
        byte[] sedentary = {1, 0x22, 0x02, 0x1C, 0x04, 0x38, 0, 30, 0x02, 0x1C, 0x04, 0x38};
        assertArrayEquals(sedentary, first.getSetting(0x23));
        JSONArray saved = new JSONArray();
        for (int i = 0; i < 100 && saved.length() == 0; i++) { // the save goes out as the screen closes
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            saved = new JSONObject(HttpUtil.httpPost(P + "reminder/list", "{\"accessToken\":\"" + accessToken + "\"}"))
                    .getJSONArray("reminders");
        }
        assertEquals(1, saved.length());
        assertEquals(2, saved.getJSONObject(0).getInt("type"));
        assertEquals("true", new JSONObject(saved.getJSONObject(0).getString("content")).getString("isOpen"));

        // another bracelet bound to the account gets it from the server
        QuinticBleAPISdk.getInstanceFactory(context).abort();
        Bracelet second = new Bracelet("C0:00:00:00:09:05", 300);
        second.setSerial("SN0000000905");
        second.powerOn(context);
        QuinticBleAPISdk.resultDevice = QuinticBleAPISdk.getInstanceFactory(context).findDeviceSync("C0:00:00:00:09:05");
        Activity bond = Robolectric.buildActivity(V6BondBraceletActivity_.class).setup().get();
        bond.findViewById(R.id.light_bracelet_bond_ok).performClick();
        runUntilFinished(bond);
        assertArrayEquals(sedentary, second.getSetting(0x23));
    }
}
