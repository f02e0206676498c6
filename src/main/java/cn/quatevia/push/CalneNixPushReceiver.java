/*
 * Turns broadcasts from a push service into notifications and device reminders. Action 10001
 * carries a JSON payload that pushMessage parses; the message type and whether the user holds an
 * access token decide which activity stack the notification opens, or whether no notification is
 * shown. Action 10002 stores the client id and registers it with the server when the user is
 * logged in. Type 4 messages go to a bound Bluetooth device through sendShares and setProperty,
 * which read the context and sharesInfo fields set during the current receive, sometimes from the
 * asynchronous find-device callback.
 */
package cn.quatevia.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.event.PushEvent;
import cn.quatevia.message.MessageListActivity_;
import cn.quatevia.message.MessageTypeListActivity_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.quatevia.welcome.WelcomeActivity_;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.SharesInfo;

import java.util.List;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EReceiver
public class CalneNixPushReceiver extends BroadcastReceiver{

    @Pref
    ConfigPref_ configPref;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    /**
     * Kept so sendShares, setProperty and the find-device callback, which run after or outside
     * onReceive's parameters, can reach a Context.
     */
    Context context;
    /**
     * Replaced with a new object on every payload; setProperty sends whichever object is current
     * when it runs, including after an asynchronous device search.
     */
    SharesInfo sharesInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();

        Log.w("CalneNixPush", "onReceive() action=" + bundle.getInt("action"));

        // Only two action codes are handled: 10001 delivers message data and 10002 delivers the
        // client id. Any other code is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.w("CalneNixPush", "Got Payload:" + data);
                    pushMessage(context, data);
                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Log.w("CalneNixPush", "Got ClientID:" + cid);
                // The id is stored even when empty. The server registration below runs only when
                // both the access token and the id are non-empty, and its reply is ignored.
                configPref.getuiClientId().put(cid);
                if(!TextUtils.isEmpty(userPref.accessToken().get()) && !TextUtils.isEmpty(cid)){
                    ProtocolUtil.pushConfig(context, new BaseMessageHandler() {
                        @Override
                        protected void handleResp(JSONObject resp) {
                        }
                    }, userPref.accessToken().get(), cid);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Keys missing from the JSON keep their defaults: empty strings, msgType -1 and times 0. Any
     * JSONException is caught and printed, and no notification is shown. This covers malformed
     * JSON, a present key of the wrong type, and type 3 content that is not an array.
     */
    private void pushMessage(Context context, String data) {
        JSONObject jo;
        try {
            jo = new JSONObject(data);
            String title = "";
            String content = "";
            String url = "";
            String type = "";
            int msgType = -1;
            int times = 0;
            sharesInfo = new SharesInfo();
            if(jo.has("type")){
                type = jo.getString("type");
            }
            // msgType must be parsed before title and content, because those two are copied into
            // sharesInfo only when msgType is 4.
            if (jo.has("msgType")) {
                msgType = jo.getInt("msgType");
            }
            if (jo.has("title")) {
                title = jo.getString("title");
                if (msgType == 4) {
                    sharesInfo.setSharesTitle(title);
                }
            }
            if (jo.has("content")) {
                content = jo.getString("content");
                if(msgType == 4) {
                    sharesInfo.setSharesContent(content);
                }
                // When logged out, the notification text becomes a generic line, but sharesInfo
                // has already received the real content.
                if (TextUtils.isEmpty(userPref.accessToken().get())) {
                    content = "你有一条新的消息";
                }
            }
            if (jo.has("url")) {
                url = jo.getString("url");
            }
            if (jo.has("times")) {
                times = jo.getInt("times");
            }

        // If the payload carries no deviceRemindMark, the reminder mark defaults to 1.
        if(jo.has("deviceRemindMark")) {
                int deviceRemindMark = jo.getInt("deviceRemindMark");
                sharesInfo.setSharesRemindMark(deviceRemindMark);
            } else {
                sharesInfo.setSharesRemindMark(1);
            }
            // 获取消息通知管理器
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent[] intents = null;
            PendingIntent contentIntent;
            if(!TextUtils.isEmpty(userPref.accessToken().get())) {
                // Type 0 restarts the main activity as the task root and puts the web view, with
                // its url and title, on top of it.
                if (msgType == 0) {
                    intents = new Intent[2];
                    intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, ActivityMain_.class));
                    intents[1] = new Intent(context, WebViewShareActivity_.class);
                    intents[1].putExtra("url", url);
                    intents[1].putExtra("title", title);
                } else if(msgType == 1) {
                    if (url.startsWith("app://0")) {
                        intents = new Intent[1];
                        intents[0] = new Intent(context, WelcomeActivity_.class);
                    } else if (url.startsWith("app://1")) {
                        intents = new Intent[2];
                        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, ActivityMain_.class));
                        intents[1] = new Intent(context, StartBindingDeviceActivtiy_.class);
                        intents[1].putExtra("isSetting", true);
                        intents[1].putExtra("isNoSyncDevice", true);
                        intents[1].putExtra("isMyDevice", true);
                    } else if (url.startsWith("app://2")) {
                        intents = new Intent[1];
                        intents[0] = new Intent(context, ActivityMain_.class);
                        intents[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intents[0].putExtra("flag", 1);
                    }
                } else if(msgType == 2) {
                    // Type 2 marks that unread messages exist and builds a back stack of main,
                    // then the message type list, then the message list.
                    userPref.isHaveMessage().put(true);
                    intents = new Intent[3];
                    intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, ActivityMain_.class));
                    intents[1] = new Intent(context, MessageTypeListActivity_.class);
                    intents[2] = new Intent(context, MessageListActivity_.class);
                    intents[2].putExtra("title", title);
                    intents[2].putExtra("typeCode", type);
                } else if(msgType == 3) {
                    // Type 3 content must be a JSON array string. For example, content "[1,2]" is
                    // stored as {"date":[1,2]} and a PushEvent is posted. No notification follows
                    // because intents stays null.
                    if(!TextUtils.isEmpty(content)) {
                        JSONObject jo1 = new JSONObject();
                        JSONArray ja = new JSONArray(content);
                        jo1.put("date", ja);
                        configPref.helpersData().put(jo1.toString());
                        Util.eventPost(new PushEvent());
                    }
                } else if(msgType == 4) {
                    // Type 4 only forwards the reminder to the device, and intents stays null.
                    sendShares();
                }
                // Types 3 and 4, unknown types, and type 1 with an unmatched url all return here
                // without notifying.
                if (intents != null) {
                    // The request code is the app_name resource id, so with FLAG_UPDATE_CURRENT
                    // each new notification overwrites the extras of the previous pending intent.
                    contentIntent = PendingIntent.getActivities(context, R.string.app_name, intents,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    return;
                }
            } else {
                // When logged out, types 3 and 4 are dropped, and every other type opens the
                // account screen.
                if(msgType == 4) {
                    return;
                }
                if(msgType == 3) {
                    return;
                }
                Intent i = new Intent(context, AccountMainActivity_.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // notification.defaults
            int def = Notification.DEFAULT_ALL;
            // With new-message alerts on, the voice and shake settings choose sound, vibration, or
            // both. Otherwise, including when alerts are off, only lights are used. The initial
            // DEFAULT_ALL is always overwritten.
            if (configPref.getNewMessage().get()) {
                if (configPref.messageVoice().get() && configPref.messageShake().get()) {
                    def = Notification.DEFAULT_ALL;
                } else if(configPref.messageVoice().get()) {
                    def = Notification.DEFAULT_SOUND;
                } else if(configPref.messageShake().get()) {
                    def = Notification.DEFAULT_VIBRATE;
                } else {
                    def = Notification.DEFAULT_LIGHTS;
                }
            } else {
                def = Notification.DEFAULT_LIGHTS;
            }
            Notification notification;
            // A positive times value replaces the defaults with a vibration pattern made of an
            // initial delay followed by alternating on and off spans. For example, times 3 gives
            // [0,1000,1000,1000,1000,1000], which means three one-second pulses. This path never
            // calls setDefaults, so no default sound plays.
            if(times > 0) {
                long[] sounds = new long[times * 2];
                sounds[0] = 0;
                for(int i = 1; i < sounds.length; i++) {
                    sounds[i] = 1000l;
                }
                notification = (new NotificationCompat.Builder(context))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setVibrate(sounds)
                        .setContentIntent(contentIntent)
                        .build();
            } else {
                notification = (new NotificationCompat.Builder(context))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.logo)
                        .setAutoCancel(true)
                        .setDefaults(def)
                        .setContentIntent(contentIntent)
                        .build();
            }
            // 显示消息
            nm.notify(33472, notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks at no more than 20 running tasks for one whose top and base activities both belong to
     * the package "cn.quatevia".
     */
    public boolean isRun(Context context) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo info : list) {
            // A task counts only when both its top and its base activity are in the package, so a
            // task rooted in another app does not.
            if (info.topActivity.getPackageName().equals("cn.quatevia") && info.baseActivity.getPackageName().equals("cn.quatevia") ) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 向已绑定的设备发送提醒
     */
    private void sendShares() {
        // The steps run in order and any failed check returns silently: context set, SDK above 17,
        // Bluetooth on, a device serial bound, and device generation at least 3.
        Log.w("CalneNixPush", "start =" + Build.VERSION.SDK_INT);
        if (context == null) {
            return;
        }
        //仅在 SDK_INT 大于 17 时执行
        if (Build.VERSION.SDK_INT <= 17) {
            return;
        }

            //判断蓝牙是否被打开
            boolean isBTEnabled = BluetoothUtil.isBlueToothEnabled(context);
            Log.w("CalneNixPush", "isBtenable =" + isBTEnabled);
            if (!isBTEnabled) {
                return;
            }
            //判断是否已经有绑定设置
            Log.w("CalneNixPush", "deviceBindPref.deviceSerial().get()=" + deviceBindPref.deviceSerial().get() + ".mac ="+deviceBindPref.deviceAddress().get());
            if (!ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())) {
                // Devices of generation below 3 receive nothing.
                if(deviceBindPref.deviceGeneration().get()>=3){
                    Log.w("CalnenixPush", "Quin=" + QuinticBleAPISdk.resultDevice);
                    if (QuinticBleAPISdk.resultDevice!=null){
                        String address = QuinticBleAPISdk.resultDevice.getAddress();
                        Log.w("CalneNixPush", "address=" + address);
                        // The cached device is reused only when its address matches the bound
                        // address. Otherwise, or when nothing is cached, a search runs and
                        // FindDeviceCallback sends the reminder on success.
                        if(address.equals(deviceBindPref.deviceAddress().get())){
                            setProperty();
                        }else{
                            BTSyncTool.findDevice(context,new FindDeviceCallback(),deviceBindPref.deviceAddress().get());
                        }
                    }else {
                        BTSyncTool.findDevice(context, new FindDeviceCallback(),deviceBindPref.deviceAddress().get());
                    }
                }
            }

    }

    /**
     * Sends the current sharesInfo to the cached device, if one is set. The transfer callbacks
     * only log and do not retry.
     */
    private void setProperty() {
        Log.w("CalneNixPush", "Go to remind");
        if(QuinticBleAPISdk.resultDevice!=null){
            BTSyncTool.sharesRemind(context, QuinticBleAPISdk.resultDevice, sharesInfo, new BTSyncTool.ISmartCardTransmission() {
                @Override
                public void onError() {
                    Log.w("CalneNixPush", "error");
                    return;
                }
                @Override
                public void onComplete(byte[] data) {
                }
                @Override
                public void onProgress(int percent) {
                    Log.w("CalneNixPush", "progress =" + percent);
                }
            });
        }
    }

    /**
     * On success the found device is stored in the shared static field, so later reminders with a
     * matching address skip the search. Search errors are ignored.
     */
    class FindDeviceCallback implements BTSyncTool.IFindDevice{

        @Override
        public void onSuccess(QuinticDevice device) {
            QuinticBleAPISdk.resultDevice=device;
            setProperty();
        }

        @Override
        public void onError() {
        }
    }
}
