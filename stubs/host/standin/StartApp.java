/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the phone. It starts the
 * stand-in server, then the launcher activity named by the manifest's MAIN/LAUNCHER entry, lets
 * the app's own timers run, and prints each screen that the app reaches with the texts it shows.
 * A new user's steps are given as -Dstart.tap=step1,step2: a text taps the shown view with that
 * text; hint=value types the value into the shown field with that hint (value $sms:phone types the
 * last verification code that the stand-in server sent to that phone, as the user reads it).
 * -Dstart.bracelet=MAC,days[,version] turns the phone's Bluetooth (LE) on and powers on the stand-in
 * bracelet at MAC (firmware version, 300 unless given) holding steps for the last days (today among
 * them); -Dstart.card=NUMBER,BALANCE_FEN gives its smart card that number and balance (more fields,
 * AMOUNT_FEN@yyyyMMddHHmm, purchases on it; no number: a Shanghai card not issued yet), and
 * -Dstart.cardZone=ZONE the card's city (00860010 Beijing, the default, 00860021 Shanghai). The step <back> presses the back key,
 * <pull> drags the shown page down from its top (pull to refresh), <swipe> swipes the shown pager
 * on to its next page, <tap> taps the middle of the screen, <restart> closes the app's screens and starts
 * it again (the saved login stays). Taps reach popups and dialogs on
 * top of the screen too, a view without text by its content description, and list and grid items
 * (as item clicks). The step
 * <push:title:text[:url=...]> has the stand-in server send the signed-in account a message (the url
 * its link), which the push service (the Getui stand-in) delivers to the app (<pushK:...>,
 * <push3:FILE>: a push of another kind, see pushFields); <notification> taps the newest notification. A screen that finished prints as closed.
 * <call:NUMBER> rings the phone from NUMBER, <sms:NUMBER:TEXT> brings it an SMS (the reminders the
 * bracelet shows are printed); <apdu:HEX> plays another app that binds the smart-card channel
 * (CalnenixService), opens it and sends the APDU: the card's answer is printed.
 * -Dstart.location=latitude,longitude gives the phone a GPS fix there. The step <walk:N> walks N
 * steps with the phone (its accelerometer feels them). The app's services run as
 * Android runs them: created when the app starts or binds them.
 * -Dstart.activity=CLASS starts that screen of the app instead of the launcher (by an intent naming it).
 * The phone is online (the sticky connectivity broadcast); a screen started singleTask that is open
 * below is brought to the front with the intent, as Android does.
 * Run: see README ("Start the app").
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.bluetooth.BluetoothManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.quatevia.CalnenixCallback;
import cn.quatevia.CalnenixService;
import stub.bracelet.Bracelet;
import stub.bracelet.SmartCard;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen
public class StartApp {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // -Dstart.activity names another screen to start instead, as an intent would (the older welcome)
        launch.setClassName(context, System.getProperty("start.activity", launcher.activityInfo.name));
        // the phone's motion sensor, which its pedometer reads
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        bindServices(context);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // the phone is online: the system's sticky connectivity broadcast, which receivers get as they register
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String bracelet = System.getProperty("start.bracelet", "");
        if (!bracelet.isEmpty()) {
            String[] given = bracelet.split(",");
            powerOnBracelet(context, given[0], Integer.parseInt(given[1]),
                    given.length > 2 ? Integer.parseInt(given[2]) : 300, System.getProperty("start.card", ""));
        }
        String location = System.getProperty("start.location", "");
        if (!location.isEmpty()) {
            placePhone(context, Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
        }
        Deque<String> taps = new ArrayDeque<String>();
        String given = System.getProperty("start.tap", "");
        if (!given.isEmpty()) {
            taps.addAll(Arrays.asList(given.split(",")));
        }

        // the screens left open below the shown one, as Android's back stack
        Deque<ActivityController<? extends Activity>> back = new ArrayDeque<ActivityController<? extends Activity>>();
        // the request code each of them and the shown one was started with (-1: not for a result)
        Deque<Integer> requests = new ArrayDeque<Integer>();
        int shownRequest = -1;
        ActivityController<? extends Activity> shown = show(launch);
        Activity screen = shown.get();
        while (screen != null) {
            Intent next = nextScreen(screen); // one it started as it opened
            // the app's timers and network answers: up to 10 s of its time, half a second a step;
            // while the next step's view is not shown yet, or the last screen works on, up to 30 s
            // more of real time (a scan, a bracelet's answers)
            for (int i = 0; next == null && !screen.isFinishing() && (i < 20 || i < 140
                    && (taps.isEmpty() || !taps.peek().matches("<swipe>|<tap>|<drag:.*>|<restart>") && target(screen, taps.peek()) == null)); i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                frame(screen);
                runStartedServices(context);
                Thread.sleep(i < 20 ? 50 : 250);
                next = nextScreen(screen);
            }
            if (next == null && !taps.isEmpty() && !screen.isFinishing()) {
                String text = taps.poll();
                int typed = text.indexOf('=');
                if (text.equals("<back>")) { // the phone's back key
                    System.out.println("  key: back");
                    screen.onBackPressed();
                    ShadowLooper.idleMainLooper();
                    continue;
                }
                if (text.startsWith("<walk:")) { // the user walks that many steps with the phone
                    int steps = Integer.parseInt(text.substring(6, text.length() - 1));
                    System.out.println("  walk: " + steps + " steps");
                    walk((SensorManager) context.getSystemService(Context.SENSOR_SERVICE), steps);
                    continue;
                }
                if (text.matches("<push[0-4]?:.*>")) { // the app's server pushes; the push service delivers it
                    Map<String, Object> fields = pushFields(text);
                    if (Long.valueOf(3).equals(fields.get("msgType"))) { // the operator's new helper cards, from a file
                        StandInServer.load((String) fields.remove("title"));
                    }
                    String payload = StandInServer.push(PushManager.getInstance().getClientid(context), fields);
                    System.out.println("  push: " + text.substring(1, text.length() - 1)
                            + (payload == null ? " (no account signed in on this phone)" : ""));
                    if (payload != null) {
                        PushManager.getInstance().deliver(context, payload.getBytes("UTF-8"));
                        ShadowLooper.idleMainLooper();
                    }
                    for (Notification n : notifications(context)) {
                        System.out.println("   notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                                + n.extras.getString(Notification.EXTRA_TEXT));
                    }
                    continue;
                }
                if (text.equals("<notification>")) { // opens the shade and taps the newest notification
                    List<Notification> shade = notifications(context);
                    System.out.println("  tap: notification" + (shade.isEmpty() ? " (none shown)" : ""));
                    if (!shade.isEmpty()) {
                        Intent[] opens = shadowOf(shade.get(shade.size() - 1).contentIntent).getSavedIntents();
                        if ((opens[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                            back.push(shown);
                            while (!back.isEmpty()) {
                                destroy(back.pop().pause().stop());
                            }
                            requests.clear();
                        } else {
                            back.push(shown.pause().stop());
                            requests.push(shownRequest);
                        }
                        for (int i = 0; i < opens.length; i++) {
                            if (i > 0) {
                                back.push(shown.pause().stop());
                                requests.push(shownRequest);
                            }
                            shown = show(opens[i]);
                            shownRequest = -1;
                        }
                        screen = shown.get();
                    }
                    continue;
                }
                if (text.startsWith("<call:") || text.startsWith("<sms:")) { // the phone rings, or an SMS comes in
                    String[] from = text.substring(1, text.length() - 1).split(":", 3);
                    System.out.println("  " + (from[0].equals("call") ? "incoming call from " + from[1] : "SMS from " + from[1] + ": " + from[2]));
                    if (from[0].equals("call")) {
                        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from[1]));
                    } else {
                        receiveSms(from[1], from[2]);
                    }
                    continue;
                }
                if (text.startsWith("<apdu:")) { // another app sends an APDU to the bracelet's card over the channel it binds
                    System.out.println("  another app's APDU: " + text.substring(6, text.length() - 1));
                    sendApdu(text.substring(6, text.length() - 1));
                    continue;
                }
                if (text.equals("<pull>")) { // a finger drags the page down from its top
                    View page = find(screen.getWindow().getDecorView(), PullToRefreshBase.class);
                    System.out.println("  pull" + (page == null ? " (nothing to pull)" : ""));
                    if (page != null) {
                        drag(page);
                    }
                    continue;
                }
                if (text.equals("<restart>")) { // the user leaves the app and starts it again
                    System.out.println("  restart");
                    while (!back.isEmpty()) {
                        destroy(back.pop());
                    }
                    requests.clear();
                    destroy(shown.pause().stop());
                    shown = show(launch);
                    shownRequest = -1;
                    screen = shown.get();
                    continue;
                }
                if (text.equals("<swipe>")) { // a finger swipes the shown pager on to its next page
                    ViewPager pager = (ViewPager) find(screen.getWindow().getDecorView(), ViewPager.class);
                    System.out.println("  swipe" + (pager == null ? " (nothing to swipe)" : ""));
                    if (pager != null) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    }
                    continue;
                }
                View view = text.equals("<tap>") || text.startsWith("<drag:") ? null : target(screen, text);
                if (text.equals("<tap>") || text.startsWith("<drag:")) { // a finger taps the middle of the screen, or drags
                    View page = screen.getWindow().getDecorView();
                    if (text.equals("<tap>")) {
                        System.out.println("  tap the middle");
                        drag(page, page.getWidth() / 2f, page.getHeight() / 2f, 0, 0);
                    } else { // <drag:X:Y:DX:DY> in dp: put down at X,Y, moved by DX,DY and held still, lifted (0:0: a tap there)
                        System.out.println("  drag: " + text.substring(6, text.length() - 1));
                        String[] d = text.substring(6, text.length() - 1).split(":");
                        float dp = context.getResources().getDisplayMetrics().density;
                        float x = Float.parseFloat(d[0]) * dp, y = Float.parseFloat(d[1]) * dp;
                        float dx = Float.parseFloat(d[2]) * dp, dy = Float.parseFloat(d[3]) * dp;
                        long t = SystemClock.uptimeMillis();
                        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                        for (int i = 1; i <= 15 && (dx != 0 || dy != 0); i++) {
                            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y + dy * Math.min(i, 10) / 10, 0));
                            ShadowLooper.idleMainLooper();
                        }
                        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 640, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
                        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    }
                    next = nextScreen(screen);
                    if (next == null) {
                        print(screen);
                        continue;
                    }
                } else {
                    System.out.println((typed < 0 ? "  tap: " : "  type: ") + text + (view == null ? " (not shown)" : ""));
                }
                if (view != null && typed >= 0) {
                    String value = text.substring(typed + 1);
                    if (value.startsWith("$sms:")) {
                        value = StandInServer.lastCode(value.substring(5));
                    }
                    ((TextView) view).setText(value);
                    continue;
                } else if (view != null) {
                    // as a finger's tap: a label that takes no clicks passes it to the view it sits in;
                    // a list's row is tapped as the list's item
                    while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int row = list.getPositionForView(view);
                        list.performItemClick(view, row, list.getItemIdAtPosition(row));
                    } else {
                        view.performClick();
                    }
                    ShadowLooper.idleMainLooper();
                    next = nextScreen(screen);
                    if (next == null) {
                        print(screen);
                        continue;
                    }
                }
            }
            ActivityController<? extends Activity> task = next == null ? null : singleTask(context, next, back);
            if (task != null) {
                // as Android brings a singleTask screen that is open to the front: the screens above it
                // close, and it gets the intent
                destroy(shown.pause().stop());
                while (back.peek() != task) {
                    destroy(back.pop());
                    requests.pop();
                }
                back.pop();
                shownRequest = requests.pop();
                shown = task.newIntent(next).restart().resume();
                ShadowLooper.idleMainLooper();
                print(shown.get());
            } else if (next != null) {
                if (!screen.isFinishing()) {
                    back.push(shown.pause().stop());
                    requests.push(shownRequest);
                } else {
                    destroy(shown.pause().stop());
                }
                shownRequest = startedRequest;
                shown = show(next);
            } else if (screen.isFinishing() && !back.isEmpty()) {
                // a finished screen gives way to the one below it, with its result if one was asked for
                destroy(shown.pause().stop());
                shown = back.pop().restart();
                if (shownRequest >= 0) {
                    shadowOf(shown.get()).callOnActivityResult(shownRequest, shadowOf(screen).getResultCode(),
                            shadowOf(screen).getResultIntent());
                }
                shownRequest = requests.pop();
                shown.resume();
                ShadowLooper.idleMainLooper();
                print(shown.get());
            } else {
                print(screen);
                break;
            }
            screen = shown.get();
        }
        System.out.println("(no further screen)");
    }

    private static int startedRequest;

    /**
     * A push step's payload: <push:TITLE:TEXT[:url=...]> a message (kind 2, of the message centre's
     * type 1, the url its link);
     * <pushK:TITLE:TEXT[:field=value...]> one of kind K with the fields url, type, times and
     * deviceRemindMark; <push3:FILE> the helper cards that the file lists.
     */
    private static Map<String, Object> pushFields(String step) {
        String kind = step.substring(5, step.indexOf(':'));
        String[] parts = step.substring(step.indexOf(':') + 1, step.length() - 1).split(":(?=(url|type|times|deviceRemindMark)=)");
        String[] words = parts[0].split(":", 2);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("msgType", Long.valueOf(kind.isEmpty() ? "2" : kind));
        fields.put("type", "1");
        fields.put("title", words[0]);
        fields.put("content", words.length > 1 ? words[1] : words[0]);
        for (int i = 1; i < parts.length; i++) {
            String[] field = parts[i].split("=", 2);
            fields.put(field[0], field[0].matches("times|deviceRemindMark") ? (Object) Long.valueOf(field[1]) : field[1]);
        }
        return fields;
    }

    /** The open screen below that a singleTask intent brings back (launchMode in the manifest), or null. */
    private static ActivityController<? extends Activity> singleTask(Context context, Intent next,
            Deque<ActivityController<? extends Activity>> back) {
        try {
            if (context.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<? extends Activity> open : back) {
            if (open.get().getClass().getName().equals(next.getComponent().getClassName())) {
                return open;
            }
        }
        return null;
    }

    /** Bluetooth (LE) on, and the stand-in bracelet in range with steps for the last days (day i ago: 1000 (i + 1) + 234). */
    private static void powerOnBracelet(Context context, String mac, int days, int version, String card) throws Exception {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        Bracelet bracelet = new Bracelet(mac, version);
        if (!System.getProperty("start.cardZone", "").isEmpty()) {
            bracelet.setCardZone(System.getProperty("start.cardZone"));
        }
        for (int i = 0; i < days; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -i);
            int[] halfHours = new int[48];
            halfHours[1] = 1000 * (i + 1) + 234;
            bracelet.setSteps(day.getTime(), halfHours);
        }
        if (!card.isEmpty()) { // the card's number, balance and purchases
            String[] given = card.split(",");
            bracelet.setCard(given[0], Long.parseLong(given[1]));
            for (int i = 2; i < given.length; i++) {
                bracelet.addCardRecord(SmartCard.PURCHASE, Long.parseLong(given[i].split("@")[0]), "000000000001",
                        new SimpleDateFormat("yyyyMMddHHmm").parse(given[i].split("@")[1]));
            }
        }
        bracelet.powerOn(context);
        StartApp.bracelet = bracelet;
        System.out.println("bracelet " + mac + " on, steps for " + days + " days" + (card.isEmpty() ? "" : ", card " + card));
    }

    /**
     * Steps as the phone's accelerometer feels them: a peak of about 1.3 g, then back under 1 g, a
     * step every 300 ms of the phone's clock and of real time.
     */
    private static void walk(SensorManager sensors, int steps) throws InterruptedException {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < steps; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 2, 12.8f}).build());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 1, 8.5f}).build());
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
    }

    /** The phone's location service on, with a GPS fix at latitude/longitude that the app may read. */
    private static void placePhone(Context context, double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        System.out.println("phone at " + latitude + "," + longitude);
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** As Android does when a screen is destroyed: the popups and dialogs it left open close with it. */
    private static void destroy(ActivityController<? extends Activity> controller) {
        ShadowLooper.idleMainLooper(); // what the app posted before (a dialog's dismissal) runs first
        Activity screen = controller.get();
        for (View window : new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews())) {
            Context owner = window.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == screen && window != screen.getWindow().getDecorView()) {
                WindowManagerGlobal.getInstance().removeView(window, true);
            }
        }
        controller.destroy();
    }

    /** The shown view that a step names (by its text, an empty field's hint or its content description). */
    private static View target(Activity screen, String step) {
        String text = step.indexOf('=') < 0 ? step : step.substring(0, step.indexOf('='));
        // where a text shows twice, a tap means the one that takes it (a tab's label, not a caption)
        for (boolean tappable : new boolean[]{step.indexOf('=') < 0, false}) {
            for (View window : windows(screen)) {
                View view = find(window, text, tappable);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Whether a finger's tap on the view reaches something: it, or a view it sits in, takes clicks, or it is a list's row. */
    private static boolean takesTap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** The screen's window and the popups and dialogs shown on top of it, the topmost first. */
    private static List<View> windows(Activity screen) {
        List<View> windows = new ArrayList<View>();
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = all.size() - 1; i >= 0 && !windows.contains(screen.getWindow().getDecorView()); i--) {
            if (all.get(i).isShown()) {
                windows.add(all.get(i));
            }
        }
        return windows;
    }

    /**
     * The app's next screen that the shown one started, and the request it was started for
     * (startedRequest); what it opens outside the app (a browser) is printed.
     */
    private static Intent nextScreen(Activity screen) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        while (next != null && next.intent.getComponent() == null) {
            System.out.println("  opens outside the app: " + next.intent.getAction() + " " + next.intent.getData());
            next = shadowOf(screen).getNextStartedActivityForResult();
        }
        startedRequest = next == null ? -1 : next.requestCode;
        return next == null ? null : next.intent;
    }

    /** As the phone's screen does: draws a frame of each shown window, which moves the views' own animations on (a drawer sliding open). */
    private static void frame(Activity screen) {
        for (View window : windows(screen)) {
            window.draw(new Canvas());
        }
    }

    /** The app's services that are running, by class, as Android keeps one instance of each. */
    private static final Map<String, Service> running = new HashMap<String, Service>();

    /** The phone's SMS inbox (content://sms): the messages that <sms:...> steps brought, the newest first. */
    public static class SmsInbox extends ContentProvider {
        static final List<Map<String, Object>> MESSAGES = new ArrayList<Map<String, Object>>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = MESSAGES.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = MESSAGES.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static CalnenixService cardChannel;

    /** Another app bound to the app's smart-card channel (CalnenixService): opens it once, sends the APDU; the answers are printed. */
    private static void sendApdu(String hex) throws Exception {
        CalnenixCallback answers = new CalnenixCallback.Stub() {
            public void openChanel(int code) {
                System.out.println("   card channel opened: " + code);
            }

            public void closeChannel(int code) {
                System.out.println("   card channel closed: " + code);
            }

            public void sendTransactionData(int code, byte[] data) {
                StringBuilder answer = new StringBuilder();
                for (byte b : data) {
                    answer.append(String.format("%02X", b));
                }
                System.out.println("   card answer: " + code + " " + answer);
            }
        };
        if (cardChannel == null) {
            Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.quatevia.service.CalneNix2SZTService_");
            cardChannel = CalnenixService.Stub.asInterface(running.get(bind.getComponent().getClassName()).onBind(bind));
            cardChannel.openChannel(answers);
            for (int i = 0; i < 40; i++) { // the bracelet's card powers on
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        byte[] apdu = new byte[hex.length() / 2];
        for (int i = 0; i < apdu.length; i++) {
            apdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        cardChannel.sendTransactionData(apdu, answers);
    }

    /** A message from number arrives: it goes into the inbox, whose watchers are told. */
    public static void receiveSms(String number, String body) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("_id", SmsInbox.MESSAGES.size() + 1);
        message.put("type", 1); // received
        message.put("address", number);
        message.put("body", body);
        message.put("date", System.currentTimeMillis());
        message.put("thread_id", 1);
        message.put("read", 0);
        message.put("protocol", 0); // SMS
        SmsInbox.MESSAGES.add(message);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
    }

    /**
     * As Android does: a screen that binds one of the app's services gets that service's binder
     * (the services that give one are created for it); services that give none are only created
     * when the app starts them (see runStartedServices).
     */
    private static void bindServices(Context context) throws Exception {
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(context, cls);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                running.put(info.name, controller.create().get());
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(context, cls), binder);
            }
        }
    }

    /** As Android does: each service the app has started since is created once and handed its start. */
    private static void runStartedServices(Context context) throws Exception {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (intent.getComponent() == null || !context.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                running.put(name, Robolectric.buildService(cls, intent).create().get());
            }
            running.get(name).onStartCommand(intent, 0, 1);
        }
    }

    private ActivityController<? extends Activity> show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        print(controller.get());
        return controller;
    }

    private static View find(View view, Class<?> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Down near the view's top, moves down over most of its height, up: as a finger would. */
    private static void drag(View view) {
        drag(view, view.getWidth() / 2f, 10, 0, Math.max(view.getHeight() * 0.8f, 600));
    }

    /** Down at (x, y), moves by (dx, dy) in ten steps, up: as a finger would (no move: a tap). */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            ShadowLooper.idleMainLooper();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Toast lastToast;
    private static Bracelet bracelet;
    private static int alertsShown;
    private static Activity closedShown;

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<String>();
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), texts, true);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            // a toast of text, or one that shows a view of its own (its texts)
            List<String> shown = new ArrayList<String>();
            if (toast.getView() != null) {
                collect(toast.getView(), shown, false);
            }
            System.out.println("   toast: " + (shown.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", shown)));
        }
        lastToast = toast;
        for (; bracelet != null && alertsShown < bracelet.getAlerts().size(); alertsShown++) {
            System.out.println("   bracelet reminder: " + bracelet.getAlerts().get(alertsShown));
        }
        if (activity.isFinishing()) { // it closed: nothing of it shows
            if (activity != closedShown) {
                System.out.println("== closed: " + activity.getClass().getName());
            }
            closedShown = activity;
            return;
        }
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    /** The texts of the view and those inside it; shownOnly: only of those shown on the screen. */
    private static void collect(View view, List<String> texts, boolean shownOnly) {
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("page: " + shadowOf((WebView) view).getLastLoadedUrl()); // what a web view shows
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add((view.isClickable() ? "[" + text + "]" : text.toString()));
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        } else if (view.getContentDescription() != null) {
            texts.add(view.isClickable() ? "[" + view.getContentDescription() + "]" : view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, shownOnly);
            }
        }
    }

    private static View find(View view, String text, boolean tappable) {
        if (!view.isShown()) {
            return null;
        }
        if ((view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).getText().length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))
                || text.equals(String.valueOf(view.getContentDescription()))) && (!tappable || takesTap(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
