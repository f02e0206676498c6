/*
 * Runs the app's main screen: three bottom tabs that either swap fragments inside one container or
 * hand off to a configured target, a side drawer with a scaling slide effect, and the link to the
 * step counting service. Service callbacks only post messages, and mHandler then writes them on
 * the main thread as JSON into pedometer preferences: a pending walk item, a pending distance
 * item, and a record that collects finished items. Binding folds pending items into the record,
 * uploads the record when no device is bound, and a successful reply trims the uploaded entries.
 * At start it also fetches bound devices, then the card and its balance, and checks for an app
 * update; results reach other screens as posted events.
 */
package cn.quatevia.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.MainApp;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.event.CardInfoEvent;
import cn.quatevia.event.GetBindListEvent;
import cn.quatevia.event.PedomerStepsEvent;
import cn.quatevia.event.PointAndRankingEvent;
import cn.quatevia.event.ReturnFromSettingEvent;
import cn.quatevia.event.TargetEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.AppUpdateResp;
import cn.quatevia.phone.SmsService;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.IconMenu;
import cn.quatevia.ui.model.TabItem;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.welcome.WelcomeActivity_;
import cn.symenia.sync.SyncDataInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.calmezo.dynamicaction.DA;
import com.calmezo.dynamicaction.DALoader;
import com.calmezo.dynamicaction.DALoaderConfig;
import com.calmezo.dynamicaction.cfg.CfgDataType;
import com.calnenix.pedometer.PedometerSettings;
import com.calnenix.pedometer.StepService;
import com.calnenix.pedometer.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.v6_activity_main)
public class ActivityMain extends BaseFragmentActivity {
    static String TAG = "pedometer";
    /**
     * Static, so it is shared by every instance and readable from other classes. onInit puts one
     * empty SyncDataInfo in when the list is empty, and the double back exit clears it, which
     * onResume treats as the signal to restart from the welcome screen.
     */
    public static ArrayList<SyncDataInfo> sportTypeList = new ArrayList<SyncDataInfo>();
    public static SyncDataInfo syncDataInfo;
    /**
     * Set from the bound device list reply, only when it carries RankingNum or JF; listeners are
     * told through PointAndRankingEvent.
     */
    public static int rankingnum;
    public static int pointsnum;
    /**
     * Cleared together with syncDataInfo on the double back exit and on the restart path in
     * onResume.
     */
    public static String lastDate;
    @ViewById(R.id.im_Mine)
    IconMenu imMine;

    Fragment fragmentActivity;
    @ViewById(R.id.im_Activity)
    IconMenu imActivity;

    Fragment fragmentWallet;
    @ViewById(R.id.im_Wallet)
    IconMenu imWallet;

    @ViewById(R.id.main_page)
    View mainPage;

    @ViewById(R.id.container)
    FrameLayout container;

    /**
     * Tab configs parsed in onInit by array position: 0 for mine, 1 for activity, 2 for wallet. A
     * null config means the tab shows its local fragment.
     */
    TabItem activityTabInfo;
    TabItem mineTabInfo;
    TabItem walletTabInfo;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Pref
    ConfigPref_ configPref;

    @Pref
    SyncPref_ syncPref;
    @Pref
    PedometerPref_ pedometerPref;
    @Pref
    UserPref_ userPref;
    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;
    @Pref
    IntroPref_ introPref;

    Fragment fragmentMine;

    /**
     * Built from the update check reply and read by showUpdateDialog and jumpToUpdate; null until
     * a successful reply arrives.
     */
    private AppUpdateResp appUpdateResp;

    /**
     * 当前显示的fragment
     */
    private Fragment currentFragment = null;

    /** If service is running (enabled + started) */
    private boolean mIsRunning;
    /**
     * Picks which save onPause uses for the running flag: with a null timestamp when true, with a
     * timestamp when false.
     */
    private boolean mQuitting = false;

    /** Messages to handler */
    private final static int STEPS_MSG = 1;
    /**
     * Message.what values sent by mCallback; mHandler also handles the literal 1111 besides these.
     */
    private final static int PACE_MSG = 2;
    private final static int DISTANCE_MSG = 3;
    private final static int SPEED_MSG = 4;
    private final static int CALORIES_MSG = 5;

    /**
     * Global variables Describing an pedometerSettings
     */
    private PedometerSettings mPedometerSettings;
    private Utils mUtils;

    /**
     * Target kept by the pedometer (pace or speed), its desired value and the step used to change
     * it; loaded in onResume and saved back by savePaceSetting during onPause.
     */
    private int mMaintain;
    private float mDesiredPaceOrSpeed;
    private float mMaintainInc;
    private boolean mIsMetric;

    /**
     * Latest values from the service. Distance keeps the integer it arrived as (the float times
     * 1000), while speed is divided back by 1000.
     */
    private int mStepValue;
    private int mPaceValue;
    private float mDistanceValue;
    private float mSpeedValue;
    private int mCaloriesValue;

    /**
     * Base time in epoch seconds for the current record. Each item's start is stored as seconds
     * since this value, and it is reloaded from the record's startWalk on bind and after a
     * successful upload.
     */
    long startTime;

    /**
     * Counts of walks and walkDistance entries in the record at the moment it was uploaded, so
     * handlePhoneResp can keep only entries added while the upload was in flight.
     */
    private int mSentWalks;
    private int mSentDistances;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started before it is bound, so it keeps running after the unbind in
        // onDestroy. mIsRunning is still false on a new instance, so the start is sent here.
        startStepService();

        // bindService returns before the connection is made, so the record handling in
        // bindStepService runs before onServiceConnected folds pending items in.
        bindStepService(); //页面创建时绑定service
        mUtils = Utils.getInstance();

        // Registers for posted events such as PedomerStepsEvent; onDestroy undoes it.
        Util.eventRegister(this);
        checkAppUpdate();
    }

    @AfterViews
    void onInit() {
        // Config is pushed only when both the access token and the client id are present; the
        // reply is ignored.
        if (!TextUtils.isEmpty(userPref.accessToken().get())
                && !TextUtils.isEmpty(configPref.getuiClientId().get())) {
            ProtocolUtil.pushConfig(ActivityMain.this, new BaseMessageHandler() {
                                        @Override
                                        protected void handleResp(JSONObject resp) {

                                        }
                                    }, userPref.accessToken().get(), configPref.getuiClientId().get()
            );
        }
        // A placeholder entry keeps the list non-empty, which onResume reads as a live session.
        if (sportTypeList.size() == 0) {
            SyncDataInfo syncDataInfo = new SyncDataInfo();
            sportTypeList.add(syncDataInfo);
        }

        // The loader is set up with the application context and the named config file before any
        // tab can be clicked.
        DALoaderConfig config = new DALoaderConfig(getApplicationContext());
        config.setCfgDataType(CfgDataType.getDefault());//config file type
        config.setCfgFileName("dynamic_action.cfg");

        DALoader.getInstance().setUp(config);

        if (!TextUtils.isEmpty(configPref.tabsData().get())) {
            try {
                // Tab settings are read as an object whose "date" array holds one entry per tab,
                // each parsed by Gson into a TabItem.
                JSONArray ja = (new JSONObject(configPref.tabsData().get())).getJSONArray("date");
                // Tabs beyond the array's length are hidden: one entry leaves only mine, two hide
                // wallet, three or more leave all shown.
                switch (ja.length()) {
                    case 1:
                        imActivity.setVisibility(View.GONE);
                        imWallet.setVisibility(View.GONE);
                        break;
                    case 2:
                        imWallet.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Entries past index 2 are ignored. A parse failure ends the loop, so tabs parsed
                // before it keep their config and later ones stay local.
                for (int i = 0; i < 3; i++) {
                    if (i >= ja.length()) {
                        break;
                    }
                    switch (i) {
                        case 0:
                            // Title and icon replace the layout defaults only when non-empty; the
                            // same holds for the other two tabs.
                            mineTabInfo = new Gson().fromJson(ja.getString(i), TabItem.class);
                            if (!TextUtils.isEmpty(mineTabInfo.title)) {
                                imMine.setContent(mineTabInfo.title);
                            }
                            if (!TextUtils.isEmpty(mineTabInfo.iconUrl)) {
                                imMine.setIcon(mineTabInfo.iconUrl);
                            }
                            break;
                        case 1:
                            activityTabInfo = new Gson().fromJson(ja.getString(i), TabItem.class);
                            if (!TextUtils.isEmpty(activityTabInfo.title)) {
                                imActivity.setContent(activityTabInfo.title);
                            }
                            if (!TextUtils.isEmpty(activityTabInfo.iconUrl)) {
                                imActivity.setIcon(activityTabInfo.iconUrl);
                            }
                            break;
                        case 2:
                            walletTabInfo = new Gson().fromJson(ja.getString(i), TabItem.class);
                            if (!TextUtils.isEmpty(walletTabInfo.title)) {
                                imWallet.setContent(walletTabInfo.title);
                            }
                            if (!TextUtils.isEmpty(walletTabInfo.iconUrl)) {
                                imWallet.setIcon(walletTabInfo.iconUrl);
                            }
                            break;

                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The mine tab is shown here so currentTab and currentFragment are set before any click.
        showIntroDialog();
        onTabMine();
        initDrawerEvents();

        // Starts a reply chain: bound device list, then the card, then the card's balance; see
        // BindDeviceListCallback.
        ProtocolUtil.bindDeviceList(ActivityMain.this, userPref.accessToken().get(), bindDeviceListCallback);


        // SmsService is started each time the views are initialised.
        Intent intent = new Intent(this, SmsService.class);
        startService(intent);
        Log.e(TAG, "Start SmsService");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is empty here only after the double back exit cleared it. If the app was marked
        // open, it exits, clears the shared sync state and restarts from the welcome screen.
        if (sportTypeList.size() == 0) {
            if (MainApp.isAppOpen) {
                MainApp.getInstance().exit();
                syncDataInfo = null;
                lastDate = null;
                MainApp.isAppOpen = false;
                Util.startActivity(this, WelcomeActivity_.class);
            }
        }
        // Marks the app open so a later resume with an empty list takes the restart path.
        MainApp.isAppOpen = true;
        try {
            mSettings = PreferenceManager.getDefaultSharedPreferences(this);
            mPedometerSettings = new PedometerSettings(mSettings);
            mUtils.setSpeak(mSettings.getBoolean("speak", false));

            // Read from preferences if the service was running on the last onPause
            mIsRunning = mPedometerSettings.isServiceRunning();

            // Bind to the service again if it was running
            if (mIsRunning) {
                // Binding again reruns the record handling in bindStepService, including a
                // possible upload.
                bindStepService();
            }
            // The flag is cleared right after reading, so it affects only the first resume after
            // the pause that saved it.
            mPedometerSettings.clearServiceRunning();

            mIsMetric = mPedometerSettings.isMetric();
            Log.w(TAG, "mIsmetric =" + mIsMetric);
            mMaintain = mPedometerSettings.getMaintainOption();
            Log.w(TAG, "mMaintain =" + mMaintain);

            // Pace changes in steps of 5 and speed in steps of 0.1; any other option leaves the
            // earlier values.
            if (mMaintain == PedometerSettings.M_PACE) {

                mMaintainInc = 5f;
                mDesiredPaceOrSpeed = (float) mPedometerSettings.getDesiredPace();
            } else if (mMaintain == PedometerSettings.M_SPEED) {

                mDesiredPaceOrSpeed = mPedometerSettings.getDesiredSpeed();
                mMaintainInc = 0.1f;
            }

            displayDesiredPaceOrSpeed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs the desired value, tagged pace1 in pace mode and pace2 otherwise.
     */
    private void displayDesiredPaceOrSpeed() {

        if (mMaintain == PedometerSettings.M_PACE) {

            Log.w(TAG, "pace1 =" + mDesiredPaceOrSpeed);
        } else {
            Log.w(TAG, "pace2 =" + mDesiredPaceOrSpeed);

        }
    }

    private void startStepService() {
        // Guards on mIsRunning so a start is sent only once until stopStepService clears the flag.
        if (!mIsRunning) {
            Log.i(TAG, "[SERVICE] Start");
            mIsRunning = true;
            startService(new Intent(ActivityMain.this,
                    StepService.class));

        }
    }

    private void bindStepService() {
        Log.i(TAG, "[SERVICE] Bind");
        // The two flags are separate bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
        // creates the service if it is not running.
        bindService(new Intent(ActivityMain.this,
                StepService.class), mConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);

        JSONObject js = new JSONObject();
        // With no record stored, a fresh one is written with startWalk and startDistance both set
        // to now and empty item arrays.
        if (TextUtils.isEmpty(pedometerPref.pedometerRecord().get())) {
            try {
                startTime = System.currentTimeMillis() / 1000L;
                js.put("accessToken", userPref.accessToken().get());
                js.put("startWalk", startTime);
                js.put("startDistance", startTime);
                js.put("walks", new JSONArray());
                js.put("walkDistance", new JSONArray());

                pedometerPref.pedometerRecord().put(js.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject js1 = new JSONObject(pedometerPref.pedometerRecord().get());
                // startTime comes from the stored record, falling back to its current value when
                // startWalk is absent.
                startTime = js1.optLong("startWalk", startTime);
                // The token goes into the copy being uploaded, not into the stored record.
                js1.put("accessToken", userPref.accessToken().get());
                // Upload happens only when no device address is bound. Counts are taken before the
                // upload so handlePhoneResp drops exactly these entries; with 3 walks sent,
                // entries from index 3 on are kept.
                if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
                    mSentWalks = js1.optJSONArray("walks") == null ? 0 : js1.optJSONArray("walks").length();
                    mSentDistances = js1.optJSONArray("walkDistance") == null ? 0 : js1.optJSONArray("walkDistance").length();
                    ProtocolUtil.phoneDateUpdate(ActivityMain.this, new PhoneHandler(), (Util.phoneDateTrun(js1.toString())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unbindStepService() {
        Log.i(TAG, "[SERVICE] Unbind");
        // Called only from onDestroy.
        unbindService(mConnection);
    }

    private void stopStepService() {  //stop service
        Log.i(TAG, "[SERVICE] Stop");
        // The stop is sent only while bound, but the running flag is cleared either way.
        if (mService != null) {
            Log.i(TAG, "[SERVICE] stopService");
            stopService(new Intent(ActivityMain.this,
                    StepService.class));
        }
        mIsRunning = false;
    }


    @Override
    protected void onPause() {
        Log.i(TAG, "[ACTIVITY] onPause");
        if (mQuitting) {
            mPedometerSettings.saveServiceRunningWithNullTimestamp(mIsRunning);

        } else {
            mPedometerSettings.saveServiceRunningWithTimestamp(mIsRunning);
        }
        super.onPause();
        // Pace settings are saved after the running flag, using the values loaded in onResume.
        savePaceSetting();

    }


    private void savePaceSetting() {
        mPedometerSettings.savePaceOrSpeedSetting(mMaintain, mDesiredPaceOrSpeed);
    }

    private void resetValues(boolean updateDisplay) {
        // With the service bound and running it resets its own counters; otherwise zeros go to the
        // state preferences, and only when updateDisplay is true.
        if (mService != null && mIsRunning) {
            mService.resetValues();
        } else {
            SharedPreferences state = getSharedPreferences("state", 0);
            SharedPreferences.Editor stateEditor = state.edit();
            if (updateDisplay) {
                stateEditor.putInt("steps", 0);
                stateEditor.putInt("pace", 0);
                stateEditor.putFloat("distance", 0);
                stateEditor.putFloat("speed", 0);
                stateEditor.putFloat("calories", 0);
                stateEditor.commit();
            }
        }
    }

    private StepService mService;

    private SharedPreferences mSettings;

    private SharedPreferences mState;
    private SharedPreferences.Editor mStateEditor;
    /**
     * Connects this activity to StepService and, on connect, folds pending step and distance items
     * into the stored record.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // The binder is cast to StepService.StepBinder, so this connection works only with
            // that service.
            mService = ((StepService.StepBinder) service).getService();
            // The callback is registered first so later value changes reach mHandler.
            mService.registerCallback(mCallback);
            mService.reloadSettings();
            JSONObject js = new JSONObject();
            // A pending walk item is appended to the record's walks, then cleared, and the service
            // counters reset so the next step update starts a new item. Example: walks with 2
            // entries becomes 3.
            if (!TextUtils.isEmpty(pedometerPref.pedometerItem().get())) {
                String record = pedometerPref.pedometerRecord().get();
                try {
                    js = new JSONObject(record);
                    startTime = js.getLong("startWalk");
                    // getString returns the array as text, which is parsed back. A missing walks
                    // key throws, and the item stays pending for the next connect.
                    String walks = js.getString("walks");
                    JSONArray ja = null;

                    if (!TextUtils.isEmpty(walks)) {
                        ja = new JSONArray(walks);
                    } else {
                        ja = new JSONArray();
                    }
                    JSONObject jo = new JSONObject(pedometerPref.pedometerItem().get());
                    ja.put(jo);
                    js.put("walks", ja);
                    pedometerPref.pedometerRecord().put(js.toString());
                    // Cleared only after the record write, so a failure above keeps the item
                    // pending.
                    pedometerPref.pedometerItem().put("");
                    mService.resetValues();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The pending distance item is folded into walkDistance the same way, without
            // resetting the service.
            if (!TextUtils.isEmpty(pedometerPref.pedometerDic().get())) {

                String record = pedometerPref.pedometerRecord().get();
                try {
                    js = new JSONObject(record);
                    String walkDistance = js.getString("walkDistance");
                    JSONArray ja = null;
                    if (!TextUtils.isEmpty(walkDistance)) {
                        ja = new JSONArray(walkDistance);
                    } else {
                        ja = new JSONArray();
                    }
                    JSONObject jo = new JSONObject(pedometerPref.pedometerDic().get());
                    ja.put(jo);
                    js.put("walkDistance", ja);
                    pedometerPref.pedometerRecord().put(js.toString());
                    pedometerPref.pedometerDic().put("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // With mService null, stopStepService and resetValues treat the service as unbound.
            mService = null;
        }
    };

    /**
     * Each callback only posts a message, so all state changes happen in mHandler. Floats are
     * scaled by 1000 and truncated to fit the int arg1: 1.2345 becomes 1234.
     */
    private StepService.ICallback mCallback = new StepService.ICallback() {
        public void stepsChanged(int value) {

            mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
        }

        public void paceChanged(int value) {
            mHandler.sendMessage(mHandler.obtainMessage(PACE_MSG, value, 0));
        }

        public void distanceChanged(float value) {
            mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG,
                    (int) (value * 1000), 0));

        }

        public void speedChanged(float value) {
            mHandler.sendMessage(mHandler.obtainMessage(SPEED_MSG,
                    (int) (value * 1000), 0));
        }

        public void caloriesChanged(float value) {
            // Calories are truncated without scaling: 12.9 becomes 12.
            mHandler
                    .sendMessage(mHandler.obtainMessage(CALORIES_MSG, (int) (value), 0));
        }
    };

    @Click(R.id.im_Mine)
    void onTabMine() {
        MobclickAgent.onEvent(this, "main_mine_click", "首页点击我的");

        // When toUrl is anything but local, the tab's toUrl and data go to the builder and neither
        // the fragment nor the tab highlight changes.
        if (mineTabInfo != null && !mineTabInfo.toUrl.equals("local")) {
            new DA.Builder(this).setHost(mineTabInfo.toUrl).setData(mineTabInfo.data).go();
        } else {
            // The fragment is built once and reused, so its state survives tab switches. Its
            // callback opens the left drawer, which is locked against swiping.
            if (fragmentMine == null) {
                fragmentMine = FragMine_.builder().build();
                if (fragmentMine != null) {
                    ((FragMine_) fragmentMine).setOpenDrawerLayoutCallback(new IOpenDrawerLayout() {
                        @Override
                        public void onOpenLeftLayout() {
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                        }
                    });
                }
            }
            selectMine();
        }
    }

    private IconMenu currentTab = null;

    /**
     * Enabled state stands for selected: resetTab disables the old tab and selectTab enables the
     * new one, so after a switch only one tab is enabled.
     */
    private void resetTab(View tab) {
        if (tab != null) {
            tab.setEnabled(false);
        }
    }

    private void selectTab(IconMenu tab) {
        currentTab = tab;
        if (tab != null) {
            tab.setEnabled(true);
        }
    }

    private void selectMine() {
        resetTab(currentTab);
        selectTab(imMine);
        changePage(fragmentMine);

    }

    @Click(R.id.im_Activity)
    void onTabActivity() {
        MobclickAgent.onEvent(this, "main_activity_click", "首页点击活动");
        if (activityTabInfo != null && !activityTabInfo.toUrl.equals("local")) {
            new DA.Builder(this).setHost(activityTabInfo.toUrl).setData(activityTabInfo.data).go();
        } else {

            if (fragmentActivity == null) {
                fragmentActivity = FragActivity_.builder().build();
            }
            // Unlike the other tabs, the callback is set on every local selection, not only on
            // creation.
            if (fragmentActivity != null) {
                ((FragActivity_) fragmentActivity).setOpenDrawerLayoutCallback(new IOpenDrawerLayout() {
                    @Override
                    public void onOpenLeftLayout() {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                });
            }
            selectActivity();
        }
    }

    private void selectActivity() {
        resetTab(currentTab);
        selectTab(imActivity);
        changePage(fragmentActivity);
    }

    @Click(R.id.im_Wallet)
    void onTabWallet() {
        MobclickAgent.onEvent(this, "main_wallet_click", "首页点击收益");
        if (walletTabInfo != null && !walletTabInfo.toUrl.equals("local")) {
            new DA.Builder(this).setHost(walletTabInfo.toUrl).setData(walletTabInfo.data).go();
        } else {

            if (fragmentWallet == null) {
                fragmentWallet = FragWallet_.builder().build();
                if (fragmentWallet != null) {
                    ((FragWallet_) fragmentWallet).setOpenDrawerLayoutCallback(new IOpenDrawerLayout() {
                        @Override
                        public void onOpenLeftLayout() {
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                        }
                    });
                }
            }
            selectWallet();
        }
    }

    private void selectWallet() {
        resetTab(currentTab);
        selectTab(imWallet);
        changePage(fragmentWallet);
    }

    /**
     * 切换fragment
     *
     * @param fragment 目标切换fragment
     */
    private void changePage(Fragment fragment) {
        // Fragments are hidden and shown rather than replaced, so each keeps its views; one is
        // added to the container only the first time. Selecting the current fragment does nothing.
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.container, fragment);
            }
            transaction.commit();
            currentFragment = fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds without stopping the service, which was started separately.
        unbindStepService();
        Util.eventUnregister(this);
    }

    private CalneNixHandler mHandler = new CalneNixHandler(this) {  //service 回调，主线程中显示

        @Override
        public void handleMessage(Message msg) {
            // Message 1111 exits the app; the step constants cover the other handled cases.
            switch (msg.what) {
                case 1111:
                    MainApp.getInstance().exit();

                    break;
                case STEPS_MSG:


                    mStepValue = msg.arg1;
                    Log.w(TAG, "stepvalue=" + mStepValue);
                    JSONObject js;
                    try {
                        // No pending item starts one at the current offset; otherwise step and
                        // interval are updated. Example: startTime 1000, first update at 1060
                        // stores start 60 and interval 0; an update at 1090 stores interval 1090 -
                        // 1000 - 60 = 30.
                        if (TextUtils.isEmpty(pedometerPref.pedometerItem().get())) {
                            js = new JSONObject();
                            js.put("start", System.currentTimeMillis() / 1000L - startTime);
                            js.put("interval", 0);

                            js.put("step", mStepValue);

                            Log.w("pedome", "put1 " + js.toString());
                            pedometerPref.pedometerItem().put(js.toString());
                        } else {
                            js = new JSONObject(pedometerPref.pedometerItem().get());
                            js.put("step", mStepValue);
                            js.put("interval", System.currentTimeMillis() / 1000L - startTime - js.getLong("start"));

                            Log.w("pedome", "put2 " + js.toString());
                            pedometerPref.pedometerItem().put(js.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case PACE_MSG:
                    mPaceValue = msg.arg1;
                    // Pace is only kept and logged; zero or negative values log as 0.
                    if (mPaceValue <= 0) {
                        Log.w(TAG, "mPaceValueView=" + "0");
                    } else {
                        Log.w(TAG, "mPaceValueView=" + mPaceValue);
                    }

                    break;
                case DISTANCE_MSG:
                    mDistanceValue = msg.arg1;
                    // Zero or negative distance leaves the distance item untouched. Otherwise it
                    // is built like the step item, and its step field takes the latest mStepValue.
                    if (mDistanceValue <= 0) {
                        Log.w(TAG, "mDistanceValueView=" + "0");
                    } else {
                        try {
                            if (TextUtils.isEmpty(pedometerPref.pedometerDic().get())) {
                                js = new JSONObject();
                                js.put("start", System.currentTimeMillis() / 1000L - startTime);
                                js.put("interval", 0);

                                js.put("step", mStepValue);

                                pedometerPref.pedometerDic().put(js.toString());

                            } else {
                                js = new JSONObject(pedometerPref.pedometerDic().get());
                                js.put("step", mStepValue);
                                js.put("interval", System.currentTimeMillis() / 1000L - startTime - js.getLong("start"));

                                pedometerPref.pedometerDic().put(js.toString());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Log.w(TAG, "mDistanceValue=" + (mDistanceValue + 0.01f));

                    }

                    break;
                case SPEED_MSG:

                    // Undoes the scaling: 2500 becomes 2.5, logged as the first four characters of
                    // the sum, 2.50.
                    mSpeedValue = ((float) msg.arg1) / 1000;
                    if (mSpeedValue <= 0) {
                        Log.w(TAG, "mSpeedValueView=" + "0");
                    } else {
                        Log.w(TAG, "mSpeedValue=" + ("" + (mSpeedValue + 0.000001f)).substring(0, 4));

                    }

                    break;
                case CALORIES_MSG:
                    mCaloriesValue = msg.arg1;
                    if (mCaloriesValue <= 0) {
                        Log.w(TAG, "mCaloriesValueView=" + "0");
                    } else {
                        Log.w(TAG, "mCaloriesValue=" + mCaloriesValue);
                    }

                    break;
                default:
                    // Any other what value goes to the base handler.
                    super.handleMessage(msg);
            }

        }

    };

    @Override
    protected void setActivityBg() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with repeat count 0 is always consumed here: it closes an open left drawer,
        // or counts toward the double press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Within 2 seconds exit the program twice clicks
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                // mExitTime starts at 0, so the first press shows the toast. Example: toast at
                // 10000 ms, next press at 11500 ms is 1500 apart, which is within 2000 and exits.
                if ((System.currentTimeMillis() - mExitTime) > 2000)
                // If two adjacent times of click time interval is greater than 2 seconds
                {
                    Util.showV6Toast2(ActivityMain.this, "再按一次退出");
                    mExitTime = System.currentTimeMillis();
                } else {
                    // Clearing the list is what sends a later onResume down the restart path.
                    sportTypeList.clear();
                    syncDataInfo = null;
                    lastDate = null;
                    MainApp.getInstance().exit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class GetCardHandler
            extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp(resp);

        }
    }

    /**
     * Card reply from the request made after a device is found. The reply is parsed as a map whose
     * "cards" entry is a list of string maps.
     */
    public void handleAdvertiseResp(String resp) {
        if (resp == null || resp.length() <= 0) {
            return;
        }
        Gson gson = new Gson();
        Map<String, Object> maps = gson.fromJson(resp, new TypeToken<Map<String, Object>>() {
        }.getType());
        List<Map<String, String>> dates = (List<Map<String, String>>) maps.get("cards");
        if (dates != null && dates.size() > 0) {

            String  cardType = null;

            // The loop keeps the last card's type, so with several cards only the last is stored
            // and queried.
            for (Map<String, String> map : dates) {
                cardType = map.get("type");

            }
            // The type is stored as an int, then its balance is requested, which
            // GetCardInfoHandler receives.
            deviceBindPref.deviceCityType().put(Integer.valueOf(cardType));
            ProtocolUtil.getCardInfo(this, new GetCardInfoHandler(), userPref.accessToken().get(),cardType);
        }

    }



    private class GetCardInfoHandler
            extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handleAdvertiseResp2(resp);

        }
    }

    public void handleAdvertiseResp2(String resp) {
        if (resp == null || resp.length() <= 0) {
            return;
        }
        Gson gson = new Gson();
        Map<String, Object> maps = gson.fromJson(resp, new TypeToken<Map<String, Object>>() {
        }.getType());
        // The balance is read as a string and stored as is; CardInfoEvent tells listeners to read
        // it.
        String balance = (String) maps.get("balance");
        deviceBindPref.balance().put(balance);
        Util.eventPost(new CardInfoEvent());

    }

    /**
     * Time of the last back press that showed the exit toast.
     */
    long mExitTime = 0L;

    private BindDeviceListCallback bindDeviceListCallback = new BindDeviceListCallback();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 triggers ReturnFromSettingEvent; other results are only passed to the
		// base class.
		if (requestCode == 1) {
			Util.eventPost(new ReturnFromSettingEvent());
		}
	}

	private class PhoneHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            handlePhoneResp(resp);

        }
    }

    /**
     * Reply to the record upload. Example: the record holds 5 walks and mSentWalks is 3; the new
     * record keeps walks 3 and 4 with the record's own startWalk.
     */
    public void handlePhoneResp(String resp) {
        if (resp == null || resp.length() <= 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resp);
            boolean isSuccess = ProtocolUtil.isSuccess(jsonObject);
            // Only a successful upload removes the sent items from the record and stamps the sync
            // date. A failed upload leaves the record to be sent again on the next bind.
            if (isSuccess) {
                syncPref.lastSyncDate().put(MyStringUtils.formatDate1(new Date()));
                JSONObject js = new JSONObject();
                JSONObject current = new JSONObject(pedometerPref.pedometerRecord().get());
                JSONArray walks = itemsAfter(current, "walks", mSentWalks);
                JSONArray walkDistance = itemsAfter(current, "walkDistance", mSentDistances);
                // kept is false when every entry was confirmed, so a fresh base of now is used for
                // both startWalk and startDistance.
                boolean kept = walks.length() > 0 || walkDistance.length() > 0;
                // The field startTime takes the record's base here, so new item offsets match it.
                startTime = kept ? current.getLong("startWalk") : System.currentTimeMillis() / 1000L;

                // The stored record is rebuilt from scratch with the current token.
                js.put("accessToken", userPref.accessToken().get());
                js.put("startWalk", startTime);
                js.put("startDistance", kept ? current.getLong("startDistance") : startTime);
                js.put("walks", walks);

                js.put("walkDistance", walkDistance);

                pedometerPref.pedometerRecord().put(js.toString());


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the entries of the named array from index sent onward. A missing key, or sent at or
     * past the length, gives an empty array; for 5 entries and sent 3 it returns entries 3 and 4.
     */
    private static JSONArray itemsAfter(JSONObject record, String key, int sent) {
        JSONArray all = record.optJSONArray(key);
        JSONArray rest = new JSONArray();
        for (int i = sent; all != null && i < all.length(); i++) {
            rest.put(all.opt(i));
        }
        return rest;
    }

    /**
     * Delivered through the registration made in onCreate; zeros the stored step count and the
     * service's own count.
     */
    public void onEventMainThread(PedomerStepsEvent event) {
        Log.w("pedome", "to");
        mState = getSharedPreferences("state", 0);
        mStateEditor = mState.edit();
        mStateEditor.putInt("steps", 0);
        mStateEditor.commit();
        mService.setmSteps(0);


    }

    /**
     * Handles the bound device list reply. Success stores the first device and asks for its card,
     * or clears the device preferences when the list is empty; it also stores points, ranking and
     * the sport and sleep recommendations that are present.
     */
    class BindDeviceListCallback extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            try {
                if (ProtocolUtil.isSuccess(resp)) {
                    if (resp.has("devices")) {
                        JSONArray bindDeviceList = (JSONArray) resp.get("devices");
                        if (bindDeviceList != null && bindDeviceList.length() > 0) {
                            // Only the first device in the list is used.
                            JSONObject device = (JSONObject) bindDeviceList.get(0);
                            Log.d(TAG, "my bind device " + device.getString("deviceMac"));

                            deviceBindPref.deviceAddress().put(device.getString("deviceMac"));
                            deviceBindPref.deviceSerial().put(device.getString("deviceSerial"));
                            deviceBindPref.bindDt().put(device.getLong("bindTime"));
                            deviceBindPref.deviceGeneration().put(device.getInt("generation"));
                            ProtocolUtil.getCard(ActivityMain.this, new GetCardHandler(), userPref.accessToken().get());
                        } else {//如果没有绑定设备,则清除
                            // With no bound device the stored address goes too, which lets
                            // bindStepService upload the phone step record.
                            deviceBindPref.clear();

                        }

                    }

                    if (resp.has("JF")) {
                        pointsnum = resp.getInt("JF");

                    }

                    if (resp.has("RankingNum")) {
                        rankingnum = resp.getInt("RankingNum");

                    }
                    if (resp.has("sportRecommen")) {
                        userPref.sportNum().put(resp.getString("sportRecommen"));
                    }
                    if (resp.has("sleepRecommen")) {
                        userPref.sleepTime().put(resp.getString("sleepRecommen"));

                    }
                    // These two events are posted only on success with no JSON error above.
                    Util.eventPost(new PointAndRankingEvent());
                    Util.eventPost(new TargetEvent());

                }
            } catch (JSONException ex) {
                Log.e(TAG, "check bind device error " + ex.getMessage());
            }
            // GetBindListEvent is posted in every case, success, failure or parse error.
            Util.eventPost(new GetBindListEvent());

        }
    }

    /**
     * Lets the tab fragments ask this activity to open the left drawer.
     */
    public interface IOpenDrawerLayout {
        void onOpenLeftLayout();
    }

    private void initDrawerEvents() {
        // The left drawer is locked closed, so swiping cannot open it; only the fragment callbacks
        // call openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;

                // scale runs from 1 when closed to 0 when open, so the content shrinks from 1.0 to
                // 0.8. Example at offset 0.5: content 0.9, menu 0.85, menu alpha 0.8.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + (0.2f * scale);
                if (drawerView.getTag().equals("LEFT")){
                    // The menu grows from 0.7 to 1 and fades in from 0.6 to 1, while the content
                    // slides right by the menu's width and scales about its left edge.
                    float leftScale = 1 - (0.3f * scale);
                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f*(1 - scale));
                    ViewHelper.setTranslationX(mContent,
                            mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
                else{
                    // Any other drawer moves the content left by the menu's width and scales it
                    // about its right edge.
                    ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    void showIntroDialog(){

        // Shown only while the stored flag is false, so it appears once.
        if(!introPref.isShowIntroMain().get()){

            IntroDialog dialog = new IntroDialog(this, new IntroDialog.Callback() {
                @Override
                public void onClick() {

                }
            });
            dialog.setIntroResId(R.drawable.intro_main);
            if(!isFinishing()){
                // The flag is set only when the dialog is about to show, so a finishing activity
                // leaves it for next time.
                introPref.isShowIntroMain().put(true);
                dialog.show();
            }

        }

    }

    void checkAppUpdate(){

        // Handler for the update check reply; on success it builds appUpdateResp and shows the
        // dialog when an update URL is present.
        class AppUpdateHandler extends BaseMessageHandler {
            @Override
            protected void handleResp(JSONObject resp) {
                if(ProtocolUtil.isSuccess(resp)){

                    try {
                        appUpdateResp = new AppUpdateResp();
                        appUpdateResp.setAppVersion(resp.getString("appVersion"));
                        appUpdateResp.setUpdateContent(resp.getString("appVerContent"));
                        // Case-insensitive "1" in isGoUp marks the update as forced.
                        appUpdateResp.setForceUpdate(resp.getString("isGoUp").equalsIgnoreCase("1"));
                        appUpdateResp.setUpdateUrl(resp.getString("appUrl"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(appUpdateResp != null && !TextUtils.isEmpty(appUpdateResp.getUpdateUrl())){
                        showUpdateDialog();
                    }


                }


            }
        }


        ProtocolUtil.checkAppUpdate(this, new AppUpdateHandler());



    }

    void showUpdateDialog(){

        // In the forced case cancelling finishes this activity; in the optional case cancelling
        // only closes the dialog.
        if(appUpdateResp.isForceUpdate()){
            SSDialogYesNo dialogYesNo = new SSDialogYesNo(this, new SSDialogYesNo.Callback() {
                @Override
                public void onConfirm() {
                    jumpToUpdate();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            dialogYesNo.setStringTitle("升级提醒");
            dialogYesNo.setStringContent(appUpdateResp.getUpdateContent());
            dialogYesNo.setStringConfirm("立即升级");
            dialogYesNo.setIntImg(R.drawable.firmware_update);
            dialogYesNo.setStringCancel("退出");
            dialogYesNo.show();

        }else{

            SSDialogYesNo dialogYesNo = new SSDialogYesNo(this, new SSDialogYesNo.Callback() {
                @Override
                public void onConfirm() {
                    jumpToUpdate();
                }

                @Override
                public void onCancel() {

                }
            });
            dialogYesNo.setStringTitle("升级提醒");
            dialogYesNo.setStringContent(appUpdateResp.getUpdateContent());
            dialogYesNo.setIntImg(R.drawable.firmware_update);
            dialogYesNo.setStringConfirm("马上更新");
            dialogYesNo.setStringCancel("取消更新");
            dialogYesNo.show();

        }

    }

    void jumpToUpdate(){

        // Opens the update URL with the standard view action, handled by whatever app accepts it.
        Intent intent = new Intent("android.intent.action.VIEW" , Uri.parse(appUpdateResp.getUpdateUrl()));
        startActivity(intent);
    }

}
