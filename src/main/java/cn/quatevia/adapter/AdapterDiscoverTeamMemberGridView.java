/*
 * Turns a list of TeamMember entries into grid cells that show an avatar and a nickname. Cells are
 * recycled through a ViewHolder stored as the cell tag, and avatars load through the shared
 * ImageLoader with the common avatar options.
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
import cn.quatevia.object.TeamMember;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterDiscoverTeamMemberGridView extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Static and overwritten by every constructor call.
     */
    private static Context context;
    private List<TeamMember> mList = null;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageDisplayOption;

    public AdapterDiscoverTeamMemberGridView(Context context, List<TeamMember> teamMemberList) {
        this.context = context;
        this.mList = teamMemberList;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageDisplayOption = ImageLoaderUtil.getAvatarOptionsInstance();
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not tied to a member.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeamMember teamMember = mList.get(position);

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_item_discover_team_member, null);
            convertView.setTag(viewholder);
            viewholder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.mTeamMember = teamMember;
        // avatar must be non-null. When it is empty, any pending load for this ImageView is
        // cancelled and the image cleared, so a recycled cell does not show the previous member's
        // picture.
        if (!teamMember.avatar.isEmpty()) {
            imageLoader.displayImage(teamMember.avatar, viewholder.avatar, imageDisplayOption);
        } else {
            imageLoader.cancelDisplayTask(viewholder.avatar);
            viewholder.avatar.setImageDrawable(null);
        }

        viewholder.tvName.setText(teamMember.nickname);

        return convertView;
    }

    /**
     * Caches the two child views and the member last bound to the cell.
     */
    private static class ViewHolder {
        TeamMember mTeamMember;
        ImageView avatar;
        TextView tvName;
    }
}
