package cn.quatevia.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.quatevia.R;
import cn.quatevia.component.AutoScrollViewPager.InfiniteIndicatorLayout;
import cn.quatevia.component.AutoScrollViewPager.slideview.BaseSliderView;
import cn.quatevia.component.AutoScrollViewPager.slideview.DefaultSliderView;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.NormalLineItem;
import cn.quatevia.event.LatestActivityNotifyEvent;
import cn.quatevia.message.MessageTypeListActivity_;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Advertise;
import cn.quatevia.object.AdvertiseInfo;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Discover tab. It requests the discovery banner and the menu ad once its views are bound, and it
 * listens for events until it is destroyed.
 */
@EFragment(R.layout.fragment_discover_tab)
public class DiscoverTabFragment extends Fragment {

    @ViewById(R.id.indicator_circle_advertise)
    InfiniteIndicatorLayout circleAdvertise;
    @ViewById(R.id.activity)
    NormalLineItem itemActivity;

    @ViewById(R.id.iv_menu_advertise)
    ImageView ivMenuAdvertise;

    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;

    @Pref
    IntroPref_ introPref;
    @ViewById(R.id.left_message_dot)
    View messageDot;

    /**
     * Opens the message type list from the title bar's right button.
     */
    @Click(R.id.ll_main_title_right)
    void clickNotify(){
        Util.startActivity(getActivity(), MessageTypeListActivity_.class);
    }
    @Pref
    UserPref_ userPref;

    @Click(R.id.activity)
    void onActivityClick() {
        Util.startActivity(getActivity(), DiscoverActivtyActivity_.class);
    }

    @Click(R.id.group)
    void onGroupClick() {
        Util.startActivity(getActivity(), DiscoverGroupActivity_.class);
    }

    @Click(R.id.market)
    void onMarketClick() {
        Util.startActivity(getActivity(), DiscoverMarketActivity_.class);
    }

    @Click(R.id.ranking)
    void onRankingClick() {
        Util.startActivity(getActivity(), DiscoverRankingActivity_.class);
    }

    @Click(R.id.server)
    void onServer() {
        Util.startActivity(getActivity(), DiscoverServerActivity_.class);
    }

    /**
     * Opens a fixed article in the share-capable web view and logs a click event to analytics.
     */
    @Click(R.id.tuijian)
    void onTuijian() {
        String url = "http://content.fitband.example/web/t1/html/article/1.html?from=singlemessage&isappinstalled=0";
        WebViewShareActivity_.intent(getActivity()).url(url).start();
        MobclickAgent.onEvent(getActivity(),"discover_tuijian_click","发现推荐详情");
    }

    /**
     * 钱包
     */
    @Click(R.id.qianbao)
    void onMoney() {
        // The wallet page uses the plain web view, passing its address and title as the "url" and
        // "title" extras.
        Intent intent = new Intent(getActivity(), WebViewActivity_.class);
        intent.putExtra("url", "https://wallet.fitband.example/wallet-web/home/index");
        intent.putExtra("title", "乐动钱包");
        getActivity().startActivity(intent);
    }



    /**
     * When the tab is switched by show/hide, onResume does not run, so the message dot and intro
     * are refreshed here. The activity dot is rechecked on both hide and show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            showIntroDialog();
            if (userPref.isHaveMessage().get()) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }

        }
        checkShowMessageDot();
    }

    /**
     * Both ad requests get their own handler, but each response is routed by its position field.
     * Registration here is paired with the unregister in onDestroy.
     */
    @AfterViews
    void onInit() {

        ProtocolUtil.getAdvertiseData(getActivity(), new AdvertiseMsgHandler(), Constant.AD_POS_DISCOVERY);
        ProtocolUtil.getAdvertiseData(getActivity(), new AdvertiseMsgHandler(), Constant.AD_POS_MENU);
        Util.eventRegister(this);
        checkShowMessageDot();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (userPref.isHaveMessage().get()) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
        MobclickAgent.onPageStart(DiscoverTabFragment.class.getName());
        // Auto scroll runs only between onResume and onPause.
        circleAdvertise.startAutoScroll();
        checkShowMessageDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverTabFragment.class.getName());
        circleAdvertise.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
    }

    /**
     * This toggles visibility. GONE becomes VISIBLE and starts scrolling, and VISIBLE becomes
     * GONE, so a second discovery response hides the banner. INVISIBLE is left as it is.
     */
    private void showAdLayout() {

        if (circleAdvertise.getVisibility() == View.GONE) {
            circleAdvertise.setVisibility(View.VISIBLE);
            circleAdvertise.startAutoScroll();
        } else if (circleAdvertise.getVisibility() == View.VISIBLE) {
            circleAdvertise.setVisibility(View.GONE);
        }
    }

    /**
     * The activity entry shows a dot whenever the two stored activity ids differ. latestActId must
     * not be null, since equals is called on it.
     */
    private void checkShowMessageDot() {
        String latestActId = discoverActivitiesPref.latestActId().get();
        String lastLatestActId = discoverActivitiesPref.lastLatestActId().get();
        if (!latestActId.equals(lastLatestActId)) {
            itemActivity.showMessageDot(true);
        } else {
            itemActivity.showMessageDot(false);
        }
    }

    /**
     * Event bus callback. It re-runs the dot check when a LatestActivityNotifyEvent is posted.
     */
    public void onEventMainThread(LatestActivityNotifyEvent event) {
        checkShowMessageDot();
    }

    /**
     * A null or empty response, or one with no images, changes nothing. Positions other than
     * discovery and menu are ignored.
     */
    public void handleAdvertiseResp(String resp) {
        if (resp != null && resp.length() > 0) {
            AdvertiseInfo adInfo = new Gson().fromJson(resp, AdvertiseInfo.class);
            if (adInfo != null && adInfo.images != null && adInfo.images.size() > 0) {
                if (adInfo.position.equals(Constant.AD_POS_DISCOVERY)) {
                    // The interval defaults to 1500 when timeInterval is null or empty. Otherwise
                    // it is parsed, so "3000" gives 3000, and non-numeric text throws
                    // NumberFormatException.
                    long interval = 1500;
                    if (!(adInfo.timeInterval == null || adInfo.timeInterval.isEmpty())) {
                        interval = Long.parseLong(adInfo.timeInterval);
                    }
                    circleAdvertise.setInterval(interval);
                    circleAdvertise.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
                    circleAdvertise.setInfinite(true);
                    // Each ad becomes one slide, and slides are appended to any already added. The
                    // click listener reads the values stored in the slide's bundle below.
                    for (final Advertise ad : adInfo.images) {
                        DefaultSliderView textSliderView = new DefaultSliderView(getActivity());

                        textSliderView
                                .image(ad.imgUrl)
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        String url = slider.getBundle().getString("jumpurl");
                                        String shareContent = slider.getBundle().getString("shareContent");
                                        String logo = slider.getBundle().getString("shareLogo");
                                        // A slide without a jump url does nothing when tapped.
                                        if (!TextUtils.isEmpty(url)) {
                                            WebViewShareActivity_.intent(getActivity()).url(url).shareContent(shareContent).shareLogoUrl(logo).start();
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
                    showAdLayout();
                } else if (adInfo.position.equals(Constant.AD_POS_MENU)) {
                    // Only the first image is used for the menu ad.
                    Advertise ad = adInfo.images.get(0);
                    final String url = ad.url;
                    // With an empty image url the view's visibility stays as it was.
                    if (!TextUtils.isEmpty(ad.imgUrl)) {
                        ivMenuAdvertise.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(ad.imgUrl, ivMenuAdvertise, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            // A failed or cancelled load hides the view again. A completed load
                            // leaves it shown.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ivMenuAdvertise.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                ivMenuAdvertise.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Forwards raw response text to handleAdvertiseResp.
     */
    private class AdvertiseMsgHandler extends RowMessageHandler {


        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp(resp);
        }

    }

    /**
     * The intro is shown until the user clicks it, because only the callback sets the flag. It is
     * not shown if the activity is finishing.
     */
    void showIntroDialog() {
        boolean isShowed = introPref.isShowIntroDiscover().get();
        if (!isShowed) {
            IntroDialog dialog = new IntroDialog(getActivity(), new IntroDialog.Callback() {
                @Override
                public void onClick() {
                    introPref.isShowIntroDiscover().put(true);
                }
            });
            dialog.setIntroResId(R.drawable.intro_discover);
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

}
