package cn.quatevia.ui.search;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.DeviceBindPref_;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding the bracelet's transit card: the city picker, the bind screen, wallet/bind and wallet/get. */
@RunWith(RobolectricTestRunner.class)
public class BindCardTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private static final String P = "http://p001.fitband.example/app-api/";
    private Context context;

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    @Test(timeout = 60000)
    public void beijingCardReadFromTheBraceletIsBoundAndListed() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        String phone = "13900000901", mac = "C0:00:00:00:09:01";
        String accessToken = signedUp(phone, "pw1234");
        HttpUtil.httpPost(P + "device/androidBind", "{\"accessToken\":\"" + accessToken + "\",\"deviceMac\":\"" + mac
                + "\",\"deviceSerial\":\"SN0000000901\",\"generation\":\"3\"}");
        DeviceBindPref_ bindPref = new DeviceBindPref_(context);
        bindPref.deviceAddress().put(mac);
        bindPref.deviceSerial().put("SN0000000901");
        Bracelet bracelet = new Bracelet(mac, 300);
        bracelet.setCard("1000113300012345", 5000);
        bracelet.powerOn(context);

        Activity picker = Robolectric.buildActivity(V6SearchCardActivity_.class).setup().get();
        picker.findViewById(R.id.v_btn_binding_beijing).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(V6BindCardActivity_.class.getName(), next.getComponent().getClassName());
        Activity bind = Robolectric.buildActivity(V6BindCardActivity_.class, next).setup().get();
        for (int i = 0; i < 400 && !bind.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(bind.isFinishing());

        JSONArray cards = new JSONObject(HttpUtil.httpPost(A + "wallet/get", "{\"accessToken\":\"" + accessToken + "\"}"))
                .getJSONArray("cards");
        assertEquals(1, cards.length());
        assertEquals("1000113300012345", cards.getJSONObject(0).getString("cardSerial"));
        assertEquals("1", cards.getJSONObject(0).getString("type"));
        assertEquals(1, (int) bindPref.deviceCityType().get());
    }
}
