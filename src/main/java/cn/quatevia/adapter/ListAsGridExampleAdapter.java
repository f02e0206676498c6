package cn.quatevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cn.quatevia.R;
import cn.quatevia.object.TeamMember;
import cn.quatevia.util.ImageLoaderUtil;

/**
 * Shows team members in a ListView as a grid: each row holds numColumns member cells (avatar and
 * nickname), and a click on a cell goes to the grid click listener with the member's position.
 */
public class ListAsGridExampleAdapter extends BaseAdapter {
    private Context context;
    private List<TeamMember> mList;
    private int numColumns = 1;
    private GridItemClickListener onGridClickListener;

    public ListAsGridExampleAdapter(Context context, List<TeamMember> teamMemberList) {
        this.context = context;
        this.mList = teamMemberList;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        notifyDataSetChanged();
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        this.onGridClickListener = listener;
    }

    @Override
    public int getCount() {
        int size = mList != null ? mList.size() : 0;
        return (size + numColumns - 1) / numColumns;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < numColumns; i++) {
            final int index = position * numColumns + i;
            View cell = inflater.inflate(R.layout.grid_item_discover_team_member, row, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            row.addView(cell, lp);
            if (index >= mList.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            TeamMember teamMember = mList.get(index);
            if (teamMember.avatar != null && !teamMember.avatar.isEmpty()) {
                ImageLoader.getInstance().displayImage(teamMember.avatar,
                        (ImageView) cell.findViewById(R.id.avatar), ImageLoaderUtil.getAvatarOptionsInstance());
            }
            ((TextView) cell.findViewById(R.id.tv_name)).setText(teamMember.nickname);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridClickListener != null) {
                        onGridClickListener.onGridItemClicked(v, index, position);
                    }
                }
            });
        }
        return row;
    }
}
