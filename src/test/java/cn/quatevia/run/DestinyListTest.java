package cn.quatevia.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.event.NewPositionEvent;
import cn.quatevia.discover.DiscoverRankingPersonalActivity_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.http.HttpUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The run tab's chart: the love circle of a slot lists the other accounts that walked in it, and a row opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DestinyListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLoveCircleListsWhoWalkedInTheSameSlotAndARowOpensTheirPage() throws Exception {
        // two accounts walked in the same minutes of today (one-minute slots); the second is signed in
        walked(signedUp("13500000021", "abc123"), new Integer[]{0, 800, 1200});
        String token = signedUp("13500000022", "abc123");
        walked(token, new Integer[]{0, 1500, 2000});
        // its bracelet bound
        HttpUtil.httpPost("http://p001.fitband.example/app-api/device/androidBind", "{\"accessToken\":\"" + token
                + "\",\"deviceMac\":\"C0:00:00:00:11:02\",\"deviceSerial\":\"SN0000001102\",\"generation\":3}");
        new UserPref_(context).userId().put((String) StandInServer.account("13500000022").get("userId"));
        new DeviceBindPref_(context).deviceAddress().put("C0:00:00:00:11:02");
        Activity screen = Robolectric.buildActivity(MainActivity_.class).setup().get();
        screen.findViewById(R.id.tab_run).performClick();
        TextView steps = screen.findViewById(R.id.total_step);
        waitFor(() -> "3500步".contentEquals(steps.getText()));

        // a frame draws the chart, which tells where its circles are; a finger taps the love circle
        Watcher watcher = new Watcher();
        EventBus.getDefault().register(watcher);
        screen.getWindow().getDecorView().draw(new Canvas());
        EventBus.getDefault().unregister(watcher);
        View chart = screen.findViewById(R.id.chart);
        float x = Util.getScreenWidth(screen) / 2f;
        float y = watcher.shown.getLoveY();
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent love = shadowOf(screen).getNextStartedActivity();
        assertEquals(DestinyListActivity_.class.getName(), love.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(DestinyListActivity_.class, love).setup().get();
        ListView rows = list.findViewById(R.id.destiny_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        String first = (String) StandInServer.account("13500000021").get("userId");
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("用户" + first, ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        // the two walked together in two slots
        assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());
        shadowOf(rows).performItemClick(0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(DiscoverRankingPersonalActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(first, page.getStringExtra("userId"));
    }

    public static class Watcher {
        NewPositionEvent shown;

        public void onEvent(NewPositionEvent event) {
            shown = event;
        }
    }

    private void walked(String token, Integer[] minutes) throws Exception {
        PutSyncDataInfo day = new PutSyncDataInfo();
        day.setDate(Util.getCurrentDate());
        day.setDeviceCode("C0:00:00:00:11:02");
        day.setWalkInterval(1);
        day.setWalkSteps(minutes);
        boolean[] sent = new boolean[1];
        SyncUtil.sendDataToServer(context, token, "1.0", "C0:00:00:00:11:02", Arrays.asList(day), new SyncUtil.ISendDataToServer() {
            public void onSuccess() {
                sent[0] = true;
            }

            public void onError() {
            }
        });
        waitFor(() -> sent[0]);
    }
}
