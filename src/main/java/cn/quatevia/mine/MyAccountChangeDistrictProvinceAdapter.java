package cn.quatevia.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Citys;

import java.util.List;

/**
 * Rows of the area picker (province, city and county lists): one area name each. The list is held
 * by reference, so callers notify the adapter after changing it.
 */
public class MyAccountChangeDistrictProvinceAdapter extends BaseAdapter {

	private List<Citys> list;
	private Context context;

	public MyAccountChangeDistrictProvinceAdapter(List<Citys> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_change_district, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_district_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(list.get(position).getCityname());
		return convertView;
	}

	public static class ViewHolder {
		TextView tvName;
	}
}
