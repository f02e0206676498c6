package cn.quatevia.device;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.symenia.sync.http.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.pay.WalletFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device page: the firmware the server offers flashed to the bracelet, then unbinding with its reminders switched off. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private static final String P = "http://p001.fitband.example/app-api/";
    private Context context;

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    @Test(timeout = 90000)
    public void flashesTheOfferedFirmwareAndUnbindsWithRemindersOff() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        String phone = "13900000903", mac = "C0:00:00:00:09:03";
        final String accessToken = signedUp(phone, "pw1234");
        HttpUtil.httpPost(P + "device/androidBind", "{\"accessToken\":\"" + accessToken + "\",\"deviceMac\":\"" + mac
                + "\",\"deviceSerial\":\"SN0000000903\",\"generation\":\"3\"}");
        new UserPref_(context).sportNum().put("8000");
        DeviceBindPref_ bindPref = new DeviceBindPref_(context);
        bindPref.deviceAddress().put(mac);
        bindPref.deviceSerial().put("SN0000000903");
        bindPref.deviceGeneration().put(3);
        final Bracelet bracelet = new Bracelet(mac, 300);
        bracelet.setSerial("SN0000000903");
        bracelet.powerOn(context);

        Activity page = Robolectric.buildActivity(DeviceInfoActivity_.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // the server offers a newer firmware
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> bracelet.getVersion() == 310 && "固件升级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8000, bracelet.getGoal());

        // the user has the reminders on
        new ConfigPref_(context).sedentaryRemind().put(true);
        new ConfigPref_(context).antilostRemind().put(true);

        page.findViewById(R.id.btn_unbind).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.sure_unbind_device), ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        waitFor(page::isFinishing);
        assertEquals(0, bracelet.getSetting(0x23)[0]); // sedentary reminder off
        assertEquals(0, bracelet.getSetting(0x48)[0]); // anti lost off
        assertEquals(0, new JSONObject(HttpUtil.httpPost(P + "device/list", "{\"accessToken\":\"" + accessToken + "\"}"))
                .getJSONArray("devices").length());
        assertEquals("", bindPref.deviceAddress().get());
    }
}
