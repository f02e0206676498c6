package cn.quatevia.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.user.WebViewShareActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover's groups: a company's employee joins it, then one of its teams, which then opens as the employee's with its tasks; an outsider is refused. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void anEmployeeJoinsTheCompanyThenItsTeamWithTheirCodesAndOpensItsTasksPage() throws Exception {
        signedUp("13500000101", "abc123");
        StandInServer.addCorporation("启明物流", "QM01", Collections.singletonMap("上海分公司", Arrays.asList("运输部")));
        StandInServer.addTeam("启明物流", "运输部", "早起跑团", "2468", null);
        StandInServer.addTeamTask("早起跑团", "晨跑五公里", 7);

        Activity groups = Robolectric.buildActivity(DiscoverGroupActivity_.class).setup().get();
        Activity apply = open(groups, tap(groups, "启明物流"));
        TextView teams = apply.findViewById(R.id.tv_corp_team_count);
        waitFor(() -> "共1个团队".contentEquals(teams.getText())); // its subsidiaries have come
        apply.findViewById(R.id.tv_select_corp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        apply.findViewById(R.id.tv_select_department).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ((TextView) apply.findViewById(R.id.ed_real_name)).setText("李雷");
        ((TextView) apply.findViewById(R.id.ed_phone)).setText("13500000101");
        ((TextView) apply.findViewById(R.id.ed_auth_code)).setText("QM01");
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);

        // the company's teams; a wrong code is refused, the team's own lets the employee in
        Activity corpTeams = open(apply, shadowOf(apply).getNextStartedActivity());
        Intent toTeam = tap(corpTeams, "早起跑团");
        Activity join = open(corpTeams, toTeam);
        ((TextView) join.findViewById(R.id.ed_auth_code)).setText("1357");
        join.findViewById(R.id.btn_submit).performClick();
        waitFor(join::isFinishing);
        assertTrue(ShadowToast.showedToast("申请失败!"));
        assertTrue(ShadowToast.showedToast("团队代码无效！"));
        join = open(corpTeams, tap(corpTeams, "早起跑团"));
        ((TextView) join.findViewById(R.id.ed_auth_code)).setText("2468");
        join.findViewById(R.id.btn_submit).performClick();
        waitFor(join::isFinishing);
        assertEquals("申请成功!", ShadowToast.getTextOfLatestToast());

        Activity mine = Robolectric.buildActivity(DiscoverGroupActivity_.class, new Intent()
                .putExtra("showCorpTeam", true).putExtra("onlyShowMyCorpTeam", true)).setup().get();
        Intent team = tap(mine, "早起跑团");
        assertEquals(DiscoverCorpTeamDetailActivity_.class.getName(), team.getComponent().getClassName());

        // the team's task opens its page, which the server serves
        Intent page = tap(open(mine, team), "晨跑五公里");
        assertEquals(WebViewShareActivity_.class.getName(), page.getComponent().getClassName());
        String html = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<h1>晨跑五公里</h1>"));

        // one from outside the company is told so by the server, even with the team's own code
        signedUp("13500000102", "abc123");
        Activity outsider = open(corpTeams, toTeam);
        ((TextView) outsider.findViewById(R.id.ed_auth_code)).setText("2468");
        outsider.findViewById(R.id.btn_submit).performClick();
        waitFor(outsider::isFinishing);
        assertTrue(ShadowToast.showedToast("不是该企业的员工"));
    }

    /** Taps the shown row with this text once the list shows it; the screen that it opens. */
    private static Intent tap(Activity screen, String text) throws InterruptedException {
        View[] row = new View[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            row[0] = find(screen.getWindow().getDecorView(), text);
            return row[0] != null;
        });
        View v = row[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Activity open(Activity from, Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
