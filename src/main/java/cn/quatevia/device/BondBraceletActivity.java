/*
 * Binds the bracelet picked on the search screen, held in QuinticBleAPISdk.resultDevice, to the
 * user's account. A tap on the bind button starts a chain of BLE reads, each begun from the
 * previous step's success callback; the results are kept in fields and sent with
 * ProtocolUtil.bindBracelet, and BindDeviceMsgHanlder takes the reply. After a successful reply
 * the values are stored in deviceBindPref and the bracelet gets the current time and step target.
 * Its data may be cleared when the server asks for a reset, and generation 3 and later devices
 * fetch and sync smart alarm settings before handleBindSuccess moves on. The navigation bar, back
 * key and rescan link lead to the binding-start or search screens.
 */
package cn.quatevia.device;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogNotification;
import cn.quatevia.event.BindBraceletEvent;
import cn.quatevia.event.RescanDeviceEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.ImprovePersoninfoActivity_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.CardZoneCode;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_bond_bracelet)
public class BondBraceletActivity extends BaseActivity implements NaviBarCallback{
    /**
     * Used as the log tag and, through initActivityName, as this screen's activityName.
     */
    static String TAG = BondBraceletActivity.class.getName();

    /**
     * The flags isNoSyncDevice, isSetting and isMyDevice are only forwarded as intent extras to
     * the screens opened from here; after a successful bind, isMyDevice is sent as true instead.
     */
    @Extra
    boolean isNoSyncDevice;
    @Extra
    boolean isSetting;
    @Extra
    boolean isMyDevice;

    /**
     * Chooses the screen shown after a successful bind: 2 leads to the device info screen, and any
     * other value leads to the profile screen or the binding-start screen.
     */
    @Extra
    int deveiceFlag;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.bond_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.iv_bonded_bracelet)
    ImageView ivBondedBracelet;

    /**
     * Bind data gathered by the chain started in onToBind. Each step stores its value here so that
     * the bind request and BindDeviceMsgHanlder can read it later.
     */
    int deviceGeneration;
    int deviceVersion;
    private String deviceAddress;
    private String deviceSerial;
    private String cardZone;
    private String cardZoneCode;
    private String cardNo;
    private String psn;

    /**
     * Set when binding starts and cleared by handleError or handleBindSuccess. While it is true,
     * further taps on the bind button are ignored.
     */
    private boolean isBinding = false;
    SSDialogNotification dialogNotification;
    /**
     * One handler instance receives the reply to whichever bindBracelet variant the chain sends.
     */
    BindDeviceMsgHanlder bindDeviceMsgHanlder = new BindDeviceMsgHanlder();

    /**
     * Posts RescanDeviceEvent and reopens the search screen with SearchFlag 2 and the three flags.
     * CLEAR_TOP drops activities above an existing instance of that screen, and finish removes
     * this one.
     */
    private void toRescan() {
        Util.eventPost(new RescanDeviceEvent());

        Intent intent = new Intent(this, SearchingBraceletActivity_.class);
        intent.putExtra("isSetting", isSetting);
        intent.putExtra("isNoSyncDevice", isNoSyncDevice);
        intent.putExtra("isMyDevice",isMyDevice);
        intent.putExtra("SearchFlag", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The navigation bar's left button returns to the binding-start screen, aborts pending work on
     * the BLE device factory when one is available, then closes this screen.
     */
    @Override
    public void onLeftBtnClick() {
        Intent intent = new Intent(this, StartBindingDeviceActivtiy_.class);
        intent.putExtra("isSetting", isSetting);
        intent.putExtra("isNoSyncDevice", isNoSyncDevice);
        intent.putExtra("isMyDevice", isMyDevice);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
        if(quinticDeviceFactory != null) {
            quinticDeviceFactory.abort();
        }

        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    /**
     * Uses the shared background drawable from BgTransitionUtil when one is set; otherwise the
     * layout background stays.
     */
    @Override
    protected void setActivityBg() {
        if(BgTransitionUtil.bgDrawable!=null)
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
    }

    /**
     * When backKeyHandler consumes the key, returns true so the default handling does not also
     * run; otherwise the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!backKeyHandler.handle(keyCode,event))
            return super.onKeyDown(keyCode,event);
        return true;
    }

    private BackKeyHandler backKeyHandler = new BackKeyHandler();

    /**
     * The back key leads to the same screen as the left navigation button, but the device factory
     * is not aborted.
     */
    private class BackKeyHandler extends BackKeyHandlerSimpleImp{
        @Override
        protected boolean handleBackKey() {
            Intent intent = new Intent(BondBraceletActivity.this, StartBindingDeviceActivtiy_.class);
            intent.putExtra("isSetting", isSetting);
            intent.putExtra("isNoSyncDevice", isNoSyncDevice);
            intent.putExtra("isMyDevice", isMyDevice);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();

            return true;
        }
    }

    /**
     * Generation 3 and later devices show the bonded_3 image instead of the layout's default.
     */
    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        if(QuinticBleAPISdk.resultDevice.getGeneration()>=3){
            ivBondedBracelet.setImageResource(R.drawable.bonded_3);
        }
    }

    @Click(R.id.tv_bond_left_text)
    void onRescanClick() {
        toRescan();
    }

    /**
     * Entry to the bind chain. It reads the serial, then the version, then for generation 3 the
     * card zone, card number and PSN; each read starts in the previous step's success callback.
     */
    @Click(R.id.bond_btn)
    void onToBind() {
        if (isBinding) {
            return;
        }

        isBinding = true;

        // Address and generation are captured once here, and the later callbacks use these copies.
        deviceAddress = QuinticBleAPISdk.resultDevice.getAddress();
        deviceGeneration = QuinticBleAPISdk.resultDevice.getGeneration();

        dialogNotification = new SSDialogNotification(BondBraceletActivity.this,false);
        dialogNotification.setStringTitle("正在绑定");
        dialogNotification.setStringContent("正在绑定");
        // The user cannot dismiss the dialog. It is closed by handleError or by the smart alarm
        // sync callbacks.
        dialogNotification.setCanceledOnTouchOutside(false);
        dialogNotification.setCancelable(false);
        dialogNotification.show();
        getDeviceSerial();
    }

    /**
     * First step: reads the serial and moves on to the version read. If the read fails,
     * handleError ends the attempt before any bind request is sent.
     */
    private void getDeviceSerial() {
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.getDeviceSerial(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceSerial() {
                @Override
                public void onSucess(String serial) {
                    Log.d(TAG, "get serail " + serial);

                    deviceSerial = serial;
                    getDeviceVersion();
                }

                @Override
                public void onError() {
                    handleError(true);
                }
            });
        }
    }

    /**
     * Second step. A failed version read also ends the attempt without a bind request.
     */
    private void getDeviceVersion() {
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.getDeviceVersion(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceVersion() {
                @Override
                public void onSuccess(int version) {
                    Log.d(TAG, "get version " + version);

                    deviceVersion = version;

                    // Only a generation of exactly 3 reads card data. For example, generation 2 or
                    // 4 goes straight to the plain bind request with address, serial and
                    // generation.
                    if(deviceGeneration ==3) {
                        getDeviceCardZone();
                    } else
                    {
                        ProtocolUtil.bindBracelet(BondBraceletActivity.this, bindDeviceMsgHanlder,
                                userPref.accessToken().get(), deviceAddress, deviceSerial,deviceGeneration);
                    }
                }

                @Override
                public void onError() {
                    handleError(true);
                }
            });
        }
    }

    /**
     * The zone code read gives both the zone code sent to the server and the card type used for
     * the card number read.
     */
    private void getDeviceCardZone() {
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.getDeviceCardZone(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceCardZone() {
                @Override
                public void onSuccess(CardZoneCode result) {
                    cardZone =  result.getZoneCode();
                   cardZoneCode = BTSyncTool.getCardZoneCode(cardZone);
                    getDeviceCardNo(BTSyncTool.getCardType(cardZone));
                }

                @Override
                public void onError() {
                    // When a card read fails, the bind request still goes out without card fields.
                    // handleError clears isBinding and the dialog, while BindDeviceMsgHanlder
                    // still handles the reply.
                    ProtocolUtil.bindBracelet(BondBraceletActivity.this, bindDeviceMsgHanlder,
                           userPref.accessToken().get(), deviceAddress, deviceSerial,deviceGeneration);
                    handleError(false);
                }
            });
        }
    }

    /**
     * The cardType comes from BTSyncTool.getCardType applied to the zone code read in the previous
     * step.
     */
    private void getDeviceCardNo(int cardType) {
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.getDeviceCardNo(this, QuinticBleAPISdk.resultDevice, cardType, new BTSyncTool.IGetDeviceCardNo() {
                @Override
                public void onSuccess(String result) {
                    cardNo = result;
                    getDevicePSN();
                }

                @Override
                public void onError() {
                    ProtocolUtil.bindBracelet(BondBraceletActivity.this, bindDeviceMsgHanlder,
                            userPref.accessToken().get(), deviceAddress, deviceSerial,deviceGeneration);
                    handleError(false);
                }
            });
        }
    }

    /**
     * Last step of the chain. On success it sends the full bind request with PSN, card number and
     * zone code.
     */
    private void getDevicePSN() {
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.getDeviceCardPSN(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceCardPSN() {
                @Override
                public void onSuccess(String result) {
                    psn = result;
                    ProtocolUtil.bindBracelet(BondBraceletActivity.this, bindDeviceMsgHanlder,
                            userPref.accessToken().get(), deviceAddress, deviceSerial, deviceGeneration,psn,cardNo,cardZoneCode);
                }

                @Override
                public void onError() {
                    ProtocolUtil.bindBracelet(BondBraceletActivity.this, bindDeviceMsgHanlder,
                            userPref.accessToken().get(), deviceAddress, deviceSerial,deviceGeneration);
                    handleError(false);
                }
            });
        }
    }

    /**
     * Posts the device generation in a BindBraceletEvent, then routes by deveiceFlag and the
     * nickname. A flag of 2 shows a toast and opens device info. Otherwise an empty nickname opens
     * the profile screen with isBindSuccess, and a set nickname reopens the binding-start screen
     * marked as my device.
     */
    void handleBindSuccess(){
        BindBraceletEvent bindBraceletEvent = new BindBraceletEvent(QuinticBleAPISdk.resultDevice.getGeneration());
        Log.w("network_log","QuinticBleAPISdk.resultDevice.getGeneration())=" + QuinticBleAPISdk.resultDevice.getGeneration());
        Util.eventPost(bindBraceletEvent);
        if (deveiceFlag == 2) {
            Util.showToast(this, getString(R.string.bond_bind_success));
            Util.startActivity(this,DeviceInfoActivity_.class);
            finish();
        }
        else {
            // TextUtils.isEmpty treats null and "" alike, so a missing nickname also leads to the
            // profile screen.
            if(TextUtils.isEmpty(userPref.nickname().get())) {
                Intent intent = new Intent(this, ImprovePersoninfoActivity_.class);
                intent.putExtra("isBindSuccess",true);
                startActivity(intent);
                finish();
            } else{
                Intent intent = new Intent(this, StartBindingDeviceActivtiy_.class);
                intent.putExtra("isSetting", isSetting);
                intent.putExtra("isNoSyncDevice", isNoSyncDevice);
                intent.putExtra("isMyDevice", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        isBinding = false;
    }

    /**
     * Makes the bind button usable again and closes the progress dialog if it is showing.
     */
    void handleError(boolean isShownHint) {
        isBinding = false;

        if (dialogNotification != null && dialogNotification.isShowing()) {
            dialogNotification.dismiss();
        }
    }

    /**
     * Handles the server's reply to the bind request, whichever variant was sent.
     */
    private class BindDeviceMsgHanlder extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            // Bind values are saved before the bracelet steps, because findDevice and the
            // generation checks below read them back from deviceBindPref.
            if(ProtocolUtil.isSuccess(resp)) {
                deviceBindPref.deviceAddress().put(deviceAddress);
                deviceBindPref.deviceSerial().put(deviceSerial);
                deviceBindPref.deviceVersion().put(deviceVersion);
                deviceBindPref.deviceGeneration().put(deviceGeneration);

                boolean needReset = false;
                // A missing or unreadable "reset" leaves needReset false. The final copy lets the
                // anonymous callback read the value.
                if(resp.has("reset")) {
                    try {
                        needReset = resp.getBoolean("reset");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final boolean isNeedReset = needReset;

                // The step target is stored as text, so "8000" becomes 8000. It is written to the
                // bracelet along with the current time.
                int target = Integer.parseInt(userPref.sportNum().get());

                if (QuinticBleAPISdk.resultDevice != null) {
                    BTSyncTool.setBTProperty(BondBraceletActivity.this, QuinticBleAPISdk.resultDevice, new Date(), target, new BTSyncTool.ISetBTProperty() {
                        @Override
                        public void onSuccess() {
                            // With reset, the bracelet's data is cleared first through
                            // RemoveStespsDeviceCallback. Without reset, generation 3 and later
                            // fetch the smart alarm settings, and older generations finish at
                            // once.
                            if (isNeedReset) {
                                String address = deviceBindPref.deviceAddress().get();
                                if (address != null && !address.isEmpty()) {
                                    BTSyncTool.findDevice(BondBraceletActivity.this, new RemoveStespsDeviceCallback(), address, 1);
                                }
                            } else {
                                if(deviceBindPref.deviceGeneration().get()>=3){
                                    ProtocolUtil.getSmartAlarmSettings(BondBraceletActivity.this,
                                            new GetSmartAlarmSettingsHanlder(),userPref.accessToken().get());
                                } else {
                                    // handleBindSuccess shows a toast and starts activities, so it
                                    // is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleBindSuccess();
                                        }
                                    });
                                }

                            }
                        }

                        // Failing to set the time and target still completes the bind; the reset
                        // and the alarm sync are skipped.
                        @Override
                        public void onError() {
                            Log.d(TAG, "verify bracelt time error");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleBindSuccess();
                                }
                            });
                        }
                    });
                }

            }
            else {
                // A failed reply ends the bind attempt through handleError.
                handleError(true);
            }
        }
    }

    /**
     * Clears the found bracelet's data. A successful clear continues as the no-reset path does,
     * with the alarm sync for generation 3 and later. A failed find or clear goes straight to
     * handleBindSuccess.
     */
    private  class  RemoveStespsDeviceCallback implements BTSyncTool.IFindDevice{
        @Override
        public void onSuccess(QuinticDevice dev) {
            dev.clearData(new QuinticCallback<Boolean>() {
                @Override
                public void onComplete(Boolean aBoolean) {
                    super.onComplete(aBoolean);
                    Log.i(TAG, "清空手环步数成功");
                    if(deviceBindPref.deviceGeneration().get()>=3) {
                        ProtocolUtil.getSmartAlarmSettings(BondBraceletActivity.this,
                                new GetSmartAlarmSettingsHanlder(), userPref.accessToken().get());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleBindSuccess();
                            }
                        });
                    }
                }

                @Override
                public void onError(QuinticException e) {
                    super.onError(e);
                    Log.e(TAG, "清空手环步数失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleBindSuccess();
                        }
                    });
                }
            }, 5, 0);
        }

        @Override
        public void onError() {
            Log.e(TAG, "清空手环步数失败");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBindSuccess();
                }
            });
        }
    }

    /**
     * Fetches the user's smart alarm settings from the server and writes them to the bracelet
     * through SyncSmartAlarmSettings_. Both completion and error close the dialog and finish the
     * bind, so a failed sync never fails binding.
     */
    private class GetSmartAlarmSettingsHanlder extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                SyncSmartAlarmSettings_ saSettings =
                        SyncSmartAlarmSettings_.getInstance_(BondBraceletActivity.this);
                saSettings.init(BondBraceletActivity.this, userPref.accessToken().get(),
                        new SyncSmartAlarmSettings.ISyncSmartAlarmSettings() {
                            @Override
                            public void onComplete() {
                                Log.i(TAG, "save smart alarm settings ok");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogNotification.dismiss();
                                        handleBindSuccess();
                                    }
                                });
                            }

                            // Progress is only logged; the runnable posted to the UI thread has an
                            // empty body.
                            @Override
                            public void onProgress(int percent) {
                                Log.i(TAG, "save smart alarm settings progress" + percent + "%");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public int onError(String error) {
                                Log.e(TAG, "save smart alarm settings error:" + error);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogNotification.dismiss();
                                        handleBindSuccess();
                                    }
                                });
                                return 0;
                            }
                        }, resp);
                saSettings.startSyncSmartAlarmSettings();
            } else {
                // Without a successful settings reply, binding completes directly and the sync is
                // skipped.
                handleBindSuccess();
            }
        }
    }
}
