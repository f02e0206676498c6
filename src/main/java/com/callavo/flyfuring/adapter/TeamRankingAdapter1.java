/*
 * Builds each row of a team ranking list from TeamRanking.list, inflating a new layout every time,
 * so the holder is only a local bundle of views. Each row shows the team name, member count, steps
 * and rank, with the rank highlighted for teams the viewer belongs to.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Rankings;
import cn.quatevia.object.TeamRanking;

public class TeamRankingAdapter1 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private TeamRanking teamRanking;


    public TeamRankingAdapter1(Context context, TeamRanking teamRanking) {
        this.context = context;
        this.teamRanking = teamRanking;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
        Rankings personalList = teamRanking.list.get(position);
        // 获得ViewHolder对象
        ViewHolder holder = new ViewHolder();
        // 导入布局并赋值给convertview
        view = LayoutInflater.from(context).inflate(R.layout.leaderboaed1, null);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.location = (TextView) view.findViewById(R.id.location);
        holder.rankingNumber = (TextView) view.findViewById(R.id.rankingNumber);
        holder.rankingNumberme = (TextView) view.findViewById(R.id.rankingNumberme);
        holder.steps = (TextView) view.findViewById(R.id.steps);
        holder.nickname.setText(personalList.name);
        // Member count goes inside brackets with a "participants" suffix; for example, 12 gives
        // "(12人参与)".
        holder.location.setText("(" + personalList.memberCount + "人参与)");
        holder.location.setVisibility(View.VISIBLE);
        holder.steps.setText(personalList.steps);
        holder.rankingNumber.setText(personalList.rankingNumber);
        // isMember must be non-null. No else branch is needed: a fresh row starts from the
        // layout's defaults, and only "1" shows the label and turns the rank yellow.
        if (personalList.isMember.equals("1")) {
            holder.rankingNumberme.setVisibility(View.VISIBLE);
            holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
        }
        return view;
    }

    class ViewHolder {
        TextView nickname;
        TextView location;
        TextView rankingNumber;
        TextView rankingNumberme;
        TextView steps;
    }
}
