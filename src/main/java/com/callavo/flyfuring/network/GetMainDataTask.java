/*
 * Loads one day's walk records off the UI thread and pushes them into the main list adapter. The
 * constructor reads profile values from the "accessToken" preferences. doInBackground converts,
 * sorts and filters the records for the date and type passed to execute(), and onPostExecute hides
 * the progress bar and refills the list. The first sorted record always leads the result, followed
 * by the filtered records in reverse sort order.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.db.FlyfuringDeviceDataDao;
import com.callavo.flyfuring.fragment.CenterListFragment;
import com.callavo.flyfuring.lib.BluetoothConvertDataUtil;
import com.callavo.flyfuring.model.WalkDataBean;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import cn.quatevia.util.MyStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetMainDataTask extends
		AsyncTask<String, String, List<WalkDataBean>> {
	private Context context;
	private PullToRefreshListView mPullToRefreshListView;
	private ProgressBar progressBar;
	private MainListViewAdapter adapter;
	private String nowDateStr;
	private String selectType;
	private String blindDeviceId = null;
	private CalnenixConstant.Gender gender = null;
	private Double height = null;
	private Float weight = null;
	private String username = null;
	private FlyfuringDeviceDataDao flyfuringDeviceDataDao;

	public GetMainDataTask(MainListViewAdapter adapter,
			PullToRefreshListView mPullToRefreshListView, Context context,
			ProgressBar progressBar) {
		this.adapter = adapter;
		this.context = context;
		this.mPullToRefreshListView = mPullToRefreshListView;
		this.progressBar = progressBar;
		SharedPreferences sp = context.getSharedPreferences(
				"accessToken", Context.MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId", "");
		username = sp.getString("username", "");
		height = Double.valueOf(sp.getString("height", "0.0"));
		weight = Float.valueOf(sp.getString("weight", "0"));
		String genderStr = sp.getString("gender", "0");
		// Only the string "0" maps to Man, and a missing key also yields Man through the "0"
		// default; any other value yields Woman.
		gender = genderStr.equals("0")?CalnenixConstant.Gender.Man:CalnenixConstant.Gender.Woman;
	}

	@Override
	protected List<WalkDataBean> doInBackground(String... params) {
		List<WalkDataBean> resultBeans = new ArrayList<WalkDataBean>();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// execute() is expected to pass the date string first and the type filter second.
		if (params != null) {
			nowDateStr = params[0];
			selectType = params[1];
		}
		try {
			List<WalkDataBean> listWalkDataBeans =BluetoothConvertDataUtil.fromJsonFromSDKDataConvertWalkList(context, nowDateStr,"walkDataBeanMap",progressBar);
			WalkDataBean comparator = new WalkDataBean();
			// WalkDataBean itself serves as the Comparator here.
			Collections.sort(listWalkDataBeans, comparator);
			if(listWalkDataBeans.size() > 0){
				// The first sorted record is kept as the head row whatever the filter, and it
				// appears again later if it also passes the filter. With filter "2" and sorted
				// [a:1, b:2, c:2], the head is a, the reversed list is [c, b, a], and the result
				// is [a, c, b].
				resultBeans.add(listWalkDataBeans.get(0));
				Collections.reverse(listWalkDataBeans);
				if(MyStringUtils.isNotNullAndEmpty(selectType) && !selectType.equals("0")){
					for(WalkDataBean w:listWalkDataBeans){
						// Filter "6" groups every numeric type above 5. A non-numeric type makes
						// Integer.valueOf throw, which leaves the loop through the outer catch and
						// returns the rows gathered so far.
						if(selectType.equals("6") && Integer.valueOf(w.getType())>5){
							resultBeans.add(w);
						}else if(selectType.equals(w.getType())){
							resultBeans.add(w);
						}
					}
				}else{
					resultBeans.addAll(listWalkDataBeans);
				}
			}
			// A blank record keeps the list from being empty. It is not added if an exception was
			// thrown before this point.
			if (resultBeans.size() == 0) {
				WalkDataBean walkDataBean = new WalkDataBean();
				resultBeans.add(walkDataBean);
			}
		} catch (Exception e) {
			Log.e("error", "error", e);
		}
		return resultBeans;
	}

	@Override
	protected void onPostExecute(List<WalkDataBean> result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// 更新界面主要部分
		try {
			// The list is refilled and the pull-to-refresh ended only when showTitle accepts the
			// loaded date; otherwise the result is dropped.
			boolean trueDate = CenterListFragment.showTitle(nowDateStr);
			if (trueDate) {
				if (adapter != null) {
					adapter.clearList();
				}
				adapter.setData(result);
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		super.onPostExecute(result);
	}
	

}
