/*
 * Binds a list of Activities to discover rows that show a banner, a status badge, a description
 * and a participant count, and opens the activity's web page when a row is tapped. getView
 * recycles rows through a ViewHolder stored as the view's tag. The one click listener built in the
 * constructor is shared by every row and finds its activity by reading that holder back, so the
 * holder's mActivity must be refreshed on every bind. Banners load asynchronously through the
 * shared ImageLoader singleton with the banner display options.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Activities;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * activity items in discover; a click opens the activity page
 * 
 */
public class AdapterDiscoverActivityListView extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private List<Activities> mActivities;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;
    private View.OnClickListener onItemClickListener;

    public AdapterDiscoverActivityListView(Context context, List<Activities> activites) {
        this.context = context;
        mActivities = activites;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getBannerOptionsInstance();

        // One listener serves all rows, and it relies on getView having set each clicked row's tag
        // to its ViewHolder.
        onItemClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ViewHolder vh = (ViewHolder) v.getTag();
                Activities activities = vh.mActivity;
                
                // actUrl must not be null, and an empty URL makes the tap do nothing. Otherwise
                // the web view screen starts with the activity's name as its title, its URL, and
                // the share logo and message it can share.
                if (!activities.actUrl.isEmpty()){
                    WebViewShareActivity_.intent(context)
                    .title(activities.actName).url(activities.actUrl)
                    .shareLogoUrl(activities.shareLogo).shareContent(activities.shareMsg)
                    .start();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows as empty instead of failing.
        return (mActivities != null)?mActivities.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activities activity = mActivities.get(position);

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_discover_activity, null);
            convertView.setTag(viewholder);

            viewholder.ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
            viewholder.ivStatus = (ImageView) convertView.findViewById(R.id.activity_status);
            viewholder.tvTime = (TextView) convertView.findViewById(R.id.activity_time);
            viewholder.tvNum = (TextView) convertView.findViewById(R.id.activity_num);
            
            // The listener is attached only when the row is first created. Recycled rows keep it,
            // and only their holder's data changes.
            convertView.setOnClickListener(onItemClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // This is set before any return because the shared click listener reads this field to
        // decide which activity to open.
        viewholder.mActivity = activity;

        // 活动状态(status) 报名中/进行中/已结束/预热中 ; 
        switch (activity.status) {
        // Each of the four known status values picks its own badge. Any other value leaves the
        // ImageView untouched, so a recycled row keeps the badge it showed last.
        case "报名中":
            viewholder.ivStatus.setImageResource(R.drawable.activity_status1);
            break;
        case "进行中":
            viewholder.ivStatus.setImageResource(R.drawable.activity_status2);
            break;
        case "已结束":
            viewholder.ivStatus.setImageResource(R.drawable.activity_status3);
            break;
        case "预热中":
            viewholder.ivStatus.setImageResource(R.drawable.activity_status4);
            break;
        default:
            break;
        }
        
        viewholder.tvTime.setText(activity.description);
        // Appending an empty string always selects the CharSequence overload of setText, whatever
        // the type of actPeoples.
        viewholder.tvNum.setText(activity.actPeoples + "");
        
        // With no banner URL nothing is loaded, and any image left on a recycled row is cleared.
        if (activity.bannerUrl != null && !activity.bannerUrl.isEmpty()){
            imageLoader.displayImage(activity.bannerUrl, viewholder.ivBanner, options);
        } else if (imageLoader.isInited()) {
            imageLoader.displayImage(null, viewholder.ivBanner, options);
        }
        
        return convertView;
    }

    public static class ViewHolder {
        Activities mActivity;
        ImageView ivBanner;
        ImageView ivStatus;
        TextView tvTime, tvNum;
    }
}
