package cn.quatevia.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.ui.main.MainScreenTest;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.welcome.WelcomeActivity_;

import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The operator's pushes of each kind besides messages (MessageTest), as the push service hands them to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private static final String PAGE = "http://p001.fitband.example/app-api/activity/page?id=2";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(app).abort();
    }

    @Test
    public void aPageOrALinkIntoTheAppOpensItsScreenFromTheNotification() throws Exception {
        signedUpForPushes("13600000701");
        push(kind(0, "title", "周末健走", "content", "和好友一起走", "url", PAGE));
        Intent[] opens = notificationOpens();
        assertEquals(ActivityMain_.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(WebViewShareActivity_.class.getName(), opens[1].getComponent().getClassName());
        assertEquals(PAGE, opens[1].getStringExtra("url"));

        push(kind(1, "title", "欢迎回来", "url", "app://0"));
        assertEquals(WelcomeActivity_.class.getName(), notificationOpens()[0].getComponent().getClassName());
        push(kind(1, "title", "绑定手环", "url", "app://1"));
        assertEquals(StartBindingDeviceActivtiy_.class.getName(), notificationOpens()[1].getComponent().getClassName());
        push(kind(1, "title", "今天的步数", "url", "app://2"));
        assertEquals(1, notificationOpens()[0].getIntExtra("flag", 0));
    }

    @Test
    public void newHelperCardsShowOnTheDashboard() throws Exception {
        signedUpForPushes("13600000702");
        ActivityMain_ main = MainScreenTest.openMain();
        ListView cards = main.findViewById(R.id.helper_listView);
        assertEquals(0, cards.getCount());

        StandInServer.load("stubs/server/helper-cards.json");
        push(kind(3));
        waitFor(() -> cards.getCount() == 3);
    }

    @Test(timeout = 60000)
    public void aReminderIsShownOnTheBoundBracelet() throws Exception {
        signedUpForPushes("13600000703");
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        DeviceBindPref_ bound = new DeviceBindPref_(app);
        bound.deviceAddress().put("C0:00:00:00:07:03");
        bound.deviceSerial().put("SN0000000703");
        bound.deviceGeneration().put(3);
        Bracelet bracelet = new Bracelet("C0:00:00:00:07:03", 300);
        bracelet.powerOn(app);

        push(kind(4, "title", "好友的分享", "content", "今天走了一万步", "deviceRemindMark", 2L));
        waitFor(() -> !bracelet.getAlerts().isEmpty());
        assertEquals(Arrays.asList("share 2 好友的分享: 今天走了一万步"), bracelet.getAlerts());
    }

    @Test
    public void signedOutAPushOnlyOpensTheAccountScreen() throws Exception {
        signedUpForPushes("13600000704");
        new UserPref_(app).accessToken().remove();
        StandInServer.load("stubs/server/helper-cards.json");
        push(kind(3));
        assertEquals("", new ConfigPref_(app).helpersData().get());

        push(kind(0, "title", "周末健走", "content", "和好友一起走", "url", PAGE));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(33472);
        assertEquals("你有一条新的消息", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AccountMainActivity_.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Signs up on this phone and starts the push service, whose client id the app then gives the server (push/config). */
    private void signedUpForPushes(String phone) throws Exception {
        signedUp(phone, "abc123");
        PushManager.getInstance().initialize(app);
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> kind(long msgType, Object... fields) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("msgType", msgType);
        for (int i = 0; i < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    /** The server pushes to this phone's client, once push/config has answered; the push service delivers it. */
    private void push(Map<String, Object> fields) throws Exception {
        String cid = PushManager.getInstance().getClientid(app);
        String payload = null;
        for (int i = 0; i < 100 && payload == null; i++, Thread.sleep(50), ShadowLooper.idleMainLooper()) {
            payload = StandInServer.push(cid, fields);
        }
        PushManager.getInstance().deliver(app, payload.getBytes("UTF-8"));
        ShadowLooper.idleMainLooper();
    }

    private Intent[] notificationOpens() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(33472);
        return shadowOf(n.contentIntent).getSavedIntents();
    }
}
