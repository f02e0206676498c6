/*
 * Binds a list of LeftItem entries to menu rows, each with an icon, a title and two badge views.
 * Rows are inflated once and then reused through a ViewHolder kept in the view's tag. getView
 * chooses the icon source and the badge visibility from each item's fields.
 */
package cn.quatevia.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.ui.model.LeftItem;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FragLeftAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter shows the
     * caller's object. Edits the caller makes appear after notifyDataSetChanged.
     */
    ArrayList<LeftItem> list = new ArrayList<LeftItem>();
    public ImageLoader imageLoader;
    public DisplayImageOptions options;

    public FragLeftAdapter(Context context, ArrayList<LeftItem> list) {
        this.context = context;
        this.list = list;
        this.imageLoader = ImageLoader.getInstance();
        this.options = ImageLoaderUtil.getLeftItemOptionsInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so they are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewholder;
        if (view == null) {
            viewholder = new ViewHolder();
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it; the ListView adds the row itself.
            view = ((LayoutInflater) (context.getSystemService("layout_inflater"))).inflate(R.layout.v6_view_left_item, viewGroup, false);
            view.setTag(viewholder);

            viewholder.tvTitle = (TextView) view.findViewById(R.id.v6_left_title);
            viewholder.ivPic = (ImageView) view.findViewById(R.id.v6_left_icon);
            viewholder.tvHint1 = (TextView) view.findViewById(R.id.v6_left_hint);
            viewholder.tvHint1New = (TextView) view.findViewById(R.id.v6_left_hint_new);
        } else {
            viewholder = (ViewHolder) (view.getTag());
        }

        LeftItem info = list.get(i);
        if (info != null) {
            // A non-empty iconUrl is appended to a fixed base address and loaded with the shared
            // options. Otherwise the local drawable id in icon is used.
            if (!TextUtils.isEmpty(info.iconUrl)) {
                imageLoader.displayImage("http://p001.app.example/app-api/" + info.iconUrl, viewholder.ivPic, options);
            } else {
                viewholder.ivPic.setImageResource(info.icon);
            }
            viewholder.tvTitle.setText(info.title);
            // hint1 takes precedence: when it is true, tvHint1 is shown and tips is not read.
            // Otherwise tips 1 shows tvHint1 with the red-dot background, 2 shows tvHint1New, 0
            // hides both, and any other value leaves both badges as they were.
            if (info.hint1) {
                viewholder.tvHint1.setVisibility(View.VISIBLE);
            } else {
                if (info.tips == 1) {
                    viewholder.tvHint1.setVisibility(View.VISIBLE);
                    viewholder.tvHint1.setBackgroundResource(R.drawable.v6_head_red_dot2);
                } else if (info.tips == 2) {
                    viewholder.tvHint1New.setVisibility(View.VISIBLE);
                } else if (info.tips == 0) {
                    viewholder.tvHint1.setVisibility(View.INVISIBLE);
                    viewholder.tvHint1New.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    public static class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvHint1;
        TextView tvHint1New;
    }
}
