package cn.quatevia.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.wxapi.WxUtil;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.post;
import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the settings page opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Starts the screen as Android would; it is closed after the test (they listen for the app's events). */
    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Empty feedback gets the screen's own message and is not sent; a text is stored by the server. */
    @Test
    public void feedbackIsStoredAndAnEmptyOneIsAskedFor() throws Exception {
        signedUp("13800003331", "abc123");
        FeedBackActivity_ feedback = open(FeedBackActivity_.class);
        feedback.findViewById(R.id.feed_back_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("同步太慢了");
        feedback.findViewById(R.id.feed_back_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("同步太慢了"), StandInServer.account("13800003331").get("feedback"));
    }

    /** Each switch is stored at once; with new-message notifications off the sound and vibration rows hide. */
    @Test
    public void messageSettingsAreKeptInThePrefs() {
        ConfigPref_ configPref = new ConfigPref_(RuntimeEnvironment.getApplication());
        SettingMessageActivity_ screen = open(SettingMessageActivity_.class);
        SSSettingBox voice = (SSSettingBox) screen.findViewById(R.id.message_set_voice);
        voice.getRightButton().performClick();
        assertFalse(configPref.messageVoice().get());

        ((SSSettingBox) screen.findViewById(R.id.message_get_new_msg)).getRightButton().performClick();
        assertFalse(configPref.getNewMessage().get());
        assertFalse(voice.isShown());
        assertEquals("已关闭新消息通知，将不会收到消息提醒",
                ((TextView) screen.findViewById(R.id.message_setting_content)).getText().toString());

        screen = open(SettingMessageActivity_.class);
        assertFalse(screen.findViewById(R.id.message_set_voice).isShown());
        ((SSSettingBox) screen.findViewById(R.id.message_get_new_msg)).getRightButton().performClick();
        voice = (SSSettingBox) screen.findViewById(R.id.message_set_voice);
        assertTrue(voice.isShown());
        assertEquals(R.drawable.setting_number_bonded_off, shadowOf(voice.getRightButton().getDrawable()).getCreatedFromResId());
        assertTrue(configPref.messageShake().get());
    }

    /** QQ (its stand-in answered as QQ would) is bound on the server, shows as bound when the page opens again, and is unbound. */
    @Test
    public void qqAccountIsBoundListedAndUnbound() throws Exception {
        signedUp("13800003332", "abc123");
        UserBindAccountActivity_ screen = open(UserBindAccountActivity_.class);
        screen.findViewById(R.id.bind_account_qq).performClick();
        Field f = UserBindAccountActivity.class.getDeclaredField("tencentUtils");
        f.setAccessible(true);
        Field l = TencentUtils.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((IUiListener) l.get(f.get(screen))).onComplete(new JSONObject().put("access_token", "qq-token-5").put("openid", "qq-5"));
        waitFor(() -> "QQ登录绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        screen = open(UserBindAccountActivity_.class);
        ImageView qq = ((SSSettingBox) screen.findViewById(R.id.bind_account_qq)).getRightButton();
        waitFor(() -> shadowOf(qq.getDrawable()).getCreatedFromResId() == R.drawable.setting_number_bonded_on);
        assertEquals("qq-5", new UserPref_(RuntimeEnvironment.getApplication()).qqOpenid().get());
        screen.findViewById(R.id.bind_account_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "第三方账号解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.setting_number_bonded_off, shadowOf(qq.getDrawable()).getCreatedFromResId());
        assertEquals(0, post("tpaccount/list", "accessToken=" + new UserPref_(RuntimeEnvironment.getApplication())
                .accessToken().get()).getJSONArray("tpAccounts").length());
    }

    /** A code sent to the bound phone sets a new password; the app signs out and only the new password logs in. */
    @Test
    public void passwordChangedWithACodeToTheBoundPhone() throws Exception {
        signedUp("13800003333", "abc123");
        String signUpCode = StandInServer.lastCode("13800003333");
        ChangePasswordActivity_ screen = open(ChangePasswordActivity_.class);
        SSEditBox code = (SSEditBox) screen.findViewById(R.id.verify_code);
        code.getRightButton().performClick();
        waitFor(() -> !signUpCode.equals(StandInServer.lastCode("13800003333")));
        code.getEditText().setText(StandInServer.lastCode("13800003333"));
        ((EditText) screen.findViewById(R.id.passwd).findViewById(R.id.content)).setText("new456");
        screen.findViewById(R.id.set_new_password).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountMainActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13800003333", next.getStringExtra("oldMobile"));
        assertEquals("", new UserPref_(RuntimeEnvironment.getApplication()).accessToken().get());
        assertEquals("b001", post("account/login", "username=13800003333&password=abc123").getString("returnCode"));
        assertEquals("0000", post("account/login", "username=13800003333&password=new456").getString("returnCode"));
    }

    /** The old phone's code opens the new-phone screen, whose code binds the new phone: it logs in, the old one no longer. */
    @Test
    public void phoneChangedFromTheOldNumberToANewOne() throws Exception {
        signedUp("13800003334", "abc123");
        String signUpCode = StandInServer.lastCode("13800003334");
        OldMobileUnbindActivity_ old = open(OldMobileUnbindActivity_.class);
        SSEditBox code = (SSEditBox) old.findViewById(R.id.verify_code);
        code.getRightButton().performClick();
        waitFor(() -> !signUpCode.equals(StandInServer.lastCode("13800003334")));
        code.getEditText().setText(StandInServer.lastCode("13800003334"));
        old.findViewById(R.id.found_pwd_bind).performClick();
        waitFor(old::isFinishing);
        assertEquals(NewMobileInbindActivity_.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());

        NewMobileInbindActivity_ screen = open(NewMobileInbindActivity_.class);
        ((EditText) screen.findViewById(R.id.setting_change_mobile_input_content)).setText("13800003335");
        screen.findViewById(R.id.setting_change_mobile_get_code).performClick();
        waitFor(() -> StandInServer.lastCode("13800003335") != null);
        ((EditText) screen.findViewById(R.id.setting_change_mobile_code_edit)).setText(StandInServer.lastCode("13800003335"));
        screen.findViewById(R.id.setting_change_mobile_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("手机号码更换成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserBindAccountActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800003335", new UserPref_(RuntimeEnvironment.getApplication()).mobile().get());
        assertEquals("0000", post("account/login", "username=13800003335&password=abc123").getString("returnCode"));
        assertEquals("b001", post("account/login", "username=13800003334&password=abc123").getString("returnCode"));
    }

    /** QQ Health: a QQ account signed in through its stand-in is bound and switched on; the switch then turns it off. */
    @Test
    public void qqHealthIsBoundWithTheQqAccountAndSwitched() throws Exception {
        signedUp("13800003336", "abc123");
        TencentBindActivity_ screen = open(TencentBindActivity_.class);
        TextView nick = (TextView) screen.findViewById(R.id.tencent_bind_nick);
        waitFor(() -> "未绑定".contentEquals(nick.getText()));
        screen.findViewById(R.id.tencent_bind_button).performClick();
        Field f = TencentBindActivity.class.getDeclaredField("tencentUtils");
        f.setAccessible(true);
        Field l = TencentUtils.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((IUiListener) l.get(f.get(screen))).onComplete(new JSONObject().put("access_token", "qq-token-6").put("openid", "qq-6"));
        ImageView button = (ImageView) screen.findViewById(R.id.tencent_bind_button);
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.tencent_turn_off);
        assertEquals(StandInServer.account("13800003336").get("nickname"), nick.getText().toString());
        assertEquals(Boolean.TRUE, StandInServer.account("13800003336").get("qqHealth"));

        button.performClick();
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.tencent_turn_on);
        assertEquals(null, StandInServer.account("13800003336").get("qqHealth"));
    }

    /** WeChat Sport: the app server's token registers the bracelet on WeChat's device platform; the page then shows it bound. */
    @Test
    public void weChatSportBindsTheBraceletThroughWeChatsDevicePlatform() throws Exception {
        WxUtil.qrticket = null;
        signedUp("13800003337", "abc123");
        WeChatBindActivity_ screen = open(WeChatBindActivity_.class);
        Button button = (Button) screen.findViewById(R.id.wechat_bind_btn);
        waitFor(() -> "绑定微信运动".contentEquals(button.getText()));
        button.performClick();
        waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast())); // the ticket goes to WeChat

        WeChatBindActivity_ again = open(WeChatBindActivity_.class);
        waitFor(() -> "查看微信运动排行榜".contentEquals(((Button) again.findViewById(R.id.wechat_bind_btn)).getText()));
        assertEquals("已绑定微信运动，可查看好友排行", ((TextView) again.findViewById(R.id.wechat_bind_hint)).getText().toString());
    }
}
