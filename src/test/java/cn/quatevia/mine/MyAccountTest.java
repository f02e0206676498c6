package cn.quatevia.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private static final String A = "http://api001.fitband.example/fitband-web/";

    /** The profile shows the stored nickname; a real name saved on its edit screen comes back to it. */
    @Test
    public void realNameEditedFromTheProfileIsShownAndStored() throws Exception {
        String accessToken = signedUp("13800001111", "abc123");

        Context context = RuntimeEnvironment.getApplication();
        UserPref_ userPref = new UserPref_(context);
        userPref.nickname().put("跑步的人");

        MyAccountActivity_ account = Robolectric.buildActivity(MyAccountActivity_.class).setup().get();
        assertEquals("跑步的人", content(account, R.id.item_nickname));

        account.findViewById(R.id.item_name).performClick();
        ShadowActivity.IntentForResult next = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MyAccountChangeRealNameActivity_.class.getName(), next.intent.getComponent().getClassName());

        MyAccountChangeRealNameActivity_ edit = Robolectric.buildActivity(MyAccountChangeRealNameActivity_.class,
                next.intent).setup().get();
        ((EditText) edit.findViewById(R.id.real_name)).setText("张三");
        edit.findViewById(R.id.my_change_realname_save).performClick();
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(edit.isFinishing());

        shadowOf(account).receiveResult(next.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("张三", content(account, R.id.item_name));
        assertEquals("张三", userPref.realName().get());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** A photo taken for the avatar goes to the crop screen, also when the screen was made again meanwhile. */
    @Test
    public void aPhotoTakenWhileTheScreenIsMadeAgainIsCropped() throws Exception {
        signedUp("13800001113", "abc123");
        ActivityController<MyAccountActivity_> controller = Robolectric.buildActivity(MyAccountActivity_.class).setup();
        controller.get().findViewById(R.id.item_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the camera
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        MyAccountActivity_ again = controller.recreate().get();
        again.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    /** The district is picked from the server's area lists (province, city, county) and stored as their codes. */
    @Test
    public void districtPickedFromTheServersAreaListsIsShownAndStored() throws Exception {
        String phone = "13800001112";
        signedUp(phone, "abc123");

        MyAccountActivity_ account = Robolectric.buildActivity(MyAccountActivity_.class).setup().get();
        account.findViewById(R.id.item_area).performClick();
        ShadowActivity.IntentForResult toProvince = shadowOf(account).getNextStartedActivityForResult();
        Activity province = pick(toProvince.intent, R.id.listview_province, 2); // 广东
        ShadowActivity.IntentForResult toCity = shadowOf(province).getNextStartedActivityForResult();
        Activity city = pick(toCity.intent, R.id.listview_city, 1); // 深圳
        ShadowActivity.IntentForResult toCounty = shadowOf(city).getNextStartedActivityForResult();
        Activity county = pick(toCounty.intent, R.id.listview_country, 1); // 南山区
        assertTrue(county.isFinishing());

        shadowOf(city).receiveResult(toCounty.intent, shadowOf(county).getResultCode(), shadowOf(county).getResultIntent());
        shadowOf(province).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        for (int i = 0; i < 100 && !province.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(account).receiveResult(toProvince.intent, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        assertEquals("广东 深圳 南山区", content(account, R.id.item_area));
        Map<String, Object> stored = StandInServer.account(phone);
        assertEquals("440000", stored.get("province"));
        assertEquals("440300", stored.get("city"));
        assertEquals("440305", stored.get("county"));
    }

    /** Starts the screen, waits for the server's area list and taps its row. */
    private static Activity pick(Intent intent, int listId, int row) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < 100 && list.getAdapter().getCount() <= row; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).performItemClick(row);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String content(Activity activity, int itemId) {
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.content)).getText().toString();
    }

    /** Registers the phone on the stand-in server and signs the app in with it, as a login does. */
    public static String signedUp(String phone, String password) throws Exception {
        StandInServer.start();
        post("verificationCode/get", "mobile=" + phone + "&type=1");
        String token = post("verificationCode/validate", "mobile=" + phone + "&type=1&code="
                + StandInServer.lastCode(phone)).getString("token");
        String accessToken = post("account/register", "username=" + phone + "&password=" + password + "&token=" + token)
                .getString("accessToken");
        UserPref_ userPref = new UserPref_(RuntimeEnvironment.getApplication());
        userPref.accessToken().put(accessToken);
        userPref.mobile().put(phone);
        return accessToken;
    }

    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(A + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        return reply;
    }
}
