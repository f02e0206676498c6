package cn.quatevia.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.discover.DiscoverGroupActivity_;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four-tab screen: its mine tab (the user, the points the server holds, the user's own groups), and the newest activity's mark. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Test
    public void theMineTabShowsTheUserAndPointsAndOpensTheirGroups() throws Exception {
        signedUp("13500000501", "abc123");
        UserPref_ userPref = new UserPref_(RuntimeEnvironment.getApplication());
        userPref.nickname().put((String) StandInServer.account("13500000501").get("nickname"));
        // as the recharge reminder opens the four-tab screen
        Activity screen = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).flag(1).get()).setup().get();
        screen.findViewById(R.id.tab_mine).performClick();

        assertEquals(userPref.nickname().get(), ((TextView) screen.findViewById(R.id.nick_name)).getText().toString());
        TextView points = screen.findViewById(R.id.acc_points);
        waitFor(() -> "积分：0".contentEquals(points.getText()));

        screen.findViewById(R.id.my_group).performClick();
        Intent groups = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscoverGroupActivity_.class.getName(), groups.getComponent().getClassName());
        assertTrue(groups.getBooleanExtra("onlyShowMyCorpTeam", false));
    }

    @Test
    public void theNewestActivityIsMarkedOnTheDiscoverTab() throws Exception {
        signedUp("13500000502", "abc123");
        Activity screen = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).flag(1).get()).setup().get();
        waitFor(() -> "2".equals(new DiscoverActivitiesPref_(RuntimeEnvironment.getApplication()).latestActId().get()));
        assertTrue(screen.findViewById(R.id.message_dot_discover).isShown());
    }
}
