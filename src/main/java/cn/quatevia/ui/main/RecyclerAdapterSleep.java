/*
 * Builds a sleep timeline for each SyncDataInfo and hands it to a BarChartView. onCreateViewHolder
 * sizes each card from the screen width read in the constructor. onBindViewHolder first walks the
 * previous day's items on a clock that starts at 22:00, then today's items from 00:00, and turns
 * each item into a SleepStatusData segment with start and end times. Only type "9" and "10" items
 * count as sleep; other items are kept only when they fall between two sleep segments. The segment
 * list and the total counted minutes go to setSleepStatusList.
 */
package cn.quatevia.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatevia.R;
import cn.quatevia.ui.component.BarChartView;
import cn.quatevia.ui.component.SleepStatusData;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.SyncDataItemInfo;

import java.util.ArrayList;

public class RecyclerAdapterSleep extends RecyclerView.Adapter<RecyclerAdapterSleep.ViewHolder> {
    private Context mContext;
    private ArrayList<SyncDataInfo> mDataset;
    /**
     * Fallback sizes, used only until the constructor replaces both with the real screen
     * dimensions.
     */
    int width =800;
    int height=1280;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public BarChartView mBarChartView;
        public ViewHolder(View itemView) {
            super(itemView);
            mBarChartView=(BarChartView)itemView.findViewById(R.id.v6_recycler_item_sleep_chartview);
        }
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerAdapterSleep(Context context, ArrayList<SyncDataInfo> myDataset) {
        mContext = context;
        mDataset = myDataset;
        width= Util.getScreenWidth(context);
        height=Util.getScreenHeight(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerAdapterSleep.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.v6_recycler_item_sleep, null);
        // Width is the screen width minus the item's own left and right padding; height follows
        // the parent's current measured height.
        LinearLayout.LayoutParams vl=new  LinearLayout.LayoutParams(width-view.getPaddingLeft()-view.getPaddingRight(),parent.getMeasuredHeight());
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
        ArrayList<SleepStatusData> list = new ArrayList<>();
        // Holds non-sleep segments seen after the first sleep segment. They, and their minutes in
        // tmptime, are moved into list and time only when a later "9" or "10" item arrives, so
        // gaps before the first sleep and after the last sleep are dropped.
        ArrayList<SleepStatusData> templist = new ArrayList<>();
        SyncDataInfo syncDataInfo = mDataset.get(position);
        new SleepStatusData();
        // time is the total counted minutes, including bridged gaps; tmptime is the pending gap
        // minutes that match templist.
        int time = 0;
        int tmptime = 0;
        // The clock advances by each item's interval. For example, 22:00 plus 30 gives 22:30, and
        // another 30 makes 60 minutes, which rolls over to 23:00.
        int time0 = 22;
        int min0 = 0;
        for (int i = 0; i < syncDataInfo.getOldItems().size(); i++) {
            SyncDataItemInfo syncDataItemInfo = syncDataInfo.getOldItems().get(i);
            SleepStatusData sleeeeep =new SleepStatusData();
            sleeeeep.startHour=time0;
            sleeeeep.startMin=min0;
            min0+=syncDataItemInfo.getInterval();
            if(min0>=60)
            {
                time0++;
                min0-=60;
            }
            sleeeeep.endHour=time0;
            sleeeeep.endMin=min0;
            if (syncDataItemInfo.getType() != null) {

                // Type "9" is drawn with status 1 and "10" with status 0; both first flush the
                // pending gap, so the timeline has no holes between sleep segments.
                if (syncDataItemInfo.getType().equals("9")) {
                    time += (syncDataItemInfo.getInterval()+tmptime);
                    tmptime=0;
                    list.addAll(templist);
                    templist.clear();
                    sleeeeep.status = 1;
                    list.add(sleeeeep);
                } else if (syncDataItemInfo.getType().equals("10")) {
                    time += (syncDataItemInfo.getInterval()+tmptime);
                    tmptime=0;
                    list.addAll(templist);
                    templist.clear();
                    sleeeeep.status = 0;
                    list.add(sleeeeep);
                } else {
                    // Any other type, and a null type below, gets status 2 and is buffered only
                    // once list already holds a sleep segment.
                    sleeeeep.status = 2;
                    if (list.size() > 0) {
                        tmptime += syncDataItemInfo.getInterval();
                        templist.add(sleeeeep);
                    }
                }
            } else {
                sleeeeep.status = 2;
                if (list.size() > 0) {
                    tmptime += syncDataItemInfo.getInterval();
                    templist.add(sleeeeep);
                }
            }
        }
        // Today's items restart the clock at 00:00, while list, templist, time and tmptime carry
        // over, so a gap can bridge midnight.
        time0 =0;
        min0 = 0;
        int todaytime = 0;
        // The loop stops once counted minutes reach getSleepLen() or once twelve hours of today's
        // items have been walked. Both totals are updated inside the body, so the item that
        // crosses either limit is still included; with todaytime at 700, a 30-minute item is
        // processed and the loop ends at 730.
        for (int i = 0; i < syncDataInfo.getItems().size()&&time<syncDataInfo.getSleepLen()&&todaytime<12*60; i++) {
            SyncDataItemInfo syncDataItemInfo = syncDataInfo.getItems().get(i);

            SleepStatusData sleeeeep =new SleepStatusData();
            sleeeeep.startHour=time0;
            sleeeeep.startMin=min0;
            min0+=syncDataItemInfo.getInterval();
            if(min0>=60)
            {
                time0++;
                min0-=60;
            }
            sleeeeep.endHour=time0;
            sleeeeep.endMin=min0;
            //如果是前12个小时,开始记录,否则中断
            todaytime += syncDataItemInfo.getInterval();

            if (syncDataItemInfo.getType() != null) {

                if (syncDataItemInfo.getType().equals("9")) {
                    sleeeeep.status = 1;
                    time += (syncDataItemInfo.getInterval()+tmptime);
                    tmptime=0;
                    list.addAll(templist);
                    templist.clear();
                    list.add(sleeeeep);
                } else if (syncDataItemInfo.getType().equals("10")) {
                    sleeeeep.status = 0;
                    time += (syncDataItemInfo.getInterval()+tmptime);
                    tmptime=0;
                    list.addAll(templist);
                    templist.clear();
                    list.add(sleeeeep);
                } else {
                    sleeeeep.status = 2;

                    if (list.size() > 0) {
                        tmptime += syncDataItemInfo.getInterval();
                        templist.add(sleeeeep);
                    }
                }


            } else {
                sleeeeep.status = 2;
                if (list.size() > 0) {
                    tmptime += syncDataItemInfo.getInterval();
                    templist.add(sleeeeep);
                }
            }


        }
        // time includes bridged gap minutes, so it can exceed the sum of the sleep items alone.
        holder.mBarChartView.setSleepStatusList(list,time);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
