package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.symenia.quinticble.ApduExternalHandlerCalneNixImpl;
import cn.symenia.quinticble.QuinticBleAPISdkBase;
import cn.symenia.sync.http.HttpUtil;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.headwallet.activity.ChooseCardCity;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shanghai cards: recharge through the card-OS client and UnionPay, activation, cards and history, binding by city. */
@RunWith(RobolectricTestRunner.class)
public class ShanghaiCardTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";
    private static final String P = "http://p001.fitband.example/app-api/";
    private Context context;

    @After
    public void tearDown() throws Exception {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
        UPPayAssistEx.answerPaidForTest(false);
        NfcosClientManager.answerPaidForTest(false);
        // the next test is a new process: no card-OS client or APDU handler of this test's bracelet yet
        for (Field f : new Field[]{com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager.class.getDeclaredField("nfcosClientManager"),
                ApduExternalHandlerCalneNixImpl.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * A new account (phone) with the bracelet (mac) bound, holding a Shanghai card (number, balance;
     * no number: not issued yet), and the wallet's preferences as its tab leaves them.
     */
    private Bracelet signUp(String phone, String mac, String number, long balance) throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        String serial = "SN" + mac.replace(":", "").substring(2);
        String accessToken = signedUp(phone, "pw1234");
        HttpUtil.httpPost(P + "device/androidBind", "{\"accessToken\":\"" + accessToken + "\",\"deviceMac\":\"" + mac
                + "\",\"deviceSerial\":\"" + serial + "\",\"generation\":\"3\"}");
        context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit().putString("deviceAddress", mac)
                .putString("deviceSerial", serial).putString("accessToken", accessToken).putInt("deviceVersion", 300)
                .putString("username", phone).commit();
        Bracelet bracelet = new Bracelet(mac, 300);
        bracelet.setSerial(serial);
        bracelet.setCardZone("00860021");
        bracelet.setCard(number, balance);
        bracelet.powerOn(context);
        return bracelet;
    }

    /** The screen that this one starts, once its background work is done. */
    private static Intent next(Activity screen) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " started no screen");
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test(timeout = 120000)
    public void paidRechargeIsWrittenToTheCard() throws Exception {
        Bracelet bracelet = signUp("13900001301", "C0:00:00:00:13:01", "3101000012345678", 5000);
        UPPayAssistEx.answerPaidForTest(true);
        NfcosClientManager.answerPaidForTest(true);

        Activity read = Robolectric.buildActivity(SHWalletrRechargeActivity.class).setup().get();
        read.findViewById(R.id.wallet_button_sycn).performClick();
        Activity paying = show(next(read)); // the balance and card number read through the card-OS client
        assertEquals("31010000 12345678*", text(paying, R.id.devicecard_id));
        assertEquals("50.00元", text(paying, R.id.devicecard_othermoney));
        GridView amounts = (GridView) paying.findViewById(R.id.gridview);
        for (int i = 0; i < 200 && amounts.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(amounts.getAdapter()); // the denominations the server offers
        amounts.performItemClick(amounts.getAdapter().getView(1, null, amounts), 1, 1); // 50元
        paying.findViewById(R.id.wallet_button_sycn).performClick();
        Activity pay = show(next(paying));
        NfcosClientManager.answerPaidForTest(false); // UnionPay answers paid, but the order is not
        pay.findViewById(R.id.wallet_button_sycn).performClick();
        for (int i = 0; i < 200 && !"订单尚未支付成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("订单尚未支付成功", ShadowToast.getTextOfLatestToast());
        NfcosClientManager.answerPaidForTest(true);
        pay.findViewById(R.id.wallet_button_sycn).performClick(); // the order, then UnionPay
        Activity write = show(next(pay));
        Activity result = show(next(write));
        for (int i = 0; i < 200 && text(result, R.id.detail_status_comment).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("充值成功50元", text(result, R.id.detail_status_comment));
        assertEquals(10000, bracelet.getCardBalance());
    }

    @Test(timeout = 120000)
    public void paidIssueActivatesTheCardWithItsFirstRecharge() throws Exception {
        Bracelet bracelet = signUp("13900001302", "C0:00:00:00:13:02", "", 0); // not issued yet
        UPPayAssistEx.answerPaidForTest(true);
        NfcosClientManager.answerPaidForTest(true);

        Activity paying = Robolectric.buildActivity(SHWalletrRechargeSkyPayingActivity.class).setup().get();
        paying.findViewById(R.id.wallet_button_sycn).performClick(); // the issue order, then UnionPay
        Activity writing = show(next(paying));
        Activity result = show(next(writing));
        for (int i = 0; i < 200 && text(result, R.id.detail_status_comment).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("交易成功", text(result, R.id.detail_status_comment));
        assertEquals(3000, bracelet.getCardBalance()); // the first recharge of the issue order
        SharedPreferences prefs = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
        String number = prefs.getString("deviceCardId", "");
        assertEquals(16, number.length()); // the number the TSM gave the card, bound to the account
        String cards = "";
        for (int i = 0; i < 100 && !cards.contains(number); i++) {
            Thread.sleep(50);
            cards = HttpUtil.httpPost(A + "wallet/get", "{\"accessToken\":\"" + prefs.getString("accessToken", "") + "\"}");
        }
        assertEquals(number, new JSONObject(cards).getJSONArray("cards").getJSONObject(0).getString("cardSerial"));
    }

    @Test(timeout = 60000)
    public void myCardsOpenTheCardsOrders() throws Exception {
        signUp("13900001303", "C0:00:00:00:13:03", "3101000012345679", 5000);
        context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit()
                .putString("deviceCardId", "3101000012345679").commit(); // as the wallet tab keeps it
        // a recharge of 50.00 ordered and not paid
        com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager.getInstanceNfcosClientManager("C0:00:00:00:13:03", context)
                .applyRecharge(EnumCardAppType.CARD_APP_TYPE_SH, 5000, EnumRechargeMode.UNIONPAY);

        Activity cards = Robolectric.buildActivity(SHWalletrMyCardActivity.class).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.wallet_listView_main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the bracelet's card
        Activity history = show(next(cards));
        assertEquals("3101000012345679*(上海)", text(history, R.id.card_num_city));
        for (int i = 0; i < 200 && SHWalletHistoryActivity.adapter.list == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<Map<String, Object>> orders = SHWalletHistoryActivity.adapter.list; // newest first
        assertEquals(2, orders.size());
        assertEquals("待支付", orders.get(0).get("orderStatusMsg"));
        assertEquals(50.0, orders.get(0).get("orderAmount"));
        assertEquals("充值成功", orders.get(1).get("orderStatusMsg")); // the card's issue, done before
    }

    @Test(timeout = 60000)
    public void choosingShanghaiBindsTheCardReadFromTheBracelet() throws Exception {
        signUp("13900001304", "C0:00:00:00:13:04", "3101000012345670", 5000);
        QuinticBleAPISdkBase.resultDevice = null; // no bracelet found yet in this process

        Activity choose = Robolectric.buildActivity(ChooseCardCity.class).setup().get();
        choose.findViewById(com.calnenix.headwallet.R.id.city_shanghai_rel).performClick();
        for (int i = 0; i < 600 && !choose.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        SharedPreferences prefs = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
        JSONObject card = new JSONObject(HttpUtil.httpPost(A + "wallet/get", "{\"accessToken\":\""
                + prefs.getString("accessToken", "") + "\"}")).getJSONArray("cards").getJSONObject(0);
        assertEquals("3101000012345670", card.getString("cardSerial")); // its face id, the card being active
        assertEquals("2", card.getString("type"));
        assertEquals("0000000000000001", card.getString("keyData")); // the bracelet's card key
        assertEquals(2, prefs.getInt("deviceCityType", 0));
        assertEquals(0, prefs.getInt("SH_device_status", 1));
    }

    @Test(timeout = 60000)
    public void payingScreenOpensWithNoBalanceStored() throws Exception {
        signUp("13900001305", "C0:00:00:00:13:05", "3101000012345675", 5000); // the card not read yet: no balance kept

        Activity paying = Robolectric.buildActivity(SHWalletrRechargePayingActivity.class).setup().get();
        GridView amounts = (GridView) paying.findViewById(R.id.gridview);
        for (int i = 0; i < 200 && amounts.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(amounts.getAdapter()); // the denominations for a balance of 0.00
        assertEquals("", text(paying, R.id.devicecard_othermoney));
    }
}
