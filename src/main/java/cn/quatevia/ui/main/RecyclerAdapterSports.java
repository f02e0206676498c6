/*
 * Shows one day's activity breakdown for each SyncDataInfo. Three labels give the walking, sleep
 * and sitting values as whole percentages of 1440. A CircularRingPercentageView receives the item
 * position and a list of category codes built from the day's items. onCreateViewHolder sizes each
 * card to the parent's measured size with a 30 dp top margin, and onBindViewHolder fills the card
 * from the dataset entry at that position.
 */
package cn.quatevia.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.ui.component.CircularRingPercentageView;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.SyncDataItemInfo;

import java.util.ArrayList;

public class RecyclerAdapterSports extends RecyclerView.Adapter<RecyclerAdapterSports.ViewHolder> {
    private Context mContext;
    private ArrayList<SyncDataInfo> mDataset;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircularRingPercentageView mCircularRingPercentageView;
        public TextView tvSleep;
        public TextView tvSit;
        public TextView tvSport;

        public ViewHolder(View itemView) {
            super(itemView);
            mCircularRingPercentageView = (CircularRingPercentageView) itemView.findViewById(R.id.circularRingPercentageView);
            tvSleep = (TextView) itemView.findViewById(R.id.v6_recycler_sports_item_sleep);
            tvSit = (TextView) itemView.findViewById(R.id.v6_recycler_sports_item_sit);
            tvSport = (TextView) itemView.findViewById(R.id.v6_recycler_sports_item_sport);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerAdapterSports(Context context, ArrayList<SyncDataInfo> myDataset) {
        mContext = context;
        mDataset = myDataset;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerAdapterSports.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.v6_recycler_item_sports, null);
        // Unlike the sleep adapter, the card takes the parent's measured width rather than the
        // screen width.
        LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(parent.getMeasuredWidth(), parent.getMeasuredHeight());
        vl.setMargins(0, Util.dipToPx(mContext, 30), 0, 0);
        view.setLayoutParams(vl);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        SyncDataInfo syncDataInfo = mDataset.get(position);
        int act = syncDataInfo.getWalkTotal();
        // Integer division truncates: a value of 480 gives 48000 / 1440 = 33, shown as "33%". The
        // same formula is reused for sleep and sit below.
        int percent = act * 100 / (1440);
        holder.tvSport.setText(String.format("%d%%", percent));
        int sleep = syncDataInfo.getSleepLen();
        percent = sleep * 100 / (1440);
        holder.tvSleep.setText(String.format("%d%%", percent));
        int sit = syncDataInfo.getSitLen();
        percent = sit * 100 / (1440);
        holder.tvSit.setText(String.format("%d%%", percent));

        // Each item adds category codes: 1 for types 1 to 4, 2 for types 9 and 10, 3 for type 5,
        // and 4 for any other or empty type. An item whose interval is exactly 30 adds its code
        // three times and any other interval adds it once, so the list length depends on the
        // intervals, not only on the item count.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < syncDataInfo.getItems().size(); i++) {
            SyncDataItemInfo syncDataItemInfo = syncDataInfo.getItems().get(i);
            // A non-empty type must be numeric text, because Integer.parseInt throws
            // NumberFormatException otherwise.
            if (!TextUtils.isEmpty(syncDataItemInfo.getType())) {
                switch (Integer.parseInt(syncDataItemInfo.getType())) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:

                        // The brace-less else below covers only the single list.add that follows
                        // it; the same pattern repeats in each case.
                        if(syncDataItemInfo.getInterval()==30)
                        {
                            list.add(1);
                            list.add(1);
                            list.add(1);
                        }
                        else

                        list.add(1);

                        break;

                    // Case 9 has no break and falls through into case 10, so both map to code 2.
                    case 9:

                    case 10:
                        if(syncDataItemInfo.getInterval()==30)
                        {
                            list.add(2);
                            list.add(2);
                            list.add(2);
                        }
                        else

                        list.add(2);
                        break;

                    case 5:

                        if(syncDataItemInfo.getInterval()==30)
                        {
                            list.add(3);
                            list.add(3);
                            list.add(3);
                        }
                        else

                        list.add(3);
                        break;


                    default:
                        if(syncDataItemInfo.getInterval()==30)
                        {
                            list.add(4);
                            list.add(4);
                            list.add(4);
                        }
                        else

                        list.add(4);
                        //其他类型
                        break;

                }
            } else {
                // Null or empty types land here and get code 4, the same as unknown types.
                if(syncDataItemInfo.getInterval()==30)
                {
                    list.add(4);
                    list.add(4);
                    list.add(4);
                }
                else

                list.add(4);
            }
        }

        holder.mCircularRingPercentageView.setIndex(position);
        holder.mCircularRingPercentageView.setSportsTypeList(list);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
