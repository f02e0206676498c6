/*
 * Shows one corporate team's header information and a paged grid of its members, and lets the user
 * leave the team. onActivityCreated builds the list, header and grid adapter from the teamInfo
 * argument. init then wires pull-to-refresh and the exit button and sends the first member page
 * and team detail requests. Each request gets its own RowMessageHandler subclass, whose handleResp
 * passes the raw JSON to a public handle method. Those methods parse it with Gson and update the
 * shared member list, the paging offset currentIndex or the header views; a successful exit flags
 * DiscoverGroupActivity and closes the hosting activity.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.adapter.GridItemClickListener;
import cn.quatevia.adapter.ListAsGridExampleAdapter;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.BaseResult;
import cn.quatevia.object.Constant;
import cn.quatevia.object.CorporationTeamInfo;
import cn.quatevia.object.TeamMember;
import cn.quatevia.object.TeamMemberInfo;
import cn.quatevia.object.TeamMemberTag;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(value = R.layout.fragment_discover)
public class DiscoverCorpTeamDetailMemberFragment extends ProgressFragment {

    static String TAG = DiscoverCorpTeamDetailMemberFragment.class.getName();

    private static boolean isNeedCache = false;
    /**
     * Team passed in by the launching code; its id keys every request, and its logo, name and
     * member count fill the header before any network reply.
     */
    @FragmentArg("teamInfo")
    Teams teamInfo;

    private View mContentView;
    private PullToRefreshListView mListView;
    private Button btnSubmit;
    /**
     * Backing list shared with mAdapter; the reply handler appends to it and must call
     * notifyDataSetChanged afterwards.
     */
    private List<TeamMember> mMemberList;
    private ListAsGridExampleAdapter mAdapter;
    private TeamMemberInfo mMemberListInfo;

    // Team Info
    private ImageView avatar;
    private TextView tvTeamName;
    private TextView tvTeamMemberCount;
    private TextView tvTeamCreateTime;
    private TextView tvTeamManager;
    private TextView tvCorporation;

    // Image Load
    private ImageLoader imageLoader;
    private DisplayImageOptions imageDisplayOptions;

    @Pref
    UserPref_ userPref;

    /**
     * Page size sent with every member request.
     */
    private final int limit = 20;
    /**
     * Offset of the next page: the number of members received since the last reset, e.g. 20 after
     * one full page, so a pull-up then asks for offset 20.
     */
    private int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because ProgressFragment receives it later through
        // setContentView in init.
        mContentView = inflater.inflate(R.layout.progress_fragment_content_discover_team_member, null);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview_members);
        btnSubmit = (Button) mContentView.findViewById(R.id.btn_submit);

        View header = View.inflate(getActivity(), R.layout.header_discover_team_member, null);
        // The header is added before setAdapter below; older ListView versions throw when a header
        // is added after the adapter.
        mListView.getRefreshableView().addHeaderView(header);

        avatar = (ImageView) header.findViewById(R.id.avatar);
        tvTeamName = (TextView) header.findViewById(R.id.tv_team_name);
        tvTeamCreateTime = (TextView) header.findViewById(R.id.tv_team_create_time);
        tvTeamManager = (TextView) header.findViewById(R.id.tv_team_manager);
        tvCorporation = (TextView) header.findViewById(R.id.tv_corporation);
        tvTeamMemberCount = (TextView) header.findViewById(R.id.tv_team_member_count);

        // Set Image Display Options
        imageLoader = ImageLoader.getInstance();
        imageDisplayOptions = ImageLoaderUtil.getAvatarOptionsInstance();

        // A logo is loaded only when the team has one; the name and count come straight from the
        // argument and need no request.
        if (!teamInfo.logo.isEmpty()) {
            imageLoader.displayImage(teamInfo.logo, avatar, imageDisplayOptions);
        }
        tvTeamName.setText(teamInfo.name);
        tvTeamMemberCount.setText("成员:(" + teamInfo.memberCount + "名)");

        // Init Grid Items
        View testView = inflater.inflate(R.layout.grid_item_discover_team_member, null);
        int itemWidth = Util.getViewMeasuredWidth(testView);

        int windowWidth = Util.getScreenWidth(getActivity());
        int columnNum = windowWidth / itemWidth;

        mMemberList = new ArrayList<>();
        mAdapter = new ListAsGridExampleAdapter(getActivity(), mMemberList);
        mListView.setAdapter(mAdapter);
        mAdapter.setNumColumns(columnNum);
        mAdapter.setOnGridClickListener(new GridItemClickListener() {
            @Override
            public void onGridItemClicked(View v, int position, long itemId) {

            }
        });

        // Paging starts at the first member; init sends that first request.
        currentIndex = 0;
        init();
    }

    /**
     * Shows the progress state, wires refresh and exit handling, then sends the first member page
     * request and the team detail request; the two replies update separate views, so their arrival
     * order does not matter.
     */
    void init() {
        setEmptyText(R.string.not_found_ranking);
        setContentView(mContentView);
        setContentShown(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                // Resetting the offset and emptying the list before the request makes the reply
                // replace the grid rather than append to it.
                currentIndex = 0;
                mMemberList.clear();
                mAdapter.notifyDataSetChanged();
                ProtocolUtil.getTeamMemberList(getActivity(), new TeamMemberMsgHandler(),
                        userPref.accessToken().get(), String.valueOf(limit), "0", teamInfo.id);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                // Loads the next page from currentIndex, which handleTeamMemberResp advanced by
                // the sizes of the earlier pages.
                ProtocolUtil.getTeamMemberList(getActivity(), new TeamMemberMsgHandler(),
                        userPref.accessToken().get(), String.valueOf(limit), String.valueOf(currentIndex), teamInfo.id);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
                    @Override
                    public void onConfirm() {
                        // The exit request is sent only after the user confirms; its reply goes to
                        // handleExitCorpTeamResp.
                        ProtocolUtil.exitCorporationTeam(getActivity(), new ExitCorpTeamMsgHandler(),
                                userPref.accessToken().get(), teamInfo.id);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialogYesNo.setStringTitle("退出群组");
                dialogYesNo.setStringContent("是否要狠心退出群组");
                dialogYesNo.setStringConfirm("确定");
                dialogYesNo.setStringCancel("取消");
                // Avoids opening a dialog window for an activity that is already finishing.
                if (!getActivity().isFinishing()) {
                    dialogYesNo.show();
                }
            }
        });

        ProtocolUtil.getTeamMemberList(getActivity(), new TeamMemberMsgHandler(),
                userPref.accessToken().get(), String.valueOf(limit), "0", teamInfo.id);
        ProtocolUtil.getCorporationTeamDetail(getActivity(), new TeamDetailMsgHandler(),
                userPref.accessToken().get(), teamInfo.id);
    }

    private class TeamMemberMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleTeamMemberResp(resp);
        }
    }

    /**
     * Parses one page of members, which arrive grouped by tag, and flattens every group into
     * mMemberList in reply order. A reply without a success code or without members adds nothing
     * but still stops the refresh indicator and swaps the progress view for the content or empty
     * view.
     */
    public void handleTeamMemberResp(String resp) {
        TeamMemberInfo teamMemberInfo = null;
        teamMemberInfo = new Gson().fromJson(resp, TeamMemberInfo.class);
        if (teamMemberInfo != null
                && !TextUtils.isEmpty(teamMemberInfo.returnCode)
                && teamMemberInfo.returnCode.equals(Constant.RES_SUCCESS)
                && teamMemberInfo.members != null
                && !teamMemberInfo.members.isEmpty()
                && teamMemberInfo.members.size() > 0) {

            for (TeamMemberTag tmt : teamMemberInfo.members) {
                if (tmt.datas != null && tmt.datas.size() > 0) {
                    for (TeamMember tm : tmt.datas) {
                        mMemberList.add(tm);
                    }
                    // The offset counts members across all tags, e.g. groups of 15 and 5 raise it
                    // by 20.
                    currentIndex = currentIndex + tmt.datas.size();
                    Log.d(TAG, "Return team" + tmt.tag + " size:" + tmt.datas.size());
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        // Runs on every reply so the pull indicator stops even when nothing was added; the empty
        // view appears only when no members have loaded at all.
        mListView.onRefreshComplete();
        if (mMemberList.size() == 0) {
            setContentEmpty(true);
        } else {
            setContentEmpty(false);
        }
        setContentShown(true);
    }

    private class ExitCorpTeamMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleExitCorpTeamResp(resp);
        }
    }

    /**
     * On success, sets the static DiscoverGroupActivity.isMyCorpTeamStatusChange flag and then
     * finishes the hosting activity; otherwise shows a failure toast and stays on this screen.
     */
    public void handleExitCorpTeamResp(String resp) {
        BaseResult result = null;
        result = new Gson().fromJson(resp, BaseResult.class);
        if (result != null
                && !TextUtils.isEmpty(result.returnCode)
                && result.returnCode.equals(Constant.RES_SUCCESS)) {
            Util.showToast(getActivity(), "退群成功");
            DiscoverGroupActivity.isMyCorpTeamStatusChange = true;
            getActivity().finish();
        } else {
            Util.showToast(getActivity(), "退群失败");
        }
    }

    private class TeamDetailMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleTeamDetailResp(resp);
        }
    }

    /**
     * Fills the header fields the teamInfo argument lacks: creation time formatted by Util.ymd,
     * leader name and department name. A reply without a success code leaves them unchanged.
     */
    public void handleTeamDetailResp(String resp) {
        CorporationTeamInfo corpTeamInfo = null;
        corpTeamInfo = new Gson().fromJson(resp, CorporationTeamInfo.class);
        if (corpTeamInfo != null
                && !TextUtils.isEmpty(corpTeamInfo.returnCode)
                && corpTeamInfo.returnCode.equals(Constant.RES_SUCCESS)) {
            tvTeamCreateTime.setText("时间: " + Util.ymd(corpTeamInfo.createTime));
            tvTeamManager.setText("管理员: " + corpTeamInfo.leaderName);
            tvCorporation.setText(corpTeamInfo.deptName);
        }
    }

    /**
     * Page start here and page end in onPause are reported to Umeng analytics under the same class
     * name, so the two must stay paired.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DiscoverCorpTeamDetailMemberFragment.class.getName());
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverCorpTeamDetailMemberFragment.class.getName());
    }

}
