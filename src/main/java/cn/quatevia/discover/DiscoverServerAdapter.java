/*
 * Supplies the cells for the service grid from a list held by reference, so changes made by the
 * caller show once notifyDataSetChanged is called. Each cell uses a cached ViewHolder. What a cell
 * shows depends on status: 9 is an invisible placeholder, 0 shows icon, name and provider, and 1
 * shows the icon with a fixed label.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.ThirdApps;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoverServerAdapter extends BaseAdapter {

	private Context context;
	private List<ThirdApps> thirdApps;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscoverServerAdapter(Context context, List<ThirdApps> apps) {
		this.context = context;
		// The caller's list is stored directly, not copied.
		this.thirdApps = apps;
		
		imageLoader = ImageLoader.getInstance();
		// Server icons use their own display options from ImageLoaderUtil.
		options = ImageLoaderUtil.getServerrOptionsInstance();
	}

	@Override
	public int getCount() {
		// The count follows the shared list, so it is only current after the owner calls
		// notifyDataSetChanged.
		return thirdApps.size();
	}

	@Override
	public Object getItem(int position) {
		return thirdApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, and the ids are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Inflates a cell only when there is no recycled view and caches its child views in the
		// tag; a recycled view gets its holder back from that tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the GridView adds the cell itself.
			convertView = inflater.inflate(R.layout.item_server_gridview, parent, false);
			convertView.setTag(viewholder);

			viewholder.item_server_icon = (ImageView) convertView.findViewById(R.id.item_server_icon);
			viewholder.item_server_name = (TextView) convertView.findViewById(R.id.item_server_name);
			viewholder.item_server_type = (TextView) convertView.findViewById(R.id.item_server_type);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ThirdApps app = thirdApps.get(position);
		if(app != null){
			// A placeholder hides all three views with INVISIBLE rather than GONE, so the cell
			// keeps its size and the grid stays aligned. The static logo replaces any icon left by
			// a recycled cell.
			if(app.status == 9){
				viewholder.item_server_icon.setVisibility(View.INVISIBLE);
				viewholder.item_server_name.setVisibility(View.INVISIBLE);
				viewholder.item_server_icon.setImageResource(R.drawable.server_logo);
				viewholder.item_server_type.setVisibility(View.INVISIBLE);
			} else{
				viewholder.item_server_icon.setVisibility(View.VISIBLE);
				viewholder.item_server_name.setVisibility(View.VISIBLE);
				// The icon is loaded for every non-placeholder, whether status 0 or 1.
				imageLoader.displayImage(app.icon, viewholder.item_server_icon, options);
				if(app.status == 0){
					viewholder.item_server_name.setText(app.name);
					viewholder.item_server_type.setVisibility(View.VISIBLE);
					viewholder.item_server_type.setText(app.provider);
				} else if(app.status == 1){
					// Status 1 shows a fixed label in place of the name and hides the provider.
					viewholder.item_server_name.setText("敬请期待");
					viewholder.item_server_type.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds one cell's three child views so that getView avoids repeated findViewById calls.
	 */
	public static class ViewHolder {
		ImageView item_server_icon;
		TextView item_server_name;
		TextView item_server_type;
	}

}
