/*
 * Shows a carousel of ad images from the AdvertiseInfo extra, as a dialog-styled activity. Each
 * image carries its jump url and share data, and tapping one that has a url opens the share web
 * view and closes the dialog.
 */
package cn.quatevia.run;

import android.app.Activity;
import android.text.TextUtils;

import cn.quatevia.R;
import cn.quatevia.component.AutoScrollViewPager.InfiniteIndicatorLayout;
import cn.quatevia.component.AutoScrollViewPager.slideview.BaseSliderView;
import cn.quatevia.component.AutoScrollViewPager.slideview.DefaultSliderView;
import cn.quatevia.object.Advertise;
import cn.quatevia.object.AdvertiseInfo;
import cn.quatevia.user.WebViewShareActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_ad)
public class DialogAdActivity extends Activity{

    @ViewById(R.id.indicator_circle_ad_dialog)
    InfiniteIndicatorLayout circleAdvertise;

    @Extra
    AdvertiseInfo adInfo;

    @Click(R.id.btn_close_dialog)
    void closeDialog(){
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
    }
    @AfterViews
    void init(){

        circleAdvertise.startAutoScroll();
        // The default interval is 1500 ms. A non-empty timeInterval is parsed as a long, so
        // non-numeric text throws NumberFormatException.
        long interval = 1500;
        if(adInfo.timeInterval != null && !adInfo.timeInterval.isEmpty()){
            interval = Long.parseLong(adInfo.timeInterval);
        }
        circleAdvertise.setInterval(interval);
        circleAdvertise.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        circleAdvertise.setInfinite(true);

        // Each Advertise gets its own slider. Its url, text and logo are stored in that slider's
        // bundle so the click listener reads the data of the slider actually tapped.
        for(Advertise ad : adInfo.images){
            DefaultSliderView textSliderView = new DefaultSliderView(DialogAdActivity.this);
            textSliderView.image(ad.imgUrl)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    String jumpUrl = slider.getBundle().getString("jumpurl");
                    String shareContent = slider.getBundle().getString("shareContent");
                    String shareLogo = slider.getBundle().getString("shareLogo");
                    // Slides with no jump url ignore taps.
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        WebViewShareActivity_.intent(DialogAdActivity.this).url(jumpUrl).shareContent(shareContent).shareLogoUrl(shareLogo).start();
                        finish();
                    }
                }
            });
            //add your extra information
            textSliderView.getBundle()
                    .putString("jumpurl", ad.url);
            textSliderView.getBundle()
                    .putString("shareContent", ad.simpleCont);
            textSliderView.getBundle()
                    .putString("shareLogo", ad.shareLogo);

            circleAdvertise.addSlider(textSliderView);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the scroll timer before the activity is torn down.
        circleAdvertise.stopAutoScroll();
        super.onDestroy();
    }
}
