/*
 * Renders team rankings. Each row shows the rank, logo and name, a step count with a progress bar
 * toward the team's objective, and a like count with a heart. Two listeners supplied by the caller
 * handle taps: one is shared by the avatar and the steps area, and one is on the heart. Rows are
 * recycled through a ViewHolder tag, and each clickable child is re-tagged with the bound
 * RankingTeamInfo on every bind so the callbacks can tell which team was tapped. Numeric fields
 * arrive as strings and are parsed while binding.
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
import cn.quatevia.object.RankingTeamInfo;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.widgets.RoundCornerProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * items from 排行
 * 
 */
public class AdapterDiscoverRankingGroupListView extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private List<RankingTeamInfo> mTeamInfoList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private static Context context;
    private View.OnClickListener onAvatarClickListener;
    private View.OnClickListener onLikeClickListener;

    public AdapterDiscoverRankingGroupListView(Context context, List<RankingTeamInfo> teamInfos,
            View.OnClickListener avatarClickCallBack,
            View.OnClickListener likeClickCallBack) {
        AdapterDiscoverRankingGroupListView.context = context;
        mTeamInfoList = teamInfos;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();
        
        onAvatarClickListener = avatarClickCallBack;
        onLikeClickListener = likeClickCallBack;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return (mTeamInfoList != null)?mTeamInfoList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mTeamInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingTeamInfo teamRanking = mTeamInfoList.get(position);

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_discover_ranking, null);
            convertView.setTag(viewholder);

            viewholder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewholder.ivHeart = (ImageView) convertView.findViewById(R.id.iv_heart);
            viewholder.ivIsKing = (ImageView) convertView.findViewById(R.id.iv_is_king);
            viewholder.pbSteps = (RoundCornerProgressBar) convertView.findViewById(R.id.pb_steps);
            viewholder.tvHearts = (TextView) convertView.findViewById(R.id.tv_hearts);
            viewholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewholder.tvRanking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewholder.tvSteps = (TextView) convertView.findViewById(R.id.tv_steps);
            viewholder.llSteps = (LinearLayout) convertView.findViewById(R.id.ll_steps);
            
            // Listeners are attached once per inflated row, and the tags set on every bind below
            // identify the team.
            viewholder.avatar.setOnClickListener(onAvatarClickListener);
            viewholder.llSteps.setOnClickListener(onAvatarClickListener);
            viewholder.ivHeart.setOnClickListener(onLikeClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        viewholder.mRankingTeamInfo = teamRanking;
        // Each clickable child carries the row's RankingTeamInfo, because the callbacks receive
        // the child view rather than the row.
        viewholder.avatar.setTag(teamRanking);
        viewholder.llSteps.setTag(teamRanking);
        viewholder.ivHeart.setTag(teamRanking);
        
        viewholder.tvRanking.setText(teamRanking.rankingNumber);

        if (teamRanking.logo != null && !teamRanking.logo.isEmpty()) {
            imageLoader.displayImage(teamRanking.logo, viewholder.avatar, options);
        } else {
            // A missing logo shows the failure avatar directly, without going through the loader.
            viewholder.avatar.setImageResource(R.drawable.avatar_fail);
        }

        // The marker is reset before deciding, because a recycled row may still show it for its
        // previous team. An empty rank gives INVISIBLE, which keeps the marker's space; rank "2"
        // gives VISIBLE; rank "7" stays GONE. A non-empty rank must parse as an integer.
        viewholder.ivIsKing.setVisibility(View.GONE);
        
        if (teamRanking.rankingNumber == null || teamRanking.rankingNumber.isEmpty()){
            viewholder.ivIsKing.setVisibility(View.INVISIBLE);
        } else {
            if(Integer.parseInt(teamRanking.rankingNumber) <= 3) {
                viewholder.ivIsKing.setVisibility(View.VISIBLE);
            }
        }

        viewholder.tvName.setText(teamRanking.name);
        viewholder.tvSteps.setText(teamRanking.steps + context.getString(R.string.step));
        
        // 总步数不为空，再判断当前步数是否有效
        if (teamRanking.objective != null && !teamRanking.objective.isEmpty()){
            // A non-empty objective must parse as a float, and it sets the bar's max, so "8000"
            // gives a max of 8000. A missing objective falls back to 100.
            Float max = Float.parseFloat(teamRanking.objective);
            viewholder.pbSteps.setMax(max);
        } else {
            viewholder.pbSteps.setMax(100);
        }
        
        if (teamRanking.steps != null && !teamRanking.steps.isEmpty()){
            Float steps = Float.parseFloat(teamRanking.steps);
            viewholder.pbSteps.setProgress(steps);
            // This compares the bar's own progress and max after both are set. With objective
            // "8000" and steps "9500", the bar is at or past its max and takes the status color;
            // otherwise it is blue.
            if (viewholder.pbSteps.getProgress() >= viewholder.pbSteps.getMax()) {
                viewholder.pbSteps.setProgressColor(context.getResources().getColor(R.color.frag_mine_status_bg_color));
            } else {
                viewholder.pbSteps.setProgressColor(context.getResources().getColor(R.color.blue));
            }
        } else {
            // Without a step count the bar is emptied and its color is left as it was.
            viewholder.pbSteps.setProgress(0);
        }

        viewholder.tvHearts.setText(teamRanking.likes);
        // Only the exact string "1" counts as liked. Null, empty or any other value, such as "0"
        // or "true", shows the gray heart and a count in the body color.
        if (teamRanking.liked == null || teamRanking.liked.isEmpty() || !teamRanking.liked.equals("1")) {
            viewholder.ivHeart.setImageResource(R.drawable.heart_gray);
            viewholder.tvHearts.setTextColor(context.getResources().getColor(R.color.v6_body_color));
        } else {
            viewholder.ivHeart.setImageResource(R.drawable.heart);
            viewholder.tvHearts.setTextColor(context.getResources().getColor(R.color.red));
        }
        
        return convertView;
    }

    private static class ViewHolder {
        RankingTeamInfo mRankingTeamInfo;
        TextView tvRanking, tvName, tvSteps, tvHearts;
        ImageView avatar, ivIsKing, ivHeart;
        RoundCornerProgressBar pbSteps;
        LinearLayout llSteps;
    }
}
