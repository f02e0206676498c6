/*
 * Binds a list of Helpers task items to item_calnenix_helper rows, one row per list entry, and
 * reuses inflated rows through a ViewHolder kept in the view tag. Each bind writes the title,
 * hint, percent text and optional time, then restores the default colors and hides the progress
 * bar. It then branches on the item's state: states 0 and 1 take a status label from
 * setHelperHint, and state 2 becomes a step-goal row with a progress bar. The step count in the
 * state-2 title comes from ActivityMain.syncDataInfo when that static is set, and otherwise from
 * the item itself.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Helpers;
import cn.quatevia.ui.main.ActivityMain;

import java.util.List;

public class AdapterCalneNixHelper extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Helpers> list;
    /**
     * Last percentage computed for a state-2 row; each such bind overwrites it, so it holds no
     * per-row value.
     */
    private int progress = 0;

    public AdapterCalneNixHelper(Context context, List<Helpers> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calnenix_helper, null);
            viewHolder = new ViewHolder();
            viewHolder.help_item_finish_icon = (ImageView) convertView.findViewById(R.id.help_item_finish_icon);
            viewHolder.help_item_title = (TextView) convertView.findViewById(R.id.help_item_title);
            viewHolder.help_item_hint = (TextView) convertView.findViewById(R.id.help_item_hint);
            viewHolder.help_item_per = (TextView) convertView.findViewById(R.id.help_item_per);
            viewHolder.help_item_time = (TextView) convertView.findViewById(R.id.help_item_time);
            viewHolder.help_item_progress = (ProgressBar) convertView.findViewById(R.id.help_item_progress);
            // Colors are read once, when the row is first inflated, so they are the layout's own
            // colors; later binds reuse them to undo the state-2 colors.
            viewHolder.titleColors = viewHolder.help_item_title.getTextColors();
            viewHolder.perColors = viewHolder.help_item_per.getTextColors();
            viewHolder.timeColors = viewHolder.help_item_time.getTextColors();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterCalneNixHelper.ViewHolder) convertView.getTag();
        }

        Helpers want = list.get(position);

        viewHolder.help_item_title.setText(want.title);
        viewHolder.help_item_hint.setText(want.content);
        // States 0, 1 and 2 replace this text below, so only other state values keep the item's
        // own help_item_per text.
        viewHolder.help_item_per.setText(want.help_item_per);

        // An empty or null time hides the view with GONE rather than leaving a blank line in the
        // row.
        if (!TextUtils.isEmpty(want.time)) {
            viewHolder.help_item_time.setVisibility(View.VISIBLE);
            viewHolder.help_item_time.setText(want.time);
        } else {
            viewHolder.help_item_time.setVisibility(View.GONE);
        }

        // A recycled row may come from a state-2 item, so the progress bar and colors start from
        // the layout defaults.
        viewHolder.help_item_progress.setVisibility(View.GONE);
        viewHolder.help_item_title.setTextColor(viewHolder.titleColors);
        viewHolder.help_item_per.setTextColor(viewHolder.perColors);
        viewHolder.help_item_time.setTextColor(viewHolder.timeColors);

        // State 1 shows the finish icon with a 去 prompt label, and state 0 hides it and shows an 已
        // label; in both cases the exact wording is chosen by tips.
        if (want.state == 1) {
            viewHolder.help_item_finish_icon.setVisibility(View.VISIBLE);
            setHelperHint(viewHolder.help_item_per, want.state, want.tips);
        } else if (want.state == 0) {
            viewHolder.help_item_finish_icon.setVisibility(View.GONE);
            setHelperHint(viewHolder.help_item_per, want.state, want.tips);
        } else if (want.state == 2) {
            // The title count prefers the live walk-step total from ActivityMain.syncDataInfo over
            // the stored reality value.
            int real = want.reality;
            if(ActivityMain.syncDataInfo != null){
                real = ActivityMain.syncDataInfo.getWalkSteps();
            }
            Log.w("pro", want.reality + want.target+"");
            // Integer percent of the stored reality against target, truncated: reality 3000 with
            // target 8000 gives 300000 / 8000 = 37.
            progress = want.reality * 100 / (want.target);
            // Below 100 the row shows the bar and percent in the progress color; at 100 or more it
            // shows a fixed 100%, the time text 今天 and the status color with the bar hidden. For
            // example, 9000 of 8000 gives 112 and takes the second branch.
            if (progress < 100) {
                viewHolder.help_item_finish_icon.setVisibility(View.GONE);
                viewHolder.help_item_per.setText(progress + "%");
                viewHolder.help_item_progress.setVisibility(View.VISIBLE);
                viewHolder.help_item_progress.setProgress(progress);
                viewHolder.help_item_title.setText("完成步数任务(" + real + "/" + want.target + ")");
                viewHolder.help_item_hint.setText("完成今天的步数任务，开启健康生活");
                viewHolder.help_item_per.setTextColor(context.getResources().getColor(R.color.v6_help_progress_color));
                viewHolder.help_item_time.setTextColor(context.getResources().getColor(R.color.v6_help_progress_color));
                viewHolder.help_item_title.setTextColor(context.getResources().getColor(R.color.v6_body_color));
            } else {
                viewHolder.help_item_finish_icon.setVisibility(View.GONE);
                viewHolder.help_item_title.setText("完成步数任务(" + real + "/" + want.target + ")");
                viewHolder.help_item_hint.setText("完成今天的步数任务，开启健康生活");
                viewHolder.help_item_time.setText("今天");
                viewHolder.help_item_per.setText("100%");
                viewHolder.help_item_progress.setVisibility(View.GONE);
                viewHolder.help_item_per.setTextColor(context.getResources().getColor(R.color.frag_mine_status_bg_color));
                viewHolder.help_item_time.setTextColor(context.getResources().getColor(R.color.frag_mine_status_bg_color));
            }
        }

        return convertView;
    }

    /**
     * State 0 gives the 已 (done) form and any other state the 去 (go) form; tips 0 to 3 select
     * among four verbs, and any other tips value falls back to the same label as tips 0.
     */
    private void setHelperHint(TextView view, int state, int tips) {
        if (state == 0) {
            if (tips == 0) {
                view.setText("已完善");
            } else if (tips == 1) {
                view.setText("已查看");
            } else if (tips == 2) {
                view.setText("已设置");
            } else if (tips == 3) {
                view.setText("已完成");
            } else {
                view.setText("已完善");
            }
        } else {
            if (tips == 0) {
                view.setText("去完善");
            } else if (tips == 1) {
                view.setText("去查看");
            } else if (tips == 2) {
                view.setText("去设置");
            } else if (tips == 3) {
                view.setText("去完成");
            } else {
                view.setText("去完善");
            }
        }
    }

    /**
     * Per-row cache of looked-up child views plus the layout's original text colors, stored in the
     * row's tag.
     */
    class ViewHolder {
        ImageView help_item_finish_icon;
        TextView help_item_title;
        TextView help_item_hint;
        TextView help_item_per;
        TextView help_item_time;
        ProgressBar help_item_progress;
        ColorStateList titleColors;
        ColorStateList perColors;
        ColorStateList timeColors;
    }
}
