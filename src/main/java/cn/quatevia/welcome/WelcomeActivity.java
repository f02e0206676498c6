/*
 * Splash screen that decides where the app goes on launch. onCreate turns off automatic analytics
 * duration tracking, starts the push manager, stores the Wi-Fi MAC in WxUtil.wxMac and copies QQ
 * login extras. After the views are bound, init starts the logo animation, sends a UI-config
 * request and a startup-advertisement request, and schedules navigation after 4500 ms. The config
 * response is saved into preferences. The advertisement response preloads its first image and then
 * navigates early, whether the download succeeds or fails. startActivity uses a flag so only the
 * first of the timer and the image callbacks moves on, then finishes this activity.
 */
package cn.quatevia.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Advertise;
import cn.quatevia.object.AdvertiseInfo;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.user.AdvertiseActivity;
import cn.quatevia.user.AdvertiseActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.wxapi.WxUtil;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    /**
     * Set only once the advertisement image has loaded; its presence sends startActivity to the
     * advertisement screen.
     */
    private AdvertiseInfo mAdvertiseInfo = null;
    /**
     * Guard that lets the timer and the image callbacks trigger navigation only once.
     */
    private boolean isStartActivity = false;

    @Pref
    ConfigPref_ configPref;
    @Pref
    UserPref_ userPref;

    @ViewById(R.id.v6_calnenix_icon)
    ImageView v6Logo;

    @AfterViews
    void init() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo_move);
        v6Logo.startAnimation(anim);

        ImageLoaderUtil.initAdLoader(this.getApplicationContext());

        // The raw response reaches handleUIConfigResp through UIConfigMsgHandler; it only updates
        // configPref and does not affect navigation.
        ProtocolUtil.getUIConfig(this, new UIConfigMsgHandler(), userPref.accessToken().get());

        getLocation();

        CalneNixHandler myHandler = new CalneNixHandler(this);
        // Fallback that opens the next screen after 4500 ms even if no advertisement arrived; if
        // an image callback has already navigated, the flag makes this do nothing.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity();
            }
        }, 4500);

        String channel = "";
        try {
            // The channel comes from the manifest meta-data UMENG_CHANNEL and is only logged; if
            // the package lookup fails it stays empty.
            String appid = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            channel = appid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.w("welcomeactivity", "channel=" + channel);
    }

    /**
     * Non-static inner class, so the raw response can reach this activity's handler method.
     */
    private class AdvertiseMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String rowResp) {
            handleAdvertiseResp(rowResp);
        }
    }

    private class UIConfigMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String rowResp) {
            handleUIConfigResp(rowResp);
        }
    }

    private void getLocation() {
        // Requests advertisements for the "startup" placement, passing the two empty strings as
        // given.
        ProtocolUtil.getAdvertiseDataCity(this, new AdvertiseMsgHandler(), userPref.accessToken().get(),"startup","", "");
    }

    /**
     * Example: on first launch showWelcome3 is true, so it is set to false and LoadingActivity_
     * opens; on a later launch with a loaded advertisement, AdvertiseActivity_ opens; otherwise
     * AccountMainActivity_ opens. Synchronized together with the flag, so only one of the
     * concurrent callers can navigate.
     */
    private synchronized void startActivity() {
        if (!isStartActivity) {
            isStartActivity = true;

            // The first-launch flag is checked before the advertisement, so the loading screen
            // wins even when an advertisement is ready.
            if (configPref.showWelcome3().get()) {
                configPref.showWelcome3().put(false);
                Util.startActivityNewTask(this, LoadingActivity_.class);
            } else if (mAdvertiseInfo != null) {
                //start advertise Activity
                AdvertiseActivity_.intent(this).advertiseInfo(mAdvertiseInfo).start();
                // Called right after the start request, so the zoom animations apply to that
                // transition.
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            } else {
                Util.startActivityNewTask(this, AccountMainActivity_.class);
            }

            // The splash is finished in every branch, so it leaves the back stack.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.openActivityDurationTrack(false);

        Log.i("UMENG_INFO", "device=" + getDeviceInfo(WelcomeActivity.this));

        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // The MAC is stored without colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff";
            // any exception, such as a null MAC, leaves wxMac unchanged.
            WxUtil.wxMac = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
        } catch (Exception e) {
        }

        PushManager.getInstance().initialize(this.getApplicationContext());

        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, so a launch without these extras sets
        // both fields to null.
        TencentUtils.QQ_OPENID = intent.getStringExtra("openid");
        TencentUtils.QQ_TOKEN = intent.getStringExtra("accesstoken");
    }


    @Override
    protected void initActivityName() {
        activityName = WelcomeActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {
    }

    /**
     * Returns a JSON string with "mac" and "device_id"; any exception, such as a missing service
     * or permission, returns null instead.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            // Fallback chain: with an empty telephony id the MAC is used, and if that is also
            // empty, ANDROID_ID is used.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void handleAdvertiseResp(String rowData) {
        Advertise ad = null;

        // Only the first image is considered; empty data, no images or a blank URL do nothing
        // here, and the 4500 ms timer navigates instead.
        if (rowData != null && rowData.length() > 0) {
            Gson gson = new Gson();
            final AdvertiseInfo adInfo = gson.fromJson(rowData, AdvertiseInfo.class);
            if (adInfo != null && adInfo.images != null && adInfo.images.size() > 0) {
                ad = adInfo.images.get(0);

                if (ad != null && ad.imgUrl != null && !ad.imgUrl.isEmpty()) {
                    ImageLoader.getInstance().loadImage(ad.imgUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed download navigates at once without an advertisement, since
                            // mAdvertiseInfo stays null.
                            startActivity();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Must be set before startActivity so the advertisement branch is
                            // chosen; the bitmap reaches AdvertiseActivity through its static
                            // field.
                            mAdvertiseInfo = adInfo;

                            AdvertiseActivity.preloadedAdbmp = loadedImage;
                            startActivity();
                        }
                    });
                }
            }
        }
    }

    public void handleUIConfigResp(String rowData) {

        JSONObject js;

        // An empty or null response leaves the stored config as it was.
        if (rowData != null && rowData.length() > 0) {
            try {
                js = new JSONObject(rowData);

                // Each array is wrapped under the key "date" and stored as a string, e.g.
                // {"tabConfig":[1,2]} stores {"date":[1,2]} in tabsData; an absent key keeps its
                // previous value.
                if (js.has("leftMenuConfig")) {
                    JSONArray leftJA = js.getJSONArray("leftMenuConfig");

                    JSONObject leftJO = new JSONObject();

                    leftJO.put("date", leftJA);

                    configPref.leftData().put(leftJO.toString());
                }

                if (js.has("helperConfig")) {
                    JSONArray helpJA = js.getJSONArray("helperConfig");

                    JSONObject helpJO = new JSONObject();
                    helpJO.put("date", helpJA);

                    configPref.helpersData().put(helpJO.toString());
                }

                if (js.has("tabConfig")) {
                    JSONArray tabJA = js.getJSONArray("tabConfig");

                    JSONObject tabJO = new JSONObject();
                    tabJO.put("date", tabJA);

                    configPref.tabsData().put(tabJO.toString());
                }
            } catch (Exception e) {
                // All three keys share one try, so a failure such as a non-array leftMenuConfig
                // skips the helper and tab updates as well.
                e.printStackTrace();
            }
        }
    }
}
