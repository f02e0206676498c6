package cn.quatevia;

import android.app.Activity;
import android.os.Bundle;

import cn.quatevia.util.BgTransitionUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens. Each screen names itself for the page statistics
 * (WelcomeActivity turns the automatic activity tracking off) and takes the background of the
 * current time of day.
 */
public abstract class BaseActivity extends Activity {
    protected String activityName;

    protected abstract void initActivityName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityName();
    }

    /**
     * After onCreate, so the screens whose setActivityBg sets their main layout's background find
     * it injected (AndroidAnnotations sets the content view after super.onCreate).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setActivityBg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(activityName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
        MobclickAgent.onPause(this);
    }

    protected void setActivityBg() {
        if (BgTransitionUtil.bgDrawable != null) {
            getWindow().setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }
}
