/*
 * Extends RunTabFragment, creating its preference objects, binding its view fields and attaching
 * click handlers that call the base class's methods. onCreate temporarily installs this fragment's
 * own OnViewChangedNotifier while init_ builds the four preferences and registers the fragment as
 * a listener, then restores the previous notifier. onCreateView keeps the root in contentView_,
 * which findViewById searches. onViewCreated fires the notifier, so onViewChanged assigns every
 * view field, attaches the listeners and finally calls onInit. builder() creates instances with
 * arguments attached.
 */
package cn.quatevia.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.component.AutoScrollViewPager.InfiniteIndicatorLayout;
import cn.quatevia.component.ChartView;
import cn.quatevia.component.RoundProgressBar;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import info.johannblake.widgets.jbprogressindicatorlib.JBProgressIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunTabFragment_
    extends RunTabFragment
    implements HasViews, OnViewChangedListener
    {

    /**
     * Root view used by findViewById; null before onCreateView and after onDestroyView, so lookups
     * then return null.
     */
    private View contentView_;
    /**
     * Per-instance notifier; only the listener registered during this fragment's onCreate, which
     * is the fragment itself, is notified through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * replaceNotifier returns the notifier it replaced, so the registration in init_ goes into
     * this fragment's notifier. Restoring the previous one afterwards keeps other registrations
     * unaffected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    /**
     * The base class's view is used when it returns one; otherwise fragment_run_tab is inflated
     * without attaching, leaving attachment to the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_run_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Runs during onCreate, when getActivity() already returns the host activity for the
     * preference objects. It must run while this fragment's notifier is installed.
     */
    private void init_(Bundle savedInstanceState) {
        syncPref = new SyncPref_(getActivity());
        configPref = new ConfigPref_(getActivity());
        userPref = new UserPref_(getActivity());
        deviceBindPref = new DeviceBindPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Fires only after the base class has handled the view, which triggers onViewChanged with this
     * fragment as the view source.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Any lookup may return null if the layout lacks that id; listeners are attached only to
     * non-null views. sportTarget points to the same TextView as target. onInit runs last, so
     * every field is assigned before it uses them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        circleAdvertise = ((InfiniteIndicatorLayout) hasViews.findViewById(R.id.indicator_circle_advertise));
        ivShare = ((ImageView) hasViews.findViewById(R.id.share));
        intoLayout = ((LinearLayout) hasViews.findViewById(R.id.activity_into_layout));
        jbProgressIndicator = ((JBProgressIndicator) hasViews.findViewById(R.id.jbProgressIndicator));
        ivAdLogo = ((ImageView) hasViews.findViewById(R.id.ad_run_logo));
        stepFloating = ((ViewGroup) hasViews.findViewById(R.id.step_floating));
        syncHeader = ((View) hasViews.findViewById(R.id.sync_header));
        stepFloatingDesc = ((TextView) hasViews.findViewById(R.id.description));
        messageDot = ((View) hasViews.findViewById(R.id.left_message_dot));
        pageHeader = ((View) hasViews.findViewById(R.id.page_header));
        tvIntoActivity = ((TextView) hasViews.findViewById(R.id.activity_into));
        target = ((TextView) hasViews.findViewById(R.id.sport_target));
        last_day = ((View) hasViews.findViewById(R.id.last_day));
        infoLayer = ((View) hasViews.findViewById(R.id.info_layer));
        stepFloatingFat = ((TextView) hasViews.findViewById(R.id.fat));
        pullToRefreshScrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.pull_to_refresh));
        syncStat = ((TextView) hasViews.findViewById(R.id.sync_stat));
        next_day = ((View) hasViews.findViewById(R.id.next_day));
        roundProgressBar = ((RoundProgressBar) hasViews.findViewById(R.id.round_progress_bar));
        stepFloatingDistance = ((TextView) hasViews.findViewById(R.id.distance));
        typeImg = ((ImageView) hasViews.findViewById(R.id.type_img));
        unbindLayer = ((View) hasViews.findViewById(R.id.info_bind_layer));
        dateLabel = ((TextView) hasViews.findViewById(R.id.date));
        infoText = ((TextView) hasViews.findViewById(R.id.info_text));
        totalStep = ((TextView) hasViews.findViewById(R.id.total_step));
        chartView = ((ChartView) hasViews.findViewById(R.id.chart));
        tvWeatherTemp = ((TextView) hasViews.findViewById(R.id.weather_temp));
        tvWeatherWind = ((TextView) hasViews.findViewById(R.id.weather_wind));
        ivWeather = ((ImageView) hasViews.findViewById(R.id.weather_icon));
        sportTarget = target;
        infoImg = ((ImageView) hasViews.findViewById(R.id.info_img));
        floatLayerTime = ((TextView) hasViews.findViewById(R.id.time));
        ivShowAdvertise = ((ImageView)hasViews.findViewById(R.id.showAdvertise));
        if (ivShowAdvertise!= null) {
            ivShowAdvertise.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onClickShowAdvertise();
                }
            });
        }
        if (dateLabel!= null) {
            dateLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onDateClick();
                }
            });
        }
        if (next_day!= null) {
            next_day.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onNextDayClick();
                }
            });
        }
        if (intoLayout!= null) {
            intoLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.intoActivity();
                }
            });
        }
        if (ivAdLogo!= null) {
            ivAdLogo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.clickAdRun();
                }
            });
        }
        if (last_day!= null) {
            last_day.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onLastDayClick();
                }
            });
        }
        // This view is not kept in a field; it only receives the listener that calls toBindLayer.
        View view_unbind= hasViews.findViewById(R.id.unbind_img);
        if (view_unbind!= null) {
            view_unbind.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.toBindLayer();
                }
            });
        }
        if (ivShare!= null) {
            ivShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onShareClick();
                }
            });
        }
        if (roundProgressBar!= null) {
            roundProgressBar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RunTabFragment_.this.onTypeImageClick();
                }
            });
        }
        onInit();
    }

    /**
     * Collects arguments through FragmentBuilder; build() returns a RunTabFragment_ carrying them
     * as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RunTabFragment>
    {


        @Override
        public RunTabFragment build() {
            RunTabFragment_ fragment_ = new RunTabFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
