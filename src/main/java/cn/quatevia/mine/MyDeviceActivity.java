/*
 * Device page with unbind, bind and firmware update actions. Unbinding sends the stored access
 * token through ProtocolUtil.cancelBindDevice, and CancelBindDeviceCallback handles the reply.
 * Binding opens StartBindingDeviceActivtiy_. Updating gathers the device serial, serial type and
 * address from the bind preferences and the token and sport number from the user preferences, then
 * starts a FirmwareUpdateUtil run.
 */
package cn.quatevia.mine;

import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.FirmwareUpdateUtil;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.event.CancelBindDevice;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.calnenix.baiduwallet.network.WalletUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_device)
public class MyDeviceActivity extends BaseActivity implements NaviBarCallback {

    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.my_device_main_layout)
    LinearLayout mainPage;
    @Pref
    UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @Click(R.id.cancel_bind_device)
    void onCancelBindDeviceClick() {
        // The outcome is handled in CancelBindDeviceCallback, not in this method.
        ProtocolUtil.cancelBindDevice(this, userPref.accessToken().get(),
                new CancelBindDeviceCallback());
    }

    /**
     * Handles the JSON reply to the unbind request. ProtocolUtil.isSuccess decides between the
     * success and failure branches.
     */
    class CancelBindDeviceCallback extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject response) {
            if (ProtocolUtil.isSuccess(response)) {
                // On success the wallet preferences are cleared first, then a toast is shown and a
                // CancelBindDevice event is posted through Util.eventPost.
                WalletUtil.clearSharedPreferencesFox(MyDeviceActivity.this);
                Util.showToast(MyDeviceActivity.this, getString(R.string.unbind_success));
                Util.eventPost(new CancelBindDevice());
            }
            else {
                // Any reply that isSuccess rejects only shows the failure toast, and nothing is
                // cleared.
                Util.showToast(MyDeviceActivity.this, getString(R.string.unhind_failed));
            }
        }

    }

    @Override
    protected void initActivityName() {
        this.activityName = MyDeviceActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {
        // Always uses the fixed login background rather than the shared transition drawable.
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

    // 跳转到开始绑定设备的页面
    @Click(R.id.bind_device)
    void onBindDeviceClick() {
        Util.startActivity(this, StartBindingDeviceActivtiy_.class);
    }

    @Click(R.id.update_device)
    void onUpdate() {
        // The stored device serial is passed as the current firmware version. When
        // ValidatingUtil.isEmpty reports it empty, no update is attempted and a toast explains
        // why.
        String currVersion = deviceBindPref.deviceSerial().get();
        if (!ValidatingUtil.isEmpty(currVersion)) {
            String target = userPref.sportNum().get();
            FirmwareUpdateUtil firmwareUpdateUtil = new FirmwareUpdateUtil(MyDeviceActivity.this,
                    userPref.accessToken().get(), currVersion,
                    deviceBindPref.serialType().get(),
                    Integer.parseInt(target),
                    deviceBindPref.deviceAddress().get(), new FirmwareUpdateUtil.IFirmwareUpdate() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onProgress(int progressPercent) {

                        }

                        @Override
                        public void onNewVersionNotExist() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
            firmwareUpdateUtil.startUpdate();
        }
        else {
            Util.showToast(MyDeviceActivity.this, getString(R.string.no_bond_no_update));
        }
    }
}
