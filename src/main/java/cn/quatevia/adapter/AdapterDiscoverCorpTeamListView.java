/*
 * Shows a searchable list of Teams with a name, member count and logo, and passes taps to a
 * listener supplied by the caller. Like the corporation adapter, it keeps a full list and a shown
 * list that start as one object. KeywordFilter computes a new shown list from the full one by name
 * and publishes it, and every row method reads only the shown list. Rows are recycled through a
 * ViewHolder tag whose mTeam is refreshed on each bind.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Teams;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterDiscoverCorpTeamListView extends BaseAdapter implements Filterable {
    private List<Teams> mList;
    private List<Teams> mFullList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private static Context context;
    private boolean mShowMyTeams;
    private KeywordFilter mFilter;
    private View.OnClickListener onItemClickListener;

    public AdapterDiscoverCorpTeamListView(Context context, List<Teams> teams, boolean showMyTeams, View.OnClickListener onItemClick) {
        AdapterDiscoverCorpTeamListView.context = context;
        mList = teams;
        mFullList = teams;
        mShowMyTeams = showMyTeams;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();
        onItemClickListener = onItemClick;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new KeywordFilter();
        }
        return mFilter;
    }
    
    @Override
    public int getCount() {
        // A null list reads as zero rows, so the list shows as empty.
        return (mList != null)?mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Teams team = mList.get(position);

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_discover_corporation_team, null);
            convertView.setTag(viewholder);

            viewholder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewholder.content = (TextView) convertView.findViewById(R.id.content);
            viewholder.members = (TextView) convertView.findViewById(R.id.tv_members);
            viewholder.next = (ImageView) convertView.findViewById(R.id.next);

            // The listener is attached once per inflated row, and it can get the tapped team from
            // the ViewHolder in the row's tag.
            convertView.setOnClickListener(onItemClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // This is refreshed on each bind so that a recycled row's holder names the team it now
        // shows, which the click listener relies on.
        viewholder.mTeam = team;

        viewholder.content.setText(team.name);
        viewholder.members.setText(team.memberCount);
        
        // logo must not be null. An empty logo clears the row's image.
        if (!team.logo.isEmpty()) {
            imageLoader.displayImage(team.logo, viewholder.avatar, options);
        } else {
            // Cancelling first stops a still-running load for the team this recycled row showed
            // before from landing after the image is cleared. The cancel is skipped when the
            // loader was never initialized.
            if (imageLoader.isInited())
                imageLoader.cancelDisplayTask(viewholder.avatar);
            viewholder.avatar.setImageDrawable(null);
        }
            
        return convertView;
    }
    
    public static class ViewHolder {
        public ImageView avatar, next;
        public TextView content, members;
        public Teams mTeam;
    }

    class KeywordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Teams> newValues = new ArrayList<Teams>();
            String filterString = constraint.toString().trim();
            // A blank or whitespace-only query shows the whole list again, sharing the full list
            // object.
            if (filterString == null || filterString.isEmpty()){
                newValues = mFullList;
            } else {
                for (Teams team : mFullList) {
                    // This is a case-sensitive substring match: the query "Red" keeps "Red Hawks"
                    // and "Old Red" but not "redwood".
                    if (-1 != team.name.indexOf(filterString)) {
                        newValues.add(team);
                    }
                }
            }
            
            results.values = newValues;
            results.count = newValues.size();                
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // This runs on the UI thread after filtering finishes in the background. Zero matches
            // send notifyDataSetInvalidated so the data is treated as no longer valid. Otherwise
            // notifyDataSetChanged redraws the rows.
            mList = (List<Teams>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
    
}
