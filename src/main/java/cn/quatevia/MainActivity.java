/*
 * Hosts four tab fragments in one container and switches between them by hiding the current one
 * and showing or adding the chosen one. Each tab's background is animated through a
 * TransitionDrawable. On creation it sends the push client id, asks the server for the last
 * band-sync time and the latest activity id, starts the SMS service, and registers a time-tick
 * receiver that restarts the background service when it is not running. Tab changes also arrive as
 * bus events and through the static isSelectPayTab flag checked on resume. Preferences track the
 * intro dialog, the activity id behind the discover dot and the user's profile.
 */
package cn.quatevia;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.SSDialogSure;
import cn.quatevia.discover.DiscoverTabFragment_;
import cn.quatevia.event.LatestActivityNotifyEvent;
import cn.quatevia.event.MainPageChangeBgEvent;
import cn.quatevia.event.MainTabChageEvent;
import cn.quatevia.event.MessageToMainEvent;
import cn.quatevia.event.ReturnFromSettingEvent;
import cn.quatevia.mine.MineTabFragment_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.pay.PayTabFragment_;
import cn.quatevia.phone.BgService_;
import cn.quatevia.phone.SmsService;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.run.RunTabFragment_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    static String TAG = MainActivity.class.getName();
    @Extra
    int flag = 0;
    @ViewById(R.id.container)
    FrameLayout container;
    @ViewById(R.id.tab_run)
    View tabRun;
    @ViewById(R.id.tab_mine)
    View tabMine;
    @ViewById(R.id.tab_pay)
    View tabPay;
    @ViewById(R.id.tab_discover)
    View tabDiscover;
    @ViewById(R.id.main_page)
    View mainPage;
    @ViewById(R.id.message_dot_discover)
    ImageView messageDot;

    @Pref
    IntroPref_ introPref;

    @Pref
    SyncPref_ syncPref;
    @Pref
    ConfigPref_ configPref;
    @Pref
    UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;

    /**
     * Set by other code to ask for the pay tab; onResume acts on it once and then clears it.
     */
    public static boolean isSelectPayTab = false;
    /**
     * Static, so the count carries over to new instances of the activity; it throttles the
     * background changes below.
     */
    static int count = 0;
    /**
     * Length in ms of each tab background transition.
     */
    final int TAB_TRANS_TIME = 200;
    Fragment fragmentRun, fragmentMine, fragmentPay, fragmentDiscover;
    private Fragment currentFragment = null;
    /**
     * Starts null so the first resetTab call does nothing.
     */
    private View currentTab = null;
    SSDialogSure dialogNotification;
    /**
     * Initialized with the field so that synchroLastTime in onCreate has its handler ready.
     */
    UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.eventRegister(this);
        // The push config is sent only when both a user id and a client id are stored, and its
        // response is ignored.
        if (!TextUtils.isEmpty(userPref.userId().get()) && !TextUtils.isEmpty(configPref.getuiClientId().get())) {
            //同步个推Client Id
            ProtocolUtil.pushConfig(this, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                }
            }, userPref.accessToken().get(), configPref.getuiClientId().get());
        }
        //同步上次同步手环时间
        ProtocolUtil.synchroLastTime(this, updateMsgHanlder, userPref.accessToken().get());

        //获取最新活动Id
        ProtocolUtil.getLatestActId(this, new BaseMessageHandler() {
            @Override
            protected void handleResp(JSONObject resp) {
                Log.d(TAG, "recv resp " + resp.toString());
                if (ProtocolUtil.isSuccess(resp)) {
                    if (resp.has("latstActId")) {
                        try {
                            String lastActID = resp.getString("latstActId");
                            // An empty id is not stored, so the dot state stays as it was.
                            if (!lastActID.isEmpty()) {
                                discoverActivitiesPref.latestActId().put(lastActID);
                                // Updates the dot here and also posts an event, so every listener
                                // refreshes, including this activity's own handler.
                                checkShowMessageDot();
                                //有新的活动id返回，发送消息
                                Util.eventPost(new LatestActivityNotifyEvent());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, userPref.accessToken().get());
        Intent i = new Intent(MainActivity.this, SmsService.class);
        startService(i);

        IntentFilter timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onDestroy; the system delivers ACTION_TIME_TICK once
        // a minute, and only to receivers registered in code.
        registerReceiver(timeTickReceiver, timeTickFilter);
    }

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // This makes the background service's state checked about once a minute and
                // restarts the service when it is missing.
                if (!isServiceRunning(BgService_.class)) {
                    Intent intent1 = new Intent(context, BgService_.class);
                    intent1.setAction("cn.quatevia.bgservice");
                    context.startService(intent1);
                }
            }
        }
    };

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Matches by class name only; on newer Android versions getRunningServices lists only
            // the caller's own services, which is enough for this app's own service.
            if (runningServiceInfo.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves no state, not even the superclass's, so the fragment manager has nothing to restore
     * and onInit builds all four fragments again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @AfterViews
    void onInit() {
        ImageLoaderUtil.initDefaulLoader(getApplicationContext());
        fragmentRun = RunTabFragment_.builder().build();
        fragmentPay = PayTabFragment_.builder().build();
        fragmentDiscover = DiscoverTabFragment_.builder().build();
        fragmentMine = MineTabFragment_.builder().build();
        // Each call adds one fragment and hides the previous one, so all four end up attached,
        // with fragmentRun current and the other three hidden.
        changePage(fragmentMine);
        changePage(fragmentPay);
        changePage(fragmentDiscover);
        changePage(fragmentRun);
        // With flag 0, selectRun finds fragmentRun already current, so only the tab highlight
        // changes; with flag 1, the run fragment is hidden and pay is shown.
        if (flag == 0) {
            selectRun();
        } else if (flag == 1) {
            selectPay();
        }

        //首次进入主页面，展示介绍
        showIntroDialog();
        checkShowMessageDot();


    }

    @Click(R.id.tab_run)
    void onTabRun() {
        selectRun();
    }

    @Click(R.id.tab_pay)
    void onTabPay() {
        selectPay();
    }

    @Click(R.id.tab_discover)
    void onTabDiscover() {
        selectDiscover();
    }


    @Click(R.id.tab_mine)
    void onTabMine() {
        selectMine();
    }

    private void resetTab(View tab) {
        if (tab != null) {
            // Every tab background must be a TransitionDrawable, or the cast below throws
            // ClassCastException.
            Drawable drawable = tab.getBackground();
            ((TransitionDrawable) drawable).reverseTransition(TAB_TRANS_TIME);
        }
    }

    private void selectTab(View tab) {
        // Records the tab so that the next select call can reverse its highlight.
        currentTab = tab;
        Drawable drawable = tab.getBackground();
        ((TransitionDrawable) drawable).startTransition(TAB_TRANS_TIME);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void selectRun() {
        // Reset runs before select; tapping the same tab again reverses its transition and then
        // starts it again.
        resetTab(currentTab);
        selectTab(tabRun);
        changePage(fragmentRun);
    }

    private void selectPay() {
        resetTab(currentTab);
        selectTab(tabPay);
        changePage(fragmentPay);
    }

    private void selectDiscover() {
        resetTab(currentTab);
        selectTab(tabDiscover);
        changePage(fragmentDiscover);
    }

    private void selectMine() {
        resetTab(currentTab);
        selectTab(tabMine);
        changePage(fragmentMine);
    }

    private void changePage(Fragment fragment) {
        // Selecting the fragment that is already current does nothing, so repeated taps commit no
        // transactions.
        if (currentFragment != fragment) {
            FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                trasaction.hide(currentFragment);
            }

            // placed in a transaction already (its add may not have run yet: all four are added in onInit)
            if (fragment.getFragmentManager() != null) {
                trasaction.show(fragment);
            } else {
                trasaction.add(R.id.container, fragment);
            }
            trasaction.commit();
            // Set at once even though the commit runs later, so the next call hides the right
            // fragment.
            currentFragment = fragment;

        }
    }

    public void onEventMainThread(MainPageChangeBgEvent e) {
        // Only every eleventh event changes the background: when count reaches 11 it goes back to
        // 0, and the drawable for the event's hour and minute is applied and stored in
        // BgTransitionUtil.bgDrawable.
        count++;
        Log.d(TAG, "refresh count " + count);
        if (count > 10) {
            count = 0;
            Drawable d = BgTransitionUtil.getCurrBackground(this, e.getHour(), e.getMinute());
            BgTransitionUtil.bgDrawable = d;
            mainPage.setBackground(d);
        }
    }

    public void onEventMainThread(MainTabChageEvent e) {
        // Only tab 0 is handled; other values are ignored.
        if (e.getTab() == 0) {
            selectRun();
        }
    }

    public void onEventMainThread(LatestActivityNotifyEvent e) {
        checkShowMessageDot();
    }

    public void onEventMainThread(MessageToMainEvent e) {
        // Only witch == 1 switches tabs, to pay.
        if (e.witch == 1) {
            selectPay();
        }
    }

    private void checkShowMessageDot() {
        // The dot shows whenever the stored latest id differs from lastLatestActId; this class
        // never writes lastLatestActId.
        if (!discoverActivitiesPref.latestActId().get().equals(discoverActivitiesPref.lastLatestActId().get())) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
        unregisterReceiver(timeTickReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**弹出dialog提示去完善用户身份信息**/
        if (!TextUtils.isEmpty(deviceBindPref.deviceAddress().get())
                && TextUtils.isEmpty(userPref.height().get())) {
            // Dismisses the earlier prompt so repeated resumes do not stack dialogs.
            if (dialogNotification != null) {
                dialogNotification.dismiss();
            }
            dialogNotification = new SSDialogSure(this, new SSDialogSure.Callback() {
                public void onConfirm() {
                }
            });
            dialogNotification.setStringTitle(getString(R.string.user_info_dialog_title));
            dialogNotification.setStringContent(getString(R.string.user_info_dialog_content));
            dialogNotification.setStringConfirm(getString(R.string.confirm));
            dialogNotification.show();
        }
        if (isSelectPayTab) {
            selectPay();
            isSelectPayTab = false;
        }
    }

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "return from setttings... in UserMain");
        if (requestCode == 1) {
            Util.eventPost(new ReturnFromSettingEvent());
        }
        // Only the visible fragment receives the result; currentFragment is set in onInit, so it
        // is non-null once the views are bound.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    void showIntroDialog() {
        // Shown until the user taps the intro; the callback stores the flag so it is not shown
        // again.
        if (!introPref.isShowIntroMainPage().get()) {
            IntroDialog d = new IntroDialog(this, new IntroDialog.Callback() {

                @Override
                public void onClick() {
                    // 标识已完成该区域介绍
                    introPref.isShowIntroMainPage().put(true);
                }
            });
            d.setIntroResId(R.drawable.intro_mainpage);
            // Not shown while the activity is finishing, when its window is going away.
            if (!this.isFinishing()) {
                d.show();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the task to the background instead of finishing, so the fragments and
            // receivers stay alive.
            moveTaskToBack(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class UpdateMsgHanlder extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if (ProtocolUtil.isSuccess(resp)) {
                if (resp.has("lastStatisticsTm")) {
                    try {
                        String tmstr = resp.getString("lastStatisticsTm");
                        // Stores the server's last statistics time, converted by
                        // MyStringUtils.getFormatDate4, as the last sync date.
                        syncPref.lastSyncDate().put(MyStringUtils.getFormatDate4(tmstr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

}
