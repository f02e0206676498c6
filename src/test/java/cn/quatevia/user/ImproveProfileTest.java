package cn.quatevia.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.wheeldialog.DialogBasicInfo;
import cn.quatevia.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImproveProfileTest {

    /** After registering: nickname and gender, then height and weight, then the day's targets. */
    @Test
    public void newAccountCompletesItsProfileOnTheServer() throws Exception {
        String phone = "13600000005";
        signedUp(phone, "abc123");

        ImprovePersoninfoActivity_ person = Robolectric.buildActivity(ImprovePersoninfoActivity_.class).setup().get();
        EditText nick = (EditText) person.findViewById(R.id.nick_name);
        person.findViewById(R.id.get_nick).performClick();
        waitFor(() -> nick.getText().length() > 0);
        person.findViewById(R.id.boy).performClick();
        person.findViewById(R.id.start).performClick();
        Intent next = nextStarted(person);
        assertEquals(ImproveBasicInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(nick.getText().toString(), StandInServer.account(phone).get("nickname"));
        assertEquals("0", StandInServer.account(phone).get("gender"));

        ImproveBasicInfoActivity_ basic = Robolectric.buildActivity(ImproveBasicInfoActivity_.class, next).setup().get();
        basic.findViewById(R.id.improve_basicinfo_next).performClick();
        next = nextStarted(basic);
        assertEquals(BMIActivity_.class.getName(), next.getComponent().getClassName());
        Map<String, Object> stored = StandInServer.account(phone);
        assertEquals("172", stored.get("height"));
        assertEquals("66", stored.get("weight"));
        assertEquals("19910615", stored.get("birthday"));

        BMIActivity_ bmi = Robolectric.buildActivity(BMIActivity_.class, next).setup().get();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        SeekBar sport = (SeekBar) bmi.findViewById(R.id.seekbar_sport);
        SeekBar sleep = (SeekBar) bmi.findViewById(R.id.seekbar_sleep);
        bmi.findViewById(R.id.confirm_btn).performClick();
        waitFor(bmi::isFinishing);
        assertEquals("设置目标成功", ShadowToast.getTextOfLatestToast());
        stored = StandInServer.account(phone);
        assertEquals(String.valueOf(sport.getProgress()), stored.get("sportTarget"));
        assertEquals(String.valueOf(sleep.getProgress() + 270), stored.get("sleepTarget"));
    }

    /** A user whose birthday is stored changes only the height: the age of that birthday goes with it. */
    @Test
    public void changingOnlyTheHeightKeepsTheAgeOfTheStoredBirthday() throws Exception {
        String phone = "13600000006";
        signedUp(phone, "abc123");
        new UserPref_(RuntimeEnvironment.getApplication()).birthday().put("19850320"); // as the login keeps it

        ImproveBasicInfoActivity_ basic = Robolectric.buildActivity(ImproveBasicInfoActivity_.class).setup().get();
        basic.findViewById(R.id.basicinfo_height).performClick();
        DialogBasicInfo wheel = (DialogBasicInfo) ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setCurrentItem(130); // 180 cm
        wheel.findViewById(R.id.wheel_confirm).performClick();
        basic.findViewById(R.id.improve_basicinfo_next).performClick();
        nextStarted(basic);
        Map<String, Object> stored = StandInServer.account(phone);
        assertEquals("180", stored.get("height"));
        assertEquals("19850320", stored.get("birthday"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1985), stored.get("age"));
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
