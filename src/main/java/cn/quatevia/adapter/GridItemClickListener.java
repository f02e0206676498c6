/*
 * Callback for a grid item click, passing the view, position and parent id.
 */
package cn.quatevia.adapter;

import android.view.View;

public interface GridItemClickListener {
	public void onGridItemClicked(View view, int position, long parentId);
}
