package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import cn.quatevia.pay.WalletFixture;
import cn.quatevia.ui.main.PayActivity_;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.wallet.api.BaiduWallet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static cn.quatevia.pay.WalletFixture.next;
import static org.robolectric.Shadows.shadowOf;

/** Beijing recharge with Baidu Wallet: amounts, an order, Baidu's cashier, the card written by the order's APDUs. */
@RunWith(RobolectricTestRunner.class)
public class BaiduRechargeTest {
    private WalletFixture user;

    @After
    public void tearDown() {
        BaiduWallet.answerPaidForTest(false);
        SapiAccountManager.getInstance().logout();
        QuinticBleAPISdkBase.getInstanceFactory(user.context).abort();
    }

    /** A Baidu account signed in (its passport cannot be reached here, so the test signs it in). */
    static void signInToBaidu(String bduss) {
        Map<String, String> session = new HashMap<String, String>();
        session.put("uid", "1" + bduss.hashCode());
        session.put("displayname", "百度用户");
        session.put("bduss", bduss);
        session.put("ptoken", "p" + bduss);
        SapiAccountManager.signInForTest(session);
    }

    @Test(timeout = 120000)
    public void unpaidOrderStaysOnThePayPageAndAPaidOneIsWrittenToTheCard() throws Exception {
        user = new WalletFixture("13900001202", "C0:00:00:00:12:02", "1000113312120002", 5000);
        signInToBaidu("BDUSS-13900001202");
        Activity wallet = Robolectric.buildActivity(PayActivity_.class).setup().get();
        WalletFixture.waitFor(() -> ((TextView) wallet.findViewById(cn.quatevia.R.id.wallet_city_card_number_id)).length() > 0);
        wallet.findViewById(cn.quatevia.R.id.wallet_baidu_sync_line).performClick();
        WalletFixture.tapConfirm(); // the battery warning
        Activity read = next(wallet);
        read.findViewById(R.id.wallet_button_sycn).performClick(); // the card's number and balance
        Activity amounts = next(read);
        GridView grid = (GridView) amounts.findViewById(R.id.gridview);
        WalletFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 50元
        amounts.findViewById(R.id.wallet_button_sycn).performClick();
        Activity pay = next(amounts);

        pay.findViewById(R.id.wallet_button_sycn).performClick(); // an order, then Baidu Wallet: unpaid
        WalletFixture.waitFor(() -> "取消".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(pay).peekNextStartedActivity());

        BaiduWallet.answerPaidForTest(true);
        pay.findViewById(R.id.wallet_button_sycn).performClick();
        Activity write = next(pay);
        Activity finish = next(write);
        assertEquals("充值成功50元", ((TextView) finish.findViewById(R.id.detail_status_comment)).getText().toString());
        assertEquals(10000, user.bracelet.getCardBalance());
    }
}
