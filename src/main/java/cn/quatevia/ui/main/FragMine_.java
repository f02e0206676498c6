/*
 * Extends FragMine to create its preferences, supply its layout, bind its view fields and click
 * handlers, and then run its onInit. A private change notifier is installed around onCreate so
 * this instance registers as its listener. onCreateView keeps the returned root, and onViewCreated
 * fires the notifier, which calls onViewChanged to look up every view by id, attach the listeners
 * and finally call onInit. onDestroyView clears the root so later lookups return null. The nested
 * builder produces instances of this subclass carrying its argument bundle.
 */
package cn.quatevia.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.CustomRecyclerView;
import cn.quatevia.ui.component.HelpItemView;
import cn.quatevia.ui.component.IconMenu;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.RoundedImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragMine_
    extends FragMine
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; its only listener is this instance, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before the view exists and after it is destroyed,
     * and it backs findViewById.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier makes the registerOnViewChangedListener call in init_ attach to
        // it. The previous notifier is restored after super.onCreate so the swap lasts only for
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences are created before super.onCreate, so FragMine's onCreate can already use
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks up through the stored root. With no view it returns null, so onViewChanged would leave
     * every field null and attach no listeners.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from FragMine's onCreateView is preferred. If it returns null, v6_frag_mine is
        // inflated without attaching it to the container, and the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.v6_frag_mine, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so findViewById returns null from this point on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        configPref = new ConfigPref_(getActivity());
        deviceBindPref = new DeviceBindPref_(getActivity());
        userPref = new UserPref_(getActivity());
        pedometerPref = new PedometerPref_(getActivity());
        syncPref = new SyncPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the view binding after the root exists, before control returns to the fragment
        // manager.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unused")
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Each field is bound by id; an id missing from the layout leaves that field null. Listeners
     * are attached only to views that were found. onInit runs last, so it sees every field bound
     * and every listener set.
     */
    public void onViewChanged(HasViews hasViews) {
        tvDate = ((TextView) hasViews.findViewById(R.id.tv_date));
        helperListview = ((ListView) hasViews.findViewById(R.id.helper_listView));
        tvBot2 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv2_bot));
        loadingLayout = ((LinearLayout) hasViews.findViewById(R.id.v6_frag_mine_progress_layout));
        tvBot3 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv3_bot));
        tvTop1s = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv1_top2));
        ibRight = ((ImageView) hasViews.findViewById(R.id.iv_right_menu));
        tvBot1 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv1_bot));
        mainBg = ((RelativeLayout) hasViews.findViewById(R.id.v6_frag_mine_layout_bg));
        ivArrow = ((ImageView) hasViews.findViewById(R.id.iv_arrow));
        ivLoading = ((ImageView) hasViews.findViewById(R.id.v6_frag_mine_progress_iv));
        avatar = ((RoundedImageView) hasViews.findViewById(R.id.v6_main_frag_avatar));
        tvTop2 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv2_top));
        messageDot = ((ImageView) hasViews.findViewById(R.id.left_message_dot));
        helpInco = ((HelpItemView) hasViews.findViewById(R.id.help_item_finish_icon));
        tvUpdate = ((TextView) hasViews.findViewById(R.id.tv_update_time));
        containerFragSports = ((FrameLayout) hasViews.findViewById(R.id.container_frag_sports));
        tvTop2s = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv2_top2));
        tvTop1 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv1_top));
        imTravel = ((IconMenu) hasViews.findViewById(R.id.im_travel));
        tabSports = hasViews.findViewById(R.id.tab_sports);
        tvTop3 = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv3_top));
        imSleep = ((IconMenu) hasViews.findViewById(R.id.im_sleep));
        tabsleep = hasViews.findViewById(R.id.tab_sleep);
        pullToRefreshRecyclerView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.pull_to_refresh));
        recyclerView = ((CustomRecyclerView) hasViews.findViewById(R.id.recyclerview));
        imSports = ((IconMenu) hasViews.findViewById(R.id.im_sports));
        tvTop3s = ((TextView) hasViews.findViewById(R.id.v6_frag_mine_tv3_top2));
        if (ibRight!= null) {
            ibRight.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClickRightMenu();
                }

            }
            );
        }
        if (tabSports!= null) {
            tabSports.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onTabSports();
                }

            }
            );
        }
        if (avatar!= null) {
            avatar.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClickLeftMenu2();
                }

            }
            );
        }
        // Views that have no field are looked up into this reusable local only to attach a click
        // handler.
        View view = hasViews.findViewById(R.id.v6_help_bind);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClickBindPhone();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.iv_left_menu);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClicLeftMenu();
                }

            }
            );
        }
        if (tabsleep!= null) {
            tabsleep.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onTabSleep();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.v6_frag_mine_tv2_layout);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClickTv2();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.v6_frag_mine_monkey_layout);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FragMine_.this.onClickToMonkey();
                }

            }
            );
        }
        // Only the clicked row's position is forwarded.
        if (helperListview!= null) {
            helperListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FragMine_.this.listViewItemClick(position);
                }

            }
            );
        }
        onInit();
    }

    /**
     * build is typed as FragMine, but the instance is this subclass, so the preferences and view
     * binding above still apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragMine>
    {


        @Override
        public FragMine build() {
            FragMine_ fragment_ = new FragMine_();
            // The arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
