package cn.quatevia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.quatevia.util.BgTransitionUtil;

/** Base of the screens that host fragments: they take the background of the time of day. */
public class BaseFragmentActivity extends FragmentActivity {

    /** After onCreate, so that screens which set their main layout's background find it injected. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setActivityBg();
    }

    protected void setActivityBg() {
        if (BgTransitionUtil.bgDrawable != null) {
            getWindow().setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }
}
