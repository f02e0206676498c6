package cn.quatevia.pay;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.ui.main.PayActivity_;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import com.calnenix.bj_yjc.activity.YjcWalletHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static cn.quatevia.pay.WalletFixture.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stored-value wallet (BMAC): the Beijing card checked, the pay popup, an amount paid with the
 * wallet's password (refused while unpaid), the card written in four packets, the order's history.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredValueWalletTest {
    private WalletFixture user;

    @After
    public void tearDown() {
        StandInServer.answerWalletPaidForTest(false);
        QuinticBleAPISdkBase.getInstanceFactory(user.context).abort();
    }

    /** The amounts page: 50元 chosen, then paid with the wallet's pay password. */
    private static void payFifty(Activity amounts) throws Exception {
        GridView grid = (GridView) amounts.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        amounts.findViewById(R.id.wallet_button_sycn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gpv_normal_paypassword)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_btn).performClick();
    }

    @Test(timeout = 120000)
    public void unpaidRechargeIsRefusedAndAPaidOneIsWrittenAndListed() throws Exception {
        user = new WalletFixture("13900001205", "C0:00:00:00:12:05", "1000113312120004", 5000);
        user.bracelet.setCardZone("00860010"); // Beijing
        StandInServer.openWallet(user.phone, "123456", 10000);
        Activity wallet = Robolectric.buildActivity(PayActivity_.class).setup().get();
        WalletFixture.waitFor(() -> ((TextView) wallet.findViewById(R.id.wallet_city_card_number_id)).length() > 0);
        // the wallet's recharge row, as a build with the stored-value wallet has it
        ((PayTabFragment) ((FragmentActivity) wallet).getSupportFragmentManager().getFragments().get(0)).boolUpdateVersion = true;
        wallet.findViewById(R.id.wallet_baidu_sync_line).performClick();
        WalletFixture.waitFor(() -> WalletFixture.findShown("快捷支付设置") != null);
        ((View) WalletFixture.findShown("快捷支付设置").getParent()).performClick(); // the title's right button
        Activity amounts = next(wallet);

        payFifty(amounts);
        WalletFixture.waitFor(() -> WalletFixture.findShown("对不起，交易时扣款失败!") != null);
        WalletFixture.tapConfirm();
        assertNull(shadowOf(amounts).peekNextStartedActivity());

        StandInServer.answerWalletPaidForTest(true);
        payFifty(amounts);
        Activity writing = next(amounts);
        Activity result = next(writing);
        WalletFixture.waitFor(() -> "充值成功50.0元".equals(((TextView) result.findViewById(R.id.detail_status_comment)).getText().toString()));
        assertEquals(10000, user.bracelet.getCardBalance());

        // the history, opened and turned at once: the new screen lists each order once
        YjcWalletHistoryActivity history = Robolectric.buildActivity(YjcWalletHistoryActivity.class).setup().recreate().get();
        WalletFixture.waitFor(() -> WalletFixture.find(history.getWindow().getDecorView(), "充值成功") != null);
        assertNotNull(WalletFixture.find(history.getWindow().getDecorView(), "订单已关闭")); // the unpaid one
        Thread.sleep(1000); // the first screen's answer too
        ShadowLooper.idleMainLooper();
        assertEquals(2, history.adapter.getCount());
    }
}
