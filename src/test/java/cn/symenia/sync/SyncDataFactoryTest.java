package cn.symenia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import cn.symenia.sync.exception.SyncException;
import cn.symenia.sync.http.HttpUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Uploads a day of bracelet data through the sync library to the stand-in server and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataFactoryTest {
    private static final String A = "http://api001.fitband.example/fitband-web/";

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** A new account on the stand-in server (code, register, login); returns its access token. */
    private static String signUp(String phone) throws Exception {
        HttpUtil.httpPost(A + "verificationCode/get", "{\"mobile\":\"" + phone + "\",\"type\":\"1\"}");
        String token = new JSONObject(HttpUtil.httpPost(A + "verificationCode/validate", "{\"mobile\":\"" + phone
                + "\",\"type\":\"1\",\"code\":\"" + StandInServer.lastCode(phone) + "\"}")).getString("token");
        HttpUtil.httpPost(A + "account/register", "{\"username\":\"" + phone + "\",\"password\":\"pw1234\",\"token\":\"" + token + "\"}");
        return new JSONObject(HttpUtil.httpPost(A + "account/login", "{\"username\":\"" + phone
                + "\",\"password\":\"pw1234\"}")).getString("accessToken");
    }

    @Test
    public void uploadedDayIsListedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String accessToken = signUp("13900000042");
        SyncDataFactory factory = SyncDataFactory.getInstall("https://p001.sync.example/app-api/");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        long midnight = factory.tasktimeSystem(today);

        final List<Object> got = new ArrayList<Object>();
        final CountDownLatch listed = new CountDownLatch(1);
        factory.getSyncDateList(context, accessToken, "1.0", new DateListCallbackListener() {
            public void onFinish(SyncDataDTListInfo info) {
                got.add(info.getDateList());
                listed.countDown();
            }

            public void onError(SyncException error) {
                got.add(error.getErrorCode() + " " + error.getMessage());
                listed.countDown();
            }
        });
        assertTrue(listed.await(20, TimeUnit.SECONDS));
        List<?> due = (List<?>) got.get(0);
        assertEquals(7, due.size());
        assertEquals(midnight, due.get(6));

        PutSyncDataInfo day = new PutSyncDataInfo();
        day.setDate(today);
        day.setDeviceCode("C8:FD:19:00:00:01");
        day.setWalkInterval(10);
        day.setWalkSteps(new Integer[]{120, 0, 300});
        SleepInfo sleep = new SleepInfo();
        sleep.setStartTime(new Date(midnight + 10 * 60000));
        sleep.setEndTime(new Date(midnight + 20 * 60000));
        sleep.setLevel(4097);
        day.setSleepList(Arrays.asList(sleep));
        final CountDownLatch put = new CountDownLatch(1);
        factory.putSyncData(context, accessToken, "1.0", "C8:FD:19:00:00:01", Arrays.asList(day), new PutDataCallbackListener() {
            public void onFinish(String returnCode, int statusEvent, String uidStr, String toUrl) {
                got.add(returnCode);
                put.countDown();
            }

            public void onError(SyncException error) {
                got.add(error.getErrorCode());
                put.countDown();
            }
        });
        assertTrue(put.await(20, TimeUnit.SECONDS));
        assertEquals("0000", got.get(1));

        SyncDataInfo info = factory.getSyncData(context, accessToken, "1.0", today, "13900000042");
        assertEquals(String.valueOf(factory.tasktimeSystem(today)), info.getDate());
        assertEquals(420, info.getWalkSteps());
        assertEquals(10, info.getSleepDeepLen());
        assertEquals(3, info.getItems().size());
        assertEquals(Integer.valueOf(300), info.getItems().get(2).getStep());
        assertEquals("10", info.getItems().get(1).getType());
    }
}
