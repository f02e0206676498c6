/*
 * Shows a paged, pull-to-refresh list of tasks for one team, fetched with
 * ProtocolUtil.getTeamActivityList using teamInfo.id. onActivityCreated inflates the list content
 * and calls init. init replays the string stored in discoverActivitiesPref through
 * handleActivityResp, requests the first page of limit rows and wires pull-down to offset 0 and
 * pull-up to offset currentIndex. Replies reach handleActivityResp through ActivitiesMsgHandler,
 * which merges tasks by taskId into mActivityList and updates the empty state.
 */
package cn.quatevia.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverTeamActivityListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.TeamActivities;
import cn.quatevia.object.TeamActivitieslist;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_discover)
public class DiscoverActivityTeamFragment extends ProgressFragment {

    @FragmentArg("teamInfo")
    Teams teamInfo;

    PullToRefreshListView mListView;

    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;
    @Pref
    UserPref_ userPref;

    /**
     * Held per instance, so each fragment keeps its own list. init replaces it with a new one each
     * time the activity is created.
     */
    private List<TeamActivities> mActivityList;
    private View mContentView;
    private AdapterDiscoverTeamActivityListView mAdapter;

    /**
     * Static, so the flag is shared by every instance of this class.
     */
    private static boolean isNeedCache = false;

    private ActivitiesMsgHandler activitiesMsgHandler = new ActivitiesMsgHandler();

    private final int limit = 20;
    /**
     * Offset for the next pull-up, advanced by the task count of each successful reply.
     */
    private int currentIndex = 0;

    @FragmentArg
    boolean showMyAcitivities = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContentView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_fragment_content_discover_activity, null);
        // mListView comes from this separately inflated content view, so it has to be found here
        // before init calls setAdapter on it.
        mListView = (PullToRefreshListView)mContentView.findViewById(R.id.listview_offical);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_activity, container, false);
    }

    void init() {
        mActivityList = new ArrayList<TeamActivities>();
        mAdapter = new AdapterDiscoverTeamActivityListView(getActivity(), mActivityList);

        mListView.setAdapter(mAdapter);

        setEmptyText("　　 找不到活动\r\n请参加我们的活动吧");
        setContentView(mContentView);
        // Content stays hidden until handleActivityResp runs, which always ends by showing it.
        setContentShown(false);

        String lastActivities = discoverActivitiesPref.activities().get();
        // The stored string is parsed as a TeamActivitieslist, so it adds rows only if it carries
        // a success code and a non-empty tasks array.
        if(!lastActivities.isEmpty())
            handleActivityResp(lastActivities);

        isNeedCache = true;
        ProtocolUtil.getTeamActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0", teamInfo.id);
        // Undoes any advance from the replay above, so the first pull-up asks for offset 0.
        currentIndex = 0;


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = true;
                ProtocolUtil.getTeamActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0", teamInfo.id);
                // Rows already shown are kept, and first-page tasks are merged into them.
                currentIndex = 0; // reset
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                // Example: after a first page of 20 tasks currentIndex is 20, so this requests 20
                // tasks from offset 20 for the same team.
                ProtocolUtil.getTeamActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), String.valueOf(currentIndex), teamInfo.id);
            }
        });

    }

    private class ActivitiesMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleActivityResp(resp);
        }
    }

    public void handleActivityResp(String resp) {
        TeamActivitieslist activitieslist = new Gson().fromJson(resp, TeamActivitieslist.class);

        // Tasks are merged only from a reply with a non-empty returnCode equal to
        // Constant.RES_SUCCESS and a non-empty tasks list. Other replies still fall through to the
        // refresh-complete and empty-state steps.
        if (activitieslist != null && !TextUtils.isEmpty(activitieslist.returnCode) && activitieslist.returnCode.equals(Constant.RES_SUCCESS) && activitieslist.tasks != null && !activitieslist.tasks.isEmpty() && activitieslist.tasks.size() > 0) {

            // Counts every returned task, including ones that only update an existing entry.
            currentIndex += activitieslist.tasks.size();
            TeamActivities foundAct;
            // Each task is matched by taskId with a linear scan. Example: with tasks 1, 2 shown
            // and a reply of 2, 3, the existing task 2 is passed to TeamActivities.copy with the
            // new one and keeps its place, task 3 is appended, and currentIndex grows by 2.
            for(TeamActivities act : activitieslist.tasks) {
                foundAct = null;
                for(TeamActivities currAct : mActivityList) {
                    if(currAct.taskId.equals(act.taskId)) { // exist
                        foundAct = currAct;
                        break;
                    }
                }
                if(foundAct != null)
                    TeamActivities.copy(act, foundAct);
                else
                    mActivityList.add(act);
            }
            mAdapter.notifyDataSetChanged();
        }

        // Runs for every reply, so the pull indicator stops even when nothing was merged.
        mListView.onRefreshComplete();
        if (mActivityList.size() == 0) {
            setContentEmpty(true);
        }else{
            setContentEmpty(false);
        }
        setContentShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Begins Umeng page tracking, which onPause ends under the same class name.
        MobclickAgent.onPageStart(DiscoverActivityTeamFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverActivityTeamFragment.class.getName());
    }
}
