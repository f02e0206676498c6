/*
 * Shows a pull-to-refresh ranking of users' daily steps, either global or within one team when
 * teamInfo is supplied, with a banner, the leader and the user's own panel above the list.
 * onActivityCreated binds the views, then init builds the adapter and its click listeners and asks
 * for the first page. Every response comes back through the shared RankingMsgHandler into
 * handleRankingPersonalResp, which merges entries by id into mRankingList and then calls initUI to
 * fill the header. The fields currentDate, lastDate and currentIndex are shared state: they pick
 * the ranking date, decide when the list is cleared, and set the skip offset for the next page.
 * Like clicks send a like request for currentDate and update the liked row in place.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverRankingPersonalListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.LikePerson;
import cn.quatevia.object.Personal;
import cn.quatevia.object.PersonalList;
import cn.quatevia.object.PersonalSelf;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.DiscoverRankingPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 个人排行榜
 */

@EFragment(R.layout.fragment_discover)
public class DiscoverRankingPersonalFragment extends ProgressFragment {

    /**
     * Used both as the log tag and as the page name passed to MobclickAgent in onResume and
     * onPause.
     */
    static String TAG = DiscoverRankingPersonalFragment.class.getSimpleName();

    @Pref
    DiscoverRankingPref_ discoverRankingPref;

    @Pref
    UserPref_ userPref;

    /**
     * Null means the global ranking; non-null switches the request, the like listener and the
     * update-time format to team mode, and its id is sent with those requests.
     */
    @FragmentArg("teamInfo")
    Teams teamInfo = null;

    private View mContentView;
    private ImageView banner;

    //竞技榜第一名相关视图
    private RelativeLayout rl_avatar_one;
    private TextView tvChampion;
    private RoundedImageView avatarChampion;

    //竞技榜自己相关视图
    private TextView tvMyRanking;
    private RoundedImageView avatarMyAvatar;
    private ImageView ivMyIsKing;
    private TextView tvMyName;
    private TextView tvMySteps;
    private ProgressBar tvMyProgressBarSteps;
    private TextView tvMyHearts;
    private ImageView ivMyHearts;
    private ImageView ivGender;

    /**
     * listview更新时间视图
     */
    private TextView tvRefreshTime;

    /**
     * 下拉刷新listview
     */
    PullToRefreshListView mListView;
    /**
     * Each instance has its own list. init() replaces it with a new list each time.
     */
    private List<PersonalList> mRankingList;
    private AdapterDiscoverRankingPersonalListView mAdapter;
    /**
     * The last successful response; it stays null until one arrives, so initUI never runs before
     * that. It is kept unchanged when later responses fail.
     */
    private Personal mRankingInfo;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * 利用handler处理中心的网络返回消息
     */
    private RankingMsgHandler rankingMsgHandler = new RankingMsgHandler();

    private static boolean isNeedCache = false;

    /**
     * 排行日期记录
     */
    private String currentDate;
    /**
     * Date of the previous request; handleRankingPersonalResp compares it with currentDate to
     * decide whether the list belongs to another date and must be cleared.
     */
    private String lastDate;

    /**
     * 排行榜加载数量限制
     */
    private final int limit = 100;

    /**
     * 记录已加载的条数
     */
    private int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content is inflated without a parent and later handed to setContentView in init, so
        // every view lookup below searches this detached tree.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.progress_fragment_content_discover_ranking, null);

        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview_ranking);
        View mHeaderView = inflater.inflate(R.layout.header_discover_ranking_listview, null);
        // The header goes into the inner ListView so it scrolls with the rows; it is added here,
        // before init sets the adapter, because older Android versions require headers to be added
        // before the adapter.
        mListView.getRefreshableView().addHeaderView(mHeaderView);

        //updatetime
        tvRefreshTime = (TextView) mHeaderView.findViewById(R.id.tv_refresh_time);

        //头部视图获取
        banner = (ImageView) mContentView.findViewById(R.id.iv_banner);

        //竞技榜第一名
        avatarChampion = (RoundedImageView) mContentView.findViewById(R.id.avatar_champion);
        tvChampion = (TextView) mContentView.findViewById(R.id.tv_champion);
        rl_avatar_one = (RelativeLayout) mContentView.findViewById(R.id.rl_avatar_one);
        //我的竞技面板
        // 名次
        tvMyRanking = (TextView) mContentView.findViewById(R.id.tv_ranking);

        //头像
        avatarMyAvatar = (RoundedImageView) mContentView.findViewById(R.id.avatar);
        ivMyIsKing = (ImageView) mContentView.findViewById(R.id.iv_is_king);

        //昵称
        tvMyName = (TextView) mContentView.findViewById(R.id.tv_name);

        //步数
        tvMySteps = (TextView) mContentView.findViewById(R.id.tv_steps);

        //进度条
        tvMyProgressBarSteps = (ProgressBar) mContentView.findViewById(R.id.pb_steps);

        //爱心
        tvMyHearts = (TextView) mContentView.findViewById(R.id.tv_hearts);
        ivMyHearts = (ImageView) mContentView.findViewById(R.id.iv_heart);
        ivGender = (ImageView) mContentView.findViewById(R.id.iv_gender);

        // This loader and avatar options serve the leader and self avatars; the banner uses its
        // own banner options in initUI.
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();

        View footerView = mContentView.findViewById(R.id.view_footer_holder);
        footerView.setVisibility(View.VISIBLE);


        // Runs last because init uses mListView and the header views bound above.
        init();
    }

    /**
     * Calling this again replaces the list, the adapter and the listeners and starts over at the
     * first page.
     */
    void init() {
        //listview的实例承载
        mRankingList = new ArrayList<PersonalList>();
        //item监听器
        View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view's tag is cast to PersonalList; null avatar and location become
                // empty strings, while nickname and id are passed unchanged. Rows exist only after
                // a successful response has set mRankingInfo, so its banner is available here.
                PersonalList p = (PersonalList) v.getTag();
                String avatar = "";
                if (p.avatar != null) {
                    avatar = p.avatar;
                }

                String location = "";
                if (p.location != null) {
                    location = p.location;
                }


                DiscoverRankingPersonalActivity_.intent(v.getContext())
                        .avatar(avatar).name(p.nickname)
                        .location(location)
                        .userId(p.id).bannerUrl(mRankingInfo.banner).start();
            }
        };

        View.OnClickListener onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A liked value of "1" or a row whose id matches the stored user id ends the
                // click, so the user cannot like twice or like themselves; liked and id must be
                // non-null for these equals calls.
                final PersonalList p = (PersonalList) v.getTag();

                // 已点赞或是自己则不能进入下一逻辑
                if (p.liked.equals("1") || p.id.equals(userPref.userId().get())) {
                    return;
                }

                // The like is sent for currentDate, so it targets whichever ranking date is on
                // screen when the click happens.
                ProtocolUtil.likePerson(DiscoverRankingPersonalFragment.this.getActivity(), new RowMessageHandler() {
                    @Override
                    protected void handleResp(String resp) {
                        // p is the same object the list holds, so setting likes from the server
                        // and liked to "1", then notifying the adapter, redraws that row without
                        // reloading.
                        LikePerson result = new Gson().fromJson(resp, LikePerson.class);
                        if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)) {
                            // 操作成功，更改UI显示
                            Log.d(TAG, "点赞成功:personID" + p.id);
                            p.likes = result.likes;
                            p.liked = "1";
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Util.showToast(DiscoverRankingPersonalFragment.this
                                    .getActivity(), "点赞失败");
                        }
                    }
                }, userPref.accessToken().get(), currentDate, p.id);
            }
        };

        // Team variant of the like listener: the same guard and update, sent through
        // likeTeamMember together with teamInfo.id. It is installed only when teamInfo is
        // non-null, so that dereference is only reached in team mode.
        View.OnClickListener onLikeMemberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PersonalList p = (PersonalList) v.getTag();

                // 已点赞或是自己则不能进入下一逻辑
                if (p.liked.equals("1") || p.id.equals(userPref.userId().get())) {
                    return;
                }

                ProtocolUtil.likeTeamMember(DiscoverRankingPersonalFragment.this.getActivity(), new RowMessageHandler() {
                    @Override
                    protected void handleResp(String resp) {
                        LikePerson result = new Gson().fromJson(resp, LikePerson.class);
                        if (result != null && !TextUtils.isEmpty(result.returnCode) && result.returnCode.equals(Constant.RES_SUCCESS)) {
                            // 操作成功，更改UI显示
                            Log.d(TAG, "点赞成功:personID" + p.id);
                            p.likes = result.likes;
                            p.liked = "1";
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Util.showToast(DiscoverRankingPersonalFragment.this
                                    .getActivity(), "点赞失败");
                        }
                    }
                }, userPref.accessToken().get(), currentDate, p.id, teamInfo.id);
            }
        };

        // Both branches share the avatar listener; only the like listener depends on team mode.
        if (teamInfo != null) {
            mAdapter = new AdapterDiscoverRankingPersonalListView(getActivity(), mRankingList, onAvatarClickListener, onLikeMemberClickListener);
        } else {
            //监听器添加进adapter
            mAdapter = new AdapterDiscoverRankingPersonalListView(getActivity(), mRankingList, onAvatarClickListener, onLikeClickListener);
        }
        //adapter添加进listview
        mListView.setAdapter(mAdapter);
        //默认文本
        setEmptyText(R.string.not_found_ranking);

        setContentView(mContentView);
        // The content is set but hidden, so the progress view shows until the first response calls
        // setContentShown(true).
        setContentShown(false);

        isNeedCache = true;
        currentIndex = 0;
        currentDate = Util.lbgetTime();

        // currentDate was just set, and getRankingData copies it into lastDate as well, so the
        // first response finds the two equal and does not clear the list. For example, skip "0"
        // with limit "100" requests the first hundred entries.
        getRankingData(currentDate, String.valueOf(limit), "0");

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at skip 0 for the same date; rows already held are updated in
                // place by id instead of being added again.
                isNeedCache = false;
                currentIndex = 0;
                getRankingData(currentDate, String.valueOf(limit), "0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                // Pull-up continues from the count already received. For example, after one full
                // page of 100 entries, currentIndex is 100 and the request uses skip "100".
                getRankingData(currentDate, String.valueOf(limit), String.valueOf(currentIndex));
            }
        });
    }

    /**
     * 网络返回数据的解析和展示
     *
     * @param resp
     */
    public void handleRankingPersonalResp(String resp) {

        //有数据则处理显示
        Personal personal = new Gson().fromJson(resp, Personal.class);
        //日期改变清除原数据
        if (!currentDate.equals(lastDate)) {
            // For example, if date A is shown and changeRankingDate(B) runs, getRankingData sets
            // lastDate to A and currentDate to B, so the next response clears the list. A later
            // pull-down keeps both at B and keeps the rows.
            mRankingList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Apart from that clearing, a failed, empty or unparseable response leaves mRankingList
        // and mRankingInfo as they were. The refresh is still completed and the content still
        // shown below.
        if (personal != null && !TextUtils.isEmpty(personal.returnCode) && personal.returnCode.equals(Constant.RES_SUCCESS)
                && personal.list != null && !personal.list.isEmpty() && personal.list.size() > 0) {

            //取到的数据入mRankingInfo
            mRankingInfo = personal;

            // Grows by the raw response size, including entries that are merged into existing
            // rows, so the next skip follows the server's paging rather than the list length.
            currentIndex += personal.list.size();
            //合并去除重复的条目，刷新adapter
            for (PersonalList per : personal.list) {
                // Linear search by id over the rows already held; each entry's id must be
                // non-null. A matching row keeps its position and object and is passed to
                // PersonalList.copy with the new entry. A new id is appended, so rows stay in the
                // order they first arrived.
                PersonalList foundPer = null;


                //遍历本地前台获取的数据列表进行比较
                for (final PersonalList currPer : mRankingList) {
                    if (currPer.id.equals(per.id)) {

                        //获取到重复的用户
                        foundPer = currPer;
                        break;
                    }
                }

                //如果集合中已有此排名用户，进行复合赋值
                if (foundPer != null) {
                    //传递给其他字段，包括后台返回的最新爱心数
                    PersonalList.copy(per, foundPer);
                } else  //个人数据直接添加进数据集合
                    mRankingList.add(per);
            }
            //adapter更新通知
            mAdapter.notifyDataSetChanged();
        }
        // Completes the pull gesture on every path, success or not, so the refresh indicator never
        // stays spinning.
        mListView.onRefreshComplete();

        //总条目为0，展示文字，隐藏listview
        Log.w("person", String.valueOf(personal));
        // The empty state depends on the whole accumulated list, not on this response, so an empty
        // later page keeps the existing rows visible.
        if (mRankingList.size() == 0)
            setContentEmpty(true);
        else setContentEmpty(false);

        setContentShown(true);

        if (mRankingInfo != null) {
            // On a failed response this redraws the header from the previous successful
            // mRankingInfo.
            initUI();
        }
    }

    /**
     * 界面UI填充
     */
    private void initUI() {
        // 榜单大图
        if (mRankingInfo.banner != null && !mRankingInfo.banner.isEmpty()) {
            //显示banner
            imageLoader.displayImage(mRankingInfo.banner, banner, ImageLoaderUtil.getBannerOptionsInstance(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    //控制banner的比例
                    int height = loadedImage.getHeight();
                    int width = loadedImage.getWidth();
                    Util.getScreenHeight(view.getContext());
                    int wWidth = Util.getScreenWidth(view.getContext());

                    ViewGroup.LayoutParams lp = banner.getLayoutParams();
                    // Scales the height to the screen width and keeps the image's aspect ratio.
                    // For example, a 750×300 image on a 1080-pixel-wide screen gives 1080 * 300 /
                    // 750 = 432. The 1.0 factor keeps the division from being truncated to an
                    // integer.
                    lp.height = (int) (wWidth * 1.0 * height / width);
                    banner.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        //设置banner的跳转链接
        if (mRankingInfo.bannerUrl != null && !mRankingInfo.bannerUrl.isEmpty()) {
            // The URL is captured per response. When a later response has no bannerUrl, the
            // listener set earlier stays on the banner.
            final String bannerUrl = mRankingInfo.bannerUrl;
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动web页面
                    WebViewActivity_.intent(getActivity()).url(bannerUrl).start();
                }
            });

        }

        //显示第一名
        if (mRankingList.size() > 0) {
            // 头号选手头像
            if (!TextUtils.isEmpty(mRankingList.get(0).avatar)) {
                // Index 0 is the first entry received since the last clear; later pages are
                // appended, so it stays the leader shown on the cover.
                imageLoader.displayImage(mRankingList.get(0).avatar, avatarChampion, options);
            }
            //头号选手昵称
            tvChampion.setText(mRankingList.get(0).nickname + " 占领了封面");
            rl_avatar_one.setVisibility(View.VISIBLE);
        }

        // 自己的步数
        if (mRankingInfo.self.steps != null && !mRankingInfo.self.steps.isEmpty()) {
            // From here on, mRankingInfo.self must be non-null; a missing self raises an exception
            // that RankingMsgHandler catches.
            tvMySteps.setText(mRankingInfo.self.steps + "步");
        } else {
            tvMySteps.setText("无数据");
        }

        //获取自己的名次
        if (mRankingInfo.self.rankingNumber != null && !mRankingInfo.self.rankingNumber.isEmpty()) {
            tvMyRanking.setText(mRankingInfo.self.rankingNumber);
        }else tvMyRanking.setText(" ");

        // 爱心的数量
        if (mRankingInfo.self.likes != null && !mRankingInfo.self.likes.isEmpty()) {
            tvMyHearts.setText(mRankingInfo.self.likes);
        } else tvMyHearts.setText("0");
        ivMyHearts.setImageResource(R.drawable.heart);

        // 进度条
        if (mRankingInfo.self.objective != null && !mRankingInfo.self.objective.isEmpty())
            tvMyProgressBarSteps.setMax(Integer.parseInt(mRankingInfo.self.objective));

        if (mRankingInfo.self.steps != null && !mRankingInfo.self.steps.isEmpty()) {
            // This check reads the bar's progress as it stands before this update, that is, the
            // value from the previous initUI call or 0 on the first. When it is at or above max,
            // the progress drawable is replaced with a left-clipped solid color.
            if (tvMyProgressBarSteps.getProgress() >= tvMyProgressBarSteps.getMax()) {
                ClipDrawable d = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.frag_mine_status_bg_color))
                        , Gravity.LEFT, ClipDrawable.HORIZONTAL);
                tvMyProgressBarSteps.setProgressDrawable(d);
            }
            tvMyProgressBarSteps.setProgress(Integer.parseInt(mRankingInfo.self.steps));
        }

        // 前三名显示皇冠标志
        ivMyIsKing.setVisibility(View.GONE);

        if (mRankingInfo.self.rankingNumber != null && !mRankingInfo.self.rankingNumber.isEmpty()) {
            int myRanking = Integer.parseInt(mRankingInfo.self.rankingNumber);
            if (myRanking <= 3) {
                ivMyIsKing.setVisibility(View.VISIBLE);
            }
        }

        // 头像、性别设置
        String avatarUri = userPref.avatar().get();

        if (!avatarUri.isEmpty()) {
            imageLoader.displayImage(avatarUri, avatarMyAvatar, options);
        }

        // 昵称
        tvMyName.setText(userPref.nickname().get());
        // 性别
        if (userPref.gender().get().equals("0")) {
            ivGender.setImageResource(R.drawable.gender_boy);
        } else {
            ivGender.setImageResource(R.drawable.gender_girl);
        }

        //自己头像点击跳转
        avatarMyAvatar.setTag(mRankingInfo.self);
        avatarMyAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.getTag()!=null&&v.getTag() instanceof PersonalSelf){
                    PersonalSelf tag = (PersonalSelf) v.getTag();

                        DiscoverRankingPersonalActivity_.intent(v.getContext())
                                .avatar(userPref.avatar().get()).name(userPref.nickname().get())
                                .location(userPref.district().get()).userId(userPref.userId().get())
                                .bannerUrl(mRankingInfo.banner)
                                .start();
                        Log.w("person",mRankingInfo.banner+mRankingInfo.bannerUrl);

                }
            }
        });

        //更新时间
        if (mRankingInfo.date != null && !mRankingInfo.date.isEmpty()) {
            // The global ranking's date goes through MyStringUtils.getFormatDate4. The team
            // ranking's date is parsed as epoch milliseconds and formatted with a pattern; a
            // non-numeric value is swallowed, and the previous text stays.
            if (teamInfo == null)
                tvRefreshTime.setText(MyStringUtils.getFormatDate4(mRankingInfo.date) + " 更新");
            else {
                Long date;
                try {
                    date = Long.parseLong(mRankingInfo.date);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    tvRefreshTime.setText(formatter.format(date) + " 更新");
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 日期改变，竞技榜请求数据
     */
    public void changeRankingDate(String rankingDate) {
        // The same date is ignored, so repeated selection doesn't reload. A new date resets the
        // offset to 0 and hides the content until its response arrives.
        if (!rankingDate.equals(currentDate)) {
            isNeedCache = false;
            //刷新数据标记为0
            currentIndex = 0;
            getRankingData(rankingDate, String.valueOf(limit), "0");
            setContentShown(false);
        }
    }

    /**
     * 初始化竞技榜数据,用handler中心处理返回值
     */
    private void getRankingData(String rankingDate, String limit, String skip) {

        // lastDate must take the old currentDate before it is overwritten; that pair is what
        // handleRankingPersonalResp compares to decide whether to clear the list.
        lastDate = currentDate;
        currentDate = rankingDate;

        // Team mode asks for the team member ranking with teamInfo.id; otherwise it asks for the
        // global personal ranking. Both go to the single rankingMsgHandler.
        if (teamInfo != null) {
            ProtocolUtil.getTeamMemberRankingList(this.getActivity(), rankingMsgHandler, userPref.accessToken().get(), currentDate, limit,
                    skip, teamInfo.id);
        } else {
            ProtocolUtil.getPersonalRankingList(this.getActivity(), rankingMsgHandler, userPref.accessToken().get(), currentDate, limit, skip);
        }
    }

    /**
     * 网络访问返回处理handler
     */
    private class RankingMsgHandler extends RowMessageHandler {

        /**
         * One instance serves every ranking request, so all pages and dates pass through the same
         * handleRankingPersonalResp and the same shared fields.
         */
        @Override
        protected void handleResp(String resp) {
            // Any exception from parsing or filling the UI is caught and logged here, and the
            // refresh is completed and the content shown.
            try {
                handleRankingPersonalResp(resp);
            } catch (Exception e) {
                Log.e(TAG, "handleRankingPersonalResp failed", e);
                mListView.onRefreshComplete();
                // The empty state comes from the list as it stands, which may already include
                // entries merged before the exception was thrown in initUI.
                setContentEmpty(mRankingList.size() == 0);
                setContentShown(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking is paired: the page starts here and ends in onPause, both keyed by
        // TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
