/*
 * Turns a list of TeamActivities into banner rows showing a status label and icon, a day
 * countdown, the name, the participant count and the banner image. The status comes from comparing
 * startDate and endDate against today's value from Util.lbgetTime using Util.getDaySub. Rows are
 * recycled through a ViewHolder tag. Tapping a row whose activity has a non-empty link opens
 * WebViewShareActivity_ with the activity's name as title and the link as URL.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.TeamActivities;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterDiscoverTeamActivityListView extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TeamActivities> mActivities;
    /**
     * Static and overwritten by each constructor call.
     */
    private static Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View.OnClickListener onItemClickListener;

    public AdapterDiscoverTeamActivityListView(final Context context, List<TeamActivities> activities) {
        this.context = context;
        this.mActivities = activities;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getBannerOptionsInstance();

        // Captures the final constructor parameter, not the static field. linkUrl must be
        // non-null, and an empty link makes the tap do nothing.
        onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder vh = (ViewHolder) v.getTag();
                TeamActivities activity = vh.mActivity;
                if (!activity.linkUrl.isEmpty()) {
                    WebViewShareActivity_.intent(context).title(activity.name).url(activity.linkUrl).start();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mActivities != null ? mActivities.size() : 0;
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
        final TeamActivities activity = mActivities.get(position);
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_team_discover_activity, null);
            convertView.setTag(viewholder);
            viewholder.ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
            viewholder.ivIsJoin = (ImageView) convertView.findViewById(R.id.iv_is_join);
            viewholder.tvActName = (TextView) convertView.findViewById(R.id.tv_act_name);
            viewholder.tvCountDown = (TextView) convertView.findViewById(R.id.tv_count_down);
            viewholder.tvIsJoin = (TextView) convertView.findViewById(R.id.tv_is_join);
            viewholder.tvJoinPeople = (TextView) convertView.findViewById(R.id.tv_join_people);

            convertView.setOnClickListener(onItemClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.mActivity = activity;
        // A multiplier of -1 flips the sign of the day differences for display, e.g. sub = -5 is
        // shown as 5 days.
        int interval = -1;

        String today = Util.lbgetTime();
        // The branch depends only on the sign: sub at 0 or above is taken as started, and below 0
        // as not started.
        long sub = Util.getDaySub(activity.startDate, today);
        if (sub >= 0) {
            // 活动已开始
            long endSub = Util.getDaySub(activity.endDate, today);
            // A positive endSub shows the ended label and icon and hides the countdown. Otherwise
            // the row shows the ongoing state with endSub * -1 days, e.g. endSub = -3 shows 3.
            if (endSub > 0) {
                //活动结束
                viewholder.tvIsJoin.setText("已结束");
                viewholder.ivIsJoin.setImageResource(R.drawable.act_outdate);

                // INVISIBLE rather than GONE keeps the countdown's space so the row layout does
                // not shift.
                viewholder.tvCountDown.setVisibility(View.INVISIBLE);
            } else if (endSub <= 0) {
                //活动进行中
                viewholder.tvIsJoin.setText("进行中");
                viewholder.ivIsJoin.setImageResource(R.drawable.act_join);

                viewholder.tvCountDown.setText("距离" + "结束时间 " + (endSub * interval) + " 天");
                viewholder.tvCountDown.setVisibility(View.VISIBLE);
            }
        } else if (sub < 0) {
            //活动未开始
            viewholder.tvIsJoin.setText("未开始");
            viewholder.ivIsJoin.setImageResource(R.drawable.act_apply);

            // Counts down to the start date, e.g. sub = -2 shows 2 days.
            viewholder.tvCountDown.setText("距离"+"开始时间 " + (sub * interval) + " 天");
            viewholder.tvCountDown.setVisibility(View.VISIBLE);
        }

        viewholder.tvActName.setText(activity.name);
        viewholder.tvJoinPeople.setText("活动参与人数:" + activity.pNumbers);

        final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_info);

        // banner must be non-null. For an empty banner any pending load on this ImageView is
        // cancelled before the image is cleared, so a recycled row cannot later receive the
        // previous activity's banner.
        if (!activity.banner.isEmpty()) {
            imageLoader.displayImage(activity.banner, viewholder.ivBanner, options);
        } else {
            if (imageLoader.isInited())
                imageLoader.cancelDisplayTask(viewholder.ivBanner);
            viewholder.ivBanner.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Unlike the other holders this one is public, but it is still reached only through the row
     * tag.
     */
    public static class ViewHolder {
        TeamActivities mActivity;
        ImageView ivBanner;
        TextView tvActName;
        TextView tvIsJoin;
        TextView tvCountDown;
        ImageView ivIsJoin;
        TextView tvJoinPeople;
    }
}
