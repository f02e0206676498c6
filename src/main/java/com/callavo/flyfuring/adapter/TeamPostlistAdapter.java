/*
 * Each call to getView builds a new row for one post from the tasks list: the poster's nickname,
 * avatar, creation time and optional text, plus up to nine attachment thumbnails. Attachment URLs
 * are copied into a string array, and each visible thumbnail shares that array. Tapping the avatar
 * opens LeaderBoardActivity for the poster's id. Tapping any thumbnail sets the static
 * Constant.DTTYPE to 1 and then opens BigpicActivity1 with every attachment URL under "big_pic".
 * Rows are never recycled, so nothing needs resetting between positions.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.BigpicActivity1;
import cn.quatevia.activity.LeaderBoardActivity;

import cn.quatevia.object.Constant;
import cn.quatevia.object.Posts;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.callavo.flyfuring.weidget.WebViewForImage1;

import java.util.ArrayList;

public class TeamPostlistAdapter extends BaseAdapter implements OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and held by reference, so callers can change the list the adapter shows; getCount
     * reads its size on every call.
     */
    public ArrayList<Posts> tasks;

    public TeamPostlistAdapter(Context context, ArrayList<Posts> tasks) {
        this.context = context;
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Row count follows the list directly; an empty list gives an empty view with no calls to
        // getView.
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
        Posts msgs = tasks.get(position);
        // convertView is ignored and a fresh layout is inflated each time. Visibility and
        // listeners therefore start from the layout's defaults on every row.
        View inflate = inflater.inflate(R.layout.teampostlistadapter, null);
        final TextView nickname = (TextView) inflate.findViewById(R.id.nickname);
        final TextView content = (TextView) inflate.findViewById(R.id.content);
        final WebViewForImage logo = (WebViewForImage) inflate.findViewById(R.id.logo);
        final TextView createTime = (TextView) inflate.findViewById(R.id.createTime);
        final WebViewForImage1 logo1 = (WebViewForImage1) inflate.findViewById(R.id.logo1);
        final WebViewForImage1 logo2 = (WebViewForImage1) inflate.findViewById(R.id.logo2);
        final WebViewForImage1 logo3 = (WebViewForImage1) inflate.findViewById(R.id.logo3);
        final WebViewForImage1 logo4 = (WebViewForImage1) inflate.findViewById(R.id.logo4);
        final WebViewForImage1 logo5 = (WebViewForImage1) inflate.findViewById(R.id.logo5);
        final WebViewForImage1 logo6 = (WebViewForImage1) inflate.findViewById(R.id.logo6);
        final WebViewForImage1 logo7 = (WebViewForImage1) inflate.findViewById(R.id.logo7);
        final WebViewForImage1 logo8 = (WebViewForImage1) inflate.findViewById(R.id.logo8);
        final WebViewForImage1 logo9 = (WebViewForImage1) inflate.findViewById(R.id.logo9);
        // poster must be non-null for every post, because nickname, avatar and id are all read
        // from it without a check.
        nickname.setText(msgs.poster.nickname);
        // Both null and "" hide the content view entirely instead of showing an empty line.
        if (msgs.content != null && !msgs.content.equals("")) {
            content.setText(msgs.content);
        } else {
            content.setVisibility(View.GONE);
        }
        // With no avatar URL the image view keeps whatever the layout gives it, but it is still
        // clickable.
        if (msgs.poster.avatar != null && !msgs.poster.avatar.equals("")) {
            logo.setImageUrl(msgs.poster.avatar, 210f);
        }
        logo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        LeaderBoardActivity.class);
                // The poster's id is what the leaderboard screen receives under the "id" key.
                intent.putExtra("id",msgs.poster.id);
                context.startActivity(intent);
            }
        });
        createTime.setText(msgs.createTime);
        // The array is sized to the whole attachment list, so more than nine URLs still reach the
        // big-picture screen even though only nine thumbnails exist.
        final String[] str = new String[tasks.get(position).attachments.size()];
        for (int i = 0; i < tasks.get(position).attachments.size(); i++) {
            str[i] = new String(tasks.get(position).attachments.get(i).url);
        }
        // Thumbnails are filled in order. Three attachments, for example, make logo1 to logo3
        // visible with str[0] to str[2], and logo4 to logo9 keep the layout's default state.
        if (str.length > 0) {
            logo1.setVisibility(View.VISIBLE);
            logo1.setImageUrl(str[0], 0f);
            logo1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            BigpicActivity1.class);
                    intent.putExtra("big_pic", str);
                    // DTTYPE is static and is written just before the activity starts, so the
                    // receiving screen can read it once it opens.
                    Constant.DTTYPE = 1;
                    context.startActivity(intent);
                }
            });
            // Each later check sits inside the length > 0 block and tests the next index. A
            // thumbnail appears only when its URL exists.
            if (str.length > 1) {
                logo2.setVisibility(View.VISIBLE);
                logo2.setImageUrl(str[1], 0f);
                logo2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        // Every thumbnail passes the full array, not just its own URL, so the
                        // viewer gets all attachments whichever one was tapped.
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 2) {
                logo3.setVisibility(View.VISIBLE);
                logo3.setImageUrl(str[2], 0f);
                logo3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 3) {
                logo4.setVisibility(View.VISIBLE);
                logo4.setImageUrl(str[3], 0f);
                logo4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 4) {
                logo5.setVisibility(View.VISIBLE);
                logo5.setImageUrl(str[4], 0f);
                logo5.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 5) {
                logo6.setVisibility(View.VISIBLE);
                logo6.setImageUrl(str[5], 0f);
                logo6.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 6) {
                logo7.setVisibility(View.VISIBLE);
                logo7.setImageUrl(str[6], 0f);
                logo7.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            if (str.length > 7) {
                logo8.setVisibility(View.VISIBLE);
                logo8.setImageUrl(str[7], 0f);
                logo8.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }
            // logo9 is the last slot; indexes 9 and above never get a thumbnail.
            if (str.length > 8) {
                logo9.setVisibility(View.VISIBLE);
                logo9.setImageUrl(str[8], 0f);
                logo9.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                BigpicActivity1.class);
                        intent.putExtra("big_pic", str);
                        Constant.DTTYPE = 1;
                        context.startActivity(intent);
                    }
                });
            }

        }

        return inflate;
    }

    class ViewHolder {

    }

    @Override
    public void onClick(View v) {

    }

}
