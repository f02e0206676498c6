package cn.quatevia.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.WeatherInfo;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import java.util.List;

/**
 * Adapter that shows one weather card per WeatherInfo.
 */
public class RecyclerAdapterTravel extends RecyclerView.Adapter<RecyclerAdapterTravel.ViewHolder> {
    private Context mContext;
    private List<WeatherInfo> mDataset;
    /**
     * Fallback screen size, replaced in the constructor.
     */
    int width =800;
    int height=1280;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvWeather;
        public ImageView ivWeather;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.v6_travel_item_weather_title);
            tvWeather = (TextView) itemView.findViewById(R.id.v6_travel_item_weather_tv);
            ivWeather = (ImageView) itemView.findViewById(R.id.v6_travel_item_weather_iv);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerAdapterTravel(Context context, List<WeatherInfo> myDataset) {
        mContext = context;
        mDataset = myDataset;
        width= Util.getScreenWidth(context);
        height=Util.getScreenHeight(context);

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerAdapterTravel.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.v6_recycler_item_travel, null);
        // Each card is the full screen width and one third of the screen height. For example, a
        // height of 1280 gives 426 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(width,height/3));
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        WeatherInfo info = mDataset.get(position);
        // A null entry changes nothing, so a recycled holder keeps the text and icon from its
        // previous binding.
        if (info != null) {
            holder.tvTitle.setText(info.temperature);
            // The icon resource is chosen from the same weather text that is shown below it.
            holder.ivWeather.setImageResource(ValidatingUtil.getWeatherIconResId(info.weather));
            holder.tvWeather.setText(info.weather);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
