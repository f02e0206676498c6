/*
 * Fills a target-plan list with sample entries. doInBackground builds fixed
 * PersonTargetPlanDataBean values without any network call. onPostExecute appends them to the
 * adapter, refreshes the list and ends the pull-to-refresh animation.
 */
package com.callavo.flyfuring.network;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.PersonTargetPlanListViewAdapter;
import com.callavo.flyfuring.model.PersonTargetPlanDataBean;

import java.util.ArrayList;
import java.util.List;

public class TargetPlanDataTask extends AsyncTask<Void, Void, List<PersonTargetPlanDataBean>> {

    private PersonTargetPlanListViewAdapter adapter;
    private PullToRefreshListView mPullToRefreshListView;

    public TargetPlanDataTask(PersonTargetPlanListViewAdapter adapter, PullToRefreshListView mPullToRefreshListView) {
        this.adapter = adapter;
        this.mPullToRefreshListView = mPullToRefreshListView;
    }

    @Override
    protected List<PersonTargetPlanDataBean> doInBackground(Void... params) {
        List<PersonTargetPlanDataBean> articleBeans = new ArrayList<PersonTargetPlanDataBean>();
        try {
            int i = 0;
            // i starts at 0 and becomes 1 after the first pass, so exactly one bean is added.
            while (i != 1) {
                PersonTargetPlanDataBean news = new PersonTargetPlanDataBean();
                news.setPlanWalkNum("20,000步");
                news.setRepeatTime("周一 周二 周三");
                news.setTimeType("下午");
                news.setStartPlanTime("11:00");
                articleBeans.add(news);
                i++;
            }
        } catch (Exception e) {
            // On failure the task hands null to onPostExecute instead of a partial list.
            articleBeans = null;
        }
        return articleBeans;
    }

    @Override
    protected void onPostExecute(List<PersonTargetPlanDataBean> result) {
        try {
            // Errors here are printed and dropped, so onRefreshComplete is skipped if addData or
            // notifyDataSetChanged throws.
            adapter.addData(result);
            adapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();
        } catch (Exception e) {
            System.out.println(e);
        }
        super.onPostExecute(result);
    }
}
