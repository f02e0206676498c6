/*
 * Turns a list of PersonalList ranking entries into rows of list_item_discover_ranking. The list
 * is kept as passed, not copied. getView inflates a row only when no recycled view is supplied and
 * stores its child views in a ViewHolder set as the row's tag. Every call, new or recycled, then
 * rebinds every field from the entry at that position. The avatar, the steps area and the heart
 * each carry the current entry as their tag, so the two listeners passed in can read which entry
 * was tapped from the clicked view.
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
import cn.quatevia.object.PersonalList;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.widgets.RoundCornerProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterDiscoverRankingPersonalListView extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PersonalList> mPersonal;
    /**
     * Static, so it is shared by every instance of this adapter and each constructor call
     * overwrites it; strings and colours come from the most recently supplied context.
     */
    private static Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Set on both the avatar and the steps area, so either tap reaches the same callback with the
     * row's PersonalList as the view tag.
     */
    private View.OnClickListener onAvatarClickListener;
    private View.OnClickListener onLikeClickListener;

    public AdapterDiscoverRankingPersonalListView(Context context, List<PersonalList> personalList,
                                                  View.OnClickListener avatarClickCallBack, View.OnClickListener likeClickCallBack) {
        this.context = context;
        this.mPersonal = personalList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();
        onAvatarClickListener = avatarClickCallBack;
        onLikeClickListener = likeClickCallBack;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getItem and getView are
        // not reached through it.
        return mPersonal != null ? mPersonal.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPersonal.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying an
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PersonalList personalRanking = mPersonal.get(position);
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
            viewholder.ivGender = (ImageView) convertView.findViewById(R.id.iv_gender);
            viewholder.tvRanking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewholder.tvSteps = (TextView) convertView.findViewById(R.id.tv_steps);
            viewholder.llSteps = (LinearLayout) convertView.findViewById(R.id.ll_steps);
            // Listeners are attached only when a row is first built; because they read the entry
            // from the view tag, a reused row needs no rebinding of listeners.
            viewholder.avatar.setOnClickListener(onAvatarClickListener);
            viewholder.llSteps.setOnClickListener(onAvatarClickListener);
            viewholder.ivHeart.setOnClickListener(onLikeClickListener);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.mPersonalRankingInfo = personalRanking;

        // Tags are reset on every bind so a recycled row reports the entry it now shows, not the
        // one it was created for.
        viewholder.avatar.setTag(personalRanking);
        viewholder.llSteps.setTag(personalRanking);
        viewholder.ivHeart.setTag(personalRanking);

        viewholder.tvRanking.setText(personalRanking.rankingNumber);

        // A null or empty URL skips the loader and shows the failure drawable directly.
        if (personalRanking.avatar != null && !personalRanking.avatar.isEmpty()) {
            imageLoader.displayImage(personalRanking.avatar, viewholder.avatar, options);
        } else {
            viewholder.avatar.setImageResource(R.drawable.avatar_fail);
        }

        // Reset to GONE first so a recycled row never keeps an earlier crown. An empty ranking
        // gives INVISIBLE, which keeps the space. A numeric ranking of 3 or less shows it, e.g.
        // "2" is VISIBLE and "4" stays GONE. A non-numeric ranking throws NumberFormatException.
        viewholder.ivIsKing.setVisibility(View.GONE);
        if (personalRanking.rankingNumber == null || personalRanking.rankingNumber.isEmpty()) {
            viewholder.ivIsKing.setVisibility(View.INVISIBLE);
        } else {
            if (Integer.parseInt(personalRanking.rankingNumber) <= 3) {
                viewholder.ivIsKing.setVisibility(View.VISIBLE);
            }
        }

        viewholder.tvName.setText(personalRanking.nickname);
        // The raw steps string is followed by the step string resource, e.g. "8000" plus that
        // resource text.
        viewholder.tvSteps.setText(personalRanking.steps + context.getString(R.string.step));

        //设置进度最大值
        if (personalRanking.objective == null || personalRanking.objective.isEmpty()) {
            // With no objective the bar's maximum falls back to 100. Otherwise the objective must
            // parse as a float.
            viewholder.pbSteps.setMax(100f);
        } else {
            Float f = Float.parseFloat(personalRanking.objective);
            viewholder.pbSteps.setMax(f);
        }

        // 设置进度
        if (personalRanking.steps == null || personalRanking.steps.isEmpty()) {
            // With no steps the bar shows 0 and the colour is left unchanged.
            viewholder.pbSteps.setProgress(0f);
        } else {
            Float f = Float.parseFloat(personalRanking.steps);
            viewholder.pbSteps.setProgress(f);

            // The colour is chosen after both values are set, e.g. objective "10000" with steps
            // "12000" gives the status colour, while steps "5000" gives blue.
            if (viewholder.pbSteps.getProgress() >= viewholder.pbSteps.getMax()) {
                viewholder.pbSteps.setProgressColor(context.getResources().getColor(R.color.frag_mine_status_bg_color));
            } else {
                viewholder.pbSteps.setProgressColor(context.getResources().getColor(R.color.blue));
            }
        }

        // Only "0" picks the boy icon; any other value, including null, picks the girl icon.
        if (personalRanking.gender != null && personalRanking.gender.equals("0")) {
            viewholder.ivGender.setImageResource(R.drawable.gender_boy);
        } else {
            viewholder.ivGender.setImageResource(R.drawable.gender_girl);
        }
        viewholder.tvHearts.setText(personalRanking.likes);

        // Only "1" shows the red heart with red text; null, empty or any other value shows the
        // gray heart with body-coloured text.
        if (personalRanking.liked != null && !personalRanking.liked.isEmpty()) {
            if (personalRanking.liked.equals("1")) {
                viewholder.ivHeart.setImageResource(R.drawable.heart);
                viewholder.tvHearts.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                viewholder.ivHeart.setImageResource(R.drawable.heart_gray);
                viewholder.tvHearts.setTextColor(context.getResources().getColor(R.color.v6_body_color));
            }
        } else {
            viewholder.ivHeart.setImageResource(R.drawable.heart_gray);
            viewholder.tvHearts.setTextColor(context.getResources().getColor(R.color.v6_body_color));
        }

        return convertView;
    }

    /**
     * Holds one row's child views and the entry last bound to it, so rebinding avoids repeated
     * findViewById lookups.
     */
    private static class ViewHolder {
        PersonalList mPersonalRankingInfo;
        TextView tvRanking;
        ImageView avatar;
        ImageView ivIsKing;
        TextView tvName;
        ImageView ivGender;
        TextView tvSteps;
        RoundCornerProgressBar pbSteps;
        TextView tvHearts;
        ImageView ivHeart;
        LinearLayout llSteps;
    }
}
