package cn.quatevia.setting;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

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

    /** Empty feedback gets the screen's own message and is not sent; a text is stored by the server. */
    @Test
    public void feedbackIsStoredAndAnEmptyOneIsAskedFor() throws Exception {
        signedUp("13800003331", "abc123");
        FeedBackActivity_ feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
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
        SettingMessageActivity_ screen = Robolectric.buildActivity(SettingMessageActivity_.class).setup().get();
        SSSettingBox voice = (SSSettingBox) screen.findViewById(R.id.message_set_voice);
        voice.getRightButton().performClick();
        assertFalse(configPref.messageVoice().get());

        ((SSSettingBox) screen.findViewById(R.id.message_get_new_msg)).getRightButton().performClick();
        assertFalse(configPref.getNewMessage().get());
        assertFalse(voice.isShown());
        assertEquals("已关闭新消息通知，将不会收到消息提醒",
                ((TextView) screen.findViewById(R.id.message_setting_content)).getText().toString());

        screen = Robolectric.buildActivity(SettingMessageActivity_.class).setup().get();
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
        UserBindAccountActivity_ screen = Robolectric.buildActivity(UserBindAccountActivity_.class).setup().get();
        screen.findViewById(R.id.bind_account_qq).performClick();
        Field f = UserBindAccountActivity.class.getDeclaredField("tencentUtils");
        f.setAccessible(true);
        Field l = TencentUtils.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((IUiListener) l.get(f.get(screen))).onComplete(new JSONObject().put("access_token", "qq-token-5").put("openid", "qq-5"));
        waitFor(() -> "QQ登录绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        screen = Robolectric.buildActivity(UserBindAccountActivity_.class).setup().get();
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
}
