package com.calnenix.bj_wfc;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.pay.WalletFixture;
import cn.quatevia.ui.main.PayActivity_;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.pay.utils.json.TradeInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static com.calnenix.pay.activity.WeChatRechargeTest.front;
import static org.junit.Assert.assertEquals;

/** WeChat recharge history (微付充): the card's orders at the recharge front, and an order's details. */
@RunWith(RobolectricTestRunner.class)
public class WfcHistoryTest {
    private WalletFixture user;

    @After
    public void tearDown() {
        QuinticBleAPISdkBase.getInstanceFactory(user.context).abort();
    }

    @Test(timeout = 90000)
    public void cardsOrderAtTheFrontIsListedAndShown() throws Exception {
        user = new WalletFixture("13900001208", "C0:00:00:00:12:08", "1000113312120006", 5000);
        front("GetSmsMessage", "mobileno", user.phone, "smstype", "CardBind");
        front("CardBind", "cardno", user.cardNumber, "voucherno", user.phone, "optype", "0", "messagecheck", StandInServer.lastCode(user.phone));
        String order = front("OrderReqNew", "cardno", user.cardNumber, "txmamt", "5000", "voucherno", user.phone,
                "paytype", "04", "payinst", TradeInfo.mpayinst, "city", "1000").getString("ordid");

        Activity history = openWfcHistory();
        ListView orders = ((PullToRefreshListView) history.findViewById(R.id.wallet_listView_main)).getRefreshableView();
        WalletFixture.waitFor(() -> WalletFixture.find(orders, "50.00元") != null);
        View row = WalletFixture.find(orders, "50.00元");
        while (row.getParent() != orders) {
            row = (View) row.getParent();
        }
        orders.performItemClick(row, orders.getPositionForView(row), 0);
        Activity detail = WalletFixture.next(history);
        assertEquals(order, ((TextView) detail.findViewById(R.id.detail_order_num_id2)).getText().toString());
    }

    @Test(timeout = 90000)
    public void cardWithNoOrdersShowsTheNoHistoryView() throws Exception {
        user = new WalletFixture("13900001209", "C0:00:00:00:12:09", "1000113312120007", 5000);

        Activity history = openWfcHistory();
        View none = history.findViewById(R.id.pay_history_rel);
        ListView orders = ((PullToRefreshListView) history.findViewById(R.id.wallet_listView_main)).getRefreshableView();
        WalletFixture.waitFor(() -> none.getVisibility() == View.VISIBLE || orders.getAdapter() != null); // the first page came
        assertEquals("no-history view", View.VISIBLE, none.getVisibility());
    }

    /** The wallet page's 交易记录, then the WeChat recharge history. */
    private static Activity openWfcHistory() throws Exception {
        Activity wallet = Robolectric.buildActivity(PayActivity_.class).setup().get();
        WalletFixture.waitFor(() -> ((TextView) wallet.findViewById(cn.quatevia.R.id.wallet_city_card_number_id)).length() > 0);
        wallet.findViewById(cn.quatevia.R.id.title_right_button1).performClick();
        Activity choose = WalletFixture.next(wallet);
        choose.findViewById(R.id.wfc_history_button).performClick();
        return WalletFixture.next(choose);
    }
}
