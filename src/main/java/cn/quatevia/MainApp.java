package cn.quatevia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.calnenix.baiduwallet.application.SapiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * The MQTT topic of the signed-in user's push messages, as the older login asks for it. The
     * topic service is the message server at the fixed address in API.GET_TOPIC_MESSAGE, which
     * no run calls, so no topic is known: null.
     */
    public String getMqttTopic() {
        return null;
    }

    /** Closes every open screen. */
    public void exit() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
