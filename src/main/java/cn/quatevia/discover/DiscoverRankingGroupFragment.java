/*
 * Shows the team ranking for one day as a pull-to-refresh list with a banner, a champion line and
 * a refresh-time line. init first draws the response cached in the host activity's
 * discoverRankingPref, then requests the first page for today. Every request goes through
 * getRankingData, which records the previous and the new date. Every response lands in
 * handleRankingGroupResp through the shared rankingMsgHandler, which clears the list when the date
 * changed, merges entries by id, advances the skip offset currentIndex and refreshes the header
 * through initUI. The host must be DiscoverRankingActivity, since the fragment casts getActivity()
 * to it for preferences and the access token.
 */
package cn.quatevia.discover;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverRankingGroupListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.BaseResult;
import cn.quatevia.object.Constant;
import cn.quatevia.object.LikeTeam;
import cn.quatevia.object.RankingTeamInfo;
import cn.quatevia.object.RankingTeamInfoList;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.widgets.RoundCornerProgressBar;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_discover)
public class DiscoverRankingGroupFragment extends ProgressFragment{
    private static String TAG = DiscoverRankingGroupFragment.class.getName();

    @Pref
    UserPref_ userPref;
    /**
     * Each instance has its own list. init replaces it with a new list, and the adapter built
     * there holds that instance.
     */
    private List<RankingTeamInfo> mRankingList;

    private RankingMsgHandler rankingMsgHandler = new RankingMsgHandler();

    private View mContentView;
    private AdapterDiscoverRankingGroupListView mAdapter;

    /**
     * Static, so one value is shared by every instance. It is set true on the initial load and
     * false on every user-driven reload.
     */
    private static boolean isNeedCache=false;
    /**
     * Last successful response. Failed responses keep it, so the banner, banner link and refresh
     * time keep showing the last good data.
     */
    private RankingTeamInfoList mRankingInfo;
    private String currentDate;


    PullToRefreshListView mListView;
    /**
     * Page size sent with every request, as a string.
     */
    private final int limit = 100;
    private TextView tvRefreshTime;
    private ImageView banner;

    private RoundedImageView avatarChampion;
    private TextView tvChampion;
    private RoundedImageView avatarMyAvatar;
    private TextView tvMyName, tvMyRanking, tvMySteps, tvMyHearts;
    private RoundCornerProgressBar tvMyProgressBarSteps;

    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions bannerOptions;

    /**
     * Date of the request before the latest one. When it differs from currentDate, the next
     * response clears the list before merging.
     */
    private String lastDate;
    /**
     * Skip offset for the next pull-up: the number of entries received since the last reset,
     * counting entries that only updated existing rows.
     */
    private int currentIndex=0;
    private ImageView ivMyIsKing;
    private ImageView ivMyHearts;

    /**
     * The content views are inflated here rather than taken from the fragment layout, then handed
     * to ProgressFragment through setContentView in init. So every view lookup must finish before
     * init runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.progress_fragment_content_discover_ranking, null);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview_ranking);

        View listViewHeader = inflater.inflate(R.layout.header_discover_ranking_listview, null);
        mListView.getRefreshableView().addHeaderView(listViewHeader);
        tvRefreshTime = (TextView)listViewHeader.findViewById(R.id.tv_refresh_time);
        banner = (ImageView)mContentView.findViewById(R.id.iv_banner);
        avatarChampion = (RoundedImageView)mContentView.findViewById(R.id.avatar_champion);
        tvChampion = (TextView)mContentView.findViewById(R.id.tv_champion);

        // The section for the user's own ranking is hidden on the group list.
        mContentView.findViewById(R.id.ll_ranking_mine).setVisibility(View.GONE);

        imageLoader = ImageLoader.getInstance();
        avatarOptions = ImageLoaderUtil.getAvatarOptionsInstance();
        bannerOptions = ImageLoaderUtil.getBannerOptionsInstance();
        init();
    }

    void init(){
        mRankingList = new ArrayList<>();
        View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable view carries its RankingTeamInfo as its tag; both listeners
                // depend on that.
                final RankingTeamInfo r = (RankingTeamInfo) v.getTag();
                DiscoverRankingTeamActivity_.intent(v.getContext()).rankingTeamInfo(r).start();
            }
        };

        View.OnClickListener onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未赞才能赞
                final RankingTeamInfo r = (RankingTeamInfo) v.getTag();
                if (!(r.liked.equals("1"))){
                    ProtocolUtil.likeTeam(getActivity(), new RowMessageHandler() {
                        @Override
                        protected void handleResp(String resp) {
                            // On success the row object itself gets the server's like count and is
                            // marked liked, then the adapter redraws. The request carries
                            // currentDate as it is at click time.
                            LikeTeam result = new Gson().fromJson(resp, LikeTeam.class);
                            if(result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS) ) {
                                Log.d(TAG, "点赞成功:personID" + r.id);
                                r.likes = result.likes;
                                r.liked = "1";
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Util.showToast(getActivity(), "点赞失败");
                            }
                        }
                    }, userPref.accessToken().get(), currentDate, r.id);
                }
            }
        };

        mAdapter = new AdapterDiscoverRankingGroupListView(getActivity(), mRankingList,
                onAvatarClickListener, onLikeClickListener);
        mListView.setAdapter(mAdapter);

        setEmptyText(R.string.not_found_ranking);
        setContentView(mContentView);
        setContentShown(false);

        // Draws the cached group response before any network call. currentDate is still null at
        // this point, so nothing is cleared. The cache's increase of currentIndex is undone by the
        // reset below.
        String lastRanking = ((DiscoverRankingActivity)getActivity()).discoverRankingPref.group().get();
        if(!lastRanking.isEmpty()){
            handleRankingGroupResp(lastRanking);
        }
        isNeedCache=true;
        currentIndex = 0;
        currentDate = Util.lbgetTime();
        // First page for today: limit 100, skip 0.
        getRankingData(currentDate, String.valueOf(limit), "0");

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at skip 0 for the same date. Since lastDate then equals
                // currentDate, the response is merged into the existing rows by id instead of
                // replacing them.
                isNeedCache=false;
                currentIndex = 0;
                getRankingData(currentDate, String.valueOf(limit), "0");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page from currentIndex. Example: after one full page
                // of 100, skip is "100".
                isNeedCache=false;
                getRankingData(currentDate, String.valueOf(limit), String.valueOf(currentIndex));
            }
        });
    }

    /**
     * Called for the cached string and for every network response. The date check below uses the
     * values set by the latest getRankingData call, so a response that arrives after a newer
     * request is judged against that newer request's dates.
     */
    public void handleRankingGroupResp(String resp){
        RankingTeamInfoList teamInfoList = new Gson().fromJson(resp, RankingTeamInfoList.class);
        // Example: moving from 20141020 to 20141019 sets lastDate to 20141020 and currentDate to
        // 20141019, so the old day's rows are dropped before the new ones are merged.
        if(currentDate != null && !currentDate.equals(lastDate)) {
            mRankingList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Apart from that clearing, a failed, empty or unparsable response leaves the list and
        // mRankingInfo as they were. The refresh still ends and the empty or content state is
        // still updated below.
        if(teamInfoList != null && !TextUtils.isEmpty(teamInfoList.returnCode) && teamInfoList.returnCode.equals(Constant.RES_SUCCESS) && teamInfoList.list != null && !teamInfoList.list.isEmpty() && teamInfoList.list.size() > 0){
            mRankingInfo = teamInfoList;
            // The offset grows by the full response size, even when some entries only updated
            // existing rows.
            currentIndex += teamInfoList.list.size();
            for(RankingTeamInfo teamInfo : teamInfoList.list) {
                // Linear search by id, so each merge costs list size times response size. A
                // matching row is passed to RankingTeamInfo.copy with the new entry and keeps its
                // position; only unseen ids are appended.
                RankingTeamInfo foundTeamInfo = null;
                for(RankingTeamInfo currTeamInfo : mRankingList) {
                    if (currTeamInfo.id.equals(teamInfo.id)){
                        foundTeamInfo = currTeamInfo;
                        break;
                    }
                }
                if (foundTeamInfo != null){
                    RankingTeamInfo.copy(teamInfo, foundTeamInfo);
                } else{
                    mRankingList.add(teamInfo);
                }
            }

            mAdapter.notifyDataSetChanged();
        }

        // These steps run for every response, successful or not, so the pull indicator stops and
        // the content is shown again either way.
        mListView.onRefreshComplete();
        if (mRankingList.size() == 0) {
            setContentEmpty(true);
        } else {
            setContentEmpty(false);
        }
        setContentShown(true);

        initUI();
    }

    private void initUI(){
        if(mRankingInfo!=null && !mRankingInfo.banner.isEmpty()) {
            imageLoader.displayImage(mRankingInfo.banner, banner, bannerOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    // Scales the banner height to the screen width while keeping the image's
                    // aspect ratio. Example: a 750 by 300 image on a 1080-pixel-wide screen gives
                    // 1080 * 300 / 750 = 432 pixels.
                    int height = loadedImage.getHeight();
                    int width = loadedImage.getWidth();
                    int wHeight = Util.getScreenHeight(view.getContext());
                    int wWidth = Util.getScreenWidth(view.getContext());

                    ViewGroup.LayoutParams lp;
                    lp = banner.getLayoutParams();
                    lp.height = (int) (wWidth * 1.0 * height / width);
                    banner.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }

        if(mRankingInfo != null && mRankingInfo.bannerUrl != null && !mRankingInfo.bannerUrl.isEmpty()){
            // The link is captured when this runs; a later response with no bannerUrl leaves the
            // earlier listener in place.
            final String bannerUrl = mRankingInfo.bannerUrl;
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity_.intent(getActivity()).url(bannerUrl).start();
                }
            });
        }

        // The champion is whichever team is first in mRankingList. It depends on the server's
        // order and on merged rows keeping their original position.
        if(mRankingList.size() > 0) {
            if (!mRankingList.get(0).logo.isEmpty())
                imageLoader.displayImage(mRankingList.get(0).logo, avatarChampion, avatarOptions);
            tvChampion.setText(mRankingList.get(0).name+" 占领了封面");
        }

        // Shows the response's own date, formatted by MyStringUtils.getFormatDate4, as the update
        // time.
        if(mRankingInfo != null && !mRankingInfo.date.isEmpty()){
            tvRefreshTime.setText(MyStringUtils.getFormatDate4(mRankingInfo.date) + " 更新");
        }
    }

    /**
     * Ignores a date equal to the last requested one, so repeated calls from the activity for the
     * same day do not refetch. Otherwise it restarts paging at skip 0 and hides the content until
     * handleRankingGroupResp shows it again.
     */
    public void changeRankingDate(String rankingDate){
        if(!rankingDate.equals(currentDate)){
            isNeedCache = false;
            currentIndex = 0;
            getRankingData(rankingDate, String.valueOf(limit), "0");
            setContentShown(false);
        }
    }

    /**
     * Every request passes through here, so lastDate and currentDate always describe the two most
     * recent requests. The limit parameter shadows the field of the same name.
     */
    private void getRankingData(String rankingDate, String limit, String skip) {
        lastDate = currentDate;
        currentDate = rankingDate;
        ProtocolUtil.getTeamRankingList(getActivity(), rankingMsgHandler, ((DiscoverRankingActivity)getActivity()).userPref.accessToken().get(), currentDate, limit, skip);
    }

    /**
     * One handler instance is shared by all ranking requests and routes each response to
     * handleRankingGroupResp.
     */
    private class RankingMsgHandler extends RowMessageHandler{
        @Override
        protected void handleResp(String resp){
            handleRankingGroupResp(resp);
        }
    }

    /**
     * Parses a plain BaseResult and only reports success or failure by toast; it changes no row
     * data.
     */
    private class LikePersonMsgHandler extends RowMessageHandler{
        @Override
        protected void handleResp(String resp){
            BaseResult result = new Gson().fromJson(resp, BaseResult.class);
            if(result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)){
                Util.showToast(getActivity(), "点赞成功");
            } else {
                Util.showToast(getActivity(), "点赞失败");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment as a page to the analytics agent. onPause ends the same page name,
        // so the two calls stay paired.
        MobclickAgent.onPageStart(DiscoverRankingGroupFragment.class.getName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverRankingGroupFragment.class.getName());
    }
}
