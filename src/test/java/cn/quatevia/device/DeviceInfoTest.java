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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the page's own delays run on
        }
        assertTrue(done.call());
    }

    @Test(timeout = 90000)
    public void flashesTheOfferedFirmwareAndUnbindsWithRemindersOff() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        String phone = "13900000903", mac = "C0:00:00:00:09:03";
        HttpUtil.httpPost(A + "verificationCode/get", "{\"mobile\":\"" + phone + "\",\"type\":\"1\"}");
        String token = new JSONObject(HttpUtil.httpPost(A + "verificationCode/validate", "{\"mobile\":\"" + phone
                + "\",\"type\":\"1\",\"code\":\"" + StandInServer.lastCode(phone) + "\"}")).getString("token");
        final String accessToken = new JSONObject(HttpUtil.httpPost(A + "account/register", "{\"username\":\"" + phone
                + "\",\"password\":\"pw1234\",\"token\":\"" + token + "\"}")).getString("accessToken");
        HttpUtil.httpPost(P + "device/androidBind", "{\"accessToken\":\"" + accessToken + "\",\"deviceMac\":\"" + mac
                + "\",\"deviceSerial\":\"SN0000000903\",\"generation\":\"3\"}");
        new UserPref_(context).accessToken().put(accessToken);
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
