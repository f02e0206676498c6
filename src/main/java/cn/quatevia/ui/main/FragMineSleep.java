/*
 * Shows one horizontal card per day from the shared ActivityMain.sportTypeList, and pages back in
 * time by fetching the day before ActivityMain.lastDate from the server. The pull-refresh callback
 * and GetDataToServerEvent both start that fetch. A matching reply appends one SyncDataInfo and
 * moves lastDate back by one day; fetching stops once lastDate equals the stored registration
 * date. The handler owns the UI work: message 101 polls every 300 ms until a small first scroll
 * has run, and message 0xc9 refreshes the adapter. onInit registers for events, and onDestroyView
 * unregisters and clears the handler's pending messages.
 */
package cn.quatevia.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.event.GetDataToServerEvent;
import cn.quatevia.event.RecyclerPushEvent;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.CustomRecyclerView;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_frag_mine_sleep)
public class FragMineSleep extends Fragment {

    @ViewById(R.id.recyclerview)
    CustomRecyclerView recyclerView;
    RecyclerAdapterSleep recyclerAdapterSleep;
    @Pref
    UserPref_ userPref;
    /**
     * Set after the first nudge scroll has run, which ends the 101 polling loop;
     * GetDataToServerEvent clears it so the nudge happens again.
     */
    private boolean isScrollOnInit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.eventUnregister(this);
        // Dropping pending callbacks stops the self-reposting 101 loop from touching recyclerView
        // after the views are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @AfterViews
    void onInit() {
        Util.eventRegister(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A reversed horizontal layout places item 0 at the right end, so days appended later to
        // the list appear further to the left.
        mLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is built over the same static list that getDataFromServer appends to, so new
        // days show once 0xc9 triggers notifyDataSetChanged.
        recyclerAdapterSleep = new RecyclerAdapterSleep(getActivity(), ActivityMain.sportTypeList);
        recyclerView.setAdapter(recyclerAdapterSleep);
        recyclerView.setPullRefreshEventListener(new CustomRecyclerView.IOnPullRefreshEventListener() {
            @Override
            public void onPullEvent() {
            }

            @Override
            public void onRefreshEvent() {
                // Paging back stops once lastDate has reached the registration date held in
                // userPref.
                if (!ActivityMain.lastDate.equals(userPref.regDT().get())) {
                    getDataFromServer();
                }
            }

            @Override
            public void onPushIndexEvent(int index) {
                Util.eventPost(new RecyclerPushEvent(index));
            }
        });

        // Starts the first-scroll polling loop handled under message 101.
        handler.sendEmptyMessage(101);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerAdapterSleep.notifyDataSetChanged();
        MobclickAgent.onPageStart(FragWallet.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FragWallet.class.getName());
    }


    CalneNixHandler handler = new CalneNixHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 101: {

                    // While no nudge has run, each 101 waits 300 ms and then tries a 5-pixel
                    // horizontal smoothScrollBy. It needs a non-null view, a scroll listener, a
                    // non-empty list and laid-out children. Whether or not it succeeds, it sends
                    // 101 again, so polling continues until the flag is set; the next 101 then
                    // does nothing.
                    if (!isScrollOnInit) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 初始化滚动
                                if (recyclerView != null && recyclerView.getScrollListener() != null
                                        && ActivityMain.sportTypeList.size() > 0 && recyclerView.getLayoutManager().getChildCount() > 0) {
                                    recyclerView.smoothScrollBy(-5, 0);
                                    isScrollOnInit = true;
                                }

                                handler.sendEmptyMessage(101);
                            }
                        }, 300);
                    }

                }
                break;

                case 0xc9: {
                    recyclerAdapterSleep.notifyDataSetChanged();
                }
                break;

            }
        }
    };


    void getDataFromServer() {
        // The request is for the day before lastDate, passing the access token, the app version
        // name and the user id from preferences.
        SyncUtil.getDataFromServer(getActivity(), userPref.accessToken().get(),
                Util.getAppVersionName(getActivity()), Util.getBeforeDate(ActivityMain.lastDate), userPref.userId().get(), new SyncUtil.IGetDataFromServer() {
                    @Override
                    public void onSuccess(SyncDataInfo syncDataInfo) {
                        // The reply is accepted only if its date string equals tasktimeSystem of
                        // the requested day, so a reply for any other day leaves lastDate and the
                        // list unchanged. The 0xc9 refresh is sent in both cases.
                        if (!TextUtils.isEmpty(ActivityMain.lastDate) && syncDataInfo.getDate().equals("" + Util.tasktimeSystem(Util.getBeforeDate(ActivityMain.lastDate)))) {
                            ActivityMain.lastDate = Util.getBeforeDate(ActivityMain.lastDate);
                            ActivityMain.sportTypeList.add(syncDataInfo);
                        }
                        handler.sendEmptyMessage(0xc9);
                    }

                    @Override
                    public void onError() {
                        Util.showNetworkError(getActivity());
                    }
                });
    }

    public void onEventMainThread(GetDataToServerEvent e) {
        // Fetches one more day only while fewer than two days are loaded and the registration date
        // is not reached. It then clears the flag and sends 101 so the nudge scroll runs again,
        // plus 0xc9 to refresh the adapter.
        if (!ActivityMain.lastDate.equals(userPref.regDT().get()) && ActivityMain.sportTypeList.size() < 2) {
            getDataFromServer();
        }
        isScrollOnInit = false;
        handler.sendEmptyMessage(101);
        handler.sendEmptyMessage(0xc9);
    }
}
