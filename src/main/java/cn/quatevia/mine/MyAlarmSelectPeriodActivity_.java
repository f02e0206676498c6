/*
 * Subclass that wires the annotated weekday picker at runtime. onCreate makes its own notifier
 * current and runs init_, which creates the preference wrapper, registers for view callbacks and
 * reads the "period" extra. Then it lets the base onCreate run, puts the previous notifier back
 * and inflates the layout. Each setContentView variant fires the notifier, and onViewChanged then
 * binds the view fields, attaches the row click handlers and finally runs onInit. IntentBuilder_
 * builds the launching intent with the period extra and sends startForResult through a support
 * fragment when it was built from one.
 */
package cn.quatevia.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NormalInfoItem;
import cn.quatevia.prefs.UserPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAlarmSelectPeriodActivity_ extends MyAlarmSelectPeriodActivity implements HasViews, OnViewChangedListener {

    public static final String PERIOD_EXTRA = "period";
    /**
     * Per-instance notifier. Listeners registered while it is current are told when a content view
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this one is swapped in first and
        // the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the preferences and the period extra are already in place
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout goes through the override below, which fires onViewChanged to bind
        // the views and call onInit.
        setContentView(R.layout.activity_setting_alarm_period);
    }

    private void init_(Bundle savedInstanceState) {
        userPref = new UserPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the view is set is what lets findViewById find the rows in
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAlarmSelectPeriodActivity_.IntentBuilder_ intent(Context context) {
        return new MyAlarmSelectPeriodActivity_.IntentBuilder_(context);
    }

    public static MyAlarmSelectPeriodActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MyAlarmSelectPeriodActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are reassigned on every content change, so setting a new layout rebinds them to
        // the new views.
        itemSunday = ((NormalInfoItem) hasViews.findViewById(R.id.item_sunday));
        itemMonday = ((NormalInfoItem) hasViews.findViewById(R.id.item_monday));
        itemFriday = ((NormalInfoItem) hasViews.findViewById(R.id.item_friday));
        itemSaturday = ((NormalInfoItem) hasViews.findViewById(R.id.item_saturday));
        naviBar = ((NaviBar) hasViews.findViewById(R.id.navi));
        itemTuesday = ((NormalInfoItem) hasViews.findViewById(R.id.item_tuesday));
        itemThursday = ((NormalInfoItem) hasViews.findViewById(R.id.item_thursday));
        mainPage = ((LinearLayout) hasViews.findViewById(R.id.main_layout));
        itemWednesday = ((NormalInfoItem) hasViews.findViewById(R.id.item_wednesday));
        {
            // A click handler is attached only where the row exists. Each handler forwards to the
            // matching onClick method of the base class, which toggles that day.
            View view = hasViews.findViewById(R.id.item_friday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickFriday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_thursday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickThursday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_monday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickMonday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_saturday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickSaturday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_wednesday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickWednesday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_sunday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickSunday();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.item_tuesday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MyAlarmSelectPeriodActivity_.this.onClickTuesday();
                    }
                });
            }
        }
        // Called last, after every field is assigned, because onInit dereferences them all. Each
        // setContentView call repeats it, which resets the selection to what period holds.
        onInit();
    }

    private void injectExtras_() {
        // With no extras or no "period" key, period keeps its default empty string. A key present
        // with a null value sets it to null, which onInit checks for.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PERIOD_EXTRA)) {
                period = extras_.getString(PERIOD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra when the intent is replaced. The rows keep their state until onInit
        // runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyAlarmSelectPeriodActivity_.IntentBuilder_>
    {

        /**
         * Non-null only for builders created from a support fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyAlarmSelectPeriodActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), MyAlarmSelectPeriodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment sends the result to the fragment's onActivityResult
            // instead of the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public MyAlarmSelectPeriodActivity_.IntentBuilder_ period(String period) {
            // Stores the period text under PERIOD_EXTRA and returns the builder for chaining, e.g.
            // intent(ctx).period("周一 ").startForResult(code).
            return super.extra(PERIOD_EXTRA, period);
        }

    }

}
