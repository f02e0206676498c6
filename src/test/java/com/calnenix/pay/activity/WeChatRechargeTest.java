package com.calnenix.pay.activity;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.quatevia.bluetooth.QuinticBleAPISdk;

import com.micropay.pay1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Beijing recharge with WeChat Pay (com.calnenix.pay): the card read from the bracelet, recharge, orders, binding. */
@RunWith(RobolectricTestRunner.class)
public class WeChatRechargeTest {
    private static final String MAC = "C0:00:00:00:14:01";
    private static final String CARD = "1000113300014001";
    private Context context;
    private Bracelet bracelet;

    @Before
    public void setUp() {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        bracelet = new Bracelet(MAC, 300);
        bracelet.setCard(CARD, 5000);
        bracelet.powerOn(context);
    }

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(context).abort();
    }

    /** The wallet tab's WeChat row opens the screen with the bracelet's address; its search reads the card. */
    private ActivityController<CardOperateActivity> readCard() throws Exception {
        ActivityController<CardOperateActivity> c = Robolectric.buildActivity(CardOperateActivity.class,
                new Intent(context, CardOperateActivity.class).putExtra("DEVICE_ID_CALNENIX", MAC)).setup();
        ShadowLooper.idleMainLooper();
        c.get().findViewById(R.id.framgment_read_card_search_button).performClick();
        waitForText(c, R.id.fragment_recharge_cardNum, CARD);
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
}
