/*
 * Acts as the right-hand sliding-menu panel of a wristband app: it opens other screens, binds or
 * unbinds the band, logs out, and runs the band's firmware upgrade. The upgrade runs as a chain of
 * asynchronous steps. A tap passes a Bluetooth check, then the current version is read from the
 * band or from preferences. The server is asked whether a newer build exists, the user confirms,
 * the firmware bytes are downloaded and flashed, and the clock and step goal are written back. The
 * steps share the "accessToken" preferences file, the static QuinticBleAPISdk.resultDeviceAll
 * handle, the countError retry counter, and the clickable state of controls in both this fragment
 * and LeftHardwareManagement.
 */
package com.callavo.flyfuring.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftDekaronTaskActivity;
import cn.quatevia.activity.LoginActivity;
import cn.quatevia.activity.LoginFirstActivity;
import cn.quatevia.activity.MyqzActivity;
import cn.quatevia.activity.RightFeedBackActivity;
import cn.quatevia.activity.RightTargetGoalFragment;
import cn.quatevia.activity.RightsettingFragment;
import cn.quatevia.activity.WebviewPostActivity;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calnenix.baiduwallet.util.GifView;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the Protocol callback for the unbind and firmware-download requests; getMessage
 * tells the two apart by the request URL.
 */
public class RightFragment extends Fragment implements View.OnClickListener,
        Protocol.CallBack {
    private TextView rightfragmentsetting;// 设置
    private TextView targetplan_tv;// 运动目标
    private TextView feedback;// 反馈
    private TextView finish;// 退出
    private TextView help;// 帮助
    private TextView nickname;
    private TextView dekaron;
    private TextView myqz;

    private RelativeLayout right_hardware_upgrade_tv;// 手环升级
    private WebViewForImage wevView;// 网络头像显示
    private CenterListFragment centerFragment;
    private FragmentTransaction ft;
    /**
     * Never assigned in this class; onClick and the unbind dialog call showContent on it, so it
     * must already be set when those paths run.
     */
    public static SlidingMenu sm;
    private View view;
    private int CURR_ID = 1;
    /**
     * Daily step target read from preferences in onCreateView; it is later written to the band as
     * the objective after a successful flash.
     */
    private Integer goalWalkNum = 0;
    /**
     * Band firmware version from RING_VERSION_NOW, mapped into 0..255 wherever it is read; 0 means
     * no version is known yet.
     */
    private Integer versionId = 0;
    private Fragment targetplan_fragment, right_fragmentsetting,
            detailsSleepFragment, leftDekaronTaskFragment, message_fragment,
            targetplan_fragment_right, leftDekaronTaskFragment_right;
    /**
     * Id of the bound band; an empty string means no band is bound, which blocks the upgrade and
     * selects the bind label.
     */
    public String blindDeviceId;// 手环id

    /**
     * Hardware screen whose views (upgrade icon, version label, rl_nickname row) mirror upgrade
     * state. It is fetched by tag or created, so most paths can dereference it.
     */
    private LeftHardwareManagement leftHardwareManagement0;

    /**
     * Upgrade progress dialog built by dialogUpdateRing; the flash, time-sync and device-search
     * callbacks dismiss it when they finish or give up.
     */
    private Dialog dialog;
    private TextView update_tv1, update_tv2;

    /**
     * Band handle used for all SDK calls; it is copied to and from
     * QuinticBleAPISdk.resultDeviceAll, so a band found once is reused by later upgrades.
     */
    private QuinticDevice resultDeviceAll;
    /**
     * Public static references hold the views of the most recently created instance, so they can
     * be reached without a reference to this fragment.
     */
    public static TextView right_bind_button_id;
    public static TextView right_hardware_upgrade2;

    Integer setTimeCount = 0;
    Integer setTimeCountComplete = 0;
    /**
     * Shared retry budget: every SDK error path retries while this is below 2 and increments it.
     * All retry paths read the same field, which starts at zero.
     */
    Integer countError = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Wires every menu entry to this listener, loads the cached profile and device state, and
        // may start a silent update check or a pending upgrade.
        view = inflater.inflate(R.layout.right, null);
        centerFragment = (CenterListFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "_centerFragment");
        rightfragmentsetting = (TextView) view
                .findViewById(R.id.rightfragmentsetting);
        rightfragmentsetting.setOnClickListener(this);

        targetplan_tv = (TextView) view.findViewById(R.id.targetplan_tv);
        targetplan_tv.setOnClickListener(this);

        feedback = (TextView) view.findViewById(R.id.feedback);
        feedback.setOnClickListener(this);

        finish = (TextView) view.findViewById(R.id.finish);
        finish.setOnClickListener(this);

        dekaron = (TextView) view.findViewById(R.id.dekaron);
        dekaron.setOnClickListener(this);

        myqz = (TextView) view.findViewById(R.id.myqz);
        myqz.setOnClickListener(this);

        help = (TextView) view.findViewById(R.id.help);
        help.setOnClickListener(this);

        right_hardware_upgrade_tv = (RelativeLayout) view
                .findViewById(R.id.right_hardware_upgrade_tv);
        right_hardware_upgrade2 = (TextView) view
                .findViewById(R.id.right_hardware_upgrade2);
        right_hardware_upgrade_tv.setOnClickListener(this);

        // All persistent state used here lives in the "accessToken" preferences file.
        SharedPreferences sp = getActivity().getSharedPreferences(
                "accessToken", Context.MODE_APPEND);
        blindDeviceId = sp.getString("blindDeviceId", "");
        goalWalkNum = sp.getInt("goalWalkNum", 0);
        
        // A nonzero value asks this fragment to start an upgrade as soon as it is created.
        Integer boolUpdateRing = sp.getInt("Bool_Update_Ring", 0);
        
        versionId = sp.getInt("RING_VERSION_NOW", 0);
        // The version is stored as a signed byte, so negative values are shifted into the unsigned
        // range; for example, -16 becomes 240 and 37 stays 37.
        versionId = versionId < 0 ? (versionId + 256) : versionId;
        
        leftHardwareManagement0 = (LeftHardwareManagement) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "hardware_fragment");
        // Creates and adds a fresh hardware fragment under the same tag when none exists, so later
        // code can always dereference leftHardwareManagement0.
        if (leftHardwareManagement0 == null) {
            ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            leftHardwareManagement0 = new LeftHardwareManagement();
            ft.add(R.id.center_frame, leftHardwareManagement0,
                    "hardware_fragment");
        }

        // With a known version, the server is asked (withData=0, no firmware payload) only whether
        // an upgrade exists, and the badges are updated from the answer.
        if (versionId != 0) {
            Map<String, String> parmaMap = new HashMap<String, String>();
            parmaMap.put("withData", "0");
            parmaMap.put("firmwareVersion", versionId + "");
            parmaMap.put("accessToken", Util.getToken(getActivity()));
            new Protocol(getActivity(),
                    "http://api001.wristband.example/app-web/param/updateFirmware", parmaMap,
                    new Protocol.CallBack() {
                        @Override
                        public void getMessage(String infomation, String url) {
                            Log.e("update info:", infomation==null?"":infomation);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // A null or non-JSON response yields a null map or throws; the checks
                            // below need a non-empty map before any field is read.
                            Map<String, String> mapversion = gson.fromJson(
                                    infomation,
                                    new TypeToken<Map<String, String>>() {
                                    }.getType());

                            // The upgrade badge appears only when the server named an
                            // upgradeVersion and a band is bound.
                            if (MyStringUtils.isNotNullAndEmpty(mapversion)
                                    && MyStringUtils.isNotNullAndEmpty(mapversion
                                            .get("upgradeVersion"))
                                            && MyStringUtils
                                            .isNotNullAndEmpty(blindDeviceId)) {
                                 right_hardware_upgrade2
                                 .setVisibility(View.VISIBLE);
                                // The left fragment's views can still be null if its layout has
                                // not been inflated; the version label is written only inside this
                                // guard.
                                if (leftHardwareManagement0.hardware_upgrade_icon != null) {
                                    leftHardwareManagement0.hardware_upgrade_icon
                                            .setVisibility(View.VISIBLE);
                                    // 设置版本号
                                    leftHardwareManagement0.hardware_upgrade_version
                                            .setText(""+String.valueOf(versionId));
                                }
                            }
                        }
                    });
        } else {
                 // With no stored version there is nothing to compare, so the upgrade badge stays
                 // hidden.
                 right_hardware_upgrade2
                 .setVisibility(View.GONE);
        }
        if(boolUpdateRing != 0){// 执行升级
            // The flag is cleared before the upgrade starts, so a later re-creation of the
            // fragment does not run it a second time.
            SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences("accessToken", 0).edit();
            editor.putInt("Bool_Update_Ring",0);
            editor.commit();
            
            updateRingMethod(versionId);
        }

        right_bind_button_id = (TextView) view
                .findViewById(R.id.right_bind_button_id);
        right_bind_button_id.setOnClickListener(this);

        // onClick reads this label back to choose between unbinding and binding, so the text must
        // stay in step with blindDeviceId.
        if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
            right_bind_button_id.setText("解绑手环");
        } else {
            right_bind_button_id.setText("绑定手环");
        }

        wevView = (WebViewForImage) view.findViewById(R.id.webview);
        String url = sp.getString("avatar", "");
        wevView.setImageUrl(url, 210f);

        nickname = (TextView) view.findViewById(R.id.nickname);
        String username = sp.getString("nickname", "");
        // An empty nickname falls back to a placeholder label; onResume repeats this so edits made
        // elsewhere show up.
        if (username != null && username.length() > 0) {
            nickname.setText(username);
        } else {
            nickname.setText("未设置昵称");
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The transaction is kept in a field because the unbind dialog later reuses ft; only the
        // bind branch commits it here.
        ft = getActivity().getSupportFragmentManager().beginTransaction();
        centerFragment = (CenterListFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "_centerFragment");
        targetplan_fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("targetplan_fragment");
        leftDekaronTaskFragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("LeftDekaronTaskFragment");
        message_fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("message_fragment");
        right_fragmentsetting = getActivity().getSupportFragmentManager()
                .findFragmentByTag("right_fragmentsetting");
        targetplan_fragment_right = getActivity().getSupportFragmentManager()
                .findFragmentByTag("targetplan_fragment_right");
        leftDekaronTaskFragment_right = getActivity().getSupportFragmentManager()
                .findFragmentByTag("LeftDekaronTaskFragment_right");
        detailsSleepFragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("detailsSleepFragment");

        // Every known centre-panel fragment is hidden first, so whatever the bind branch shows is
        // the only visible one.
        if (detailsSleepFragment != null) {
            ft.hide(detailsSleepFragment);
        }
        if (message_fragment != null) {
            ft.hide(message_fragment);
        }

        if (centerFragment != null) {
            ft.hide(centerFragment);
        }
        if (leftDekaronTaskFragment != null) {
            ft.hide(leftDekaronTaskFragment);
        }
        if (targetplan_fragment != null) {
            ft.hide(targetplan_fragment);
        }

        if (targetplan_fragment_right != null) {
            ft.hide(targetplan_fragment_right);
        }
        if (leftDekaronTaskFragment_right != null) {
            ft.hide(leftDekaronTaskFragment_right);
        }

        if (right_fragmentsetting != null) {
            ft.hide(right_fragmentsetting);
        }
        Intent intent;
        // Most entries just start an activity; binding, unbinding, upgrading and logging out have
        // extra logic.
        switch (v.getId()) {
        case R.id.rightfragmentsetting:// 设置
            intent = new Intent(getActivity(), RightsettingFragment.class);
            startActivity(intent);
            break;
        case R.id.targetplan_tv:// 计划
            intent = new Intent(getActivity(), RightTargetGoalFragment.class);
            startActivity(intent);
            break;
        case R.id.dekaron:// 挑战任务
            intent = new Intent(getActivity(), LeftDekaronTaskActivity.class);
            startActivity(intent);
            break;
        case R.id.myqz://我的勤章
            intent = new Intent(getActivity(), MyqzActivity.class);
            startActivity(intent);
            break;
        case R.id.right_bind_button_id:// 绑定/解绑
            // The label text decides the action: if it contains the unbind word, a confirmation
            // dialog opens; otherwise the bind flow runs.
            if (((String) right_bind_button_id.getText()).contains("解绑")) {
                Alldialog("解绑提示", "您确定要解除绑定的手环吗？", "解绑", "取消");
            } else {
                // Bind flow: hide the hardware screen, replace the centre frame with the
                // first-time bind fragment, close the menu, then commit the hides together with
                // the replace.
                LeftHardwareManagement leftHardwareManagement = (LeftHardwareManagement) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(
                                "hardware_fragment");
                if (leftHardwareManagement != null) {
                    ft.hide(leftHardwareManagement);
                }
                LeftHardManageFirstFragment leftHardManageFirstFragment = new LeftHardManageFirstFragment();
                ft.replace(R.id.center_frame, leftHardManageFirstFragment,
                        "leftHardManageFirstFragment");
                ft.show(leftHardManageFirstFragment);

                sm.showContent();
                ft.commit();
            }
            break;
        case R.id.right_hardware_upgrade_tv:// 手环升级
            // Starts the upgrade chain via the Bluetooth and platform checks.
            updateVersionFromGetVersion();
            break;
        case R.id.feedback:// 意见反馈
            intent = new Intent(getActivity(), RightFeedBackActivity.class);
            startActivity(intent);
            break;
        case R.id.help:// 帮助
            intent = new Intent(getActivity(), WebviewPostActivity.class);
            intent.putExtra("title", "帮助");
            intent.putExtra("url", "http://api001.wristband.example/app-web/home/help");
            // The help page gets the access token as its POST body, so the server can identify the
            // user.
            intent.putExtra("postDate", "accessToken="+Util.getToken(getActivity()));
            startActivity(intent);
            
            break;
        case R.id.finish:
            // Logout asks for confirmation. The positive action wipes the session, keeps the
            // identity fields in a separate file, and routes to the matching login screen.
            final CustomDialog.Builder ibuilder = new CustomDialog.Builder(
                    getActivity());
            ibuilder.setTitle(R.string.prompt);
            ibuilder.setMessage("确认要退出刷刷手环吗？");
            ibuilder.setPositiveButton("【狠心离开】",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = getActivity()
                                    .getSharedPreferences(
                                            "accessToken",
                                            Context.MODE_APPEND);
                            // Username, nickname and avatar are read before the removals below,
                            // because the avatar key is one of the ones deleted.
                            String usern = sp.getString("username", "");
                            String nackn = sp.getString("nickname", "");
                            String avatar = sp.getString("avatar", "");
                            SharedPreferences.Editor ed = sp.edit();
                            // Credentials, body data and all band and wallet keys are removed,
                            // while username and nickname stay in this file.
                            ed.remove("password");
                            ed.remove("height");
                            ed.remove("weight");
                            ed.remove("gender");
                            ed.remove("avatar");
                            ed.remove("walkenable");
                            ed.remove("deviceCardId");
                            ed.remove("deviceSerial");
                            ed.remove("deviceOtherMoney");
                            ed.remove("WalletErrorTimes");
                            ed.remove("bool_left_wallet_new");
                            ed.remove("blindDeviceId");
                            ed.remove("RING_VERSION_NOW");
                            ed.remove("numeric_edited_num");

                            ed.commit();

                            // The Baidu account session is ended only when that SDK reports a
                            // login.
                            if (SapiAccountManager.getInstance().isLogin()) {
                                BaiduLoginUtil
                                        .setLoginOutSession(getActivity());
                            }

                            // Clearing the shared band handle forces the next upgrade to search
                            // for the band again, instead of reusing a connection from this
                            // session.
                            QuinticBleAPISdk.resultDeviceAll = null;
                            CenterListFragment.nowDate = new Date();

                            // The saved identity goes to the separate "username" preferences file,
                            // which the login screens can use to prefill.
                            SharedPreferences.Editor editor14 = getActivity()
                                    .getSharedPreferences("username", 0).edit();
                            editor14.putString("username", usern);
                            editor14.putString("nickname", nackn);
                            editor14.putString("avatar", avatar);
                            editor14.commit();

                            // A known username leads to LoginActivity; otherwise the first-login
                            // screen opens.
                            if (usern.equals("") || usern == null) {
                                Intent intent = new Intent(getActivity(),
                                        LoginFirstActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(),
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                            getActivity().finish();
                        }
                    });
            ibuilder.setNegativeButton("【继续使用】", null);
            ibuilder.create().show();
            break;
        }
    }

    // 固件升级
    public void updateVersionFromGetVersion() {
        // Firmware upgrade needs BLE, which requires API level 18 and the system BLE feature;
        // other devices only get a toast.
        if (Build.VERSION.SDK_INT >= 18
                && getActivity().getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 是否开启蓝牙功能
            boolean boolOpenBluetooth = new BluetoothDoneUtil()
                    .boolOpenBluetoothFunc(getActivity());

            // If Bluetooth is off, the user is asked first; otherwise the upgrade proceeds right
            // away.
            if (!boolOpenBluetooth) {
                // 是否开启蓝牙功能弹出框
                openBluetoothDialog();
            } else {
                updateVersionFromGetVersionOk();
            }
        } else {
            Util.ToastTime(getActivity(), getResources().getString(
                    R.string.Not_System_Support_Comment));
        }
    }

    /**
     * Asks permission to turn Bluetooth on. Confirming enables it and continues the upgrade;
     * cancelling just closes the dialog.
     */
    private void openBluetoothDialog() {

        final CustomDialog.Builder ibuilder = new CustomDialog.Builder(
                getActivity());
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
        ibuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new BluetoothDoneUtil()
                                .openBluetoothFunc(getActivity());
                        // The upgrade chain starts straight after the enable request, so a band
                        // search that fails falls back on the countError retries.
                        updateVersionFromGetVersionOk();
                        dialog.dismiss();
                    }
                });

        ibuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = ibuilder.create();
        // Touching outside cannot dismiss the prompt, so the user must answer it explicitly.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Entry point of the upgrade once Bluetooth is available. It locks the upgrade entries on both
     * panels, then picks the path based on whether a version is already cached.
     */
    public void updateVersionFromGetVersionOk() {
        leftHardwareManagement0 = (LeftHardwareManagement) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "hardware_fragment");
        if (leftHardwareManagement0 == null) {
            ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            leftHardwareManagement0 = new LeftHardwareManagement();
            ft.add(R.id.center_frame, leftHardwareManagement0,
                    "hardware_fragment");
        }

        // left边 不让点击
        right_hardware_upgrade_tv.setClickable(false);
        // The left row is locked only when its view exists; the callbacks later in the chain
        // unlock both controls again.
        if (leftHardwareManagement0.rl_nickname != null) {
            leftHardwareManagement0.rl_nickname.setClickable(false);
        }

        Util.ToastTime(getActivity(), "正在连接手环...");
        if (leftHardwareManagement0.hardware_upgrade_version != null) {
            leftHardwareManagement0.hardware_upgrade_version
                    .setText("正在连接手环");
        }
        SharedPreferences sp = getActivity().getSharedPreferences(
                "accessToken", Context.MODE_APPEND);
        // Device id and version are re-read because unbinding or another screen may have changed
        // them since onCreateView.
        blindDeviceId = sp.getString("blindDeviceId", "");

        versionId = sp.getInt("RING_VERSION_NOW", 0);
        
        // Same signed-to-unsigned mapping as in onCreateView; for example, -1 becomes 255.
        versionId = versionId < 0 ? (versionId + 256) : versionId;
        
        Integer newestSystemNum2 = 0;

        // Without a bound band only a toast is shown, and the controls locked above are not
        // released on this path.
        if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
            // Version 0 means unknown, so it is read from the band first; otherwise the server
            // check runs directly.
            if (versionId == 0) {
                connectSDKFinddeviceForVersion();
            } else {
                updateRingMethod(versionId);
            }
        } else {
            Util.Toast(getActivity(), "请先绑定手环");
        }
    }

    /**
     * Generic confirmation dialog, used only for unbinding. Its positive action clears the binding
     * locally, notifies the server, and switches the centre panel to the bind screen.
     */
    private void Alldialog(String title, String text, String yes, String no) {
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
        ibuilder.setTitle(title);
        ibuilder.setMessage(text);
        ibuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences sp = getActivity().getSharedPreferences(
                        "accessToken",
                        Context.MODE_APPEND);
                // The id is read before removal; the removals then make blindDeviceId empty in
                // preferences, while the field keeps the old value.
                blindDeviceId = sp.getString("blindDeviceId", "");
                SharedPreferences.Editor ed = sp.edit();
                ed.remove("blindDeviceId");
                ed.remove("deviceSerial");
                ed.commit();

                Map<String, String> parmaMap = new HashMap<String, String>();
                parmaMap.put("language", "CN");
                parmaMap.put("version",
                        Util.getAppVersionName(getActivity()));
                parmaMap.put("accessToken", Util.getToken(getActivity()));
                // The server response arrives in this fragment's getMessage, which shows the
                // unbind-success toast by matching the URL.
                new Protocol(getActivity(),
                        "http://api001.wristband.example/app-web/device/cancelbinddevice", parmaMap,
                        RightFragment.this);
                dialog.dismiss();
                // The label changes right away, so the next tap on this button takes the bind
                // branch.
                right_bind_button_id.setText("绑定手环");

                LeftHardwareManagement leftHardwareManagement = (LeftHardwareManagement) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(
                                "hardware_fragment");
                if (leftHardwareManagement != null) {
                    // Reuses the ft begun in onClick, which was left uncommitted in the unbind
                    // branch; it is committed at the end of this handler.
                    ft.hide(leftHardwareManagement);
                }

                // The left menu is told to restyle its hardware entry, so it matches the new
                // unbound state.
                ColorMenuFragment mFrag1 = (ColorMenuFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(
                                "_LeftFragment");
                if (mFrag1 != null) {
                    mFrag1.setHardManagerBg();
                }
                LeftHardManageFirstFragment leftHardManageFirstFragment = new LeftHardManageFirstFragment();
                ft.replace(R.id.center_frame, leftHardManageFirstFragment,
                        "leftHardManageFirstFragment");
                ft.show(leftHardManageFirstFragment);

                sm.showContent();
                ft.commit();
            }
        });
        ibuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        ibuilder.create().show();
    }

    /**
     * Asks the user to confirm an available upgrade. Accepting downloads the firmware; declining
     * records the current version and releases the locked controls.
     */
    private void UpdateVersiondialog(String title, String text, String yes,
            String no, final Integer isUpdateNewestVersion,
            final Integer nowSystemNum) {

        CustomDialog1.Builder ibuilder = new CustomDialog1.Builder(getActivity());
        ibuilder.setTitle(title);
        ibuilder.setMessage(text);

        ibuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 执行对应的协议升级，获取数据，但是还没执行手环的升级，这里等等升级再写入版本号
                Map<String, String> parmaMap = new HashMap<String, String>();
                // withData=1 asks the server to include the Base64 firmware in its reply. The
                // reply goes to getMessage, which decodes it and starts flashing.
                parmaMap.put("withData", "1");
                parmaMap.put("firmwareVersion", nowSystemNum + "");
                parmaMap.put("accessToken", Util.getToken(getActivity()));
                new Protocol(getActivity(),
                        "http://api001.wristband.example/app-web/param/updateFirmware", parmaMap,
                        RightFragment.this);

                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("accessToken", 0).edit();
                // Declining still stores the version that was read, so later checks skip the
                // device query while the badge keeps signalling that an upgrade exists.
                editor.putInt("RING_VERSION_NOW", nowSystemNum);
                editor.commit();

                if (leftHardwareManagement0.hardware_upgrade_version != null) {
                    leftHardwareManagement0.hardware_upgrade_version
                            .setText(nowSystemNum + "");
                    leftHardwareManagement0.hardware_upgrade_icon
                            .setVisibility(View.VISIBLE);
                }
                right_hardware_upgrade2.setVisibility(View.VISIBLE);

                // right边可点击
                right_hardware_upgrade_tv.setClickable(true);
                if (leftHardwareManagement0.rl_nickname != null) {
                    leftHardwareManagement0.rl_nickname.setClickable(true);
                }
            }
        });

        CustomDialog dialog = ibuilder.create();
        dialog.show();
        // The dialog can be closed only through its buttons, so exactly one of the two paths above
        // always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void getMessage(String infomation, String url) {
        // Handles both the unbind reply and the firmware reply. Any parse or number error is
        // printed and swallowed, so a bad reply simply stops the chain.
        try {
            if (url.equals("http://api001.wristband.example/app-web/device/cancelbinddevice")) {
                Util.Toast(getActivity(), "解绑成功");
            }

            if (url.equals("http://api001.wristband.example/app-web/param/updateFirmware")) {
                Log.e("update info:", infomation);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                // A firmware reply must contain upgradeVersion and currentVersion as integer
                // strings; a missing key makes Integer.valueOf throw into the catch below.
                Map<String, String> mapversion = gson.fromJson(infomation,
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                String firmwareData = mapversion.get("firmwareData");
                Integer upgradeVersion = Integer.valueOf(mapversion
                        .get("upgradeVersion"));
                Integer currentVersion = Integer.valueOf(mapversion
                        .get("currentVersion"));
                // Flashing starts only when a firmware payload is present; the Base64 text is
                // decoded into the raw bytes sent to the band.
                if (MyStringUtils.isNotNullAndEmpty(firmwareData)) {
                    byte[] versionData = Base64.decode(firmwareData,
                            Base64.DEFAULT);
                    updateRingMethodReally(upgradeVersion, currentVersion,
                            versionData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Avatar and nickname are reloaded on every resume, so changes saved by other screens
        // appear without re-creating the view.
        SharedPreferences sp = getActivity().getSharedPreferences(
                "accessToken", 0);
        String url = sp.getString("avatar", "");
        wevView.setImageUrl(url, 210f);

        String username = sp.getString("nickname", "");
        if (username != null && username.length() > 0) {
            nickname.setText(username);
        } else {
            nickname.setText("未设置昵称");
        }

        // Page timing analytics start here and are closed in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(getActivity(), "右边菜单-碎片","右边菜单-碎片");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Builds the modal progress dialog for the flash. The update_tv2 line is later rewritten by
     * the flash callbacks to show the percentage.
     */
    private void dialogUpdateRing() {

        // 定义Dialog布局和参数
        dialog = new Dialog(getActivity(), R.style.mystyle);
        dialog.setContentView(R.layout.updateringactivitydialog);
        update_tv1 = (TextView) dialog.findViewById(R.id.tv1);
        update_tv2 = (TextView) dialog.findViewById(R.id.tv2);
        TextView finish = (TextView) dialog.findViewById(R.id.finish);
        finish.setVisibility(View.GONE);
        GifView gf1 = (GifView) dialog.findViewById(R.id.gif2);
        update_tv1.setText("固件升级");

        update_tv2.setText("升级中，请耐心等待");
        // 定义参数
        gf1.setMovieResource(R.drawable.update_ring);

        // The dialog cannot be dismissed by the user; only the flash, time-sync or search-failure
        // callbacks close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Any exception from show is ignored, leaving the dialog field set for the later dismiss
        // calls.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Called with the downloaded firmware bytes. It locks both panels, shows the target version,
     * opens the progress dialog, and then finds the band and flashes it.
     */
    public void updateRingMethodReally(Integer isUpdateNewestVersion,
            Integer nowSystemNum, byte[] versionData) {
        // left传过来的right边禁掉
        right_hardware_upgrade_tv.setClickable(false);

        // The version label is written only inside the icon guard, because both views belong to
        // the left fragment's layout.
        right_hardware_upgrade2.setVisibility(View.VISIBLE);
        if (leftHardwareManagement0.hardware_upgrade_icon != null) {
            leftHardwareManagement0.hardware_upgrade_icon
                    .setVisibility(View.VISIBLE);
            // 设置版本号
            leftHardwareManagement0.hardware_upgrade_version
                    .setText("" + nowSystemNum);
            // left传过来的left禁掉
            leftHardwareManagement0.rl_nickname.setClickable(false);
        }

        // The dialog must exist before connectFindDevice runs, because the flash progress
        // callbacks write into update_tv2.
        dialogUpdateRing();
        connectFindDevice(versionData, isUpdateNewestVersion);
    }

    /**
     * Asks the server whether the given version is outdated. If so, the confirmation dialog opens;
     * if not, the badges clear and the controls unlock.
     */
    public void updateRingMethod(Integer nowSystemNum0) {
        // Values may arrive as signed bytes, so negatives are shifted by 256; for example, -56
        // becomes 200.
        Integer nowSystemNum = nowSystemNum0 < 0 ? (nowSystemNum0 + 256)
                : nowSystemNum0;
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("withData", "0");
        parmaMap.put("firmwareVersion", nowSystemNum + "");
        parmaMap.put("accessToken", Util.getToken(getActivity()));
        new Protocol(getActivity(), "http://api001.wristband.example/app-web/param/updateFirmware",
                parmaMap, new Protocol.CallBack() {
                    @Override
                    public void getMessage(String infomation, String url) {
                        // An empty reply is ignored entirely, and no dialog appears.
                        if (MyStringUtils.isNotNullAndEmpty(infomation)) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            Map<String, String> mapversion = gson.fromJson(
                                    infomation,
                                    new TypeToken<Map<String, String>>() {
                                    }.getType());

                            // A non-empty upgradeVersion means the server has a newer build; its
                            // value becomes the version that is saved after a successful flash.
                            if (MyStringUtils.isNotNullAndEmpty(mapversion
                                    .get("upgradeVersion"))) {// 需要更新

                                Integer isUpdateNewestVersion = Integer
                                        .valueOf(mapversion
                                                .get("upgradeVersion"));
                                UpdateVersiondialog("升级提示",
                                        "手环固件升级会持续较长时间，一般3-5分钟左右，当手环的LED灯全部点亮重启后，表示固件升级成功，期间请勿中断升级或同步数据。并且，升级固件会清空手环记录数据，建议升级前先同步数据。",
                                        "升级", "取消", isUpdateNewestVersion,
                                        nowSystemNum);

                            } else {// 不需要更新

                                 // The firmware is current, so both panels drop the upgrade badge
                                 // and show the confirmed version number.
                                 right_hardware_upgrade2.setVisibility(View.GONE);
                                if (leftHardwareManagement0.hardware_upgrade_icon != null) {
                                    leftHardwareManagement0.hardware_upgrade_icon
                                            .setVisibility(View.GONE);
                                    // 设置版本号
                                    leftHardwareManagement0.hardware_upgrade_version
                                            .setText("" + nowSystemNum);
                                }
                                
                                Util.Toast(getActivity(), "固件已经是最新版本" + nowSystemNum);

                                // right边可以再点
                                right_hardware_upgrade_tv.setClickable(true);
                                leftHardwareManagement0.rl_nickname
                                        .setClickable(true);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the current time and the step objective to the band after flashing. It retries while
     * countError is below 2, and both outcomes hide the badge and close the progress dialog.
     */
    public void updateRingTime(final Integer objectiveDailySteps,
            final Integer newestSystemNum) {
        final Context context = getActivity();
        resultDeviceAll.setTimeAndObjective(new Date(), objectiveDailySteps,
                new QuinticCallback<Void>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        Log.d("SDK_setTimeAndObjective:EX", ex.getCode() + "");
                        // UI work is posted to the main looper, so view and dialog changes happen
                        // on the UI thread.
                        new Handler(context.getMainLooper())
                                .post(new Runnable() {
                                    public void run() {
                                        // 默认两次
                                        if (countError < 2) {
                                            // The retry shares countError with the earlier steps,
                                            // so any retries already used by the search or flash
                                            // reduce the retries left here.
                                            countError++;
                                            updateRingTime(objectiveDailySteps,
                                                    newestSystemNum);
                                        } else {
                                            right_hardware_upgrade2.setVisibility(View.GONE);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onComplete(Void result) {
                        Log.d("SDK_setTimeAndObjective:", "success");

                        new Handler(context.getMainLooper())
                                .post(new Runnable() {
                                    public void run() {
                                        right_hardware_upgrade2
                                                .setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                });

                    }
                });
    }

    // SDK代码
    public void connectSDKToUpdateRing(final byte[] versionData,
            final Integer isUpdateNewestVersion) {

        final Context context = getActivity();

        resultDeviceAll.flashFirmware(versionData, new QuinticCallback<Void>() {

            @Override
            public void onProgress(int progress) {

                // The progress value is copied into a final local so the posted runnable can read
                // it.
                final int pp = progress;
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (pp == 100) {
                            update_tv2.setText("成功(100%)！时间同步中..");
                        } else {
                            // Multiplying by 1.0f and casting back leaves the value unchanged; a
                            // progress of 37 shows as 37%.
                            update_tv2.setText("升级中("
                                    + (int) (1.0f * pp) + "%)，请耐心等待");
                        }
                    }
                });

            }

            @Override
            public void onError(final QuinticException ex) {

                new Handler(context.getMainLooper()).post(new Runnable() {// 运行在UI线程
                    public void run() {
                        // 默认两次
                        if (countError < 2) {
                            // The retry re-sends the whole firmware image from the start.
                            countError++;
                            connectSDKToUpdateRing(versionData,
                                    isUpdateNewestVersion);
                        } else {
                            // After the last retry, the failure message depends on whether
                            // Bluetooth is still on, which tells a dropped radio apart from a
                            // flash error.
                            boolean boolOpenBluetooth = new BluetoothDoneUtil()
                                    .boolOpenBluetoothFunc(getActivity());

                            if (!boolOpenBluetooth) {

                                Util.Toast(getActivity(), "蓝牙连接断开，固件升级失败.");
                            } else {
                                Util.Toast(getActivity(), "固件升级失败.");
                            }

                            dialog.dismiss();
                            right_hardware_upgrade_tv.setClickable(true);
                            // Only the lock on the left row is released, and only when the left
                            // icon view exists.
                            if (leftHardwareManagement0.hardware_upgrade_icon != null) {
                                leftHardwareManagement0.rl_nickname
                                        .setClickable(true);
                            }
                        }
                    }
                });

            }

            @Override
            public void onComplete(Void result) {

                new Handler(context.getMainLooper()).post(new Runnable() {// 运行在UI线程
                            public void run() {
                                Util.Toast(getActivity(), "升级成功！时间正在后台同步.");

                                SharedPreferences.Editor editor = getActivity()
                                        .getSharedPreferences("accessToken", 0)
                                        .edit();
                                // Saving the flashed version means the next check asks the server
                                // about the new build instead of the old one.
                                editor.putInt("RING_VERSION_NOW",
                                        isUpdateNewestVersion);
                                editor.commit();

                                right_hardware_upgrade2
                                        .setVisibility(View.GONE);
                                right_hardware_upgrade_tv.setClickable(true);
                                if (leftHardwareManagement0.hardware_upgrade_icon != null) {
                                    leftHardwareManagement0.hardware_upgrade_icon
                                            .setVisibility(View.GONE);
                                    // 设置版本号
                                    leftHardwareManagement0.hardware_upgrade_version
                                            .setText(isUpdateNewestVersion
                                                    + "");
                                    leftHardwareManagement0.rl_nickname
                                            .setClickable(true);
                                }

                                // Time sync runs only after the flash succeeds, using goalWalkNum
                                // from onCreateView as the daily target.
                                updateRingTime(goalWalkNum,
                                        isUpdateNewestVersion);
                            }
                        });
            }
        });
    }// 升级手环端固件执行的方法，第一个参数是byte[]固件升级数据，第二个参数是Integer同步最新版本号

    /**
     * Reuses the shared band handle when there is one. Otherwise it searches for the bound id and
     * caches the result in both the field and QuinticBleAPISdk before flashing.
     */
    public void connectFindDevice(final byte[] versionData,
            final Integer isUpdateNewestVersion) {// 重连语句，几个要用接口连接的动作可以重连

        // A cached handle skips the search completely, so the flash starts at once.
        if (MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)) {
            resultDeviceAll = QuinticBleAPISdk.resultDeviceAll;
            connectSDKToUpdateRing(versionData, isUpdateNewestVersion);
        } else {
            final Context context = getActivity();
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
                    .getInstanceFactory(context);
            quinticDeviceFactory.findDevice(blindDeviceId,
                    new QuinticCallback<QuinticDevice>() {
                        @Override
                        public void onError(final QuinticException ex) {
                            new Handler(context.getMainLooper())
                                    .post(new Runnable() {// 运行在UI线程
                                                public void run() {
                                                    // 默认两次
                                            if (countError < 2) {
                                                // The search is retried recursively, and countError
                                                // is raised after the new search is launched.
                                                Log.d("connectFindDevice ex",
                                                        ex.getCode()
                                                                + ex.getMessage());
                                                connectFindDevice(versionData,
                                                        isUpdateNewestVersion);
                                                countError++;
                                            } else {
                                                // After the retries run out, the progress dialog
                                                // closes and both upgrade controls unlock.
                                                Util.Toast(context, "手环连接失败");
                                                dialog.dismiss();
                                                right_hardware_upgrade_tv.setClickable(true);
                                                if (leftHardwareManagement0.rl_nickname != null) {
                                                    leftHardwareManagement0.rl_nickname
                                                            .setClickable(true);
                                                }
                                            }
                                        }
                                    });
                        }

                        public void onComplete(final QuinticDevice resultDevice) {
                            super.onComplete(resultDevice);
                            new Handler(context.getMainLooper())
                                    .post(new Runnable() {// 运行在UI线程
                                                public void run() {
                                                    // The found band is stored in both places, so later
                                                    // upgrades and version reads can skip the search.
                                                    resultDeviceAll = resultDevice;
                                                    QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
                                                    connectSDKToUpdateRing(
                                                            versionData,
                                                            isUpdateNewestVersion);
                                                }
                                            });
                        }
                    });
        }
    }// 第一步找到手环方法,最后回调都是连接固件升级，再处理

    /**
     * Locates the band for reading its version. It has the same caching and retry rules as
     * connectFindDevice, but leads to connectGetVersion instead of a flash.
     */
    public void connectSDKFinddeviceForVersion() {
        if (MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)) {
            resultDeviceAll = QuinticBleAPISdk.resultDeviceAll;
            connectGetVersion();
        } else {
            final Context context = getActivity();
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
                    .getInstanceFactory(context);

            quinticDeviceFactory.findDevice(blindDeviceId,
                    new QuinticCallback<QuinticDevice>() {

                        // Here the success callback is not posted to the main looper; it only
                        // stores the handle and issues the next SDK call, with no view access.
                        public void onComplete(QuinticDevice resultDevice) {
                            super.onComplete(resultDevice);
                            resultDeviceAll = resultDevice;
                            QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
                            connectGetVersion();
                        }

                        @Override
                        public void onError(final QuinticException ex) {
                            new Handler(context.getMainLooper())
                                    .post(new Runnable() {
                                        public void run() {
                                            // 默认两次
                                            if (countError < 2) {
                                                Log.d("connectSDKFinddeviceForVersion ex",
                                                        ex.getCode()
                                                                + ex.getMessage());
                                                connectSDKFinddeviceForVersion();
                                                countError++;
                                            } else {
                                                Util.Toast(context, "手环连接失败");
                                                // On final failure the version label invites the
                                                // user to tap again, and both controls unlock.
                                                if (leftHardwareManagement0.hardware_upgrade_version != null) {
                                                    leftHardwareManagement0.hardware_upgrade_version
                                                            .setText("点击获取版本号");
                                                }
                                                right_hardware_upgrade_tv.setClickable(true);
                                                if (leftHardwareManagement0.rl_nickname != null) {
                                                    leftHardwareManagement0.rl_nickname
                                                            .setClickable(true);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }
    }// 这是获取版本号需要的找到手环方法

    /**
     * Reads the firmware version from the connected band. It retries on error up to the shared
     * limit, and on success unlocks the controls and hands the version to the server check.
     */
    public void connectGetVersion() {
        final Context context = getActivity();

        // Requires resultDeviceAll to be set, either by connectSDKFinddeviceForVersion or from the
        // shared cache.
        resultDeviceAll.getFirmwareVersion(new QuinticCallback<Integer>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(QuinticException ex) {
                new Handler(context.getMainLooper()).post(new Runnable() {// 运行在UI线程
                            public void run() {

                                // 默认两次
                                if (countError < 2) {
                                    countError++;
                                    connectGetVersion();
                                } else {
                                    Util.Toast(getActivity(), "连接手环失败");

                                    // 放开left,right禁用的
                                    if (leftHardwareManagement0.hardware_upgrade_version != null) {
                                        leftHardwareManagement0.hardware_upgrade_version
                                                .setText("点击获取版本号");
                                    }
                                    right_hardware_upgrade_tv
                                            .setClickable(true);
                                    if (leftHardwareManagement0.rl_nickname != null) {
                                        leftHardwareManagement0.rl_nickname
                                                .setClickable(true);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onComplete(Integer resultInt) {

                final Integer for_result = resultInt;

                new Handler(context.getMainLooper()).post(new Runnable() {// 运行在UI线程
                            public void run() {
                                // 放开left,right禁用的
                                right_hardware_upgrade_tv.setClickable(true);
                                if (leftHardwareManagement0.rl_nickname != null) {
                                    leftHardwareManagement0.rl_nickname
                                            .setClickable(true);
                                }

                                Integer nowSystemNum0 = for_result;
                                // The band can report the version as a signed byte; for example,
                                // -1 becomes 255 before it is sent to the server.
                                nowSystemNum0 = nowSystemNum0 < 0 ? (nowSystemNum0 + 256)
                                        : nowSystemNum0;
                                updateRingMethod(nowSystemNum0);
                            }
                        });
            }
        });

    }


}
