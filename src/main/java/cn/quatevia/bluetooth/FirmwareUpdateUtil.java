/*
 * Runs a firmware upgrade as a chain of asynchronous callbacks: a server query for an upgrade, a
 * download of the base64 firmware, locating the band over Bluetooth, writing the current time and
 * target to it, and then flashing the decoded bytes. Each step starts the next one only from its
 * own success callback, so startUpdate is the single entry point and the order is fixed. Any
 * failure ends the chain with onError on the caller's listener, and flash progress is passed
 * through as it arrives. The located device is kept in the shared static
 * QuinticBleAPISdk.resultDevice, so a device found earlier by either helper is reused and the
 * search is skipped.
 */
package cn.quatevia.bluetooth;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.symenia.quinticble.QuinticDevice;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级工具类
 * 用于查询服务器获取新的固件，并将新固件刷入设备
 */
public class FirmwareUpdateUtil {
    static String TAG = FirmwareUpdateUtil.class.getSimpleName();

    Context context;
    String accessToken;
    /**
     * Sent in both the upgrade query and the download request.
     */
    String currentVersion; //当前设备的版本号

    String deviceAddress;
    String serialType;
    /**
     * Written to the band together with the current time before flashing starts.
     */
    int target;
    IFirmwareUpdate iFirmwareUpdate;

    /**
     * Filled by downloadFirmwareData before connectDevice runs and read later by flashData; it
     * stays null until a download decodes a non-empty string.
     */
    private byte[] firmwareData;

    /**
     * 构造器
     * @param context
     * @param accessToken
     * @param currentVersion
     * @param serialType
     * @param target
     * @param deviceAddress
     * @param iFirmwareUpdate
     */
    public FirmwareUpdateUtil(Context context,String accessToken,String currentVersion,String serialType,int target,String deviceAddress,IFirmwareUpdate iFirmwareUpdate){
        this.context = context;
        this.accessToken = accessToken;
        this.currentVersion = currentVersion;
        this.iFirmwareUpdate = iFirmwareUpdate;
        this.target = target;
        this.deviceAddress = deviceAddress;
        this.serialType= serialType;
    }

    /**
     * 成功回调
     */
    void notifySuccess(){
        iFirmwareUpdate.onSuccess();
    }

    /**
     * 错误回调
     */
    void notifyError(){
        iFirmwareUpdate.onError();
    }

    /**
     * 没有新固件的回调
     */
    void notifyNoNewVersion(){
        iFirmwareUpdate.onNewVersionNotExist();
    }

    /**
     * 开始升级固件
     * 升级流程：
     * 1、先根据产品型号和版本号，到服务器上搜索是否有新版本的固件
     * 2、如果搜索到新版本的固件，则下载该固件。
     * 3、固件下载完毕之后，连接设备，并进行手环时间设置。
     * 4、手环时间设置成功之后，将固件刷入设备中
     */
    public void startUpdate(){
        Log.d(TAG,"startUpdate");

        //检测升级固件
        ProtocolUtil.checkUpdateFirmware(context, accessToken, currentVersion, serialType, new BaseMessageHandler() {
            @Override
            protected void handleResp(JSONObject jsonObject) {
                //检测升级是否成功
                if(ProtocolUtil.isSuccess(jsonObject)){
                    //检测是否有新版本的固件
                    if(jsonObject.has("upgradeVersion")){
                        String version ="";
                        try {
                            version = (String) jsonObject.get("upgradeVersion");

                            //下载固件
                            downloadFirmwareData();
                        } catch (JSONException e) {
                            notifyError();
                        }

                    }else{
                        Log.e(TAG, "query error 2");
                        notifyError();
                    }
                }else{
                    Log.e(TAG,"query error 3");
                    notifyError();
                }
            }
        });
    }

    /**
     * 下载固件信息
     */
    void downloadFirmwareData(){
        Log.d(TAG,"start download data");
        // The download request carries the same currentVersion that was sent to the query, but not
        // serialType.
        ProtocolUtil.downloadFirmware(context, accessToken, currentVersion, new BaseMessageHandler() {
            @Override
            protected void handleResp(JSONObject jsonObject) {
                //检测下载是否成功
                if(ProtocolUtil.isSuccess(jsonObject)){
                    try {
                        String base64String = (String) jsonObject.get("firmwareData");

                        //解码
                        if(base64String !=null && base64String.length()>0){
                            firmwareData = Base64.decode(base64String,Base64.DEFAULT);
                            //连接设备
                            connectDevice();
                        }else{

                            notifyError();
                        }

                    } catch (JSONException e) {
                        Log.e(TAG,"downoad error 1");
                        notifyError();
                    }
                }else{
                    Log.e(TAG,"downoad error 2");
                     notifyError();
                }
            }
        });
    }

    /**
     * 连接设备并写入时间
     */
    void connectDevice(){
        Log.d(TAG,"connect device");
        //如果缓存了设备信息，那么直接调用手环时间的校准
        if(QuinticBleAPISdk.resultDevice!=null){
            verifyBraceletTime();
        }else{

            //搜索设备的回调函数
            class FindDeviceCallback implements BTSyncTool.IFindDevice{
              /**
               * Allows one retry: the first onError (count 0) searches again, and the second
               * (count 1) reports failure, so at most two searches run.
               */
              int retryCount = 0;

                @Override
                public void onError() {
                    Log.d(TAG,"find device error "+retryCount);
                    if(retryCount <1){
                        retryCount++;
                        // Passing FindDeviceCallback.this keeps the same counter across the retry;
                        // a new instance would start again at zero and retry without limit.
                        BTSyncTool.findDevice(context,FindDeviceCallback.this,deviceAddress);
                    }else{
                        notifyError();
                    }
                }

                @Override
                public void onSuccess(QuinticDevice device) {
                    Log.d(TAG,"find device success "+device);
                    // Caching the device here lets later updates and target settings skip the
                    // search.
                    QuinticBleAPISdk.resultDevice = device;
                    verifyBraceletTime();
                }
            }

            BTSyncTool.findDevice(context,new FindDeviceCallback(),deviceAddress);
        }
    }

    /**
     * Sends the current time and target to the cached device; flashing begins only after this
     * write reports success.
     */
    void verifyBraceletTime(){
        BTSyncTool.setBTProperty(context,QuinticBleAPISdk.resultDevice, new Date(), target, new BTSyncTool.ISetBTProperty() {

            @Override
            public void onSuccess() {
                Log.d(TAG,"setProperty success");
                flashData();
            }

            @Override
            public void onError() {
                Log.d(TAG,"setProperty error");
                notifyError();
            }
        });
    }

    /**
     * 将固件数据刷入设备
     */
    void flashData(){
        Log.d(TAG,"start flash data");

        // connectDevice reaches this point only after resultDevice has been set, so this check
        // passes on the normal path.
        if(QuinticBleAPISdk.resultDevice !=null){
            BTSyncTool.flashFirmware(context, QuinticBleAPISdk.resultDevice, firmwareData, new BTSyncTool.IFlashFirmware() {
                @Override
                public void onComplete() {
                    notifySuccess();
                    Log.d(TAG,"flash success");
                }

                @Override
                public void onError() {
                    notifyError();
                    Log.d(TAG,"flash error");
                }

                @Override
                public void onProgress(int progress) {

                    // Progress values from BTSyncTool are forwarded unchanged to the caller before
                    // being logged.
                    iFirmwareUpdate.onProgress(progress);
                    Log.d(TAG,"flash progress "+progress);
                }
            });
        }
    }


    /**
     * 固件升级的回调
     */
    public interface IFirmwareUpdate {
        /**
         * onProgress may fire repeatedly during flashing before onSuccess or onError ends the
         * update.
         */
        void onSuccess(); //固件升级成功
        void onError(); //升级失败
        void onNewVersionNotExist(); //没有新版本的固件
        void onProgress(int progress); //上报刷写进度
    }
}
