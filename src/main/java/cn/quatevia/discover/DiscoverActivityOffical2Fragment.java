/*
 * Shows a paged, pull-to-refresh list of activities fetched with ProtocolUtil.getMyActivityList.
 * onActivityCreated inflates the list content and calls init. init binds an adapter to
 * mActivityList, hides the content and requests the first page of up to limit rows at offset 0. A
 * pull-down asks again for offset 0, and a pull-up asks for offset currentIndex. Each reply comes
 * through ActivitiesMsgHandler to handleActivityResp, which merges rows by actName, advances
 * currentIndex and switches the view between empty and filled.
 */
package cn.quatevia.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverActivityListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Activities;
import cn.quatevia.object.Activitieslist;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_discover)
public class DiscoverActivityOffical2Fragment extends ProgressFragment {

    PullToRefreshListView mListView;

    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;
    @Pref
    UserPref_ userPref;

    private List<Activities> mActivityList;
    private View mContentView;
    private AdapterDiscoverActivityListView mAdapter;

    /**
     * Static, so one flag is shared by every instance of this class rather than kept per fragment.
     */
    private static boolean isNeedCache = false;

    private ActivitiesMsgHandler activitiesMsgHandler = new ActivitiesMsgHandler();

    /**
     * Page size sent as the row limit with every request.
     */
    private final int limit = 20;
    /**
     * Offset sent by pull-up. It grows by the row count of each successful reply and is set back
     * to 0 whenever page 0 is requested.
     */
    private int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list content is inflated without a parent, separately from the view onCreateView
        // returns, and is handed over in init through setContentView. mListView must be looked up
        // here before init, because init calls setAdapter on it.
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
        // Content stays hidden until the first reply reaches handleActivityResp, which always ends
        // with setContentShown(true).
        setContentShown(false);

        discoverActivitiesPref.activities().get();
        isNeedCache = true;

        Log.w("network_log","my");
        ProtocolUtil.getMyActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0");
        currentIndex = 0;

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = true;
                Log.w("network_log","my");
                ProtocolUtil.getMyActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), "0");
                // The list is not cleared here, so first-page rows are merged into the rows
                // already shown rather than replacing them.
                currentIndex = 0; // reset
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNeedCache = false;
                Log.w("network_log","my");
                // Example: after a first page of 20 rows currentIndex is 20, so this asks for 20
                // rows starting at offset 20.
                ProtocolUtil.getMyActivityList(getActivity(), activitiesMsgHandler, userPref.accessToken().get(), String.valueOf(limit), String.valueOf(currentIndex));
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
        Activitieslist activitieslist = new Gson().fromJson(resp, Activitieslist.class);

        // Rows are merged only from a parsed reply whose returnCode is non-empty and equal to
        // Constant.RES_SUCCESS and whose activities list is non-empty. Any other reply leaves the
        // list alone but still runs the refresh-complete and empty-state steps below.
        if (activitieslist != null && !TextUtils.isEmpty(activitieslist.returnCode) && activitieslist.returnCode.equals(Constant.RES_SUCCESS) && activitieslist.activities != null && !activitieslist.activities.isEmpty() && activitieslist.activities.size() > 0) {
            // Counts every returned row, including rows that only update an existing entry.
            currentIndex += activitieslist.activities.size();
            Activities foundAct;
            // Each incoming row is matched by a linear scan on actName. Example: with A, B shown
            // and a reply of B, C, the existing B is passed to Activities.copy with the new B and
            // keeps its place, C is appended, and currentIndex grows by 2.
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

        // Runs for every reply, so the pull indicator stops even on a failed or empty page.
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
        // Paired with onPageEnd in onPause under the same class name for Umeng page tracking.
        MobclickAgent.onPageStart(DiscoverActivityOffical2Fragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DiscoverActivityOffical2Fragment.class.getName());
    }
}
