/*
 * Shows the signed-in user's avatar, nickname, points total and unread-message dot, and sends each
 * menu row to its own screen. The points are fetched again and the dot re-read from preferences in
 * onResume and whenever the tab is shown through onHiddenChanged. The goal and smart-alert rows
 * depend on the bound device stored in deviceBindPref. When that is missing, or is not generation
 * 3 for alerts, they ask the server for the bound-device list. BindDeviceListCallback then stores
 * the first device and opens the BMI screen, or shows the bind dialog. The alert row's visibility
 * follows the stored generation and any GenerationChangeEvent received between onActivityCreated
 * and onDestroyView.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.discover.DiscoverGroupActivity_;
import cn.quatevia.event.GenerationChangeEvent;
import cn.quatevia.message.MessageTypeListActivity_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.MyPoints;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.setting.TencentBindActivity_;
import cn.quatevia.setting.WeChatBindActivity_;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_mine_tab)
public class MineTabFragment extends Fragment {
    /**
     * Used both as the log tag and as the page name given to the analytics onPageStart/onPageEnd
     * pair, so both calls report the same page.
     */
    private static String TAG = MineTabFragment.class.getName();

    @Pref
    IntroPref_ introPref;

    @ViewById(R.id.avatar)
    ImageView avatar;

    @ViewById(R.id.nick_name)
    TextView tvNickName;

    @ViewById(R.id.acc_points)
    TextView tvAccPoints;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @ViewById(R.id.left_message_dot)
    View messageDot;

    @ViewById(R.id.ll_alarm)
    LinearLayout llAlarm;
    private boolean isShowThreeGenerationNotBondError = false;
    /**
     * One handler instance serves both the goal and alarm clicks, so a response is handled the
     * same way whichever click sent the request.
     */
    private BindDeviceListCallback bindDeviceListCallback = new BindDeviceListCallback();

    @Click(R.id.left_notify)
    void clickNotify() {
        Util.startActivity(getActivity(), MessageTypeListActivity_.class);
    }

    @Click(R.id.my_account)
    void onMyAccountClick() {
        Util.startActivity(getActivity(), MyAccountActivity_.class);
    }

    @Click(R.id.my_group)
    void onMyGroupClick() {
        DiscoverGroupActivity_.intent(this)
                .showCorpTeam(true)
                .onlyShowMyCorpTeam(true)
                .start();
    }

    @Click(R.id.my_exchange)
    void onMyExchangeClick() {
        Intent intent = new Intent(getActivity(),WebViewActivity_.class);
        intent.putExtra("url","http://api.example/web/mall/exchange");
        intent.putExtra("title",getString(R.string.my_exchange));
        startActivity(intent);
    }

    @Click(R.id.my_device)
    void onMyDeviceClick() {
        // Unlike the launch from the bind dialog, this one also sets isMyDevice, so the binding
        // screen can tell the two entry points apart.
        Intent intent = new Intent(getActivity(), StartBindingDeviceActivtiy_.class);
        intent.putExtra("isSetting", true);
        intent.putExtra("isNoSyncDevice", true);
        intent.putExtra("isMyDevice", true);
        getActivity().startActivity(intent);
    }

    @Click(R.id.my_goal)
    void onMyGoalClick() {
        // Any stored device address counts as bound and opens BMI directly. Otherwise the list
        // request goes out, and its callback decides between storing the first device and opening
        // BMI, or showing the bind dialog.
        if (!ValidatingUtil.isEmpty(deviceBindPref.deviceAddress().get())) {
            Intent intent = new Intent(getActivity(), BMIActivity_.class);
            intent.putExtra("isSetting", true);
            startActivity(intent);
        } else {
            ProtocolUtil.bindDeviceList(getActivity(), userPref.accessToken().get(), bindDeviceListCallback);
        }
    }

    @Click(R.id.my_setting)
    void onMySettingClick() {
        Util.startActivity(getActivity(), MySettingActivity_.class);
    }

    @Click(R.id.ll_alarm)
    void onAlarm(){
        // With Bluetooth off, only the prompt dialog appears and no analytics event is recorded.
        if (BluetoothUtil.isBlueToothEnabled(getActivity())){
            // The alert screen needs a stored address and generation 3. For no address or any
            // other generation, the device list is refreshed instead, which may store a new
            // generation.
            if (!ValidatingUtil.isEmpty(deviceBindPref.deviceAddress().get()) && deviceBindPref.deviceGeneration().get() == 3){
                Util.startActivity(getActivity(), MySmartAlertActivity_.class);
            }else{
                isShowThreeGenerationNotBondError = true;
                ProtocolUtil.bindDeviceList(getActivity(), userPref.accessToken().get(), bindDeviceListCallback);
            }
            // Recorded on every click made while Bluetooth is on, whether or not the alert screen
            // opened.
            MobclickAgent.onEvent(getActivity(),"smart_remind_click","智能提醒");
        }else{
            showOpenBTDialog();
        }
    }

    void showOpenBTDialog(){
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                BluetoothUtil.openBluetooth(getActivity());
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Started through the host activity, so request code 1001 comes back to the
                // activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, 1001);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogYesNo.setStringTitle("智能提醒设置");
        dialogYesNo.setStringContent("需打开手机蓝牙功能后才能进行设置");
        dialogYesNo.setStringConfirm("开启");
        dialogYesNo.setStringCancel("取消");
        dialogYesNo.show();
    }

    @Click(R.id.my_wechatsport)
    void onWXSprotClick() {
        Util.startActivity(getActivity(), WeChatBindActivity_.class);
    }

    @Click(R.id.my_qq_health)
    void onQQHealthClick() {
        Util.startActivity(getActivity(), TencentBindActivity_.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs here and again in every onResume. Registering here pairs with the unregister
        // in onDestroyView, so events only arrive while the views they update exist.
        initUI();
        Util.eventRegister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.eventUnregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by show/hide gets this call instead of onResume, so the points and
        // message-dot refresh from onResume is repeated here each time the tab becomes visible.
        if (!hidden) {
            showIntroDialog();
            //更新积分数据
            ProtocolUtil.getMyPionts(getActivity(),new RowMessageHandler() {
                @Override
                protected void handleResp(String resp) {
                    MyPoints result = (new Gson()).fromJson(resp, MyPoints.class);
                    if (Constant.RES_SUCCESS.equals(result.returnCode)) {
                        // An empty point string leaves the total already on screen unchanged.
                        if (!result.point.isEmpty()) {
                            tvAccPoints.setText(String.format(getString(R.string.my_point), result.point));
                        }
                    }
                }
            },userPref.accessToken().get());
            // The dot reflects only the stored isHaveMessage flag; no request checks for new
            // messages here.
            if (userPref.isHaveMessage().get()) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新积分数据
        ProtocolUtil.getMyPionts(getActivity(),new RowMessageHandler() {
            @Override
            protected void handleResp(String resp) {
                MyPoints result = (new Gson()).fromJson(resp, MyPoints.class);
                if (Constant.RES_SUCCESS.equals(result.returnCode)) {
                    if (!result.point.isEmpty()) {
                        tvAccPoints.setText(String.format(getString(R.string.my_point), result.point));
                    }
                }
            }
        },userPref.accessToken().get());
        if (userPref.isHaveMessage().get()) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
        // Pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        initUI();
    }

    public void initUI() {
        // An empty stored avatar URL leaves the current image in place, while the nickname is
        // always overwritten, even with an empty value.
        if (!userPref.avatar().get().isEmpty()) {
            ImageLoader.getInstance().displayImage(userPref.avatar().get(), avatar, ImageLoaderUtil.getAvatarOptionsInstance());
        }
        tvNickName.setText(userPref.nickname().get());
        // The same rule as onEventMainThread: only generation 3 shows the alert row, and any other
        // stored value hides it.
        if (deviceBindPref.deviceGeneration().get() == 3){
            llAlarm.setVisibility(View.VISIBLE);
        }else{
            llAlarm.setVisibility(View.GONE);
        }
    }

    void showBindDeviceDialog() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
                // This launch leaves out isMyDevice, unlike onMyDeviceClick.
                Intent intent = new Intent(getActivity(), StartBindingDeviceActivtiy_.class);
                intent.putExtra("isSetting", true);
                intent.putExtra("isNoSyncDevice", true);
                getActivity().startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        dialogYesNo.setStringTitle(getString(R.string.bind_dialog_title));
        dialogYesNo.setStringContent(getString(R.string.bind_dialog_content));
        dialogYesNo.setIntImg(R.drawable.device_bind_msg);
        dialogYesNo.setStringCancel(getString(R.string.cancel));
        dialogYesNo.setStringConfirm(getString(R.string.to_bind));
        dialogYesNo.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @AfterViews
    void onInit() {

    }

    void showIntroDialog() {
        // The flag is written only from the dialog's click callback, so until the user clicks it
        // the intro is offered each time the tab is shown.
        if (!introPref.isShowIntroMine().get()) {
            IntroDialog dialog = new IntroDialog(getActivity(), new IntroDialog.Callback() {
                @Override
                public void onClick() {
                    introPref.isShowIntroMine().put(true);
                }
            });
            dialog.setIntroResId(R.drawable.intro_mine);
            // Skips showing on a finishing activity. The flag stays unset, so the intro is offered
            // again later.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Called on the main thread for each GenerationChangeEvent posted while registered, so the
     * alert row tracks a generation change without waiting for onResume.
     */
    public void onEventMainThread(GenerationChangeEvent event) {
        if (event.mGeneration == 3) {
            llAlarm.setVisibility(View.VISIBLE);
        } else {
            llAlarm.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the bound-device list for both the goal and alarm clicks, always ending in the BMI
     * screen or the bind dialog when the response is a success.
     */
    class BindDeviceListCallback extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            try {
                // Non-success responses are dropped: nothing is stored, no dialog appears and no
                // screen opens.
                if (ProtocolUtil.isSuccess(resp)) {
                    if (resp.has("devices")) {
                        JSONArray bindDeviceList = (JSONArray) resp.get("devices");
                        if (bindDeviceList != null && bindDeviceList.length() > 0) {
                            // Only index 0 is used. With two bound devices, just the first one's
                            // MAC, serial, bind time and generation are stored.
                            JSONObject device = (JSONObject) bindDeviceList.get(0);
                            Log.d(TAG, "my bind device " + device.getString("deviceMac"));
                            deviceBindPref.deviceAddress().put(device.getString("deviceMac"));
                            deviceBindPref.deviceSerial().put(device.getString("deviceSerial"));
                            deviceBindPref.bindDt().put(device.getLong("bindTime"));
                            String generationStr = device.getString("generation");
                            // An empty generation string keeps the previously stored generation,
                            // so the alert row keeps its old visibility.
                            if (generationStr != null && !generationStr.isEmpty()) {
                                int generation = Integer.parseInt(generationStr);
                                deviceBindPref.deviceGeneration().put(generation);
                            }
                            Intent intent = new Intent(getActivity(), BMIActivity_.class);
                            intent.putExtra("isSetting", true);
                            startActivity(intent);
                        } else {
                            // An empty list clears every bind preference before asking the user to
                            // bind. A response without a "devices" key shows the same dialog but
                            // leaves the stored values as they are.
                            deviceBindPref.clear();
                            showBindDeviceDialog();
                        }
                    } else {
                        showBindDeviceDialog();
                    }
                }
            }catch (JSONException ex){
                // A missing field makes getString or getLong throw here. Any preference written
                // before the failing field keeps its new value, and neither the dialog nor the BMI
                // screen appears.
                Log.e(TAG,"check bind device error "+ex.getMessage());
            }
        }
    }
}
