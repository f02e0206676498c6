/*
 * Shows one user's ranking profile. onInit fills the title, avatar and location from the launch
 * extras, then requests that user's ranking data with the stored access token. The reply reaches
 * handleRankingPersonalResp through a private handler, which parses it into a Self object and
 * replaces the location, banner and figures shown.
 */
package cn.quatevia.discover;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Self;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_ranking_personal)
public class DiscoverRankingPersonalActivity extends BaseActivity implements NaviBarCallback{

	@ViewById(R.id.navi)
	NaviBar naviBar;
	
	@ViewById(R.id.iv_avatar)
	ImageView ivAvatar;
	@ViewById(R.id.iv_banner)
	ImageView ivBanner;
	@ViewById(R.id.tv_location)
	TextView tvLocation;
	@ViewById(R.id.tv_ranking)
	TextView tvRanking;
	@ViewById(R.id.tv_avg_steps)
	TextView tvAvgSteps;
	@ViewById(R.id.tv_ranking_highest_daily)
	TextView tvRankingHighestDaily;
	@ViewById(R.id.tv_ranking_most_steps_daily)
	TextView tvRankingMostStepsDaily;
	@ViewById(R.id.tv_ranking_total_miles)
	TextView tvRankingTotalMiles;
	@ViewById(R.id.tv_ranking_completed_tasks)
	TextView tvRankingCompletedTasks;
	
	@Extra
	String location;
	@Extra
	String bannerUrl;
	@Extra
	String avatar;
	@Extra
	String userId;
	@Extra
	String name;
	
	@ViewById(R.id.discover_ranking_person_main_layout)
	LinearLayout mainPage;
	
	@ViewById(R.id.rl_wrapper)
	RelativeLayout rlWrapper;
	
	/**
	 * Created in onInit and passed to the request; its handleResp forwards the reply body to
	 * handleRankingPersonalResp.
	 */
	private RankingPersonalMsgHandler rankingPersonalMsgHandler;
	private DisplayImageOptions options;
	private DisplayImageOptions bannerOptions;
	private ImageLoader imageLoader;
	
	@Pref
	UserPref_ userPref;
	
	/**
	 * Runs once views are bound; it needs naviBar, ivAvatar and tvLocation non-null and reads the
	 * name, location, avatar and userId extras.
	 */
	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getAvatarOptionsInstance();
		bannerOptions = ImageLoaderUtil.getPersonalBannerOptionsInstance();
		
		// A null or empty avatar address skips loading, leaving the view as the layout defines it.
		if (avatar != null && !avatar.isEmpty()) {
			imageLoader.displayImage(avatar, ivAvatar, options);	
		}
		// A missing name extra appears in the title as the text null, followed by the fixed
		// suffix.
		naviBar.setTitle(name+"的主页");
		tvLocation.setText(location);
		rankingPersonalMsgHandler = new RankingPersonalMsgHandler();
		ProtocolUtil.getRankingPersonalInfo(this, rankingPersonalMsgHandler, userPref.accessToken().get(), userId);
	}
	
	@Override
	public void onLeftBtnClick() {
		finish();
	}
	
	@Override
	public void onRightBtnClick() {
	}

	/**
	 * A null or empty reply, or one that parses to null, leaves the values set by onInit in place.
	 */
	public void handleRankingPersonalResp(String resp){
		if (resp != null && resp.length() > 0) {
			Gson gson = new Gson();
			Self self = gson.fromJson(resp, Self.class);
			if (self != null) {
				// The server value overrides the passed location; a missing or empty one shows a
				// fixed placeholder, not the earlier value.
				if (self.location != null && !self.location.equals("")) {
					tvLocation.setText(self.location);
				} else {
					tvLocation.setText("未设置");
				}
				// Without a banner address the default drawable is shown and the wrapper keeps its
				// layout height.
				if (self.banner != null && !self.banner.isEmpty()) {
					imageLoader.displayImage(self.banner, ivBanner, bannerOptions,new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							int ivHeight=loadedImage.getHeight();
							int ivWidth=loadedImage.getWidth();

							Util.getScreenHeight(view.getContext());
							int wWidth = Util.getScreenWidth(view.getContext());
							// Fit the banner to the screen width, keeping the image's aspect ratio
							android.view.ViewGroup.LayoutParams lp = ivBanner.getLayoutParams();
							// The multiplication by 1.0 makes the expression double before the
							// cast truncates: a 1080 pixel wide screen and a 640 by 250 image give
							// 421.875, so 421.
							lp.height = (int)(wWidth*1.0*ivHeight/ivWidth);
							
							ivBanner.setLayoutParams(lp);
							
							// The wrapper takes the same height so the area around the banner
							// matches the scaled image.
							android.view.ViewGroup.LayoutParams lpWrapper = rlWrapper.getLayoutParams();
							lpWrapper.height = lp.height;
							rlWrapper.setLayoutParams(lpWrapper);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}});	
				} else {
					ivBanner.setImageResource(R.drawable.discover_personal_default);
				}
				if (self.bannerUrl != null && !self.bannerUrl.isEmpty()) {
					// Copied into a final local so the anonymous listener can capture it; a tap
					// opens this address in the web view page, and without one the banner stays
					// unclickable.
					final String bannerUrl = self.bannerUrl;
					ivBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WebViewActivity_.intent(DiscoverRankingPersonalActivity.this).url(bannerUrl).start();
						}
					});
				}
				tvRanking.setText(self.rankingNumber);
				tvAvgSteps.setText(self.dailySteps);
				tvRankingHighestDaily.setText(self.topDailyRank);
				tvRankingMostStepsDaily.setText(self.topDailySteps);
				// Only the total distance goes through Util.twodb; the other figures are shown as
				// parsed.
				tvRankingTotalMiles.setText(Util.twodb(self.totalDistance));
				tvRankingCompletedTasks.setText(self.taskCompleted);
			}
			
		}
	}
	
	private class RankingPersonalMsgHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleRankingPersonalResp(resp);
		}
	}
	
	
	@Override
	protected void initActivityName() {
		// Gives the base activity this page's fully qualified class name.
		activityName = DiscoverRankingPersonalActivity.class.getName();
	}
	
	@Override
	protected void setActivityBg() {
	}
}
