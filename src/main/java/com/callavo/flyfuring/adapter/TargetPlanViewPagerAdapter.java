package com.callavo.flyfuring.adapter;

import android.view.View;

import java.util.List;

/** The target and task pages (sport, sleep; all tasks, mine): views built beforehand. */
public class TargetPlanViewPagerAdapter extends ViewPagerAdapter {

	public TargetPlanViewPagerAdapter(List<View> views) {
		super(views);
	}
}
