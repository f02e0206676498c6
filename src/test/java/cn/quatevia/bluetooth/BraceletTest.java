package cn.quatevia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import cn.quatevia.R;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.run.ManualSyncActivity_;
import cn.quatevia.run.SyncFailActivity_;
import cn.quatevia.ui.search.V6BondBraceletActivity_;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.util.SyncUtil;
import cn.symenia.sync.SyncDataInfo;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** The app's bracelet jobs with the stand-in bracelet: the goal from the target screen, the sync screen. */
public class BraceletTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private Context context;

    @Before
    public void setUp() {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
    }

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    /** A new account on the stand-in server, signed in on the phone with its bracelet bound. */
    private String signUpWithBracelet(String phone, String mac, int generation) throws Exception {
        String accessToken = signedUp(phone, "pw1234");
        UserPref_ userPref = new UserPref_(context);
        userPref.userId().put(phone);
        userPref.sportNum().put("12000");
        DeviceBindPref_ deviceBindPref = new DeviceBindPref_(context);
        deviceBindPref.deviceAddress().put(mac);
        deviceBindPref.deviceGeneration().put(generation);
        return accessToken;
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private static int[] halfHours(int slot, int steps) {
        int[] day = new int[48];
        day[slot] = steps;
        return day;
    }

    /** Runs the sync screen until it finishes; returns the screen it opened, if any. */
    private static Intent runUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test(timeout = 60000)
    public void goalSavedOnTheTargetScreenIsWrittenToTheBracelet() throws Exception {
        signUpWithBracelet("13900000403", "C0:00:00:00:04:03", 2);
        Bracelet bracelet = new Bracelet("C0:00:00:00:04:03", 250);
        bracelet.powerOn(context);

        Activity target = openTargetScreen();
        ((SeekBar) target.findViewById(R.id.seekbar_sport)).setProgress(15000);
        target.findViewById(R.id.confirm_btn).performClick();
        runUntilFinished(target);
        assertEquals(15000, bracelet.getGoal());
        assertTrue(Math.abs(bracelet.getClock().getTime() - System.currentTimeMillis()) < 5000);
        assertEquals("15000", new UserPref_(context).sportNum().get());
    }

    @Test(timeout = 60000)
    public void syncPutsTwoDaysOfStepsOnTheServerAndTheDashboardShowsThem() throws Exception {
        String accessToken = signUpWithBracelet("13900000401", "C0:00:00:00:04:01", 3);
        Bracelet bracelet = new Bracelet("C0:00:00:00:04:01", 300);
        bracelet.setSteps(daysAgo(1), halfHours(20, 3456));
        bracelet.setSteps(daysAgo(0), halfHours(1, 789));
        bracelet.powerOn(context);

        Intent next = runUntilFinished(Robolectric.buildActivity(ManualSyncActivity_.class).setup().get());
        assertNull(next);
        assertEquals(12000, bracelet.getGoal());
        assertEquals(3456, dashboard(accessToken, daysAgo(1)).getWalkSteps());
        assertEquals(789, dashboard(accessToken, daysAgo(0)).getWalkSteps());
    }

    @Test(timeout = 60000)
    public void braceletBreakingOffTheSyncOpensTheFailScreen() throws Exception {
        signUpWithBracelet("13900000402", "C0:00:00:00:04:02", 2);
        Bracelet bracelet = new Bracelet("C0:00:00:00:04:02", 250);
        bracelet.dropLinkOn(0x32); // while the first day's sleep is read
        bracelet.powerOn(context);

        Intent next = runUntilFinished(Robolectric.buildActivity(ManualSyncActivity_.class).setup().get());
        assertEquals(SyncFailActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test(timeout = 60000)
    public void bindScreenBindsTheFoundBraceletOnTheServer() throws Exception {
        String accessToken = signUpWithBracelet("13900000404", "", 0);
        Bracelet bracelet = new Bracelet("C0:00:00:00:04:04", 300);
        bracelet.powerOn(context);
        QuinticBleAPISdk.resultDevice = QuinticBleAPISdk.getInstanceFactory(context).findDeviceSync("C0:00:00:00:04:04");

        Activity bond = Robolectric.buildActivity(V6BondBraceletActivity_.class).setup().get();
        bond.findViewById(R.id.light_bracelet_bond_ok).performClick();
        runUntilFinished(bond);
        assertEquals("C0:00:00:00:04:04", new DeviceBindPref_(context).deviceAddress().get());
        JSONObject device = new JSONObject(HttpUtil.httpPost("http://p001.fitband.example/app-api/device/list",
                "{\"accessToken\":\"" + accessToken + "\"}")).getJSONArray("devices").getJSONObject(0);
        assertEquals("C0:00:00:00:04:04", device.getString("deviceMac"));
        assertEquals(new DeviceBindPref_(context).deviceSerial().get(), device.getString("deviceSerial"));
        assertEquals(12000, bracelet.getGoal());
    }

    /** The day as the dashboard (FragMine) reads it from the server. */
    private SyncDataInfo dashboard(String accessToken, Date day) throws InterruptedException {
        final SyncDataInfo[] got = new SyncDataInfo[1];
        SyncUtil.getDataFromServer(context, accessToken, "1.0", new SimpleDateFormat("yyyyMMdd").format(day),
                "13900000401", new SyncUtil.IGetDataFromServer() {
                    public void onSuccess(SyncDataInfo response) {
                        got[0] = response;
                    }

                    public void onError() {
                    }
                });
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return got[0];
    }

    @Test(timeout = 60000)
    public void targetsSavedWithNoBraceletBoundGoToTheServer() throws Exception {
        signedUp("13900000405", "pw1234"); // no bracelet bound

        Activity target = openTargetScreen();
        ((SeekBar) target.findViewById(R.id.seekbar_sport)).setProgress(15000);
        ((SeekBar) target.findViewById(R.id.seekbar_sleep)).setProgress(210);
        target.findViewById(R.id.confirm_btn).performClick();
        runUntilFinished(target);
        waitFor(() -> "480".equals(StandInServer.account("13900000405").get("sleepTarget")));
        assertEquals("15000", StandInServer.account("13900000405").get("sportTarget"));
        assertEquals("15000", new UserPref_(context).sportNum().get());
    }

    /** The target screen as the settings open it, once its own health-number request is answered. */
    private Activity openTargetScreen() throws Exception {
        Activity target = Robolectric.buildActivity(BMIActivity_.class,
                BMIActivity_.intent(context).isSetting(true).get()).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return target;
    }
}
