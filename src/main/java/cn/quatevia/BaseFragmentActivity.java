package cn.quatevia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.quatevia.util.BgTransitionUtil;

/** Base of the screens that host fragments: they take the background of the time of day. */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityBg();
    }

    protected void setActivityBg() {
        if (BgTransitionUtil.bgDrawable != null) {
            getWindow().setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }
}
