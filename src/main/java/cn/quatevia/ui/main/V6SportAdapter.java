/*
 * Shows each day's walking step count as one large number card, one card for each SyncDataInfo in
 * the list passed to the constructor.
 */
package cn.quatevia.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatevia.R;
import cn.quatevia.ui.component.V6NumberLayout;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;

import java.util.ArrayList;

public class V6SportAdapter extends RecyclerView.Adapter<V6SportAdapter.ViewHolder> {
    /**
     * The initial empty list is replaced by the constructor argument, which is stored as the same
     * reference, so later changes to the caller's list show here.
     */
    ArrayList<SyncDataInfo> list = new ArrayList<>();
    int width =800;
    int height=1280;
    Context mContext;
    public V6SportAdapter(Context context,ArrayList<SyncDataInfo> list){
        this.list = list;
        mContext = context;
        width= Util.getScreenWidth(context);
        height=Util.getScreenHeight(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SyncDataInfo syncDataInfo = list.get(position);
        // Appending "" turns the int step count into its decimal text for V6NumberLayout.
        holder.numberLayout.setNumber(syncDataInfo.getWalkSteps()+"");
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.v6_sport_list_number, null);
        // Each card is the screen width by one third of the screen height, with a 30 dp top gap.
        LinearLayout.LayoutParams vl=new  LinearLayout.LayoutParams(width,height/3);
        vl.setMargins(0,Util.dipToPx(mContext,30),0,0);
        view.setLayoutParams(vl);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
       V6NumberLayout numberLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is cast, so the layout's root element must be a
            // V6NumberLayout, or a ClassCastException is thrown.
            numberLayout = (V6NumberLayout)itemView;
        }
    }
}
