/*
 * Shows a paged, pull-to-refresh list of activities from ProtocolUtil.getActivityList and keeps
 * the last first-page reply in discoverActivitiesPref for the next start. init first replays that
 * stored reply through handleActivityResp, so rows can appear before the network answers. It then
 * requests page 0 and wires pull-down to reload offset 0 and pull-up to load from currentIndex.
 * Every reply passes through ActivitiesMsgHandler to handleActivityResp, which caches first-page
 * replies, merges rows by actName and updates the empty state.
 */
package cn.quatevia.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverActivityListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.event.LatestActivityNotifyEvent;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Activities;
import cn.quatevia.object.Activitieslist;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_discover)
public class DiscoverActivityOfficalFragment extends ProgressFragment {

    PullToRefreshListView mListView;

    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;
    @Pref
    UserPref_ userPref;

    private List<Activities> mActivityList;
    private View mContentView;
    private AdapterDiscoverActivityListView mAdapter;

    /**
     * Static, so one flag is shared by every instance of this class. It marks whether the next
     * successful reply should be stored as the cached first page.
     */
    private static boolean isNeedCache = false;

    private ActivitiesMsgHandler activitiesMsgHandler = new ActivitiesMsgHandler();

    private final int limit = 20;
    /**
     * Offset for the next pull-up. It is advanced by each successful reply and set to 0 after each
     * page-0 request.
     */
    private int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content view is inflated here and passed to the progress container in init.
        // mListView comes from it and must exist before init calls setAdapter.
        mContentView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_fragment_content_discover_activity, null);
        mListView = (PullToRefreshListView)mContentView.findViewById(R.id.listview_offical);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_activity, container, false);
    }

    void init() {
        mActivityList = new ArrayList<Activities>();
        mAdapter = new AdapterDiscoverActivityListView(getActivity(), mActivityList);

        mListView.setAdapter(mAdapter);

        setEmptyText(getString(R.string.no_find_activity));
        setContentView(mContentView);
        setContentShown(false);

        String lastActivities = discoverActivitiesPref.activities().get();
        // Replaying the stored reply also advances currentIndex, but the reset two steps later
        // puts it back to 0 before any pull-up can use it.
        if(!lastActivities.isEmpty())
            handleActivityResp(lastActivities);

        // Set before the page-0 request so that reply replaces the stored copy.
        isNeedCache = true;
        ProtocolUtil.getActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0");
        currentIndex = 0;


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = true;
                ProtocolUtil.getActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0");
                currentIndex = 0; // reset
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                // Page requests other than the first clear the flag, so only page-0 replies are
                // ever stored. Example: after 20 rows currentIndex is 20, and this asks for 20
                // rows from offset 20.
                ProtocolUtil.getActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), String.valueOf(currentIndex));
            }
        });

        // Copies latestActId into lastLatestActId before posting LatestActivityNotifyEvent, so the
        // pref already holds the new value when the event goes out.
        discoverActivitiesPref.lastLatestActId().put(discoverActivitiesPref.latestActId().get());
        Util.eventPost(new LatestActivityNotifyEvent());
    }

    private class ActivitiesMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleActivityResp(resp);
        }
    }

    public void handleActivityResp(String resp) {
        Activitieslist activitieslist = new Gson().fromJson(resp, Activitieslist.class);

        // Only a reply with a non-empty returnCode equal to Constant.RES_SUCCESS and at least one
        // activity is cached and merged. Failed or empty replies skip to the refresh-complete
        // step.
        if (activitieslist != null && !TextUtils.isEmpty(activitieslist.returnCode) && activitieslist.returnCode.equals(Constant.RES_SUCCESS) && activitieslist.activities != null && !activitieslist.activities.isEmpty() && activitieslist.activities.size() > 0) {
            if(isNeedCache) {
                // The raw response string is stored unchanged, which is the form init later feeds
                // back into this method. The flag is cleared right after, so one request stores at
                // most once.
                discoverActivitiesPref.activities().put(resp);
                isNeedCache = false;
            }

            currentIndex += activitieslist.activities.size();
            Activities foundAct;
            // Rows are matched to existing entries by actName with a linear scan. A match keeps
            // its list position and is passed to Activities.copy with the new row; a row with no
            // match is appended. Example: A, B shown plus reply B, C gives A, B, C, and
            // currentIndex grows by 2.
            for(Activities act : activitieslist.activities) {
                foundAct = null;
                for(Activities currAct : mActivityList) {
                    if(currAct.actName.equals(act.actName)) { // exist
                        foundAct = currAct;
                        break;
                    }
                }
                if(foundAct != null)
                    Activities.copy(act, foundAct);
                else
                    mActivityList.add(act);
            }
            mAdapter.notifyDataSetChanged();
        }

        // Always called, so the pull indicator stops after any reply, including a failed one.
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
        // Starts Umeng page tracking, ended in onPause under the same class name.
        MobclickAgent.onPageStart(DiscoverActivityOfficalFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverActivityOfficalFragment.class.getName());
    }
}
