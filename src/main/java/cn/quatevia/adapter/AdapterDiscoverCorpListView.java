/*
 * Shows a searchable list of Corporations, each row with a name and a logo, and passes taps to a
 * listener supplied by the caller. The constructor keeps the given list twice, as the full source
 * and as the list currently shown. KeywordFilter builds a new shown list from the full one and
 * swaps it in, and getCount, getItem and getView read only the shown list. Rows are recycled
 * through a ViewHolder set as the view's tag, which holds the bound Corporations for the click
 * listener to read.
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
import cn.quatevia.object.Corporations;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterDiscoverCorpListView extends BaseAdapter implements Filterable {
    /**
     * These are the rows currently displayed. The list starts as the same object as mFullList and
     * is replaced by each filter result.
     */
    private List<Corporations> mList;
    /**
     * This is the unfiltered source searched on every filter pass, and the filter only reads it,
     * never adds to it.
     */
    private List<Corporations> mFullList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private static Context context;
    private String mMyCorpID;
    private String mMyCorpName;
    private KeywordFilter mFilter;
    private View.OnClickListener onItemClickListener;
    
    public String getmMyCorpID() {
        return mMyCorpID;
    }

    public void setmMyCorpID(String mMyCorpID) {
        this.mMyCorpID = mMyCorpID;
    }

    public String getmMyCorpName() {
        return mMyCorpName;
    }

    public void setmMyCorpName(String mMyCorpName) {
        this.mMyCorpName = mMyCorpName;
    }

    public AdapterDiscoverCorpListView(Context context, List<Corporations> corporations, 
            String myCorpID, String myCorpName, View.OnClickListener onItemClick) {
        AdapterDiscoverCorpListView.context = context;
        mList = corporations;
        mFullList = corporations;
        mMyCorpID = myCorpID;
        mMyCorpName = myCorpName;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();
        onItemClickListener = onItemClick;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once on first request and reused, so successive keyword changes
        // all go through the same Filter.
        if (mFilter == null) {
            mFilter = new KeywordFilter();
        }
        return mFilter;
    }
    
    @Override
    public int getCount() {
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
        Corporations corp = mList.get(position);

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_discover_group, null);
            convertView.setTag(viewholder);

            viewholder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewholder.content = (TextView) convertView.findViewById(R.id.content);
            viewholder.members = (TextView) convertView.findViewById(R.id.tv_members);
            viewholder.next = (ImageView) convertView.findViewById(R.id.next);

            // The caller's listener is attached once per inflated row, and it can find the tapped
            // corporation through the mCorp of the tag's ViewHolder.
            convertView.setOnClickListener(onItemClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // This is refreshed on every bind because a recycled row keeps its holder but now shows a
        // different corporation.
        viewholder.mCorp = corp;

        viewholder.content.setText(corp.name);
        
        // logo must not be null. An empty logo skips the load, cancels any pending load for this
        // row and shows the options' empty-uri image.
        if (!corp.logo.isEmpty())
            imageLoader.displayImage(corp.logo, viewholder.avatar, options);
        else if (imageLoader.isInited())
            imageLoader.displayImage(null, viewholder.avatar, options);
            
        return convertView;
    }
    
    public static class ViewHolder {
        public ImageView avatar, next;
        public TextView content, members;
        public Corporations mCorp;
    }

    class KeywordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Corporations> newValues = new ArrayList<Corporations>();
            // Surrounding whitespace is dropped before matching. A blank query restores the full
            // list object itself rather than a copy.
            String filterString = constraint.toString().trim();
            if (filterString == null || filterString.isEmpty()){
                newValues = mFullList;
            } else {
                // This is a case-sensitive substring match on the name: the query "Run" keeps
                // "City Runners" but not "running club".
                for (Corporations corp : mFullList) {
                    if (-1 != corp.name.indexOf(filterString)) {
                        newValues.add(corp);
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
            // Android runs performFiltering off the UI thread and this method on it, so the shown
            // list is only swapped here. Zero matches invalidate the data set, and any match just
            // signals a change so the rows redraw.
            mList = (List<Corporations>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
}
