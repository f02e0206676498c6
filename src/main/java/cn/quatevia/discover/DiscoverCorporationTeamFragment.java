/*
 * Lists corporate teams, either all of them or only the user's own when isOnlyShowMyTeams is set,
 * with pull-to-refresh paging and a search box. onActivityCreated builds the list and SearchView,
 * then init creates the adapter and requests the first page. Paged replies go through
 * CorpTeamMsgHandler and keyword replies through KeywordCorpTeamMsgHandler. Both end in
 * handleCorpTeamResp, which merges teams into the shared mCorpTeamList by id. Typing in the search
 * box filters the loaded rows at once through the adapter's filter and also asks the server for
 * matching teams, which are merged and filtered the same way.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverCorpTeamListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.CorporationTeam;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.UserPref_;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(value = R.layout.fragment_discover_groups)
public class DiscoverCorporationTeamFragment extends ProgressFragment {
    private View mContentView;

    /**
     * When true, the next successful reply in my-teams mode is saved as raw JSON in the activity's
     * preferences and the flag is cleared; the first load and pull-down set it, pull-up clears it.
     */
    private static boolean isNeedCache = false;
    private List<Teams> mCorpTeamList;
    private AdapterDiscoverCorpTeamListView mAdapter;
    @ViewById(R.id.iv_empty)
    ImageView ivEmpty;
    /**
     * Selects the my-teams list; passed to the adapter and to every list request.
     */
    @FragmentArg
    boolean isOnlyShowMyTeams = false;

    SearchView mSearchView;
    PullToRefreshListView mListView;
    private QueryListener mQueryListener;
    /**
     * One handler instance of each kind is reused for all requests; the kind alone tells
     * handleCorpTeamResp whether a reply came from a keyword search.
     */
    private CorpTeamMsgHandler corpTeamMsgHandler = new CorpTeamMsgHandler();
    private KeywordCorpTeamMsgHandler keywordCorpTeamMsgHandler = new KeywordCorpTeamMsgHandler();

    private final int limit = 20;
    /**
     * Offset of the next page, advanced only by non-keyword replies.
     */
    private int currentIndex = 0;

    @Pref
    UserPref_ userPref;

    /**
     * The list content is a separate view built in onActivityCreated and handed to
     * ProgressFragment by init.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_groups, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.progress_fragment_content_discover_corporation_team, null);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mListView.getRefreshableView().setTextFilterEnabled(true);
        mSearchView = (SearchView) mContentView.findViewById(R.id.searchView);
        mQueryListener = new QueryListener();
        mSearchView.setOnQueryTextListener(mQueryListener);
        customizeSearchView();
        init();
    }

    void init() {
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // !!Important: get focus from SearchView to ListView
                mSearchView.clearFocus();
                mListView.setFocusable(true);
                mListView.setFocusableInTouchMode(true);
                mListView.requestFocus();

                // Each row's tag holds its ViewHolder, whose mTeam is the team shown; members
                // (isMember "1") open the team detail screen and others the join-request screen,
                // both receiving the team as teamInfo.
                AdapterDiscoverCorpTeamListView.ViewHolder vh = (AdapterDiscoverCorpTeamListView.ViewHolder) v.getTag();
                Teams team = vh.mTeam;
                if (team.isMember.equals("1")) {
                    DiscoverCorpTeamDetailActivity_.intent(v.getContext()).teamInfo(team).start();
                } else {
                    DiscoverApply2JoinCorpTeamActivity_.intent(v.getContext()).teamInfo(team).start();
                }
            }
        };
        mCorpTeamList = new ArrayList<Teams>();
        mAdapter = new AdapterDiscoverCorpTeamListView(getActivity(), mCorpTeamList, isOnlyShowMyTeams, onItemClickListener);
        mListView.setAdapter(mAdapter);

        setEmptyText("  您未加入任何群组\r\n马上加入企业群组吧");
        setContentView(mContentView);
        setContentShown(false);
        // The first reply is cached; see isNeedCache.
        isNeedCache = true;
        ProtocolUtil.getCorporationTeamList(getActivity(), corpTeamMsgHandler,
                userPref.accessToken().get(), String.valueOf(limit), "0", "", isOnlyShowMyTeams);
        currentIndex = 0;

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads from offset 0 without clearing the list; handleCorpTeamResp
                // matches teams by id, so refreshed entries are updated in place instead of
                // duplicated.
                isNeedCache = true;
                ProtocolUtil.getCorporationTeamList(getActivity(), corpTeamMsgHandler,
                        userPref.accessToken().get(), String.valueOf(limit), "0", "", isOnlyShowMyTeams);
                currentIndex = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paged results are not cached, so only a first page is stored.
                isNeedCache = false;
                ProtocolUtil.getCorporationTeamList(getActivity(), corpTeamMsgHandler,
                        userPref.accessToken().get(), String.valueOf(limit), String.valueOf(currentIndex), "", isOnlyShowMyTeams);
            }
        });
    }

    /**
     * Restyles the appcompat SearchView's inner views, found by their ids: a text color from
     * resources, transparent backgrounds for the text and plate, an empty hint and custom search
     * and close icons.
     */
    private void customizeSearchView() {
        mSearchView.findViewById(R.id.search_edit_frame);
        View mSearchPlate = mSearchView.findViewById(R.id.search_plate);
        mSearchView.findViewById(R.id.submit_area);
        ImageView mSearchButton = (ImageView) mSearchView.findViewById(R.id.search_button);

        ImageView searchGoBtn = (ImageView) mSearchView.findViewById(R.id.search_go_btn);
        ImageView mCloseButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        ImageView searchVoiceBtn = (ImageView) mSearchView.findViewById(R.id.search_voice_btn);
        ImageView searchMagIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        mSearchView.findViewById(R.id.search_badge);
        mSearchView.findViewById(R.id.search_bar);

        searchText.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
        searchText.setBackgroundColor(Color.TRANSPARENT);

        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        searchText.setHint(ssb);
        mCloseButton.setImageResource(R.drawable.search_close);
        mSearchPlate.setBackgroundColor(Color.TRANSPARENT);
        mSearchButton.setImageResource(R.drawable.search_icon);

        // Tapping anywhere on the widget acts as a tap on its search icon.
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchButton.callOnClick();
            }
        });
    }

    /**
     * Submitting does nothing extra because each text change already searches; returning true
     * marks both events as handled.
     */
    private class QueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // A non-empty query filters the loaded rows immediately and asks the server for the
            // first page of matching teams; clearing the query removes the filter so all loaded
            // teams show again.
            if (newText != null && !newText.isEmpty()) {
                mAdapter.getFilter().filter(newText);
                ProtocolUtil.getCorporationTeamList(getActivity(), keywordCorpTeamMsgHandler,
                        userPref.accessToken().get(), String.valueOf(limit), "0", newText, isOnlyShowMyTeams);
            } else {
                mAdapter.getFilter().filter("");
            }
            return true;
        }
    }

    private class CorpTeamMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleCorpTeamResp(resp, false);
        }
    }

    private class KeywordCorpTeamMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String resp) {
            handleCorpTeamResp(resp, true);
        }
    }

    /**
     * Parses a team page and merges it into mCorpTeamList. A reply without a success code or with
     * no teams changes nothing but still stops the refresh indicator and settles the empty or
     * content view.
     */
    public void handleCorpTeamResp(String resp, boolean isUsedKeyword) {
        CorporationTeam corpTeamInfo = null;
        corpTeamInfo = new Gson().fromJson(resp, CorporationTeam.class);
        if (corpTeamInfo != null
                && !TextUtils.isEmpty(corpTeamInfo.returnCode)
                && corpTeamInfo.returnCode.equals(Constant.RES_SUCCESS)
                && corpTeamInfo.teams != null
                && !corpTeamInfo.teams.isEmpty()
                && corpTeamInfo.teams.size() > 0) {

            if (isNeedCache && isOnlyShowMyTeams) {
                // The cast requires the hosting activity to be a DiscoverGroupActivity whenever
                // this branch runs.
                DiscoverGroupActivity discoverGroupActivity = ((DiscoverGroupActivity) getActivity());
                discoverGroupActivity.discoverGroupPref.my_teams().put(resp);
                isNeedCache = false;
            }

            // Merge by id: e.g. with A and B loaded, a reply of A and C hands A to Teams.copy and
            // appends C, giving A, B, C. Each incoming team scans the whole list.
            for (Teams aTeam : corpTeamInfo.teams) {
                Teams foundTeam = null;
                for (Teams currTeam : mCorpTeamList) {
                    if (currTeam.id.equals(aTeam.id)) {
                        foundTeam = currTeam;
                        break;
                    }
                }
                if (foundTeam != null) {
                    Teams.copy(aTeam, foundTeam);
                } else {
                    mCorpTeamList.add(aTeam);
                }
            }
            mAdapter.notifyDataSetChanged();

            // Keyword results are not part of the paged sequence, so they leave the offset alone.
            if (!isUsedKeyword) {
                currentIndex = currentIndex + corpTeamInfo.teams.size();
            } else {
                // Keep highlight keyword
                String searchString = mSearchView.getQuery().toString();
                if (searchString.isEmpty()) {
                    mAdapter.getFilter().filter("");
                } else {
                    mAdapter.getFilter().filter(searchString);
                }
            }
        }
        mListView.onRefreshComplete();
        if (mCorpTeamList.size() == 0) {
            setContentEmpty(true);
        } else {
            setContentEmpty(false);
        }
        setContentShown(true);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DiscoverCorporationTeamFragment.class.getName());
    }

    public void onPause() {
        // Hides the soft keyboard opened by the search box before the page is left.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

        super.onPause();
        MobclickAgent.onPageEnd(DiscoverCorporationTeamFragment.class.getName());
    }

    /**
     * AndroidAnnotations binds this to touches on that layout; touching it dismisses the keyboard.
     */
    @Touch(R.id.main_layout_discover_group_corp_team_detail)
    public void touchMainLayout() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

}
