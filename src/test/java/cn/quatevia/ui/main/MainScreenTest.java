package cn.quatevia.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.object.Helpers;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.service.OpenServer;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.account.AccountTest;
import cn.quatevia.ui.model.LeftItem;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.GpsUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.http.HttpUtil;

import com.calnenix.pedometer.StepService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen that a login opens: its left menu, dashboard pages and helper cards, activities tab, update and step counter. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noNewerBuild() {
        System.clearProperty("standin.newestApp");
    }

    @Test
    public void leftMenuShowsThePointsAndOpensTheScreenEachEntryNames() throws Exception {
        signedUp("13700000001", "abc123");
        ActivityMain_ main = openMain();
        TextView points = main.findViewById(R.id.v6_left_user_point);
        waitFor(() -> "积分：0".contentEquals(points.getText()));

        assertEquals(BMIActivity_.class.getName(), tapMenu(main, "我的目标").getComponent().getClassName());
        // an entry with data hands it on as extras
        Intent medal = tapMenu(main, "我的勋章");
        assertEquals(WebViewActivity_.class.getName(), medal.getComponent().getClassName());
        assertEquals("http://task001.app.example/medal-web/medal/details", medal.getStringExtra("url"));
    }

    @Test
    public void aLeftMenuFromTheServersConfigOpensWithAnUntitledAndAnEmptyEntry() throws Exception {
        signedUp("13700000010", "abc123");
        new ConfigPref_(context).leftData().put("{\"date\":[{\"title\":\"消息通知\",\"toUrl\":\"9$MessageTypeList\"},"
                + "{\"toUrl\":\"8$DiscoverMarket\"},null]}");
        ActivityMain_ main = openMain();
        ListView menu = main.findViewById(R.id.v6_left_listview);
        assertEquals("消息通知", ((LeftItem) menu.getItemAtPosition(0)).title);
    }

    @Test
    public void thePhonesPlaceGivesTheWeatherAndTheDistrict() throws Exception {
        signedUp("13700000002", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location haidian = new Location(LocationManager.GPS_PROVIDER);
        haidian.setLatitude(39.96);
        haidian.setLongitude(116.30);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, haidian);

        GpsUtil.mLocationClient = null; // a new process: its location client is made on this phone
        ActivityMain_ main = openMain();
        waitFor(() -> StandInServer.account("13700000002").get("county") != null);
        Map<String, Object> account = StandInServer.account("13700000002");
        assertEquals("110000", account.get("province"));
        assertEquals("110108", account.get("county"));
        TextView weather = main.findViewById(R.id.v6_left_weather_tv);
        waitFor(() -> weather.getText().toString().endsWith("℃"));

        // the travel page beside sports and sleep lists the day's weather
        main.findViewById(R.id.im_travel).performClick();
        waitFor(() -> main.findViewById(R.id.v6_travel_item_weather_title) != null);
        assertEquals(weather.getText().toString(),
                ((TextView) main.findViewById(R.id.v6_travel_item_weather_title)).getText().toString());
    }

    @Test
    public void activitiesTabListsThePublishedActivitiesAndOpensTheirPages() throws Exception {
        signedUp("13700000003", "abc123");
        ActivityMain_ main = openMain();
        main.findViewById(R.id.im_Activity).performClick();
        until(() -> find(main.getWindow().getDecorView(), "每天走满一万步，连续七天赢取积分") != null);

        View row = find(main.getWindow().getDecorView(), "每天走满一万步，连续七天赢取积分");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewShareActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://p001.fitband.example/app-api/activity/page?id=1", page.getStringExtra("url"));
    }

    @Test
    public void aForcedUpdateOpensItsDownloadOrClosesTheApp() throws Exception {
        signedUp("13700000004", "abc123");
        System.setProperty("standin.newestApp", "1.1,force");
        ActivityMain_ main = openMain();
        waitFor(() -> shownText("立即升级") != null); // the update dialog, beside the first-run intro

        shownText("立即升级").performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://static.wallet.example/app/quatevia-1.1.apk", download.getDataString());

        // started again, the user refuses it
        ActivityMain_ again = openMain();
        waitFor(() -> shownText("退出") != null);
        shownText("退出").performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void stepsWalkedWithThePhoneAreReportedAndShown() throws Exception {
        signedUp("13700000005", "abc123");
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityMain_ main = openMain();
        for (int i = 0; i < 10; i++) { // its own uploads at start answered (each zeroes the counter)
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 6; i++) { // a peak over 1.2 g and back under 1 g: a step
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 2, 12.8f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 1, 8.5f}).build());
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(300);
        }
        pull(main.findViewById(R.id.pull_to_refresh));

        TextView steps = main.findViewById(R.id.v6_frag_mine_tv2_top);
        until(() -> "6".contentEquals(steps.getText()));
    }

    @Test
    public void theBoundCardsBalanceShowsAndTheWalletTabOpensItsPages() throws Exception {
        String accessToken = signedUp("13700000006", "abc123");
        String p = "http://p001.fitband.example/app-api/";
        String a = "http://api001.fitband.example/fitband-web/";
        // a bracelet and its Beijing card bound, and a sync in which the bracelet told the card's balance
        HttpUtil.httpPost(p + "device/androidBind", "{\"accessToken\":\"" + accessToken
                + "\",\"deviceMac\":\"C0:00:00:00:07:06\",\"deviceSerial\":\"SN0000000706\",\"generation\":3}");
        HttpUtil.httpPost(a + "wallet/bind", "{\"accessToken\":\"" + accessToken + "\",\"deviceAddress\":\"C0:00:00:00:07:06\","
                + "\"deviceSerial\":\"SN0000000706\",\"cardSerial\":\"1000113300070006\",\"type\":1}");
        HttpUtil.httpPost(p + "sync/putdata", "{\"accessToken\":\"" + accessToken + "\",\"items\":[{\"dataDate\":"
                + System.currentTimeMillis() + ",\"wi\":30,\"walks\":[0]}],\"wallet\":{\"type\":1,\"balance\":50.0}}");

        ActivityMain_ main = openMain();
        TextView balance = main.findViewById(R.id.v6_frag_mine_tv2_top);
        until(() -> "50.00元".contentEquals(balance.getText()));
        assertEquals("余额", ((TextView) main.findViewById(R.id.v6_frag_mine_tv2_bot)).getText().toString());

        main.findViewById(R.id.im_Wallet).performClick();
        until(() -> find(main.getWindow().getDecorView(), "去看看") != null);
        find(main.getWindow().getDecorView(), "去看看").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pay.wallet-app.example/wallet-web/home/index", page.getStringExtra("url"));
    }

    @Test
    public void theOperatorsHelperCardsShowOnTheDashboardAndOpenTheirPages() throws Exception {
        signedUp("13700000008", "abc123");
        StandInServer.load("stubs/server/helper-cards.json");
        // a login opens the main screen: the account screen asks the UI config first
        Robolectric.buildActivity(AccountMainActivity_.class).setup();
        Util.eventPost(new V6LoginEvent(V6LoginEvent.ACCOUNT_START_TO_MAIN));
        waitFor(() -> !new ConfigPref_(context).helpersData().get().isEmpty());

        ActivityMain_ main = openMain();
        ListView cards = main.findViewById(R.id.helper_listView);
        until(() -> cards.getCount() == 3); // 步步保 too, once the insurer knows the user
        assertEquals("步步保", ((Helpers) cards.getItemAtPosition(2)).title);
        cards.performItemClick(null, 2, 2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://partner.stepinsure.example/?from=helper", page.getStringExtra("url"));
    }

    @Test
    public void theDashboardShowsTheUsersPlaceInTodaysRanking() throws Exception {
        String accessToken = signedUp("13700000009", "abc123");
        HttpUtil.httpPost("http://p001.fitband.example/app-api/sync/putdata", "{\"accessToken\":\"" + accessToken
                + "\",\"items\":[{\"dataDate\":" + System.currentTimeMillis() + ",\"wi\":30,\"walks\":[4000]}]}");
        String place = new JSONObject(HttpUtil.httpPost("http://api001.fitband.example/fitband-web/ranking/personalDaily",
                "{\"accessToken\":\"" + accessToken + "\",\"day\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\"}"))
                .getJSONObject("self").getString("rankingNumber");

        ActivityMain_ main = openMain();
        TextView rank = main.findViewById(R.id.v6_frag_mine_tv1_top);
        until(() -> place.contentEquals(rank.getText()));
        assertEquals("排行", ((TextView) main.findViewById(R.id.v6_frag_mine_tv1_bot)).getText().toString());
    }

    @Test
    public void theKeepAliveServiceOpensItsScreenWhichClosesItself() throws Exception {
        Robolectric.buildService(OpenServer.class).create();
        ShadowLooper.idleMainLooper();
        Thread.sleep(200); // it opens the screen from a thread of its own
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(other);
        Activity screen = Robolectric.buildActivity(ServerOtherActivity.class, other).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    // ---- through the screens ----

    /** The main screen as a login opens it, its step counter bound as Android binds it. */
    public static ActivityMain_ openMain() throws Exception {
        Intent step = new Intent(RuntimeEnvironment.getApplication(), StepService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(step,
                step.getComponent(), Robolectric.buildService(StepService.class, step).create().get().onBind(step));
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** As waitFor, while the screen draws its frames (lists lay out their rows). */
    private static void until(AccountTest.Condition c) throws InterruptedException {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return c.holds();
        });
    }

    /** A finger drags the page down from its top and lets go: pull to refresh. */
    private static void pull(View page) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 100, 610, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the left menu's entry with this title; the screen it opens. */
    private static Intent tapMenu(ActivityMain_ main, String title) {
        ListView menu = main.findViewById(R.id.v6_left_listview);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((LeftItem) menu.getItemAtPosition(i)).title)) {
                menu.performItemClick(null, i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The view with this text in a dialog that is shown, or null. */
    private static View shownText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
