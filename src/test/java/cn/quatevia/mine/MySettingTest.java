package cn.quatevia.mine;

import android.content.Intent;
import android.widget.EditText;

import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.main.ActivityMain_;

import com.calnenix.baiduwallet.network.WalletUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static cn.quatevia.mine.MyAccountTest.post;
import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {

    /** Log out ends the sign-in on the server, clears the account's prefs and the wallet's, and the account logs in again. */
    @Test
    public void logOutReturnsToTheAccountScreenWhereTheSameAccountLogsIn() throws Exception {
        String token = signedUp("13800002221", "abc123");
        UserPref_ userPref = new UserPref_(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("cn.quatevia_preferences", 0).edit()
                .putString("accessToken", "wallet-token").commit(); // the wallet's stored sign-in

        MySettingActivity_ setting = Robolectric.buildActivity(MySettingActivity_.class).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AccountMainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertEquals("", userPref.accessToken().get());
        assertEquals("", WalletUtil.getToken(setting));
        waitFor(() -> {
            try { // the server no longer knows the token that was signed out
                return "b002".equals(post("account/logout", "accessToken=" + token).getString("returnCode"));
            } catch (Exception e) {
                return false;
            }
        });

        AccountMainActivity_ account = Robolectric.buildActivity(AccountMainActivity_.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        account.findViewById(R.id.to_login).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) account.findViewById(R.id.v6_login_phone_ed)).setText("13800002221");
        ((EditText) account.findViewById(R.id.v6_login_pwd_ed)).setText("abc123");
        account.findViewById(R.id.v6_login_login_btn).performClick();
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(ActivityMain_.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(userPref.accessToken().get().length() > 0);
    }
}
