/*
 * Shows the daily sports history as a horizontal, reversed list over ActivityMain.sportTypeList.
 * It uses RecyclerAdapterSports when deviceBindPref holds a device serial, and V6SportAdapter
 * otherwise. Loading an earlier day first asks SyncUtil for the day before lastDate. If that
 * record has no items, it falls back to ProtocolUtil.getSensorData, whose JSON reply
 * handleSensorDataResp maps into a SyncDataInfo and appends under the same date check. Bind,
 * unbind and bind-list events re-pick the adapter and restart the first-scroll loop through
 * centerRecyclerViewItem. Handler message 101 polls for that scroll, and 0xc9 refreshes both
 * adapters.
 */
package cn.quatevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.event.BindBraceletEvent;
import cn.quatevia.event.CancelBindDevice;
import cn.quatevia.event.GetBindListEvent;
import cn.quatevia.event.GetDataToServerEvent;
import cn.quatevia.event.RecyclerPushEvent;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.CustomRecyclerView;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.db.DBManager;
import cn.symenia.sync.resp.SyncDataGetResp;
import cn.symenia.sync.util.JsonUtil;
import cn.symenia.sync.util.NetUtils;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_frag_mine_sports)
public class FragMineSports extends Fragment {

    @ViewById(R.id.recyclerview)
    CustomRecyclerView recyclerView;
    /**
     * Both adapters wrap the same static list, but only one is attached at a time, chosen by
     * whether a device serial is stored.
     */
    RecyclerAdapterSports sports;
    V6SportAdapter numSportsAdapter;
    @Pref
    UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;
    /**
     * True once the first nudge scroll has run; centerRecyclerViewItem and GetDataToServerEvent
     * clear it to repeat the nudge.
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
        // Clearing pending messages stops the self-reposting 101 loop once the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @AfterViews
    void onInit() {
        Util.eventRegister(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(mLayoutManager);
        sports = new RecyclerAdapterSports(getActivity(), ActivityMain.sportTypeList);
        numSportsAdapter = new V6SportAdapter(getActivity(), ActivityMain.sportTypeList);
        // A non-empty stored serial selects the bound-device adapter; an empty or missing serial
        // selects V6SportAdapter.
        if (!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())) {
            recyclerView.setAdapter(sports);
        } else {
            recyclerView.setAdapter(numSportsAdapter);
        }
        recyclerView.setPullRefreshEventListener(new CustomRecyclerView.IOnPullRefreshEventListener() {
            @Override
            public void onPullEvent() {
            }

            @Override
            public void onRefreshEvent() {
                // No fetch is made once lastDate equals the registration date, so paging never
                // goes earlier than that date.
                if (!ActivityMain.lastDate.equals(userPref.regDT().get())) {
                    getDataFromServer();
                }
            }

            @Override
            public void onPushIndexEvent(int index) {
                Util.eventPost(new RecyclerPushEvent(index));
            }
        });

        handler.sendEmptyMessage(101);
    }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes the adapter picked by the same serial test used when attaching it.
    if (!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())) {
      sports.notifyDataSetChanged();
    } else {
      numSportsAdapter.notifyDataSetChanged();
    }
    MobclickAgent.onPageStart(FragWallet.class.getName());
  }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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

                    // While the flag is clear, waits 300 ms and then tries a 5-pixel horizontal
                    // scroll once the list has items and laid-out children. It reposts 101
                    // whatever the outcome, so polling repeats until the scroll succeeds.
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
                    // Both adapters are refreshed because either one may be the attached adapter
                    // at this point.
                    sports.notifyDataSetChanged();
                    numSportsAdapter.notifyDataSetChanged();
                }
                break;

            }
        }
    };

    public void onEventMainThread(GetDataToServerEvent e) {
        // One more day is fetched only while fewer than two are loaded and the registration date
        // has not been reached.
        if (!ActivityMain.lastDate.equals(userPref.regDT().get()) && ActivityMain.sportTypeList.size() < 2) {
            getDataFromServer();
        }
        isScrollOnInit = false;
        handler.sendEmptyMessage(101);
        handler.sendEmptyMessage(0xc9);
    }

    public void onEventMainThread(CancelBindDevice c) {
        if (!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())) {
            // After an unbind, the serial check decides again which adapter to show, and the first
            // scroll is repeated.
            recyclerView.setAdapter(sports);
        } else {
            recyclerView.setAdapter(numSportsAdapter);
        }
        centerRecyclerViewItem();
    }

    void getDataFromServer() {
        // Requests the day before lastDate with the token, app version and user id from
        // preferences; lastDate moves back only after a matching reply.
        SyncUtil.getDataFromServer(getActivity(), userPref.accessToken().get(),
                Util.getAppVersionName(getActivity()), Util.getBeforeDate(ActivityMain.lastDate), userPref.userId().get(), new SyncUtil.IGetDataFromServer() {
                    @Override
                    public void onSuccess(SyncDataInfo syncDataInfo) {
                        // Replies whose date differs from tasktimeSystem of the requested day are
                        // ignored, and no refresh is sent for them.
                        if (!TextUtils.isEmpty(ActivityMain.lastDate) && syncDataInfo.getDate().equals("" + Util.tasktimeSystem(Util.getBeforeDate(ActivityMain.lastDate)))) {
                            // An empty item list is treated as the day not being synced. The
                            // sensor-data endpoint is queried instead, using the local sync time
                            // from getSyncDate, and lastDate and the list change later in
                            // handleSensorDataResp.
                            if (syncDataInfo.getItems().size() == 0) {
                                //didnt synch that day
                                ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(), userPref.accessToken().get(), getSyncDate(Util.getBeforeDate(ActivityMain.lastDate)), Util.tasktimeSystem(Util.getBeforeDate(ActivityMain.lastDate)) + "");
                            } else {
                                ActivityMain.lastDate = Util.getBeforeDate(ActivityMain.lastDate);
                                ActivityMain.sportTypeList.add(syncDataInfo);
                                handler.sendEmptyMessage(0xc9);
                            }
                        }

                    }

                    @Override
                    public void onError() {
                        Util.showNetworkError(getActivity());
                    }
                });
    }

    void showOpenBTDialog() {
        // Confirm turns Bluetooth on through BluetoothUtil and then opens the system Bluetooth
        // settings screen with request code 1 on the host activity; cancel does nothing.
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                BluetoothUtil.openBluetooth(getActivity());
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                getActivity().startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogYesNo.setStringTitle("自动同步提醒");
        dialogYesNo.setStringContent("自动同步运动数据,需打开手机蓝牙功能后就可以随时同步您的运动与睡眠数据");
        dialogYesNo.setStringConfirm("开启");
        dialogYesNo.setIntImg(R.drawable.device_bind_msg);
        dialogYesNo.setStringCancel("取消");
        dialogYesNo.show();
    }

    public void onEventMainThread(BindBraceletEvent event) {

        // Same fetch limit as GetDataToServerEvent; the adapter is then re-picked, since binding
        // may have stored a serial.
        if (!ActivityMain.lastDate.equals(userPref.regDT().get()) && ActivityMain.sportTypeList.size() < 2) {
            getDataFromServer();
        }
        if (!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())) {
            recyclerView.setAdapter(sports);
        } else {
            recyclerView.setAdapter(numSportsAdapter);
        }
        centerRecyclerViewItem();
    }

    public void onEventMainThread(GetBindListEvent event) {
        if (!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())) {
            recyclerView.setAdapter(sports);
        } else {
            recyclerView.setAdapter(numSportsAdapter);
        }
        // Unlike the bind and unbind handlers, this one also sends 0xc9 so that both adapters
        // redraw with the current list.
        handler.sendEmptyMessage(0xc9);
        centerRecyclerViewItem();
    }

    private void centerRecyclerViewItem() {
        // The flag must be cleared before sending 101, because with it set the 101 handler posts
        // nothing.
        isScrollOnInit = false;
        handler.sendEmptyMessage(101);
    }

    private String getSyncDate(String date) {
        // Returns the record's sync time only when a database record exists for that date and user
        // and its iswhole value is not "1". In every other case, including a detached fragment, it
        // returns an empty string.
        if (getActivity() == null) return "";
        String syncDate = "";
        DBManager db = new DBManager(getActivity());
        cn.symenia.sync.db.SyncDataInfo dbinfo = db.findSyncDataInfo(date, userPref.userId().get());
        if (dbinfo != null) {
            if ("1".equals(dbinfo.getIswhole())) {
                db.closeDB();
            } else {
                syncDate = dbinfo.getSyncdt();
            }
        }
        // Apart from the iswhole branch, the database is closed here only when there is no network
        // connection.
        if (!NetUtils.isConnected(getActivity())) {
            db.closeDB();
        }
        return syncDate;
    }

    /**
     * Passes the raw response string from getSensorData to handleSensorDataResp.
     */
    private class SensorDataMsgHandler extends RowMessageHandler {

        @Override
        protected void handleResp(String result) {
            handleSensorDataResp(result);
        }
    }

    public void handleSensorDataResp(String result) {
        // Null or empty results are ignored. Otherwise the JSON is parsed into SyncDataGetResp and
        // each field is copied into a new SyncDataInfo.
        if (result != null && result.length() > 0) {
            try {
                SyncDataGetResp resp = JsonUtil.jsonToBean(result, SyncDataGetResp.class);
                SyncDataInfo sdInfo = new SyncDataInfo();
                sdInfo.setDate(resp.getDd());
                sdInfo.setWalkSteps(resp.getSteps());
                sdInfo.setWalkTotal(resp.getWt());
                sdInfo.setWalkDistance(resp.getWd());
                sdInfo.setWalkCalori(resp.getWc());
                sdInfo.setSleepLen(resp.getsLen());
                sdInfo.setSleepDeepLen(resp.getSdLen());
                sdInfo.setSleepLightLen(resp.getSsLen());
                sdInfo.setSitLen(resp.getSitLen());
                sdInfo.setSitLongLen(resp.getSitLongLen());
                sdInfo.setInterval(resp.getInterval());
                sdInfo.setItems(resp.getDl());
                sdInfo.setStartTime(resp.getStartTime());
                // Same guard as the SyncUtil reply: appended only if the reply is for the day
                // before the current lastDate, so a reply that arrives after lastDate has moved is
                // dropped.
                if (sdInfo.getDate().equals("" + Util.tasktimeSystem(Util.getBeforeDate(ActivityMain.lastDate)))) {
                    ActivityMain.lastDate = Util.getBeforeDate(ActivityMain.lastDate);
                    ActivityMain.sportTypeList.add(sdInfo);
                    handler.sendEmptyMessage(0xc9);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
