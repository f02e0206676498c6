/*
 * Loads the detail of one task for a given day and shows it as the only row of a pull-to-refresh
 * list. doInBackground stores the date and task id from its parameters. getMyDetailTask then posts
 * them with the access token and converts the reply through TaskJsonUtil. The walk total passed in
 * is set on the bean, and onPostExecute hands the list to the adapter and ends the refresh.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import cn.quatevia.activity.LeftTaskMomentTaskActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.TaskMomentListViewAdapter;
import com.callavo.flyfuring.model.TaskDataBean;
import cn.quatevia.util.MyStringUtils;
import com.callavo.flyfuring.util.TaskJsonUtil;
import cn.quatevia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.quatevia.network.Caller;

public class TaskMomentDataTask extends AsyncTask<String, String, List<TaskDataBean>> {

    private TaskMomentListViewAdapter adapter;
    private Context context;
    private PullToRefreshListView mPullToRefreshListView;
    private String nowDateStr;
    private String taskId;

    public TaskMomentDataTask(TaskMomentListViewAdapter adapter, PullToRefreshListView mPullToRefreshListView, Context context) {
        this.adapter = adapter;
        this.context = context;
        this.mPullToRefreshListView = mPullToRefreshListView;
    }

    @Override
    protected List<TaskDataBean> doInBackground(String... params) {
        List<TaskDataBean> articleBeans = new ArrayList<TaskDataBean>();
        Double walkSum = 0.0;
        // Parameters are expected as date, task id and walk total, in that order. The fields must
        // be set before getMyDetailTask reads them.
        if(params != null){
            nowDateStr = params[0];
            taskId = params[1];
            // The walk total is parsed as a double and later truncated by intValue, so "1234.9"
            // becomes 1234.
            walkSum = Double.valueOf(params[2]);
        }
        try {
            TaskDataBean news = getMyDetailTask();
            // When getMyDetailTask returns null, this call throws; the catch logs it and an empty
            // list is returned.
            news.setTodayWalkSum(walkSum.intValue());
            articleBeans.add(news);
            // The id is copied into a static field of LeftTaskMomentTaskActivity only when it is
            // non-empty.
            if(MyStringUtils.isNotNullAndEmpty(news.getId())){
                LeftTaskMomentTaskActivity.myTaskId = news.getId();
            }
        } catch (Exception e) {
            Log.e("error","error",e);
        }
        return articleBeans;
    }

	@Override
	protected void onPostExecute(List<TaskDataBean> result) {
        try {
			ListView actualListView = mPullToRefreshListView.getRefreshableView();
            // setData hands over the whole result, and the adapter is reattached to the inner
            // ListView on every run.
            adapter.setData(result);
            actualListView.setAdapter(adapter);

			mPullToRefreshListView.onRefreshComplete();
		} catch (Exception e) {
            System.out.println(e);
		}
        super.onPostExecute(result);
	}

    public TaskDataBean getMyDetailTask() {
        TaskDataBean taskDataBean = null;
        try{
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("accessToken", Util.getToken(context));
            parmaMap.put("language", "CN");
            parmaMap.put("version", Util.getAppVersionName(context));
            parmaMap.put("id", taskId);
            parmaMap.put("queryDay", nowDateStr);
            String getString = Caller.dPosta("http://api001.fitband.example/band-web/activity/myactivitydetail", parmaMap);
            // Any failure in building, sending or converting the request is logged and leaves null
            // as the result.
            taskDataBean = TaskJsonUtil.convertTaskDetailDataBean(getString);
        }catch(Exception e){
            Log.e("getMyDetailTask", "getMyDetailTask", e);
        }
        return taskDataBean;
    }
}
