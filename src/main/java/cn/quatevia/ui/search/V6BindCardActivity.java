/*
 * Binds the stored BLE band to the user's wallet account while a frame animation loops. onInit
 * starts the animation and looks the device up by its saved address. On success, the device is
 * cached in the static resultDevice field and getCardNumber runs on the main thread. For type 2 a
 * key string is read first; then getCardId reads the card number and sends the token, address,
 * serial, card number, key and type in the bind request. The reply triggers a toast, saves the
 * type to two preference stores and closes the screen, and onDestroy ends the animation loop.
 */
package cn.quatevia.ui.search;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.network.Protocol;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.headwallet.network.HeadWalletUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Des:绑定卡片
 */
@EActivity(R.layout.v6_search_bind_bus)
public class V6BindCardActivity extends BaseActivity {

    @ViewById(R.id.v6_bind_animation)
    ImageView imageView;

    /**
     * Holds the next frame to show. The handler wraps it back to 0 after 11, so it stays within
     * the 12 entries of mResDrawable.
     */
    public int index = 0;
    public int[] mResDrawable = {R.drawable.search1,  R.drawable.search2, R.drawable.search3, R.drawable.search4, R.drawable.search5, R.drawable.search6, R.drawable.search7, R.drawable.search8, R.drawable.search9, R.drawable.search10, R.drawable.search11, R.drawable.search12};

    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    UserPref_ userPref;

    /**
     * Stays null unless type is 2 and the key read succeeds, and is passed as is to the bind
     * request.
     */
    String keyData;
    String deviceCardId;

    // 获取卡号类型
    @Extra
    int type;

    /**
     * While true, the animation handler keeps re-posting itself. onDestroy clears it.
     */
    boolean isShow;

    @Override
    protected void initActivityName() {

    }

    @Override
    protected void setActivityBg() {

    }

    @AfterViews
    void onInit() {

        isShow = true;
        imageView.setBackgroundResource(R.drawable.search1);
        // The first frame, search1, is set directly here. The first message, 100 ms later, shows
        // mResDrawable[0], which is the same image, so it stays up about 200 ms before search2
        // appears.
        handler.sendEmptyMessageDelayed(111, 100);

        QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
        // Both callbacks post to the main looper before updating shared state or showing a toast.
        quinticDeviceFactory.findDevice(deviceBindPref.deviceAddress().get(), new QuinticCallback<QuinticDevice>() {
            @Override
            public void onComplete(final QuinticDevice resultDevice) {
                super.onComplete(resultDevice);

                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // 代表需要缓存设备信息
                        QuinticBleAPISdk.resultDevice = resultDevice;
                        getCardNumber();

                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {

                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // After a failed lookup the animation keeps running and the screen stays
                        // open.
                        Util.showV6Toast(V6BindCardActivity.this, "绑卡失败！");
                    }
                });

            }
        });

    }

    /**
     * 获取钥匙串
     */
    void getCardNumber() {

        // Only type 2 reads the key string, and other types go straight to the card read with
        // keyData left null. For type 2 with no cached device, neither step runs.
        if (type == 2) {

            if (QuinticBleAPISdk.resultDevice != null) {

                QuinticBleAPISdk.resultDevice.catchKeyNumber(type, new QuinticCallback<String>() {
                    @Override
                    public void onComplete(final String result) {
                        super.onComplete(result);
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // Appending "" turns a null result into the text "null" instead of
                                // leaving it null.
                                keyData = result + "";
                                getCardId();

                            }
                        });

                    }

                    @Override
                    public void onError(QuinticException ex) {

                        // A failed key read still goes on to the card read, so the bind request
                        // receives keyData as null. Unlike the success path, this call is not
                        // posted to the main looper.
                        getCardId();

                    }
                });

            }
        } else {
            getCardId();
        }

    }

    void getCardId() {
        // With no cached device, nothing is requested and the screen stays on the animation.
        if (QuinticBleAPISdk.resultDevice != null) {

            QuinticBleAPISdk.resultDevice.getCardNo(type, new QuinticCallback<String>() {
                @Override
                public void onComplete(final String result) {
                    super.onComplete(result);
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // As with keyData, a null result becomes "null", so the empty check
                            // below matches only an empty string.
                            deviceCardId = result + "";

                            ProtocolUtil.bindWallet(V6BindCardActivity.this, new Protocol.CallBack() {
                                @Override
                                public void getMessage(String infomation, String url) {
                                    // A non-empty card number gets the success message. An empty
                                    // one gets the message asking the user to activate the card.
                                    if (deviceCardId != null && !deviceCardId.equals("")) {
                                        HeadWalletUtil.ToastTime(V6BindCardActivity.this, "刷刷钱包绑定成功，请点击同步刷刷手环余额按钮同步最新手余额");
                                    } else {
                                        HeadWalletUtil.ToastTime(V6BindCardActivity.this, "刷刷钱包绑定成功，卡片尚未激活，请点击激活卡片按钮激活");
                                    }
                                    // The type is written both to the file named by
                                    // Constant.getSharedFileKeyName, under the key deviceCityType,
                                    // and to deviceBindPref. commit writes synchronously, before
                                    // finish.
                                    SharedPreferences sp = getSharedPreferences(Constant.getSharedFileKeyName(V6BindCardActivity.this), MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putInt("deviceCityType", type);
                                    edit.commit();

                                    deviceBindPref.deviceCityType().put(type);
                                    finish();
                                }
                            }, userPref.accessToken().get(), deviceBindPref.deviceAddress().get(), deviceBindPref.deviceSerial().get(), deviceCardId, keyData, type);

                        }
                    });

                }

                @Override
                public void onError(QuinticException ex) {

                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Util.showV6Toast2(V6BindCardActivity.this, "绑卡失败！");
                            // Unlike a failed device lookup, a failed card read closes the screen.
                            finish();
                        }
                    });

                }
            });

        }

    }

    /**
     * 轮询动画handler定时发送
     */
    CalneNixHandler handler = new CalneNixHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:

                    // With index 11, frame search12 is shown, index becomes 12 and is reset to 0,
                    // so the next tick shows search1 again.
                    imageView.setBackgroundResource(mResDrawable[index]); //修改ImageView的背景
                    index += 1;
                    if (index > 11)
                        index = 0;
                    // The handler re-posts every 100 ms while isShow is true. A message already
                    // queued when onDestroy clears the flag still runs once.
                    if(isShow){
                        handler.sendEmptyMessageDelayed(111, 100);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow=false;
    }
}
