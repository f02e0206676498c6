/*
 * Writes a target to the band, together with the current time: startSetTarget stores the target,
 * then either reuses the static QuinticBleAPISdk.resultDevice or searches for the device by
 * address with one retry. After that it calls setBTProperty and reports the outcome through
 * ISetTarget. It shares the device cache and the search-then-write sequence with
 * FirmwareUpdateUtil, but it stops after the property write.
 */
package cn.quatevia.bluetooth;

import android.content.Context;
import android.util.Log;

import cn.symenia.quinticble.QuinticDevice;

import java.util.Date;

public class SetBraceletTargetUtil {
    static String TAG = SetBraceletTargetUtil.class.getSimpleName();

    Context context;
    String deviceAddress;
    ISetTarget iSetTarget;

    /**
     * Stored by startSetTarget before the search starts, because setProperty runs later from a
     * callback and reads the value from this field.
     */
    int target;

    public SetBraceletTargetUtil(Context context,ISetTarget iSetTarget,String deviceAddress){
        this.context = context;
        this.iSetTarget = iSetTarget;
        this.deviceAddress = deviceAddress;
    }

    public void startSetTarget(int target){
        this.target = target;
        findDevice();
    }

    /**
     * 连接设备并写入时间
     */
    void findDevice(){
        //如果缓存了设备信息，那么直接调用手环时间的校准
        if(QuinticBleAPISdk.resultDevice!=null){
            setProperty();
        }else{
            //搜索设备的回调函数
            class FindDeviceCallback implements BTSyncTool.IFindDevice {
                /**
                 * Works as in the firmware update: the first failure retries with this same
                 * instance, and the second one calls handleError.
                 */
                int retryCount =0;

                @Override
                public void onError() {
                    Log.d(TAG,"find device error "+retryCount);
                    if(retryCount <1){
                        retryCount++;
                        BTSyncTool.findDevice(context,FindDeviceCallback.this,deviceAddress);
                    }else{
                        //搜索设备两次都失败，则进行设置失败的回调
                        handleError();
                    }
                }

                @Override
                public void onSuccess(QuinticDevice device) {
                    Log.d(TAG,"find device success "+device);
                    QuinticBleAPISdk.resultDevice = device;
                    //设备连接成功之后，则设置目标
                    setProperty();
                }
            }

            BTSyncTool.findDevice(context,new FindDeviceCallback(),deviceAddress);
        }
    }

    /**
     * 设置手环的属性，这里主要是设置目标数目
     */
    void setProperty(){
        // The current time is sent along with the target, so every target change also sends the
        // phone's clock to the band.
        BTSyncTool.setBTProperty(context, QuinticBleAPISdk.resultDevice, new Date(), target, new BTSyncTool.ISetBTProperty() {

            @Override
            public void onSuccess() {
                Log.d(TAG,"setProperty success");
                handleSuccess();
            }

            @Override
            public void onError() {
                Log.d(TAG,"setProperty error");
                handleError();
            }
        });
    }

    /**
     * 错误回调
     */
    void handleError(){
        // Reached either after two failed searches or when the property write fails.
        iSetTarget.onError();
    }

    /**
     * 成功回调
     */
    void handleSuccess(){
        iSetTarget.onSucces();
    }

    /**
     * 设置目标的回调
     */
    public interface ISetTarget{
        public void onSucces();
        public void onError();
    }
}
