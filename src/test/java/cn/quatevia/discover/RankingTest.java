package cn.quatevia.discover;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.symenia.sync.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;

/** Discover's ranking: the day's walkers by their steps, and a like counted once. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void theDaysWalkersAreRankedAndALikeIsCountedOnce() throws Exception {
        walked(signedUp("13500000201", "abc123"), 90000);
        walked(signedUp("13500000202", "abc123"), 80000); // signed in on the phone
        new UserPref_(RuntimeEnvironment.getApplication()).userId().put((String) StandInServer.account("13500000202").get("userId"));
        String first = (String) StandInServer.account("13500000201").get("nickname");

        Activity ranking = Robolectric.buildActivity(DiscoverRankingActivity_.class).setup().get();
        ViewGroup[] rows = new ViewGroup[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View name = GroupTest.find(ranking.getWindow().getDecorView(), first);
            rows[0] = name == null ? null : (ViewGroup) name.getParent().getParent().getParent();
            return rows[0] != null;
        });
        ViewGroup row = rows[0];
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_ranking)).getText().toString());
        assertEquals("90000步", ((TextView) row.findViewById(R.id.tv_steps)).getText().toString());
        // the signed-in walker's own place
        assertEquals("2", ((TextView) ranking.findViewById(R.id.ll_ranking_mine).findViewById(R.id.tv_ranking)).getText().toString());

        row.findViewById(R.id.iv_heart).performClick();
        TextView hearts = row.findViewById(R.id.tv_hearts);
        waitFor(() -> "1".contentEquals(hearts.getText()));
        row.findViewById(R.id.iv_heart).performClick(); // liked already: nothing is sent
        Activity again = Robolectric.buildActivity(DiscoverRankingActivity_.class).setup().get();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View name = GroupTest.find(again.getWindow().getDecorView(), first);
            return name != null && "1".contentEquals(((TextView) ((View) name.getParent().getParent().getParent())
                    .findViewById(R.id.tv_hearts)).getText());
        });

        // the list's page made again, as a pager makes a page that it left: the ranking shows once more
        FragmentManager pages = ((FragmentActivity) ranking).getSupportFragmentManager();
        Fragment personal = pages.getFragments().stream().filter(f -> f instanceof DiscoverRankingPersonalFragment)
                .findFirst().get();
        pages.beginTransaction().detach(personal).commitNow();
        pages.beginTransaction().attach(personal).commitNow();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return GroupTest.find(ranking.getWindow().getDecorView(), first) != null;
        });
    }

    private static void walked(String token, int steps) throws Exception {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        HttpUtil.httpPost("https://p001.sync.example/app-api/sync/putdata", "{\"accessToken\":\"" + token
                + "\",\"items\":[{\"dataDate\":" + today.getTimeInMillis() + ",\"wi\":30,\"walks\":[" + steps + "]}]}");
    }
}
