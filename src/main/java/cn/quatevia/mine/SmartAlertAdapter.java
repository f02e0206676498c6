/*
 * Supplies list rows that each show an icon and a name taken from a list of SmartInfo entries. The
 * list passed to the constructor is held by reference, so its size and contents at draw time
 * decide what appears. getView reuses recycled rows through a ViewHolder stored in the row's tag,
 * and item ids are simply the row positions.
 */
package cn.quatevia.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;

import java.util.List;

public class SmartAlertAdapter extends BaseAdapter {

	private Context context;
	private List<SmartInfo> thirdApps;

	public SmartAlertAdapter(Context context, List<SmartInfo> thirdApps) {
		this.context = context;
		this.thirdApps = thirdApps;
	}

	@Override
	public int getCount() {
		return thirdApps.size();
	}

	@Override
	public Object getItem(int position) {
		return thirdApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder is attached as
		// the tag so later reuse can skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.v6_smart_text, parent,
					false);
			convertView.setTag(holder);
			holder.item_iv = (ImageView) convertView
					.findViewById(R.id.v6_smart_iv);
			holder.item_text = (TextView) convertView
					.findViewById(R.id.v6_smart_tv);
		} else {
			// Reuse path: the holder saved when the row was first inflated already points at its
			// icon and text views.
			holder = (ViewHolder) convertView.getTag();
		}

		SmartInfo info = thirdApps.get(position);
		// A null entry leaves the row's views untouched, so a recycled row keeps whatever it
		// showed before.
		if (info != null) {

			holder.item_text.setText(info.getName());
			holder.item_iv.setImageResource(info.resId);
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView item_iv;
		TextView item_text;
	}
}
