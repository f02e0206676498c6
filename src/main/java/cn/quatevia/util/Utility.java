package cn.quatevia.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * Gives a list inside a scroll view the height of all its rows (and dividers), so nothing of
	 * it scrolls on its own; it is never made shorter than minHeight (the room left on the screen).
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int minHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 1) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = Math.max(totalHeight, minHeight);
		listView.setLayoutParams(params);
	}
}
