/*
 * Startup advertisement screen that shows the first ad image and then moves on to the account
 * screen or to the ad's web page. The image comes from the static `preloadedAdbmp`, and the
 * display time comes from `advertiseInfo.timeInterval`. Three events can lead away: the skip
 * button, the delayed timer, and a tap on the ad. The tap is only enabled when `autoLogin` holds
 * and the ad URL is usable. All three go through the synchronized `startActivity(String)`, where
 * `isStartActivity` lets only the first event navigate and finish.
 */
package cn.quatevia.user;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.object.Advertise;
import cn.quatevia.object.AdvertiseInfo;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.account.AccountMainActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/*------------------------------
 * |////////// 启动页广告 /////////|
 * ----------------------------*/
@EActivity(R.layout.activity_advertise)
public class AdvertiseActivity extends BaseActivity {
    @Pref
    UserPref_ userPref;
    @Pref
    ConfigPref_ configPref;
    @ViewById(R.id.iv_ad)
    ImageView ivAd;
    @Extra
    AdvertiseInfo advertiseInfo;// 广告数据
    private boolean isStartActivity = false; //避免多次启动
    /**
     * When null, no bitmap is set on `ivAd` here.
     */
    public static Bitmap preloadedAdbmp = null; // 预加载广告

    @Override
    protected void initActivityName() {
        this.activityName = WebViewActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {

    }

    //跳过按钮
    @Click(R.id.skip_layout)
    void clickPassLayout() {
        // An empty URL selects the skip-or-timeout branch that opens `AccountMainActivity_`.
        startActivity("");
    }

    @AfterViews
    void onInit() {
        if (advertiseInfo != null && advertiseInfo.images != null && advertiseInfo.images.size() > 0) {
            final Advertise ad = advertiseInfo.images.get(0);
            if (preloadedAdbmp != null) {
                ivAd.setImageBitmap(preloadedAdbmp);
            }

            //可自动登录且链接有效时，点击该广告打开链接
            if (!TextUtils.isEmpty(ad.url) && autoLogin() && !ad.url.equals("#")) {
                ivAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ad.url);
                    }
                });
            }
        }

        // The 2500 ms default applies when advertiseInfo is null; otherwise the string is
        // parsed, and a missing or non-numeric value keeps the default.
        int timeInterval = 2500;// 单位ms
        if (advertiseInfo != null) {
            try {
                timeInterval = Integer.parseInt(advertiseInfo.timeInterval);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        //时间过了，自动启动主ui
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity("");
            }
        }, timeInterval);
    }

    /**
     * 是否自动登录
     */
    private boolean autoLogin() {
        // True only when nickname and weight are non-empty and the saved target JSON contains a
        // key equal to the user id as text; for example, user id 42 needs key "42".
        boolean isAutoLogin = false;
        String nickname = userPref.nickname().get();
        String weightStr = userPref.weight().get();
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(weightStr) && !TextUtils.isEmpty(userPref.weight().get())) {
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(configPref.userTarget().get())) { // 设置过目标
                try {
                    // Invalid JSON leaves `jsonObject` null, so the result is false.
                    jsonObject = new JSONObject(configPref.userTarget().get());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject != null && jsonObject.has("" + userPref.userId().get())) {
                isAutoLogin = true;
            }
        }
        return isAutoLogin;
    }

    /**
     * 启动页开始
     */
    private synchronized void startActivity(String url) {
        // Setting the flag inside the synchronized method ensures that the timer, the skip button
        // and the tap cannot each start a screen.
        if (!isStartActivity) {
            isStartActivity = true;

            if (!TextUtils.isEmpty(url)) { // 点击广告图，打开WebViewShareActivity
                if (advertiseInfo != null && advertiseInfo.images.size() > 0) {
                    Advertise ad = advertiseInfo.images.get(0);
                    WebViewShareActivity_.intent(this).jumpFromAdPosition(Constant.AD_POS_STARTUP).url(url).shareContent(ad.simpleCont).shareLogoUrl(ad.shareLogo).start();
                }
            } else {//从跳过或超时进来
                // Reached from the skip button or the timer, which both pass an empty URL.
                AccountMainActivity_.intent(this).start();
            }
            // 切换动画，在startActivity后调用
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            // Finishes the activity even if the ad branch started nothing, so the ad screen is
            // never returned to.
            finish();
        }
    }
}
