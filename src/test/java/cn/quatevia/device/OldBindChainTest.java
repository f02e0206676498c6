package cn.quatevia.device;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.ImprovePersoninfoActivity_;
import cn.symenia.sync.http.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older bind chain: searching, found (the bracelet's light), bond (the server bind with the card's data). */
@RunWith(RobolectricTestRunner.class)
public class OldBindChainTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private Context context;

    /**
     * The app keeps one device factory and BLE scanner for the process, made with the phone of the
     * test that scanned first; this test's phone is a new one, so they are made again on it.
     */
    @Before
    public void scannerOnThisPhone() throws Exception {
        forgetScanner();
    }

    public static void forgetScanner() throws Exception {
        for (String[] field : new String[][]{{"cn.symenia.quinticble.QuinticDeviceFactory", "instance"},
                {"cn.symenia.quinticble.QuinticDeviceFactory", "scanner"}, {"cn.symenia.quinticble.QuinticScanner", "instance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    /** Runs the screen until it starts the next one. */
    private static Intent next(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    @Test(timeout = 60000)
    public void searchingFoundAndBondBindTheBracelet() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        String phone = "13900000902";
        String accessToken = signedUp(phone, "pw1234");
        new UserPref_(context).sportNum().put("9000");
        Bracelet bracelet = new Bracelet("C0:00:00:00:09:02", 300);
        bracelet.setCard("1000113300012345", 0);
        bracelet.setCardZone("00860010");
        bracelet.setSerial("SN0000000902");
        bracelet.powerOn(context);

        Intent found = next(Robolectric.buildActivity(SearchingBraceletActivity_.class).setup().get());
        assertEquals(BraceletFoundActivity_.class.getName(), found.getComponent().getClassName());
        Activity foundScreen = Robolectric.buildActivity(BraceletFoundActivity_.class, found).setup().get();
        foundScreen.findViewById(R.id.btn_flashing_light).performClick();
        Intent bond = next(foundScreen);
        assertEquals(BondBraceletActivity_.class.getName(), bond.getComponent().getClassName());
        Activity bondScreen = Robolectric.buildActivity(BondBraceletActivity_.class, bond).setup().get();
        bondScreen.findViewById(R.id.bond_btn).performClick();
        // no nickname yet: the profile screen follows the bind
        assertEquals(ImprovePersoninfoActivity_.class.getName(), next(bondScreen).getComponent().getClassName());

        assertEquals("C0:00:00:00:09:02", new DeviceBindPref_(context).deviceAddress().get());
        JSONObject device = new JSONObject(HttpUtil.httpPost("http://p001.fitband.example/app-api/device/list",
                "{\"accessToken\":\"" + accessToken + "\"}")).getJSONArray("devices").getJSONObject(0);
        assertEquals("C0:00:00:00:09:02", device.getString("deviceMac"));
        assertEquals(9000, bracelet.getGoal());
    }
}
