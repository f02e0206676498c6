/*
 * Renders one row of a ranking list from TeamRanking.list, using a ViewHolder kept in the view's
 * tag so that recycled rows skip repeated findViewById calls. Since rows are reused, every per-row
 * field is set on both branches (visible/gone, yellow/black), so no state carries over from an
 * earlier position.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Rankings;
import cn.quatevia.object.TeamRanking;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

public class TeamRankingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private TeamRanking teamRanking;
    int h = 0;


    public TeamRankingAdapter(Context context, TeamRanking teamRanking, int h) {
        this.context = context;
        this.teamRanking = teamRanking;
        this.h = h;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // teamRanking and its list must be non-null; the count is read straight from the list.
        return teamRanking.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        Rankings personalList = teamRanking.list.get(position);
        // Inflate and look up the views only when the list supplies no recycled row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.leaderboaedadapter, null);
            // 获得ViewHolder对象
            holder = new ViewHolder();
            holder.nickname = (TextView) view.findViewById(R.id.nickname);
            holder.gender = (ImageView) view.findViewById(R.id.gender);
            holder.location = (TextView) view.findViewById(R.id.location);
            holder.rankingNumber = (TextView) view.findViewById(R.id.rankingNumber);
            holder.rankingNumberme = (TextView) view.findViewById(R.id.rankingNumberme);
            holder.steps = (TextView) view.findViewById(R.id.steps);
            holder.avatar = (WebViewForImage) view.findViewById(R.id.avatar);
            holder.city = (LinearLayout) view.findViewById(R.id.city);

            holder.hac = (ImageView) view.findViewById(R.id.hac);

            // Gender is hidden once, when the row is created, and is never shown again, so
            // recycled rows keep it hidden.
            holder.gender.setVisibility(View.GONE);

            // 为view设置标签
            view.setTag(holder);
        } else {
            // 取出ViewHolder对象
            holder = (ViewHolder) view.getTag();
        }
        // The city row holds the department name; it is hidden when the name is null or empty, and
        // otherwise shown again, because a recycled row may have hidden it.
        if (personalList.departmentName == null || personalList.departmentName.equals("")) {

            holder.city.setVisibility(View.GONE);

        } else {
            holder.city.setVisibility(View.VISIBLE);
            holder.location.setText(personalList.departmentName);

        }

        holder.nickname.setText(personalList.nickname);
        holder.steps.setText(personalList.steps);
        holder.rankingNumber.setText(personalList.rankingNumber);

        // isSelf must be non-null. "1" marks the viewer's own entry: the "me" label shows and the
        // rank turns yellow. Any other value restores black and hides the label, which a recycled
        // row may still carry.
        if (personalList.isSelf.equals("1")) {
            holder.rankingNumberme.setVisibility(View.VISIBLE);
            holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
        } else {
            holder.rankingNumberme.setVisibility(View.GONE);
            holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.black));
        }
        // A missing avatar falls back to a bundled icon, which also replaces an image left from a
        // recycled row.
        if (MyStringUtils.isNotNullAndEmpty(personalList.avatar)) {
            holder.avatar.setImageUrl(personalList.avatar, 210f);
        } else {
            holder.avatar.setImageResource(R.drawable.icon_title);
        }

        // completed may be null; only "1" shows the hac image.
        if (personalList.completed != null && personalList.completed.equals("1")) {
            holder.hac.setVisibility(View.VISIBLE);
        } else {
            holder.hac.setVisibility(View.GONE);

        }


        return view;
    }

    public final class ViewHolder {
        TextView nickname;
        ImageView gender;
        TextView location;
        TextView rankingNumber;
        TextView rankingNumberme;
        TextView steps;
        WebViewForImage avatar;
        LinearLayout city;
        ImageView hac;
    }
}
