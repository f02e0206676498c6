package cn.quatevia.user;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.quatevia.object.Constant;
import cn.quatevia.ui.account.AccountMainActivity_;

/**
 * A web page that can be shared (shareContent, shareLogoUrl, day, autoPopupShareWindow describe
 * the share). Opened from the start-up ad, it goes on to the account screen when closed, as the
 * ad screen would have.
 */
@EActivity
public class WebViewShareActivity extends WebViewActivity {

    @Extra
    String shareContent;

    @Extra
    String shareLogoUrl;

    @Extra
    String day;

    @Extra
    boolean autoPopupShareWindow;

    @Extra
    String jumpFromAdPosition;

    @Override
    protected void initActivityName() {
        activityName = "WebViewShareActivity";
    }

    @Override
    public void finish() {
        if (Constant.AD_POS_STARTUP.equals(jumpFromAdPosition)) {
            AccountMainActivity_.intent(this).start();
        }
        super.finish();
    }
}
