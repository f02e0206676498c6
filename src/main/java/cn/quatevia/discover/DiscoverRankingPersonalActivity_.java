/*
 * Wires the ranking profile page as its AndroidAnnotations annotations describe. onCreate installs
 * this instance's notifier, reads preferences and intent extras, then sets the layout; setting
 * content fires onViewChanged, which looks up each annotated view and then calls onInit.
 * IntentBuilder_ builds the starting intent, storing extras under the keys injectExtras_ reads
 * back.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.prefs.UserPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscoverRankingPersonalActivity_
    extends DiscoverRankingPersonalActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder setters use the same literal strings, so a key change must be made in both
     * places.
     */
    public static final String AVATAR_EXTRA = "avatar";
    public static final String BANNER_URL_EXTRA = "bannerUrl";
    public static final String LOCATION_EXTRA = "location";
    public static final String NAME_EXTRA = "name";
    public static final String USER_ID_EXTRA = "userId";
    /**
     * Holds the listener registered in init_ and is notified on each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration in init_ attaches this activity to it;
        // the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_discover_ranking_personal);
    }

    private void init_(Bundle savedInstanceState) {
        userPref = new UserPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before any view callback, so the fields hold their values when onInit
        // runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, which rebinds the views and runs onInit
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DiscoverRankingPersonalActivity_.IntentBuilder_ intent(Context context) {
        return new DiscoverRankingPersonalActivity_.IntentBuilder_(context);
    }

    /**
     * Recording the support fragment lets a result request go through that fragment.
     */
    public static DiscoverRankingPersonalActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new DiscoverRankingPersonalActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the matching field null.
        tvRankingHighestDaily = ((TextView) hasViews.findViewById(R.id.tv_ranking_highest_daily));
        naviBar = ((NaviBar) hasViews.findViewById(R.id.navi));
        ivAvatar = ((ImageView) hasViews.findViewById(R.id.iv_avatar));
        tvRankingCompletedTasks = ((TextView) hasViews.findViewById(R.id.tv_ranking_completed_tasks));
        rlWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rl_wrapper));
        tvRankingMostStepsDaily = ((TextView) hasViews.findViewById(R.id.tv_ranking_most_steps_daily));
        tvRanking = ((TextView) hasViews.findViewById(R.id.tv_ranking));
        tvAvgSteps = ((TextView) hasViews.findViewById(R.id.tv_avg_steps));
        ivBanner = ((ImageView) hasViews.findViewById(R.id.iv_banner));
        tvRankingTotalMiles = ((TextView) hasViews.findViewById(R.id.tv_ranking_total_miles));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tv_location));
        mainPage = ((LinearLayout) hasViews.findViewById(R.id.discover_ranking_person_main_layout));
        // Called last because onInit uses naviBar, ivAvatar and tvLocation.
        onInit();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no bundle, or a key absent, the field keeps its previous value, which is null on
        // first creation.
        if (extras_!= null) {
            if (extras_.containsKey(LOCATION_EXTRA)) {
                location = extras_.getString(LOCATION_EXTRA);
            }
            if (extras_.containsKey(BANNER_URL_EXTRA)) {
                bannerUrl = extras_.getString(BANNER_URL_EXTRA);
            }
            if (extras_.containsKey(AVATAR_EXTRA)) {
                avatar = extras_.getString(AVATAR_EXTRA);
            }
            if (extras_.containsKey(USER_ID_EXTRA)) {
                userId = extras_.getString(USER_ID_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // New extras are stored, but onInit is not called here, so the views are not refreshed by
        // this call.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DiscoverRankingPersonalActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiscoverRankingPersonalActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DiscoverRankingPersonalActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Built from a fragment, the request goes through it so that fragment receives the
            // result; otherwise the base builder handles it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Each setter stores one extra and returns the builder, so calls chain before start or
         * startForResult.
         */
        public DiscoverRankingPersonalActivity_.IntentBuilder_ location(String location) {
            return super.extra("location", location);
        }

        public DiscoverRankingPersonalActivity_.IntentBuilder_ bannerUrl(String bannerUrl) {
            return super.extra("bannerUrl", bannerUrl);
        }

        public DiscoverRankingPersonalActivity_.IntentBuilder_ avatar(String avatar) {
            return super.extra("avatar", avatar);
        }

        public DiscoverRankingPersonalActivity_.IntentBuilder_ userId(String userId) {
            return super.extra("userId", userId);
        }

        public DiscoverRankingPersonalActivity_.IntentBuilder_ name(String name) {
            return super.extra("name", name);
        }

    }

}
