package cn.quatevia.user;

import android.app.Activity;
import android.widget.EditText;

import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.account.AccountMainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older account screens: register, reset the password, log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class MiddleGenerationAccountTest {

    @Test
    public void registerResetAndLogInOnTheOlderScreens() throws Exception {
        StandInServer.start();
        String phone = "13500000006";
        RegisterActivity_ reg = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        fillPhone(reg, phone);
        ((EditText) reg.findViewById(R.id.passwd).findViewById(R.id.content)).setText("first1");
        SSEditBox code = (SSEditBox) reg.findViewById(R.id.verify_code);
        code.getRightButton().performClick();
        waitFor(() -> StandInServer.lastCode(phone) != null);
        code.getEditText().setText(StandInServer.lastCode(phone));
        reg.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(reg));
        Robolectric.buildActivity(MainActivity_.class).setup(); // it shows its first-run intro once
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof IntroDialog).count());

        String first = StandInServer.lastCode(phone);
        FoundPassWrodActivity_ found = Robolectric.buildActivity(FoundPassWrodActivity_.class).setup().get();
        fillPhone(found, phone);
        code = (SSEditBox) found.findViewById(R.id.verify_code);
        code.getRightButton().performClick();
        waitFor(() -> !first.equals(StandInServer.lastCode(phone)));
        code.getEditText().setText(StandInServer.lastCode(phone));
        ((EditText) found.findViewById(R.id.passwd).findViewById(R.id.content)).setText("second2");
        found.findViewById(R.id.found_pwd_btn).performClick();
        assertEquals(AccountMainActivity_.class.getName(), nextStarted(found));

        new UserPref_(RuntimeEnvironment.getApplication()).clear();
        UserMainActivity_ login = Robolectric.buildActivity(UserMainActivity_.class).setup().get();
        ((SSEditBox) login.findViewById(R.id.phonenum_box)).getEditText().setText(phone);
        ((SSEditBox) login.findViewById(R.id.passwd_box)).getEditText().setText("second2");
        login.findViewById(R.id.user_main_btn_login).performClick();
        assertEquals(MainActivity_.class.getName(), nextStarted(login));
        assertTrue(new UserPref_(RuntimeEnvironment.getApplication()).accessToken().get().length() > 0);
    }

    private static void fillPhone(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phone_num).findViewById(R.id.content)).setText(phone);
    }

    private static String nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
