package cn.quatevia.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.ui.main.PayActivity_;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet tab: the bound card from wallet/get, its balance read from the bracelet's card and
 * reported (sendRecords); a Shenzhen card's row hands over to the Shenzhen app.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTabTest {
    private WalletFixture user;

    @After
    public void tearDown() {
        QuinticBleAPISdkBase.getInstanceFactory(user.context).abort();
    }

    @Test(timeout = 90000)
    public void syncReadsTheCardsBalanceAndReportsIt() throws Exception {
        user = new WalletFixture("13900001201", "C0:00:00:00:12:01", "1000113312120001", 5000);
        Activity wallet = Robolectric.buildActivity(PayActivity_.class).setup().get();
        final TextView number = (TextView) wallet.findViewById(R.id.wallet_city_card_number_id);
        final TextView balance = (TextView) wallet.findViewById(R.id.wallet_city_card_money_id);
        WalletFixture.waitFor(() -> "100011 3312120001".equals(number.getText().toString()));
        assertEquals("--", balance.getText().toString()); // nothing reported yet

        wallet.findViewById(R.id.wallet_bluetooth_sync_button).performClick();
        WalletFixture.tapConfirm(); // the battery warning
        WalletFixture.waitFor(() -> "50.0".equals(balance.getText().toString()));
        assertEquals("50.00", user.post("wallet/getCardInfo", ",\"type\":\"1\"").getString("balance"));
    }

    @Test(timeout = 90000)
    public void shenzhenRowLaunchesTheInstalledAppElseItsDownloadPage() throws Exception {
        user = new WalletFixture("13900001206", "C0:00:00:00:12:06", "1000113312120005", 5000, 4);
        Activity wallet = Robolectric.buildActivity(PayActivity_.class).setup().get();
        WalletFixture.waitFor(() -> ((TextView) wallet.findViewById(R.id.wallet_city_card_number_id)).length() > 0);
        assertEquals("用鹏淘充值", ((TextView) wallet.findViewById(R.id.wallet_baidu_button_title)).getText().toString());
        assertTrue(wallet.findViewById(R.id.wallet_baidu_sync_line).isShown());

        wallet.findViewById(R.id.wallet_baidu_sync_line).performClick();
        Intent download = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BaiduWalletWebviewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://www.xiaoyupay.com/m/download2.html#", download.getStringExtra("url"));

        PackageInfo app = new PackageInfo();
        app.packageName = "com.uniriho.szt";
        shadowOf(user.context.getPackageManager()).installPackage(app);
        wallet.findViewById(R.id.wallet_baidu_sync_line).performClick();
        assertEquals("com.uniriho.szt.activity.serve.IntelligentDeviceActivity",
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
