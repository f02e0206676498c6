package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.pay.WalletFixture;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import com.baidu.sapi2.SapiAccountManager;
import com.calnenix.bj_wfc.ChooseBdOrWfcHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Baidu account's cards (renamed, deleted) and a card's orders with their details. */
@RunWith(RobolectricTestRunner.class)
public class BaiduCardsTest {
    private WalletFixture user;

    @After
    public void tearDown() {
        SapiAccountManager.getInstance().logout();
        QuinticBleAPISdkBase.getInstanceFactory(user.context).abort();
    }

    /** A finger swipes the list's row to the left: its buttons show. */
    private static void swipeLeft(ListView list, int row) {
        View v = list.getChildAt(row);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() * 0.8f, y = v.getTop() + v.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test(timeout = 90000)
    public void cardIsRenamedItsOrderShownAndTheCardDeleted() throws Exception {
        user = new WalletFixture("13900001204", "C0:00:00:00:12:04", "1000113312120003", 5000);
        BaiduRechargeTest.signInToBaidu("BDUSS-13900001204");
        // an order of the card, as the pay page makes it (lightApply), left unpaid
        HttpURLConnection order = (HttpURLConnection) new URL("https://chong.baidu.com/ebbp/order/lightApply").openConnection();
        order.setDoOutput(true);
        order.setRequestProperty("Cookie", "BDUSS=BDUSS-13900001204");
        OutputStream out = order.getOutputStream();
        out.write(("accountNo=" + user.cardNumber + "&orderAmount=50&cardBalance=5000&mobile=" + user.phone).getBytes("UTF-8"));
        out.close();
        assertEquals(200, order.getResponseCode());

        Activity choose = Robolectric.buildActivity(ChooseBdOrWfcHistory.class).setup().get();
        choose.findViewById(R.id.bd_history_button).performClick();
        Activity cards = WalletFixture.next(choose);
        ListView list = (ListView) cards.findViewById(R.id.wallet_listView_main);
        WalletFixture.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        swipeLeft(list, 0);
        WalletFixture.findShown("重命名").performClick();
        ((EditText) WalletFixture.findShown("修改卡片名称").getRootView().findViewById(R.id.alert_setname_edit)).setText("上班卡");
        WalletFixture.findShown("确定").performClick();
        WalletFixture.waitFor(() -> WalletFixture.find(list, "上班卡") != null);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity history = WalletFixture.next(cards);
        ListView orders = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.wallet_listView_main))
                .getRefreshableView();
        WalletFixture.waitFor(() -> WalletFixture.find(orders, "待支付") != null);
        View row = WalletFixture.find(orders, "50.00元");
        while (row.getParent() != orders) {
            row = (View) row.getParent();
        }
        orders.performItemClick(row, orders.getPositionForView(row), 0);
        Activity detail = WalletFixture.next(history);
        assertEquals("待支付50元", ((TextView) detail.findViewById(R.id.detail_status_comment)).getText().toString());

        swipeLeft(list, 0);
        WalletFixture.findShown("删除").performClick();
        WalletFixture.findShown("确定").performClick();
        WalletFixture.waitFor(() -> cards.findViewById(R.id.wallet_unaddcard_rel).getVisibility() == View.VISIBLE);
        assertTrue(list.getVisibility() != View.VISIBLE);
        // the query answered with an error page instead of JSON: the page stays, showing no cards
        ((BaiduWalletrMyCardActivity) cards).getMessage("<html><body>502 Bad Gateway</body></html>",
                "https://chong.baidu.com/ebbp/ajax/accountInfo/queryAccountInfo");
        assertEquals(View.VISIBLE, cards.findViewById(R.id.wallet_unaddcard_rel).getVisibility());
    }
}
