/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the phone. It starts the
 * stand-in server, then the launcher activity named by the manifest's MAIN/LAUNCHER entry, lets
 * the app's own timers run, and prints each screen that the app reaches with the texts it shows.
 * A new user's steps are given as -Dstart.tap=step1,step2: a text taps the shown view with that
 * text; hint=value types the value into the shown field with that hint (value $sms:phone types the
 * last verification code that the stand-in server sent to that phone, as the user reads it).
 * -Dstart.bracelet=MAC,days turns the phone's Bluetooth on and powers on the stand-in bracelet at
 * MAC holding steps for the last days (today among them). The step <back> presses the back key,
 * <pull> drags the shown page down from its top (pull to refresh), <swipe> swipes the shown pager
 * on to its next page, <tap> taps the middle of the screen, <restart> closes the app's screens and starts
 * it again (the saved login stays). Taps reach popups and dialogs on
 * top of the screen too, and a view without text by its content description; a tap on a list's
 * row picks that row.
 * -Dstart.activity=CLASS starts that screen of the app instead of the launcher (by an intent naming it).
 * Run: see README ("Start the app").
 */
package standin;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.bluetooth.BluetoothManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.bracelet.Bracelet;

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
        // -Dstart.activity names another screen to start instead, as an intent would (the older welcome)
        launch.setClassName(context, System.getProperty("start.activity", launcher.activityInfo.name));
        bindServices(context);
        String bracelet = System.getProperty("start.bracelet", "");
        if (!bracelet.isEmpty()) {
            powerOnBracelet(context, bracelet.split(",")[0], Integer.parseInt(bracelet.split(",")[1]));
        }
        Deque<String> taps = new ArrayDeque<String>();
        String given = System.getProperty("start.tap", "");
        if (!given.isEmpty()) {
            taps.addAll(Arrays.asList(given.split(",")));
        }

        // the screens left open below the shown one, as Android's back stack
        Deque<ActivityController<? extends Activity>> back = new ArrayDeque<ActivityController<? extends Activity>>();
        ActivityController<? extends Activity> shown = show(launch);
        Activity screen = shown.get();
        while (screen != null) {
            Intent next = shadowOf(screen).getNextStartedActivity(); // one it started as it opened
            // the app's timers and network answers: up to 10 s of its time, half a second a step;
            // while the next step's view is not shown yet, or the last screen works on, up to 30 s
            // more of real time (a scan, a bracelet's answers)
            for (int i = 0; next == null && !screen.isFinishing() && (i < 20 || i < 140
                    && (taps.isEmpty() || !taps.peek().matches("<swipe>|<tap>|<restart>") && target(screen, taps.peek()) == null)); i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(i < 20 ? 50 : 250);
                next = shadowOf(screen).getNextStartedActivity();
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
                    destroy(shown.pause().stop());
                    shown = show(launch);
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
                View view = text.equals("<tap>") ? null : target(screen, text);
                if (text.equals("<tap>")) { // a finger taps the middle of the screen
                    View page = screen.getWindow().getDecorView();
                    System.out.println("  tap the middle");
                    drag(page, page.getWidth() / 2f, page.getHeight() / 2f, 0, 0);
                    next = shadowOf(screen).getNextStartedActivity();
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
                    // in a list, the row it sits in is picked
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
                    next = shadowOf(screen).getNextStartedActivity();
                    if (next == null) {
                        print(screen);
                        continue;
                    }
                }
            }
            if (next != null) {
                if (!screen.isFinishing()) {
                    back.push(shown.pause().stop());
                } else {
                    destroy(shown.pause().stop());
                }
                shown = show(next);
            } else if (screen.isFinishing() && !back.isEmpty()) {
                // a finished screen gives way to the one below it
                destroy(shown.pause().stop());
                shown = back.pop().restart().resume();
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

    /** Bluetooth on, and the stand-in bracelet in range with steps for the last days (day i ago: 1000 (i + 1) + 234). */
    private static void powerOnBracelet(Context context, String mac, int days) {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        Bracelet bracelet = new Bracelet(mac, 300);
        for (int i = 0; i < days; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -i);
            int[] halfHours = new int[48];
            halfHours[1] = 1000 * (i + 1) + 234;
            bracelet.setSteps(day.getTime(), halfHours);
        }
        bracelet.powerOn(context);
        System.out.println("bracelet " + mac + " on, steps for " + days + " days");
    }

    /** As Android does when a screen is destroyed: the popups and dialogs it left open close with it. */
    private static void destroy(ActivityController<? extends Activity> controller) {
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

    /** As Android does: a screen that binds one of the app's services gets that service's binder. */
    private static void bindServices(Context context) throws Exception {
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Intent intent = new Intent(context, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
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

    private static String lastToast;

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
