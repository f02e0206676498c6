/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the phone. It starts the
 * stand-in server, then the launcher activity named by the manifest's MAIN/LAUNCHER entry, lets
 * the app's own timers run, and prints each screen that the app reaches with the texts it shows.
 * A new user's steps are given as -Dstart.tap=step1,step2: a text taps the shown view with that
 * text; hint=value types the value into the shown field with that hint (value $sms:phone types the
 * last verification code that the stand-in server sent to that phone, as the user reads it).
 * -Dstart.bracelet=MAC,days[,version] turns the phone's Bluetooth on and powers on the stand-in
 * bracelet at MAC (firmware version, 300 unless given) holding steps for the last days (today among them); -Dstart.card=NUMBER,BALANCE_FEN gives its
 * smart card that number and balance (more fields, AMOUNT_FEN@yyyyMMddHHmm, purchases on it). The step <back> presses the back key,
 * <pull> drags the shown page down from its top (pull to refresh); <call:NUMBER> rings the phone from
 * NUMBER, <sms:NUMBER:TEXT> brings it an SMS (the app's services it starts run as Android runs them;
 * the reminders the bracelet shows are printed); <apdu:HEX> plays another app that binds the smart-card
 * channel (CalnenixService), opens it and sends the APDU: the card's answer is printed. Taps reach popups and dialogs on
 * top of the screen too, a view without text by its content description, and list and grid items
 * (as item clicks).
 * Run: see README ("Start the app").
 */
package standin;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.bluetooth.BluetoothManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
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
public class StartApp {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        bindServices(context);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        String bracelet = System.getProperty("start.bracelet", "");
        if (!bracelet.isEmpty()) {
            String[] given = bracelet.split(",");
            powerOnBracelet(context, given[0], Integer.parseInt(given[1]),
                    given.length > 2 ? Integer.parseInt(given[2]) : 300, System.getProperty("start.card", ""));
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
            Intent next = null;
            // the app's timers and network answers: up to 10 s of its time, half a second a step;
            // while the next step's view is not shown yet, or the last screen works on, up to 30 s
            // more of real time (a scan, a bracelet's answers)
            for (int i = 0; next == null && !screen.isFinishing() && (i < 20 || i < 140
                    && (taps.isEmpty() || target(screen, taps.peek()) == null)); i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                runStartedServices();
                Thread.sleep(i < 20 ? 50 : 250);
                next = started(screen);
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
                View view = target(screen, text);
                System.out.println((typed < 0 ? "  tap: " : "  type: ") + text + (view == null ? " (not shown)" : ""));
                if (view != null && typed >= 0) {
                    String value = text.substring(typed + 1);
                    if (value.startsWith("$sms:")) {
                        value = StandInServer.lastCode(value.substring(5));
                    }
                    ((TextView) view).setText(value);
                    continue;
                } else if (view != null) {
                    // as a finger's tap: a label that takes no clicks passes it to the view it sits in
                    // (an item of a list or grid: the list takes it as an item click)
                    while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                    ShadowLooper.idleMainLooper();
                    next = started(screen);
                    if (next == null) {
                        print(screen);
                        continue;
                    }
                }
            }
            if (next != null) {
                if (!screen.isFinishing()) {
                    back.push(shown.pause().stop());
                    requests.push(shownRequest);
                } else {
                    shown.pause().stop().destroy();
                }
                shownRequest = startedRequest;
                shown = show(next);
            } else if (screen.isFinishing() && !back.isEmpty()) {
                // a finished screen gives way to the one below it, with its result if one was asked for
                shown.pause().stop().destroy();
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

    /** The screen the shown one started, if any; its request code goes to startedRequest. */
    private static Intent started(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        startedRequest = started == null ? -1 : started.requestCode;
        return started == null ? null : started.intent;
    }

    /** Bluetooth on, and the stand-in bracelet in range with steps for the last days (day i ago: 1000 (i + 1) + 234). */
    private static void powerOnBracelet(Context context, String mac, int days, int version, String card) throws Exception {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Bracelet bracelet = new Bracelet(mac, version);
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

    /** The shown view that a step names (by its text, an empty field's hint or its content description). */
    private static View target(Activity screen, String step) {
        String text = step.indexOf('=') < 0 ? step : step.substring(0, step.indexOf('='));
        for (View window : windows(screen)) {
            View view = find(window, text);
            if (view != null) {
                return view;
            }
        }
        return null;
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

    /* the app's services, one instance each, as Android keeps them */
    private static final Map<String, Service> SERVICES = new HashMap<String, Service>();

    /** As Android does: a service the app started gets each start command. */
    private static void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = SERVICES.get(started.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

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
            cardChannel = CalnenixService.Stub.asInterface(SERVICES.get(bind.getComponent().getClassName()).onBind(bind));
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
    private static void receiveSms(String number, String body) {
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

    /** As Android does: a screen that binds one of the app's services gets that service's binder. */
    private static void bindServices(Context context) throws Exception {
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(context, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            SERVICES.put(cls.getName(), service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(context, cls), service.onBind(intent));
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
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = 10;
        float distance = Math.max(view.getHeight() * 0.8f, 600);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
            ShadowLooper.idleMainLooper();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + distance, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String lastToast;
    private static Bracelet bracelet;
    private static int alertsShown;

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<String>();
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
        }
        lastToast = toast;
        for (; bracelet != null && alertsShown < bracelet.getAlerts().size(); alertsShown++) {
            System.out.println("   bracelet reminder: " + bracelet.getAlerts().get(alertsShown));
        }
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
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
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).getText().length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
