/*
 * Holds a list of TaskDataBean entries whose size sets the row count, yet every row is a fresh
 * copy of the same header layout regardless of position or entry. The list starts null and can be
 * replaced, appended to or cleared. None of these calls notifies the list view, so callers must
 * call notifyDataSetChanged afterwards.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quatevia.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.model.TaskDataBean;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description:  健康与运动适配器
 */
public class HealthAndSportAdapter extends BaseAdapter {
	private List<TaskDataBean> list = null;
	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater layoutInflater;
	private PullToRefreshListView mPullRefreshListView;

	public HealthAndSportAdapter(Context context, PullToRefreshListView mPullRefreshListView) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mPullRefreshListView = mPullRefreshListView;
	}

	/**
	 * Keeps the given list by reference, so later edits through addData or addOne change the
	 * caller's list too.
	 */
	public void setData(List<TaskDataBean> list) {
		this.list = list;
	}

	/**
	 * Creates the list on first use. Any exception, such as a null argument to addAll or an
	 * unmodifiable list set earlier, is swallowed, so nothing is added.
	 */
	public void addData(List<TaskDataBean> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<TaskDataBean>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
		}
	}

	/**
	 * Appends one empty TaskDataBean; while the list is null the NullPointerException is swallowed
	 * and nothing is added.
	 */
	public void addOne() {
		try {
			TaskDataBean articleBean = new TaskDataBean();
			this.list.add(articleBean);
		} catch (Exception e) {
		}
	}

	/**
	 * Dropping the list rather than emptying it makes getCount return 0, while getItem would
	 * throw.
	 */
	public void clearList() {
		this.list = null;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The position is ignored. If inflation fails, the error is logged and null is returned as the
	 * row.
	 */
	public View showList(int position) {
		View convertView = null;
        try {
			convertView = layoutInflater.inflate(R.layout.left_fragment_task_home_momenttask_header, null);
		} catch (Exception e) {
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showList(position);
	}
}
