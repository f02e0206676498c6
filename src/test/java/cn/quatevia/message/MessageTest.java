package cn.quatevia.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.user.WebViewShareActivity_;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static cn.quatevia.mine.MyAccountTest.signedUp;
import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The push client id is registered with push/config; a message the server pushes comes as a
     * notification that opens the message list, which shows it; the kinds' list then shows it read.
     */
    @Test
    public void pushedMessageIsNotifiedAndListed() throws Exception {
        signedUp("13800004441", "abc123");
        Context app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().initialize(app);
        ShadowLooper.idleMainLooper();
        String cid = PushManager.getInstance().getClientid(app);
        assertEquals(cid, new ConfigPref_(app).getuiClientId().get());
        String payload = null; // once push/config has answered, the server pushes to this client
        for (int i = 0; i < 100 && payload == null; i++, Thread.sleep(50), ShadowLooper.idleMainLooper()) {
            payload = StandInServer.pushMessage(cid, "1", "周末健步走活动开始报名啦", "本周六上午九点");
        }

        PushManager.getInstance().deliver(app, payload.getBytes("UTF-8"));
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(33472);
        assertEquals("周末健步走活动开始报名啦", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(new UserPref_(app).isHaveMessage().get());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ActivityMain_.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(MessageTypeListActivity_.class.getName(), opens[1].getComponent().getClassName());

        MessageListActivity_ list = Robolectric.buildActivity(MessageListActivity_.class, opens[2]).setup().get();
        waitFor(() -> list.mList.size() == 1);
        assertEquals("周末健步走活动开始报名啦", list.mList.get(0).msgSubject);

        MessageTypeListActivity_ kinds = Robolectric.buildActivity(MessageTypeListActivity_.class, opens[1]).setup().get();
        waitFor(() -> kinds.mList.size() == 1);
        assertEquals("系统通知", kinds.mList.get(0).title);
        assertEquals("周末健步走活动开始报名啦", kinds.mList.get(0).content);
        assertEquals(0, kinds.mList.get(0).hint);
        assertFalse(new UserPref_(app).isHaveMessage().get());
    }

    /** A message pushed with a link opens its page from its row in the list. */
    @Test
    public void aMessagesLinkOpensFromItsRow() throws Exception {
        signedUp("13800004442", "abc123");
        Context app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().initialize(app);
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("msgType", 2L);
        message.put("type", "1");
        message.put("title", "周末健步走活动开始报名啦");
        message.put("content", "本周六上午九点");
        message.put("url", "http://p001.fitband.example/app-api/activity/page?id=2");
        String cid = PushManager.getInstance().getClientid(app);
        Object held = null; // once push/config has answered, the server pushes to this account
        for (int i = 0; i < 100 && held == null; i++, Thread.sleep(50), ShadowLooper.idleMainLooper()) {
            StandInServer.push(cid, message);
            held = StandInServer.account("13800004442").get("messages");
        }

        MessageListActivity_ list = Robolectric.buildActivity(MessageListActivity_.class,
                new Intent(app, MessageListActivity_.class).putExtra("typeCode", "1")).setup().get();
        waitFor(() -> list.mList.size() == 1);
        list.mAdapter.getView(0, null, list.messageListView.getRefreshableView())
                .findViewById(R.id.item_message_text_content).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewShareActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://p001.fitband.example/app-api/activity/page?id=2", page.getStringExtra("url"));
    }

    /** A message of a style the app has no own row for (here 3) is listed and its row shows as text. */
    @Test
    @SuppressWarnings("unchecked")
    public void aMessageOfAnotherStyleIsListedAndShown() throws Exception {
        signedUp("13800004443", "abc123");
        Context app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().initialize(app);
        String cid = PushManager.getInstance().getClientid(app);
        List<?> held = null; // once push/config has answered, the server pushes to this account
        for (int i = 0; i < 100 && held == null; i++, Thread.sleep(50), ShadowLooper.idleMainLooper()) {
            StandInServer.pushMessage(cid, "1", "新版本的活动页面已经上线", "欢迎体验");
            held = (List<?>) StandInServer.account("13800004443").get("messages");
        }
        ((Map<String, Object>) held.get(0)).put("msgStyle", "3"); // as the operator's newer pages send it

        MessageListActivity_ list = Robolectric.buildActivity(MessageListActivity_.class,
                new Intent(app, MessageListActivity_.class).putExtra("typeCode", "1")).setup().get();
        waitFor(() -> list.mList.size() == 1);
        ShadowLooper.idleMainLooper(); // the list lays its row out
        View row = list.mAdapter.getView(0, null, list.messageListView.getRefreshableView());
        assertNotNull("no row for the message", row);
        assertEquals("新版本的活动页面已经上线",
                ((TextView) row.findViewById(R.id.item_message_text_content)).getText().toString());
    }
}
