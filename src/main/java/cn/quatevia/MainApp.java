package cn.quatevia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import cn.quatevia.network.API;
import cn.quatevia.util.Util;

import com.calnenix.baiduwallet.application.SapiApplication;
import com.callavo.flyfuring.network.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The application. It is the wallet's SapiApplication (the wallet screens cast the application to
 * it) and keeps the open screens, so that exit() can close them all.
 */
public class MainApp extends SapiApplication {
    /** Set while the main screen's state is alive; ActivityMain restarts the app when it is lost. */
    public static boolean isAppOpen = false;
    private static MainApp instance;

    /** Set by the market screen while its web view shows the WeChat shop. */
    public boolean WX_SHOP = false;
    public WebView webView;
    /** The older screens: unread push messages, and the advertisement at each position ("position"). */
    public Integer pushMessageSu = 0;
    public Map<String, Object> mapPosition = new HashMap<String, Object>();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The topic the message server last gave for the signed-in user. */
    private String mqttTopic;

    /**
     * The MQTT topic of the signed-in user's push messages, as the older login asks for it: the
     * message server is asked again (API.GET_TOPIC_MESSAGE, in the background, as the older screens
     * ask), and the topic it last gave is returned (null until it has answered).
     */
    public String getMqttTopic() {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(this));
        parmaMap.put("accessToken", Util.getToken(this));
        new Protocol(this, API.GET_TOPIC_MESSAGE, parmaMap, new Protocol.CallBack() {
            @Override
            public void getMessage(String information, String url) {
                try {
                    mqttTopic = new JSONObject(information).getString("topic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return mqttTopic;
    }

    /** Closes every open screen. */
    public void exit() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
