package com.calnenix.pay.activity;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.bluetooth.QuinticBleAPISdk;

import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.utils.Vfuchong.Vfuchong;
import com.calnenix.pay.utils.Vfuchong.VfuchongCallBack;
import com.calnenix.pay.utils.json.BindCardHandler;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.json.TradeInfo;
import com.calnenix.pay.utils.sign.RsaSignUtil;
import com.google.gson.Gson;
import com.micropay.pay1.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beijing recharge with WeChat Pay (com.calnenix.pay): the card read from the bracelet, recharge, orders, binding. */
@RunWith(RobolectricTestRunner.class)
public class WeChatRechargeTest {
    /** A bracelet of its own for each test: the app's device factory keeps the devices it found by address. */
    private static int braceletsMade;
    private final String mac = String.format("C0:00:00:00:14:%02d", ++braceletsMade);
    /** and its own card and phone: the stand-in server keeps bindings and orders for the whole run */
    private final String card = String.format("10001133000140%02d", braceletsMade);
    private final String phone = String.format("139000014%02d", braceletsMade);
    private Context context;
    private Bracelet bracelet;

    @Before
    public void setUp() {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        bracelet = new Bracelet(mac, 300);
        bracelet.setCard(card, 5000);
        bracelet.powerOn(context);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online
    }

    @After
    public void tearDown() {
        WXAPIFactory.answerPaidForTest(false);
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    /** A signed request to the recharge front, as the app sends it; the reply's verified txninfo. */
    public static JSONObject front(String txncode, String... fields) throws Exception {
        JSONObject txn = new JSONObject().put("txncode", txncode).put("instid", TradeInfo.minstid).put("mchntid", TradeInfo.mmchntid);
        for (int i = 0; i < fields.length; i += 2) {
            txn.put(fields[i], fields[i + 1]);
        }
        TradeInfo info = new Gson().fromJson(txn.toString(), TradeInfo.class);
        HttpURLConnection c = (HttpURLConnection) new URL(info.GetUrl()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode((String) TradeInfo.getCallParams(info).get("data"), "UTF-8")).getBytes("UTF-8"));
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(RsaSignUtil.verify(reply.getString("signcode"), reply.getString("txninfo")));
        return new JSONObject(reply.getString("txninfo"));
    }

    /** The card bound to the phone at the front, with the code it sent the phone. */
    private void bindAtFront() throws Exception {
        front("GetSmsMessage", "mobileno", phone, "smstype", "CardBind");
        assertEquals("000000", front("CardBind", "cardno", card, "voucherno", phone, "optype", "0",
                "messagecheck", StandInServer.lastCode(phone)).getString("responsecode"));
    }

    /** An order of this many fen made at the front and paid in WeChat (the test plays the WeChat client with its prepay). */
    private void payOrderAtFront(String fen) throws Exception {
        JSONObject attach = new JSONObject(front("OrderReqNew", "cardno", card, "txmamt", fen, "voucherno", phone,
                "paytype", "04", "payinst", TradeInfo.mpayinst, "city", "1000").getString("attach"));
        PayReq pay = new PayReq();
        pay.appId = attach.getString("appid");
        pay.partnerId = attach.getString("partnerid");
        pay.prepayId = attach.getString("prepayid");
        pay.packageValue = "Sign=WXPay";
        pay.nonceStr = attach.getString("noncestr");
        pay.timeStamp = attach.getString("timestamp");
        pay.sign = attach.getString("sign");
        WXAPIFactory.answerPaidForTest(true);
        assertTrue(WXAPIFactory.createWXAPI(context, null).sendReq(pay));
    }

    /** The state of the card's newest order at the front. */
    private String newestOrderState() throws Exception {
        JSONObject page = front("OrderQuery", "cardno", card, "pageseq", "0", "pagerecnum", "10");
        return page.has("ordlist") ? page.getJSONArray("ordlist").getJSONObject(0).getString("ordstate") : null;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The wallet tab's WeChat row opens the screen with the bracelet's address; its search reads the card. */
    private ActivityController<CardOperateActivity> readCard() throws Exception {
        ActivityController<CardOperateActivity> c = Robolectric.buildActivity(CardOperateActivity.class,
                new Intent(context, CardOperateActivity.class).putExtra("DEVICE_ID_CALNENIX", mac)).setup();
        ShadowLooper.idleMainLooper();
        c.get().findViewById(R.id.framgment_read_card_search_button).performClick();
        waitForText(c, R.id.fragment_recharge_cardNum, card);
        return c;
    }

    private static void waitForText(ActivityController<?> c, int id, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !text.equals(text(c, id)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(text, text(c, id));
    }

    private static String text(ActivityController<?> c, int id) {
        TextView v = (TextView) c.get().findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    @Test(timeout = 60000)
    public void cardNumberAndBalanceAreReadFromTheBraceletsCard() throws Exception {
        ActivityController<CardOperateActivity> c = readCard();
        assertEquals("50.00", text(c, R.id.fragment_recharge_money));
    }

    @Test(timeout = 120000)
    public void paidOrderIsWrittenToTheCard() throws Exception {
        bindAtFront();
        final ActivityController<CardOperateActivity> c = readCard();
        waitForText(c, R.id.fragment_recharge_phone, phone);
        c.get().findViewById(R.id.fragment_recharge_goto_pay).performClick();
        ShadowLooper.idleMainLooper();
        WXAPIFactory.answerPaidForTest(true); // the user pays in WeChat
        c.get().findViewById(R.id.start_pay_recharge).performClick(); // 100 yuan, the amount chosen first
        idleUntil(() -> "1".equals(newestOrderState()));
        // back on the recharge page, the paid order waits to be written: continue, then write it
        c.get().onBackPressed();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 40; i++) { // the page asks for its orders twice (resumed, and the phone's binding read again)
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_sure).performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        order.findViewById(R.id.write).performClick();
        c.newIntent(shadowOf(order).getNextStartedActivity()); // CardOperateActivity is singleTask
        idleUntil(() -> bracelet.getCardBalance() == 15000);
        idleUntil(() -> "5".equals(newestOrderState()));
    }

    @Test(timeout = 120000)
    public void paidOrderIsListedAndRefunded() throws Exception {
        bindAtFront();
        payOrderAtFront("2000");

        final ActivityController<CardOperateActivity> c = readCard();
        waitForText(c, R.id.fragment_recharge_phone, phone);
        c.get().findViewById(R.id.fragment_recharge_recordes_button).performClick();
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.history_orderlist);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("待写卡", ((OrdlistInfo) list.getAdapter().getItem(0)).getOrdstatedesc());
        list.performItemClick(null, 0, 0);
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("20.00元", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
        detail.findViewById(R.id.refund).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_sure).performClick();
        idleUntil(() -> detail.isFinishing()); // the refund was taken
        assertEquals("9", newestOrderState());
    }

    @Test(timeout = 60000)
    public void cardIsBoundToThePhoneWithTheSmsCode() throws Exception {
        ActivityController<CardOperateActivity> c = readCard();
        assertEquals("未绑定手机号", text(c, R.id.fragment_recharge_phone));
        c.get().findViewById(R.id.title_btn_right).performClick(); // 绑定 in the title bar
        final BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        ((TextView) bind.findViewById(R.id.activity_bind_card_inputPhone)).setText(phone);
        bind.findViewById(R.id.activity_bind_card_getYzm).performClick();
        idleUntil(() -> StandInServer.lastCode(phone) != null);
        ((TextView) bind.findViewById(R.id.activity_bind_card_inputYzm)).setText(StandInServer.lastCode(phone));
        BindCardHandler.jsonBind = null;
        bind.findViewById(R.id.activity_bind_card_sure).performClick();
        idleUntil(() -> bind.isFinishing() && BindCardHandler.jsonBind != null);
        assertEquals(200, BindCardHandler.jsonBind.getCode()); // the card server took the binding
        assertTrue(shadowOf(bind).getNextStartedActivity().getBooleanExtra("isbind", false));
        assertEquals(phone, front("CardBind", "cardno", card, "optype", "3")
                .getJSONArray("cardbindlist").getJSONObject(0).getString("mobileno"));
    }

    @Test(timeout = 60000)
    public void sdkWritesAPaidOrderItQueried() throws Exception {
        bindAtFront();
        payOrderAtFront("3000");
        // another app uses the recharge SDK: it queries the card's orders, then has the paid one written
        final List<OrdInfo> found = new ArrayList<OrdInfo>();
        Vfuchong.getChargeRecordByRequestParams(0, 10, card, new VfuchongCallBack<List<OrdInfo>>(context) {
            @Override
            public void onComplete(List<OrdInfo> orders) {
                found.addAll(orders);
            }
        });
        idleUntil(() -> found.size() == 1);
        assertEquals("待写卡", found.get(0).getOrdstatedesc());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Vfuchong.write(caller, true, found.get(0), mac);
        Robolectric.buildActivity(CardOperateActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        idleUntil(() -> bracelet.getCardBalance() == 8000);
        assertEquals("5", newestOrderState());
    }
}
