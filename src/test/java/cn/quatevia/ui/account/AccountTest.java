package cn.quatevia.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.main.ActivityMain_;
import com.calnenix.pedometer.StepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen's own pages: log in, register, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AccountMainActivity_ account;
    private UserPref_ userPref;

    @Before
    public void openAccountScreen() {
        StandInServer.start();
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        userPref = new UserPref_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registeredPhoneLogsInAndOpensTheMainScreen() throws Exception {
        register("13900000001", "abc123");
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();

        Intent main = logIn("13900000001", "abc123");
        assertEquals(ActivityMain_.class.getName(), main.getComponent().getClassName());
        assertTrue(userPref.accessToken().get().length() > 0);
        assertEquals("13900000001", userPref.mobile().get());

        // the main screen it opens (binding the step counter, as Android does) shows the dashboard
        Intent step = new Intent(RuntimeEnvironment.getApplication(), StepService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(step,
                step.getComponent(), Robolectric.buildService(StepService.class, step).create().get().onBind(step));
        Activity screen = Robolectric.buildActivity(ActivityMain_.class, main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // its first frames: the dashboard opens on its sports tab
        waitFor(() -> "步数".contentEquals(((TextView) screen.findViewById(R.id.v6_frag_mine_tv2_bot)).getText()));
        assertTrue(screen.findViewById(R.id.v6_frag_mine_tv2_bot).isShown());
        assertEquals("0", ((TextView) screen.findViewById(R.id.v6_frag_mine_tv2_top)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        register("13900000002", "abc123");
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertNull(logIn("13900000002", "wrong99"));
        assertEquals("手机号码或登录密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", userPref.accessToken().get());
    }

    @Test
    public void resetPasswordLogsInWithTheNewOneOnly() throws Exception {
        register("13900000003", "old123");
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        click(R.id.to_login);
        click(R.id.v6_login_to_forget);
        type(R.id.v6_forget_phone_ed, "13900000003");
        click(R.id.v6_forget_phone_code_get);
        waitFor(() -> StandInServer.lastCode("13900000003") != null
                && !StandInServer.lastCode("13900000003").equals(registerCode));
        type(R.id.v6_forget_code_ed, StandInServer.lastCode("13900000003"));
        type(R.id.v6_forget_pwd_ed, "new456");
        type(R.id.v6_forget_pwd_ed2, "new456");
        click(R.id.v6_forget_pwd_btn);
        waitFor(() -> account.findViewById(R.id.v6_login_phone_ed).isShown());
        assertEquals("密码重置成功", v6Toast());

        assertNull(logIn("13900000003", "old123"));
        assertEquals(ActivityMain_.class.getName(), logIn("13900000003", "new456").getComponent().getClassName());
    }

    @Test
    public void registerThenTheNewAccountLogsIn() throws Exception {
        click(R.id.to_register);
        type(R.id.v6_register_phone_ed, "13900000004");
        click(R.id.v6_register_get_code);
        waitFor(() -> StandInServer.lastCode("13900000004") != null);
        type(R.id.v6_register_code_ed, StandInServer.lastCode("13900000004"));
        type(R.id.v6_register_pwd_ed, "reg789");
        type(R.id.v6_register_pwd_ed2, "reg789");
        click(R.id.v6_register_phone_btn);
        Intent next = waitForStart();
        assertEquals(ActivityMain_.class.getName(), next.getComponent().getClassName());
        assertTrue(userPref.accessToken().get().length() > 0);

        userPref.clear();
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityMain_.class.getName(), logIn("13900000004", "reg789").getComponent().getClassName());
    }

    // ---- through the screens ----

    private String registerCode;

    /** Registers through the register page, then leaves the account (as a new install would). */
    private void register(String phone, String password) throws Exception {
        click(R.id.to_register);
        type(R.id.v6_register_phone_ed, phone);
        click(R.id.v6_register_get_code);
        waitFor(() -> StandInServer.lastCode(phone) != null);
        registerCode = StandInServer.lastCode(phone);
        type(R.id.v6_register_code_ed, registerCode);
        type(R.id.v6_register_pwd_ed, password);
        type(R.id.v6_register_pwd_ed2, password);
        click(R.id.v6_register_phone_btn);
        waitForStart();
        userPref.clear();
    }

    /** Logs in from the login page; the screen it opens, or null when none opens. */
    private Intent logIn(String phone, String password) throws Exception {
        if (account.findViewById(R.id.v6_login_phone_ed) == null || !account.findViewById(R.id.v6_login_phone_ed).isShown()) {
            click(R.id.to_login);
        }
        type(R.id.v6_login_phone_ed, phone);
        type(R.id.v6_login_pwd_ed, password);
        ShadowToast.reset();
        click(R.id.v6_login_login_btn);
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(account).peekNextStartedActivity() != null);
        return shadowOf(account).getNextStartedActivity();
    }

    private void click(int id) {
        account.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) account.findViewById(id)).setText(text);
    }

    private Intent waitForStart() throws Exception {
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        return shadowOf(account).getNextStartedActivity();
    }

    private static String v6Toast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        return ((TextView) toast.getView()).getText().toString();
    }

    public interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the app's background requests have answered. */
    public static void waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 400 && !c.holds(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", c.holds());
    }
}
