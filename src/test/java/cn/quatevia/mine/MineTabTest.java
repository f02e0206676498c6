package cn.quatevia.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.discover.DiscoverActivityOffical2Fragment;
import cn.quatevia.discover.DiscoverActivtyActivity_;
import cn.quatevia.discover.DiscoverGroupActivity_;
import cn.quatevia.object.Activities;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four-tab screen: its mine tab (the user, the points the server holds, the user's own groups), the newest activity's
 * mark, which the discover tab's 活动 row clears, and the activities that the user joined.
 */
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
    public void thePointsKeepTheirTextWhenTheServerCannotBeReached() throws Exception {
        signedUp("13500000503", "abc123");
        Activity screen = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).flag(1).get()).setup().get();
        screen.findViewById(R.id.tab_mine).performClick();
        TextView points = screen.findViewById(R.id.acc_points);
        waitFor(() -> "积分：0".contentEquals(points.getText()));
        StandInServer.stop();
        try {
            screen.findViewById(R.id.tab_pay).performClick();
            screen.findViewById(R.id.tab_mine).performClick(); // asks for the points again
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(); // the request's failure
            assertEquals("积分：0", points.getText().toString());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void theNewestActivityIsMarkedOnTheDiscoverTab() throws Exception {
        signedUp("13500000502", "abc123");
        Activity screen = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(RuntimeEnvironment.getApplication()).flag(1).get()).setup().get();
        waitFor(() -> "2".equals(new DiscoverActivitiesPref_(RuntimeEnvironment.getApplication()).latestActId().get()));
        assertTrue(screen.findViewById(R.id.message_dot_discover).isShown());

        // the discover tab's 活动 row opens the activities, which takes the mark off
        screen.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> screen.findViewById(R.id.activity) != null);
        TextView row = screen.findViewById(R.id.activity).findViewById(R.id.title);
        assertEquals("活动", row.getText().toString());
        screen.findViewById(R.id.activity).performClick();
        Robolectric.buildActivity(DiscoverActivtyActivity_.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertFalse(screen.findViewById(R.id.message_dot_discover).isShown());
    }

    @Test
    public void myActivitiesListTheActivitiesTheUserJoined() throws Exception {
        signedUp("13800000001", "abc123");
        StandInServer.load("stubs/server/joined-activities.json"); // 13800000001 joined 周末健走 on the operator's pages
        FragmentActivity page = Robolectric.buildActivity(DiscoverActivtyActivity_.class).setup().get();
        page.findViewById(R.id.tv_group_activity).performClick();
        Fragment mine = page.getSupportFragmentManager().getFragments().get(1);
        assertTrue(mine instanceof DiscoverActivityOffical2Fragment);
        ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.listview_offical)).getRefreshableView();
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getCount() > extra);
        assertEquals(extra + 1, list.getCount());
        Activities joined = (Activities) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("周末健走", joined.actName);
        assertEquals("1", joined.actPeoples);
    }
}
