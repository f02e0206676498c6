/*
 * Turns a list of RankingTeamInfo team rankings into rows of the same list_item_discover_ranking
 * layout used for personal rankings. It fills only the ranking, logo, crown, name, step text,
 * progress bar and like count. Rows are recycled through a ViewHolder kept as the row tag, and
 * each new row gets one shared click listener built in the constructor. Image loading uses options
 * built here rather than the shared avatar options.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.RankingTeamInfo;
import cn.quatevia.widgets.RoundCornerProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class AdapterDiscoverRankingTeamListView extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<RankingTeamInfo> mTeamInfoList;
    /**
     * Static and overwritten by every constructor call, so all instances read strings from the
     * latest context.
     */
    private static Context context;

    private View.OnClickListener onItemClickListener;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public AdapterDiscoverRankingTeamListView(Context context, List<RankingTeamInfo> teamInfoList) {
        this.context = context;
        this.mTeamInfoList = teamInfoList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader();

        // One listener instance serves every row; it recovers the row's ViewHolder from the
        // clicked row's tag.
        onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder vh = (ViewHolder) v.getTag();
            }
        };
    }

    /**
     * Shows the loading drawable both while loading and for an empty URI, caches in memory and on
     * disk, and decodes as RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
     * memory.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mTeamInfoList != null ? mTeamInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTeamInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not tied to a team.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankingTeamInfo teamRanking = mTeamInfoList.get(position);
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

            // The listener is set on the whole row, whose tag is the ViewHolder, so v.getTag() in
            // the listener returns this holder.
            convertView.setOnClickListener(onItemClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.mRankingTeamInfo = teamRanking;
        viewholder.tvRanking.setText(teamRanking.rankingNumber);

        // logo, rankingNumber, objective, steps and likes must be non-null, because isEmpty is
        // called on them directly. An empty logo shows the empty-URI drawable instead.
        if (!teamRanking.logo.isEmpty()) {
            imageLoader.displayImage(teamRanking.logo, viewholder.avatar, options);
        } else {
            imageLoader.displayImage(null, viewholder.avatar, options);
        }

        // Reset to GONE on every bind. Only a numeric ranking of 3 or less makes it VISIBLE, e.g.
        // "1" shows it. An empty ranking stays GONE, unlike the personal adapter, which uses
        // INVISIBLE.
        viewholder.ivIsKing.setVisibility(View.GONE);
        if (!teamRanking.rankingNumber.isEmpty()) {
            if (Integer.parseInt(teamRanking.rankingNumber) <= 3) {
                viewholder.ivIsKing.setVisibility(View.VISIBLE);
            }
        }

        viewholder.tvName.setText(teamRanking.name);
        viewholder.tvSteps.setText(teamRanking.steps + context.getString(R.string.step));

        //设置进度最大值
        if (!teamRanking.objective.isEmpty()) {
            Float f = Float.parseFloat(teamRanking.objective);
            viewholder.pbSteps.setMax(f);
        }

        // 设置进度
        if (!teamRanking.steps.isEmpty()) {
            Float f = Float.parseFloat(teamRanking.steps);
            viewholder.pbSteps.setProgress(f);
        }

        viewholder.tvHearts.setText(teamRanking.likes);

        // The heart is filled when the like count is above zero, e.g. "3" shows heart and "0"
        // shows heart_gray. A non-numeric count throws NumberFormatException.
        if (!teamRanking.likes.isEmpty()) {
            int heartsNum = Integer.parseInt(teamRanking.likes);
            if (heartsNum > 0) {
                viewholder.ivHeart.setImageResource(R.drawable.heart);
            } else {
                viewholder.ivHeart.setImageResource(R.drawable.heart_gray);
            }
        } else {
            viewholder.ivHeart.setImageResource(R.drawable.heart_gray);
        }

        return convertView;
    }

    /**
     * Cached child views of one row plus the team last bound to it.
     */
    private static class ViewHolder {
        RankingTeamInfo mRankingTeamInfo;
        TextView tvRanking;
        ImageView avatar;
        ImageView ivIsKing;
        TextView tvName;
        TextView tvSteps;
        RoundCornerProgressBar pbSteps;
        TextView tvHearts;
        ImageView ivHeart;
    }
}
