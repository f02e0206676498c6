package cn.quatevia.pay;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.symenia.quinticble.QuinticBleAPISdkBase;
import cn.symenia.sync.http.HttpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet tests' user, as README's start makes one: registered, the stand-in bracelet (holding a
 * Beijing card) bound to the account, and its card bound to the wallet (wallet/bind).
 */
public final class WalletFixture {
    public static final String A = "http://api001.fitband.example/fitband-web/";
    public final Context context = RuntimeEnvironment.getApplication();
    public final String phone, accessToken, cardNumber;
    public final Bracelet bracelet;

    public WalletFixture(String phone, String mac, String cardNumber, long balanceFen) throws Exception {
        this(phone, mac, cardNumber, balanceFen, 1);
    }

    /** cardType: the wallet's city code of the card (1 Beijing ... 4 Shenzhen). */
    public WalletFixture(String phone, String mac, String cardNumber, long balanceFen, int cardType) throws Exception {
        StandInServer.start();
        this.phone = phone;
        this.cardNumber = cardNumber;
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        QuinticBleAPISdkBase.resultDevice = null;
        String serial = "SN" + mac.replace(":", "").substring(2);
        accessToken = signedUp(phone, "pw1234");
        HttpUtil.httpPost("http://p001.fitband.example/app-api/device/androidBind", "{\"accessToken\":\"" + accessToken
                + "\",\"deviceMac\":\"" + mac + "\",\"deviceSerial\":\"" + serial + "\",\"generation\":\"3\"}");
        HttpUtil.httpPost(A + "wallet/bind", "{\"accessToken\":\"" + accessToken + "\",\"cardSerial\":\"" + cardNumber
                + "\",\"type\":\"" + cardType + "\",\"deviceAddress\":\"" + mac + "\",\"deviceSerial\":\"" + serial + "\"}");
        DeviceBindPref_ bindPref = new DeviceBindPref_(context);
        bindPref.deviceAddress().put(mac);
        bindPref.deviceSerial().put(serial);
        bindPref.deviceVersion().put(300);
        bindPref.deviceCityType().put(cardType);
        bracelet = new Bracelet(mac, 300);
        bracelet.setSerial(serial);
        bracelet.setCard(cardNumber, balanceFen);
        bracelet.powerOn(context);
    }

    /** What the stand-in server answers at this wallet path for this user (more fields: JSON after the token). */
    public JSONObject post(String path, String fields) throws Exception {
        return new JSONObject(HttpUtil.httpPost(A + path, "{\"accessToken\":\"" + accessToken + "\"" + fields + "}"));
    }

    /** Taps the button (positive_btn or negative_btn) of the wallet dialog shown last. */
    public static void tapDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void tapConfirm() {
        tapDialog(R.id.positive_btn);
    }

    /** The shown view in root with this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with this text in the windows shown (screens, dialogs, popups), the topmost first; null if none. */
    public static View findShown(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).isShown() ? find(windows.get(i), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen that this one started, opened as Android would. */
    public static Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Lets the app's own work (network, bracelet, its delays) run until done holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.call());
    }
}
