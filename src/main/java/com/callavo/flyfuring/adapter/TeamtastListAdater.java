/*
 * Shows one task per row: its name, reward, logo, a type label, the date range and the days
 * remaining. The row view is reused when the list supplies one, but its child views are looked up
 * again on every call. Text for the date and the remaining days is chosen from the parsed
 * remainingDays value.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Tasks;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class TeamtastListAdater extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    public ArrayList<Tasks> tasks;

    public TeamtastListAdater(Context context, ArrayList<Tasks> tasks) {
        this.context = context;
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tasks.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Tasks msgs = tasks.get(position);
        // Only the layout is reused. The findViewById calls below still run on each call, since no
        // holder is stored.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teamtastlistadater, null);
        }
            final TextView name = (TextView) convertView.findViewById(R.id.name);
            final TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView reward = (TextView) convertView.findViewById(R.id.reward);
            TextView daytime = (TextView) convertView.findViewById(R.id.daytime);
            WebViewForImage logo = (WebViewForImage) convertView.findViewById(R.id.logo);
            TextView type = (TextView) convertView.findViewById(R.id.type);
            reward.setText(msgs.reward);
            name.setText(msgs.name);
            logo.setImageUrl(msgs.logo, 0f);
            // Type "0" gets a green background and the "between groups" label; "1" gets a blue
            // background and the "individual" label.
            if (msgs.type.equals("0")) {
                type.setBackgroundColor(context.getResources().getColor(R.color.green1));
                type.setText("组间");
            }
            if (msgs.type.equals("1")) {
                type.setBackgroundColor(context.getResources().getColor(R.color.blue1));
                type.setText("个人");
            }
            // remainingDays must be a decimal integer string; anything else makes Integer.valueOf
            // throw NumberFormatException and fails the row.
            Integer day = Integer.valueOf(msgs.remainingDays);
            // For zero or more days, the start and end dates are formatted. If both give the same
            // text, the row shows "today only"; otherwise it shows "start 至 end". A negative value
            // shows "expired".
            if (day >= 0) {

                if (MyStringUtils.getNowTimeFormat_ryan(msgs.startDate).equals(MyStringUtils.getNowTimeFormat_ryan(msgs.endDate))) {
                    time.setText("仅限今天");
                } else {
                    time.setText(MyStringUtils.getNowTimeFormat_ryan(msgs.startDate) + " 至 " +
                            MyStringUtils.getNowTimeFormat_ryan(msgs.endDate));
                }
            } else {
                time.setText("已过期");
            }
            // Only a positive count shows "N days left" in red. Zero shows "ended" even though the
            // date line above still shows the range; for example, day 0 gives a date range plus
            // "已结束".
            if (day > 0) {
                daytime.setText("剩余" + day + "天");
                daytime.setTextColor(context.getResources().getColor(R.color.red));

            } else {
                daytime.setText("已结束");
                daytime.setTextColor(context.getResources().getColor(R.color.text_color));
            }

        return convertView;
    }

    class ViewHolder {

    }

}
