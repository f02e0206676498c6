package cn.quatevia.setting;

import android.widget.EditText;

import cn.quatevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
