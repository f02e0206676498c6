package cn.quatevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.bluetooth.BluetoothManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.MainApp;
import cn.quatevia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticScanner;
import cn.symenia.sync.http.HttpUtil;
import com.callavo.flyfuring.fragment.LeftPaymentConsumeFragment;
import com.callavo.flyfuring.network.WriteCommentmsg;
import com.callavo.flyfuring.util.MultipartPostClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import stub.bracelet.Bracelet;

import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screen set (cn.quatevia.activity): its start, log in, registration, password reset and main screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private Activity screen;

    @Before
    public void server() {
        StandInServer.start();
    }

    @Test
    public void registerAsAPersonalUserSetsProfileAndTargetsThenShowsTheGuide() throws Exception {
        register("15100000001", "run123", "跑步的人");

        Map<String, Object> account = StandInServer.account("15100000001");
        assertEquals("跑步的人", account.get("nickname"));
        assertEquals("170", account.get("height"));
        assertEquals("70", account.get("weight"));
        assertEquals("10000", account.get("sportTarget")); // BMI 24.2: the healthy level's steps
        assertEquals("480", account.get("sleepTarget"));
        assertEquals(IndexActivity.class, screen.getClass());
    }

    @Test
    public void registerRefusesDifferentPasswordsAndAnUsedPhone() throws Exception {
        register("15100000002", "run123", "甲");
        open(new Intent(app(), RegisterActivity.class).putExtra("ph", "1"));
        type(R.id.PH_num, "15100000002");
        click(R.id.acquire_code);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("手机号码已被注册，请改换号码！", ShadowToast.getTextOfLatestToast());

        open(new Intent(app(), RegisterActivity.class).putExtra("ph", "1"));
        type(R.id.PH_num, "15100000003");
        type(R.id.a_pw, "run123");
        type(R.id.b_pw, "run124");
        click(R.id.register_next);
        assertEquals("两次输入的密码必须相同！", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.account("15100000003"));
    }

    @Test
    public void registerAsACompanysEmployeeAfterAWrongCompanyCode() throws Exception {
        Map<String, List<String>> subsidiaries = new LinkedHashMap<String, List<String>>();
        subsidiaries.put("北京分公司", Arrays.asList("研发部", "市场部"));
        StandInServer.addCorporation("快乐科技", "KL2015", subsidiaries);
        employeeForm("KL2016");
        ShadowToast.reset();
        click(R.id.acquire_code);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("企业代码无效！", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.lastCode("15100000008"));

        employeeForm("KL2015");
        clickAndFollow(R.id.acquire_code);
        type(R.id.PH_code, StandInServer.lastCode("15100000008"));
        click(R.id.is_read);
        click(R.id.register);
        waitFor(() -> screen.findViewById(R.id.a_pw).isShown());
        type(R.id.a_pw, "emp123");
        type(R.id.b_pw, "emp123");
        click(R.id.register_next);
        assertEquals(PpersonalInformationActivity.class.getName(), waitForStart().getComponent().getClassName());
        Map<String, Object> account = StandInServer.account("15100000008");
        assertEquals("张三", account.get("realName"));
        assertEquals(corporationId("快乐科技") + "-1-2", account.get("departmentId"));
    }

    /** The employee registration of 张三 (快乐科技, 北京分公司, 市场部, 15100000008) with this company code. */
    private void employeeForm(String code) throws Exception {
        open(new Intent(app(), RegisterEPActivity.class));
        clickAndFollow(R.id.ep_register);
        click(R.id.corporation);
        chooseInDialog("快乐科技");
        click(R.id.subsidiary);
        chooseInDialog("北京分公司");
        click(R.id.departments);
        chooseInDialog("市场部");
        type(R.id.name, "张三");
        type(R.id.mobile, "15100000008");
        type(R.id.corporationCode, code);
    }

    @Test
    public void logInOpensTheMainScreenAndAWrongPasswordDoesNot() throws Exception {
        register("15100000004", "run123", "乙");
        app().getSharedPreferences("accessToken", Context.MODE_PRIVATE).edit().clear().commit();

        assertNull(logIn("15100000004", "wrong1"));
        assertEquals("手机号码或登录密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(SlidingActivity.class.getName(), logIn("15100000004", "run123").getComponent().getClassName());
        assertTrue(prefs().getString("accessToken", "").length() > 0);
    }

    @Test
    public void theLoginAsksTheMessageServerForTheUsersTopic() throws Exception {
        register("15100000009", "run123", "己");
        logIn("15100000009", "run123");
        MainApp app = (MainApp) app();
        waitFor(() -> app.getMqttTopic() != null);
        assertEquals(String.format("SS_T_%015d", Long.parseLong((String) StandInServer.account("15100000009").get("userId"))),
                app.getMqttTopic());
    }

    @Test
    public void theStartScreenLogsInWithTheSavedLogin() throws Exception {
        register("15100000005", "run123", "丙");
        logIn("15100000005", "run123");
        String token = prefs().getString("accessToken", "");

        open(new Intent(app(), WelcomeActivity.class));
        Intent next = waitForStart();
        assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(token, prefs().getString("accessToken", ""));

        // with no saved login the start menu follows
        prefs().edit().clear().commit();
        open(new Intent(app(), WelcomeActivity.class));
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCode() throws Exception {
        register("15100000006", "old123", "丁");
        open(new Intent(app(), ForgetPasswordActivity.class));
        type(R.id.PH_num, "15100000006");
        click(R.id.send);
        waitFor(() -> screen.findViewById(R.id.YZ_num).isShown());
        type(R.id.YZ_num, StandInServer.lastCode("15100000006"));
        click(R.id.YZ_OK);
        waitFor(() -> screen.findViewById(R.id.password1).isShown());
        type(R.id.password1, "new456");
        type(R.id.password2, "new456");
        click(R.id.botton_ok);
        waitFor(() -> "new456".equals(StandInServer.account("15100000006").get("password")));

        assertNull(logIn("15100000006", "old123"));
        assertEquals(SlidingActivity.class.getName(), logIn("15100000006", "new456").getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheDayAndBothMenus() throws Exception {
        register("15100000007", "run123", "戊");
        open(new Intent(app(), SlidingActivity.class));
        waitFor(() -> screen.findViewById(R.id.main_circle_text3) != null && text(R.id.main_circle_text3).startsWith("目标步数"));
        assertEquals("目标步数10000", text(R.id.main_circle_text3));

        click(R.id.showLeft);
        assertTrue(screen.findViewById(R.id.left_wallet).isShown());
        assertFalse(screen.findViewById(R.id.showLeft).isShown());
        click(R.id.left_run_goal);
        assertTrue(screen.findViewById(R.id.showLeft).isShown());

        click(R.id.title_right_button);
        assertTrue(screen.findViewById(R.id.finish).isShown());
        assertEquals("戊", text(R.id.nickname));
        assertEquals("绑定手环", text(R.id.right_bind_button_id));
    }

    @Test
    public void goalsAndBodyDataFromTheRightMenu() throws Exception {
        signIn("15100000011");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.title_right_button);
        clickAndFollow(R.id.targetplan_tv);
        click(R.id.everyday_sleep);
        click(R.id.sleep); // the 8 hours
        click(R.id.sleep_setting);
        waitFor(() -> "480".equals(StandInServer.account("15100000011").get("sleepTarget")));
        click(R.id.sleep_li); // 7:30 in the time picker, then the 6 hours
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.sleep_left);
        click(R.id.sleep_setting);
        waitFor(() -> !"480".equals(StandInServer.account("15100000011").get("sleepTarget")));
        assertEquals("360", StandInServer.account("15100000011").get("sleepTarget"));

        clickAndFollow(R.id.targetplan_goal_testagain);
        click(R.id.weight_linear);
        pickInDialog(55); // 85 kg
        click(R.id.next);
        follow();
        ListView history = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3); // header, month, day
        assertEquals("85", StandInServer.account("15100000011").get("weight"));
        View day = history.getAdapter().getView(2, null, history);
        assertEquals("85kg(29.4)", ((TextView) day.findViewById(R.id.chag)).getText().toString());
    }

    @Test
    public void basicInformationKeepsTheStoredHeightAndWeightWhenOnlyOkIsPressed() throws Exception {
        String token = newAccount("15100000021");
        HttpUtil.httpPost("http://api001.fitband.example/fitband-web/account/updateBaseInfo", "{\"accessToken\":\"" + token
                + "\",\"height\":\"181\",\"weight\":\"62\"}");
        logIn("15100000021", "run123"); // keeps 181 cm and 62 kg
        open(new Intent(app(), BasicInformationActivity.class));
        assertEquals("181cm", text(R.id.stature));
        assertEquals("62kg", text(R.id.weight));
        click(R.id.button_ok);
        waitForStart(); // the BMI
        assertEquals("181", StandInServer.account("15100000021").get("height"));
        assertEquals("62", StandInServer.account("15100000021").get("weight"));
    }

    @Test
    public void aChallengeWithACodeIsJoinedAndShowsItsProgress() throws Exception {
        StandInServer.addActivity("湖边健步行", "LAKE21", 6000, 3, 10, "运动水杯");
        signIn("15100000012");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.title_right_button);
        clickAndFollow(R.id.dekaron);
        ListView all = ((PullToRefreshListView) screen.findViewById(R.id.task_home_listview)).getRefreshableView();
        pickRow(all, R.id.task_title_id, "湖边健步行");
        follow();
        click(R.id.left_task_starttast);
        clickInDialog(R.id.positive_btn); // 马上开始
        follow();
        type(R.id.task_code_input_id, "LAKE20");
        click(R.id.task_code_input_submit);
        Thread.sleep(500);
        assertNull(shadowOf(screen).getNextStartedActivity()); // a wrong code joins nothing
        type(R.id.task_code_input_id, "LAKE21");
        click(R.id.task_code_input_submit);
        follow();
        ListView progress = ((PullToRefreshListView) screen.findViewById(R.id.task_home_moment_listview)).getRefreshableView();
        waitFor(() -> rowOf(progress, R.id.task_moment_title_id, "湖边健步行") >= 0);
        View head = progress.getAdapter().getView(rowOf(progress, R.id.task_moment_title_id, "湖边健步行"), null, progress);
        assertEquals("0", ((TextView) head.findViewById(R.id.task_moment_finishday_id)).getText().toString());
        assertEquals("3", ((TextView) head.findViewById(R.id.task_moment_totalday_id)).getText().toString());
        assertEquals("任务目标6000步", ((TextView) head.findViewById(R.id.task_moment_totalgoalnum_id)).getText().toString());
    }

    @Test
    public void theDaysRankingListsWhoWalkedMostFirstAndMarksTheUser() throws Exception {
        String other = newAccount("15100000013");
        long today = new SimpleDateFormat("yyyyMMdd").parse(new SimpleDateFormat("yyyyMMdd").format(new Date())).getTime();
        HttpUtil.httpPost("http://p001.sync.example/app-api/sync/putdata", "{\"accessToken\":\"" + other
                + "\",\"items\":[{\"dataDate\":" + today + ",\"wi\":60,\"walks\":[3000,2345]}]}");
        signIn("15100000014");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.showLeft);
        click(R.id.left_leaderboard);
        ListView ranking = ((PullToRefreshListView) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("leftLeaderBoardFragment").getView().findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(ranking, R.id.steps, "5345") >= 0);
        View first = ranking.getAdapter().getView(rowOf(ranking, R.id.steps, "5345"), null, ranking);
        assertEquals("1", ((TextView) first.findViewById(R.id.rankingNumber)).getText().toString());
        int me = rowOf(ranking, R.id.nickname, (String) StandInServer.account("15100000014").get("nickname"));
        View mine = ranking.getAdapter().getView(me, null, ranking);
        assertTrue(Integer.parseInt(((TextView) mine.findViewById(R.id.rankingNumber)).getText().toString()) > 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rankingNumberme).getVisibility());
    }

    @Test
    public void aCompanysEmployeeJoinsATeamWithItsCodeAndPostsToItAndToItsTask() throws Exception {
        Map<String, List<String>> subsidiaries = new LinkedHashMap<String, List<String>>();
        subsidiaries.put("上海分公司", Arrays.asList("销售部"));
        StandInServer.addCorporation("远方物流", "YF2016", subsidiaries);
        StandInServer.addTeam("远方物流", null, "夜跑团", "NIGHT9", "李四");
        StandInServer.addTeamTask("夜跑团", "十日夜跑", 10);
        signIn("15100000015");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.showLeft);
        click(R.id.corporationteam);
        ListView companies = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        pickRow(companies, R.id.name, "远方物流");
        follow();
        click(R.id.team_rl);
        chooseInDialog("上海分公司");
        click(R.id.subsidiary_rl);
        chooseInDialog("销售部");
        click(R.id.realName_rl);
        typeInDialog("王五");
        type(R.id.corporationCode, "YF2016");
        click(R.id.title_right_button);
        waitFor(() -> screen.isFinishing());
        assertEquals("王五", StandInServer.account("15100000015").get("realName"));

        open(new Intent(app(), LeftCorporationActivity.class).putExtra("title", "远方物流"));
        pickRow(((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView(), R.id.name, "夜跑团");
        follow();
        waitFor(() -> "申请加入".equals(text(R.id.title_right_button)) && screen.findViewById(R.id.title_right_button).isShown());
        click(R.id.title_right_button);
        typeInDialog("NIGHT8");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("申请加入", text(R.id.title_right_button)); // a wrong code joins nothing
        click(R.id.title_right_button);
        typeInDialog("NIGHT9");
        waitFor(() -> "退出小组".equals(text(R.id.title_right_button)));
        waitFor(() -> "1".equals(text(R.id.hd_new))); // its task, counted on 群组活动
        clickAndFollow(R.id.dt_rl);
        clickAndFollow(R.id.title_right_button1);
        type(R.id.text, "今晚十公里");
        click(R.id.title_right_button);
        waitFor(() -> screen.isFinishing());
        open(new Intent(app(), TeamPostlistActivity.class).putExtra("id", teamId("夜跑团")));
        ListView posts = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(posts, R.id.content, "今晚十公里") >= 0);
        // the network package's post task sends one the same way
        open(new Intent(app(), WriteCommentActivity.class).putExtra("teamId", teamId("夜跑团")));
        Map<String, String> post = new LinkedHashMap<String, String>();
        post.put("teamId", teamId("夜跑团"));
        post.put("content", "明早五公里");
        new WriteCommentmsg(screen, null, post, new ArrayList<Bitmap>(), null, (WriteCommentActivity) screen).execute();
        waitFor(() -> screen.isFinishing());

        // the team's task: its page, and a message left on it
        open(new Intent(app(), TeamtastListActivity.class).putExtra("id", teamId("夜跑团")));
        pickRow(((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView(), R.id.name, "十日夜跑");
        follow();
        waitFor(() -> "参入资格：夜跑团的成员".equals(text(R.id.quolification)) && "剩余10天".equals(text(R.id.time)));
        click(R.id.teamround_right);
        type(R.id.send_e, "明晚继续");
        click(R.id.send);
        ListView taskPosts = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(taskPosts, R.id.content, "明晚继续") >= 0);
    }

    @Test
    public void aPostTakesAPhotoAndOneThatTheServerRefusesGivesBackTheSendButtonAndThePictureTile() throws Exception {
        signIn("15100000031");
        open(new Intent(app(), WriteCommentActivity.class).putExtra("teamId", "404")); // a team the user is not in
        ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 0, 0); // the picture tile, 拍照添加
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        type(R.id.text, "今晚十公里");
        click(R.id.title_right_button);
        waitFor(() -> "发送".equals(text(R.id.title_right_button)));
        assertTrue(screen.findViewById(R.id.title_right_button).isClickable());
        assertEquals(1, ((GridView) screen.findViewById(R.id.grid)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theLeftMenusFixedListsEndAPullAtTheirEnd() throws Exception {
        signIn("15100000032");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.showLeft);
        click(R.id.left_integral_exchange);
        FragmentActivity main = (FragmentActivity) screen;
        pullUpAtTheEnd(main.getSupportFragmentManager().findFragmentByTag("pointsforfragment").getView());
        // the 消费 page, which the menu's layout gives no entry
        main.getSupportFragmentManager().beginTransaction().add(R.id.center_frame, new LeftPaymentConsumeFragment()).commitNow();
        pullUpAtTheEnd(main.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView());
    }

    /** A finger drags the page's list up from its end and lets go; the pull has ended then. */
    private static void pullUpAtTheEnd(View page) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // laid out
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.books_listView_main);
        ListView rows = list.getRefreshableView();
        while (rows.getLastVisiblePosition() < rows.getCount() - 1) { // scrolled to the end
            rows.scrollListBy(rows.getHeight() / 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        long t = SystemClock.uptimeMillis();
        int y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y - 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 100, y - 600, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aMessageIsCountedUnreadUntilItsListIsOpened() throws Exception {
        signIn("15100000016");
        StandInServer.sendMessage("15100000016", "3", "群组通知", "晨跑小组今晚七点集合");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.showLeft);
        click(R.id.left_message);
        ListView kinds = ((PullToRefreshListView) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("message_fragment").getView().findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(kinds, R.id.message, "1") >= 0);
        assertEquals("群组消息", ((TextView) kinds.getAdapter().getView(rowOf(kinds, R.id.message, "1"), null, kinds)
                .findViewById(R.id.title)).getText().toString());
        pickRow(kinds, R.id.title, "群组消息");
        follow();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(list, R.id.content, "晨跑小组今晚七点集合") >= 0);
        assertEquals(View.VISIBLE, list.getAdapter().getView(rowOf(list, R.id.content, "晨跑小组今晚七点集合"), null, list)
                .findViewById(R.id.unread).getVisibility());

        open(new Intent(app(), LeftMessageList.class).putExtra("msgType", "3")); // once listed, it is read
        ListView again = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(again, R.id.content, "晨跑小组今晚七点集合") >= 0);
        assertEquals(View.INVISIBLE, again.getAdapter().getView(rowOf(again, R.id.content, "晨跑小组今晚七点集合"), null, again)
                .findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void thePasswordIsChangedOnlyAfterTheCurrentOneIsGiven() throws Exception {
        signIn("15100000017");
        open(new Intent(app(), SlidingActivity.class));
        click(R.id.title_right_button);
        clickAndFollow(R.id.rightfragmentsetting);
        clickAndFollow(R.id.rightsetting_accountsecurity_rl);
        click(R.id.password_next);
        type(R.id.ps_old, "run124");
        ShadowToast.reset();
        click(R.id.title_right_button);
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(screen.findViewById(R.id.ps1).isShown());
        type(R.id.ps_old, "run123");
        click(R.id.title_right_button);
        waitFor(() -> screen.findViewById(R.id.ps1).isShown());
        type(R.id.ps1, "run789");
        type(R.id.ps2, "run789");
        click(R.id.botton_ok);
        waitFor(() -> screen.isFinishing());
        assertEquals("run789", StandInServer.account("15100000017").get("password"));
    }

    @Test(timeout = 90000)
    public void theBraceletIsBoundFromTheRightMenuItsStepsAreSyncedAndTheNewerFirmwareFlashed() throws Exception {
        signIn("15100000018");
        Context context = app();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        com.calnenix.baiduwallet.util.QuinticBleAPISdk.resultDeviceAll = null;
        for (Class<?> held : new Class<?>[]{QuinticScanner.class, QuinticDeviceFactory.class}) {
            java.lang.reflect.Field once = held.getDeclaredField("instance");
            once.setAccessible(true);
            once.set(null, null); // scanning with this test's phone, not with the one of a test before
        }
        Bracelet bracelet = new Bracelet("C0:00:00:00:16:18", 300);
        java.lang.reflect.Field serial = Bracelet.class.getDeclaredField("serial");
        serial.setAccessible(true);
        serial.set(bracelet, "SN0000001618"); // a bracelet of its own: the other tests' one is bound to their accounts
        int[] halfHours = new int[48];
        halfHours[2] = 4321;
        bracelet.setSteps(new Date(), halfHours);
        bracelet.powerOn(context);
        try {
            open(new Intent(app(), SlidingActivity.class));
            click(R.id.title_right_button);
            click(R.id.right_bind_button_id);
            ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("leftHardManageFirstFragment")
                    .getView().findViewById(R.id.binding).performClick();
            follow(); // the search
            follow(); // found
            click(R.id.botton_next);
            follow(); // lit
            click(R.id.botton_next);
            waitFor(() -> screen.isFinishing());
            assertEquals("手环绑定成功", ShadowToast.getTextOfLatestToast());
            JSONObject bound = new JSONObject(HttpUtil.httpPost("http://api.fitband.example/band-web/device/listbinddevice",
                    "{\"accessToken\":\"" + prefs().getString("accessToken", "") + "\"}")).getJSONArray("devices").getJSONObject(0);
            assertEquals("C0:00:00:00:16:18", bound.getString("deviceAddress"));

            open(new Intent(app(), ConnectBluetoothActivity.class)); // as the day page's pull opens it
            waitFor(() -> dialogSays(R.id.message, "当前固件有最新版本310可更新，是否更新？"));
            clickInDialog(R.id.positive_btn); // the right menu offers it when it opens next
            waitFor(() -> screen.isFinishing());
            long today = new SimpleDateFormat("yyyyMMdd").parse(new SimpleDateFormat("yyyyMMdd").format(new Date())).getTime();
            JSONObject day = new JSONObject(HttpUtil.httpPost("http://api002.syncband.example/ss/sync/getdata",
                    "{\"accessToken\":\"" + prefs().getString("accessToken", "") + "\",\"dataDate\":\"" + today + "\"}"));
            assertEquals(4321, day.getInt("steps"));

            open(new Intent(app(), SlidingActivity.class));
            waitFor(() -> dialogSays(R.id.title, "升级提示"));
            clickInDialog(R.id.positive_btn);
            waitFor(() -> bracelet.getVersion() == 310 && "升级成功！时间正在后台同步.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            com.calnenix.baiduwallet.util.QuinticBleAPISdk.getInstanceFactory(context).abort();
            com.calnenix.baiduwallet.util.QuinticBleAPISdk.resultDeviceAll = null;
        }
    }

    @Test(timeout = 90000)
    public void theBraceletsTransitCardIsAddedToTheWalletAndItsBalanceSynced() throws Exception {
        signIn("15100000019");
        Context context = app();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        com.calnenix.baiduwallet.util.QuinticBleAPISdk.resultDeviceAll = null;
        Bracelet bracelet = new Bracelet("C0:00:00:00:16:19", 300);
        bracelet.setCard("1000753100012345", 2345);
        bracelet.powerOn(context);
        HttpUtil.httpPost("http://api.example/app-web/device/binddevice", "{\"accessToken\":\"" + prefs().getString("accessToken", "")
                + "\",\"deviceAddress\":\"C0:00:00:00:16:19\",\"deviceSerial\":\"SN1619\"}");
        prefs().edit().putString("blindDeviceId", "C0:00:00:00:16:19").putString("deviceSerial", "SN1619")
                .putInt("RING_VERSION_NOW", 300).commit(); // as the bind screen keeps them
        try {
            open(new Intent(app(), SlidingActivity.class));
            click(R.id.showLeft);
            click(R.id.left_wallet);
            View wallet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("leftwallerFragment").getView();
            waitFor(() -> wallet.findViewById(R.id.wallet_addcard_rel).isShown());
            wallet.findViewById(R.id.wallet_addcard_rel).performClick();
            wallet.findViewById(R.id.city_beijing_rel).performClick();
            ShadowLooper.idleMainLooper();
            follow(); // reads the card's number and balance, then binds it
            waitFor(() -> screen.isFinishing());

            open(new Intent(app(), SlidingActivity.class));
            click(R.id.showLeft);
            click(R.id.left_wallet);
            View card = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("leftwallerFragment").getView();
            waitFor(() -> card.findViewById(R.id.wallet_normal_rl).isShown());
            card.findViewById(R.id.wallet_button_sycn).performClick();
            clickInDialog(R.id.positive_btn);
            waitFor(() -> "23.45".equals(((TextView) card.findViewById(R.id.wallet_othermoney)).getText().toString()));
            JSONObject info = new JSONObject(HttpUtil.httpPost("http://api.ringapp.example/ringapp-web/wallet/getCardInfo",
                    "{\"accessToken\":\"" + prefs().getString("accessToken", "") + "\"}"));
            assertEquals("1000753100012345", info.getString("cardSerial"));
            assertEquals("23.45", info.getString("balance"));
        } finally {
            com.calnenix.baiduwallet.util.QuinticBleAPISdk.getInstanceFactory(context).abort();
            com.calnenix.baiduwallet.util.QuinticBleAPISdk.resultDeviceAll = null;
        }
    }

    @Test
    public void aTeamPostsPictureOpensLargeFromTheServer() throws Exception {
        Map<String, List<String>> subsidiaries = new LinkedHashMap<String, List<String>>();
        subsidiaries.put("总部", Arrays.asList("行政部"));
        StandInServer.addCorporation("山水旅行", "SS2017", subsidiaries);
        StandInServer.addTeam("山水旅行", null, "登山队", "HILL7", "赵六");
        signIn("15100000020");
        String token = prefs().getString("accessToken", "");
        JSONObject apply = new JSONObject(HttpUtil.httpPost("http://api.example/web/subsidiary/list", "{\"corporationId\":\""
                + corporationId("山水旅行") + "\"}")).getJSONArray("subsidiaries").getJSONObject(0);
        HttpUtil.httpPost("http://api.example/web/corporationUser/apply", "{\"accessToken\":\"" + token + "\",\"corporationId\":\""
                + corporationId("山水旅行") + "\",\"corporationCode\":\"SS2017\",\"subsidiaryId\":\"" + apply.getString("id")
                + "\",\"departmentId\":\"" + apply.getJSONArray("departments").getJSONObject(0).getString("id") + "\",\"name\":\"孙七\"}");
        String team = teamId("登山队");
        HttpUtil.httpPost("http://api001.teamapp.example/teamapp-web/corporationTeam/apply",
                "{\"accessToken\":\"" + token + "\",\"id\":\"" + team + "\",\"teamCode\":\"HILL7\"}");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 13, 10, (byte) 0xff, (byte) 0xd9};
        MultipartPostClient post = new MultipartPostClient("http://api001.sportsband.example/sportsband-web/teamPost/publish");
        post.addFile("attachment1", "image.jpg", "image/jpeg", picture);
        post.addString("accessToken", token);
        post.addString("teamId", team);
        post.addString("content", "山顶");
        assertEquals("0000", new JSONObject(post.getResponseText()).getString("returnCode"));
        post.close();

        open(new Intent(app(), TeamPostlistActivity.class).putExtra("id", team));
        ListView posts = ((PullToRefreshListView) screen.findViewById(R.id.books_listView_main)).getRefreshableView();
        waitFor(() -> rowOf(posts, R.id.content, "山顶") >= 0);
        posts.getAdapter().getView(rowOf(posts, R.id.content, "山顶"), null, posts).findViewById(R.id.logo1).performClick();
        Intent big = shadowOf(screen).getNextStartedActivity();
        assertEquals(BigpicActivity1.class.getName(), big.getComponent().getClassName());
        String[] urls = big.getStringArrayExtra("big_pic");
        assertEquals(1, urls.length);
        java.io.InputStream in = new java.net.URL(urls[0]).openStream();
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            got.write(b);
        }
        in.close();
        assertTrue(Arrays.equals(picture, got.toByteArray()));
        open(big.setFlags(0));
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    // ---- through the screens, each started by the intent the one before sent ----

    private static String corporationId(String name) throws Exception {
        JSONObject list = new JSONObject(HttpUtil.httpPost("http://api001.example/app-web/corporation/list", "{}"));
        for (int i = 0; i < list.getJSONArray("corporations").length(); i++) {
            if (name.equals(list.getJSONArray("corporations").getJSONObject(i).getString("name"))) {
                return list.getJSONArray("corporations").getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError("no company " + name);
    }

    /** A new account (phone, password run123) made on the stand-in server; its access token. */
    private static String newAccount(String phone) throws Exception {
        String a = "http://api001.fitband.example/fitband-web/";
        HttpUtil.httpPost(a + "verificationCode/get", "{\"mobile\":\"" + phone + "\",\"type\":\"1\"}");
        String token = new JSONObject(HttpUtil.httpPost(a + "verificationCode/validate", "{\"mobile\":\"" + phone
                + "\",\"type\":\"1\",\"code\":\"" + StandInServer.lastCode(phone) + "\"}")).getString("token");
        return new JSONObject(HttpUtil.httpPost(a + "account/register", "{\"username\":\"" + phone
                + "\",\"password\":\"run123\",\"token\":\"" + token + "\"}")).getString("accessToken");
    }

    /** The id of the team of this name, as the team list of the signed-in user's company gives it. */
    private String teamId(String name) throws Exception {
        JSONObject list = new JSONObject(HttpUtil.httpPost("http://api001.teamapp.example/teamapp-web/corporationTeam/list",
                "{\"accessToken\":\"" + prefs().getString("accessToken", "") + "\"}"));
        for (int i = 0; i < list.getJSONArray("teams").length(); i++) {
            if (name.equals(list.getJSONArray("teams").getJSONObject(i).getString("name"))) {
                return list.getJSONArray("teams").getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError("no team " + name);
    }

    /** Types into the input dialog that the screen shows, and confirms. */
    private void typeInDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.body) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.body)).setText(text);
        clickInDialog(R.id.confirm_btn);
    }

    /** Clicks the row of the list whose view with this id shows this text, once the list shows it. */
    private void pickRow(ListView list, int id, String text) throws Exception {
        waitFor(() -> rowOf(list, id, text) >= 0);
        int row = rowOf(list, id, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static int rowOf(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(id) != null && text.contentEquals(((TextView) row.findViewById(id)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** A new account (phone, password run123) made on the stand-in server, logged in on the first login screen. */
    private void signIn(String phone) throws Exception {
        newAccount(phone);
        assertEquals(SlidingActivity.class.getName(), logIn(phone, "run123").getComponent().getClassName());
    }

    /** Whether the dialog that the screen shows has this text in its view with this id. */
    private static boolean dialogSays(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                && text.contentEquals(((TextView) dialog.findViewById(id)).getText());
    }

    private void clickInDialog(int id) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the row at this position in the list dialog that the screen shows. */
    private void pickInDialog(int position) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Registers from the start menu as a personal user, through to the guide. */
    private void register(String phone, String password, String nickname) throws Exception {
        open(new Intent(app(), MainActivity.class));
        clickAndFollow(R.id.button_login);
        clickAndFollow(R.id.register);
        type(R.id.PH_num, phone);
        click(R.id.acquire_code);
        waitFor(() -> screen.findViewById(R.id.PH_code).isShown());
        type(R.id.PH_code, StandInServer.lastCode(phone));
        click(R.id.is_read);
        click(R.id.register);
        waitFor(() -> screen.findViewById(R.id.a_pw).isShown());
        type(R.id.a_pw, password);
        type(R.id.b_pw, password);
        click(R.id.register_next);
        follow();
        type(R.id.nickname, nickname);
        click(R.id.button_ok);
        follow(); // basic information: the defaults 170 cm, 70 kg, 24
        click(R.id.button_ok);
        follow(); // BMI
        clickAndFollow(R.id.botton_ok);
        click(R.id.personlplan_setting);
        waitFor(() -> screen.findViewById(R.id.sleep_setting).isShown());
        click(R.id.sleep_setting);
        follow();
    }

    /** Picks the row with this text in the list dialog that the screen shows. */
    private void chooseInDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.name) != null && text.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Logs in on the first login screen; the screen it opens, or null when none opens. */
    private Intent logIn(String phone, String password) throws Exception {
        open(new Intent(app(), LoginFirstActivity.class));
        type(R.id.username, phone);
        type(R.id.password, password);
        ShadowToast.reset();
        click(R.id.botton_ok);
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void follow() throws Exception {
        open(waitForStart());
    }

    private void clickAndFollow(int id) throws Exception {
        click(id);
        follow();
    }

    private void click(int id) {
        View v = screen.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent waitForStart() throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("accessToken", Context.MODE_PRIVATE);
    }
}
