package cn.quatevia.run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.DialogMedal;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.http.HttpUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServer;

import static cn.quatevia.ui.main.MainScreenTest.openMain;
import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older four-tab screen as the recharge reminder after a sync opens it, and its run tab; the other events a sync's answer names. */
@RunWith(RobolectricTestRunner.class)
public class RunTabTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theRechargeReminderOpensTheFourTabScreenWhoseRunTabShowsTheDay() throws Exception {
        String token = signedUp("13500000001", "abc123");
        UserPref_ userPref = new UserPref_(context);
        userPref.userId().put((String) StandInServer.account("13500000001").get("userId"));
        userPref.sportNum().put("6000");
        // a bracelet with a card (generation 3) bound to the account
        HttpUtil.httpPost("http://p001.fitband.example/app-api/device/androidBind", "{\"accessToken\":\"" + token
                + "\",\"deviceMac\":\"C0:00:00:00:11:01\",\"deviceSerial\":\"SN0000001101\",\"generation\":3}");
        ActivityMain_ main = openMain();

        // the main screen's sync puts the day on the server, whose answer reminds of the card's balance
        sync(main, token);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogRechargeActivity_.class.getName(), reminder.getComponent().getClassName());

        Activity dialog = Robolectric.buildActivity(DialogRechargeActivity_.class, reminder).setup().get();
        dialog.findViewById(R.id.dialog_recharge_layout).performClick();
        Intent fourTabs = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), fourTabs.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(MainActivity_.class, fourTabs).setup().get();
        screen.findViewById(R.id.tab_run).performClick();
        TextView steps = screen.findViewById(R.id.total_step);
        waitFor(() -> "3500步".contentEquals(steps.getText()));

        // its menu's statistics: the week's distance from the same day
        screen.findViewById(R.id.add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_statistics).performClick();
        Activity week = Robolectric.buildActivity(HealthUserInfoActivity_.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView distance = week.findViewById(R.id.health_avg_distance);
        waitFor(() -> "日均2.47公里".contentEquals(distance.getText()));
    }

    @Test
    public void theTasksPageShowsTheOperatorsRandomTaskWithTheDaysSteps() throws Exception {
        String token = signedUp("13500000002", "abc123");
        StandInServer.load("stubs/server/random-tasks.json");
        HttpUtil.httpPost("http://p001.fitband.example/app-api/sync/putdata", "{\"accessToken\":\"" + token
                + "\",\"items\":[{\"dataDate\":" + System.currentTimeMillis() + ",\"wi\":30,\"walks\":[1500,700]}]}");

        Activity tasks = Robolectric.buildActivity(SignInMissionActivity_.class).setup().get();
        View card = tasks.findViewById(R.id.target_random);
        TextView name = card.findViewById(R.id.tv_target);
        waitFor(() -> "今天饭后散步三千步".contentEquals(name.getText()));
        assertEquals("20", ((TextView) card.findViewById(R.id.tv_coin_count)).getText().toString());
        assertEquals("3000步", ((TextView) card.findViewById(R.id.tv_steps_target)).getText().toString());
        assertEquals("2200", ((TextView) card.findViewById(R.id.tv_steps_finish)).getText().toString());
    }

    @Test
    public void theOperatorsPromotionThatASyncNamesPopsUpOnTheDashboardAndTheRunTab() throws Exception {
        StandInServer.start();
        StandInServer.load("stubs/server/promotions.json"); // a medal for the first, a red envelope for the second, the band check for the third
        String medalist = signedUp("13800000001", "abc123");
        String lucky = signedUp("13800000002", "abc123");
        String walker = signedUp("13800000003", "abc123");
        ActivityMain_ main = openMain();

        // the dashboard: the medal with its picture, which the server serves
        sync(main, medalist);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogMedal);
        ImageView medal = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bg);
        waitFor(() -> medal.getDrawable() != null);

        // the red envelope, whose tap opens its page
        sync(main, lucky);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity envelope = Robolectric.buildActivity(DialogRedEnvelopeActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        envelope.findViewById(R.id.dialog_red_layout).performClick();
        assertEquals("http://www.baidu.com", shadowOf(envelope).getNextStartedActivity().getStringExtra("url"));

        // the run tab asks the step insurer, whose answer (10404) opens the 步步保 popup; its tap opens the promotion's page
        Activity screen = Robolectric.buildActivity(MainActivity_.class).setup().get();
        screen.findViewById(R.id.tab_run).performClick();
        sync(screen, walker);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity bububao = Robolectric.buildActivity(DialogRedEnvelopeActivity_.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        bububao.findViewById(R.id.dialog_red_layout).performClick();
        Intent page = shadowOf(bububao).getNextStartedActivity();
        assertEquals("步步保", page.getStringExtra("title"));
        assertEquals("http://partner.stepinsure.example/?from=band", page.getStringExtra("url"));
    }

    /** The bracelet's sync puts a day on the server with this token, as the screen's sync does. */
    private static void sync(Activity screen, String token) {
        PutSyncDataInfo day = new PutSyncDataInfo();
        day.setDate(Util.getCurrentDate());
        day.setDeviceCode("C0:00:00:00:11:01");
        day.setWalkInterval(30);
        day.setWalkSteps(new Integer[]{0, 1500, 2000});
        SyncUtil.sendDataToServer(screen, token, "1.0", "C0:00:00:00:11:01", Arrays.asList(day), new SyncUtil.ISendDataToServer() {
            public void onSuccess() {
            }

            public void onError() {
            }
        });
    }
}
