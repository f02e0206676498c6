/*
 * Runs one asynchronous sync of a bracelet. It finds the device over BLE, or reuses
 * QuinticBleAPISdk.resultDevice when the address matches, and writes the current time and target
 * to it. It then asks the server which dates to sync and reads each date's step data plus either
 * sleep or walking-model data from the device. Finally it uploads the collected records,
 * optionally with a wallet balance. Each stage starts from the previous stage's success callback,
 * so control runs setProperty, getDateList, the syncWalkData loop, then uploadData, with the
 * shared fields carrying state between callbacks.
 */
package cn.quatevia.bluetooth;

import android.content.Context;
import android.util.Log;

import cn.quatevia.device.SyncBraceletSettings;
import cn.quatevia.device.SyncBraceletSettings_;
import cn.quatevia.network.API;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.CardZoneCode;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.Sleeping;
import cn.symenia.quinticble.Walking;
import cn.symenia.quinticble.WalkingModel;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.PutSyncWalletData;
import cn.symenia.sync.SleepInfo;
import cn.symenia.sync.SyncDataDTListInfo;
import cn.symenia.sync.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the state of one sync run; callbacks mutate syncDateList, syncDateIndex, currentWalking
 * and putSyncDataInfoList, so two overlapping syncBracelet calls on one instance would share and
 * overwrite them.
 */
public class  SyncBraceletUtil {
    static String TAG = SyncBraceletUtil.class.getSimpleName();
    /**
     * FindDeviceCallback rescans at most this many times when a scan returns a device with another
     * address, so one callback allows at most two scans.
     */
    final int maxRetryCnt = 1;
    /**
     * The five-argument constructor keeps this default of 2, which selects sleep data per date;
     * any other value selects walking-model data, and values of 3 or more also sync bracelet
     * settings before upload.
     */
    int deviceGeneration = 2;
    String deviceAddress;
    String  deviceSerial;
    /**
     * When true, uploadData reads the card zone and balance from the device and sends wallet data
     * along with the records.
     */
    boolean needSyncBalance = false;
    Context context;
    String  accessToken;
    private List<Long> syncDateList = null;
    /**
     * Cleared at the start of syncBracelet, gains at most one entry per synced date, and is the
     * same list instance handed to ISyncBracelet.onComplete.
     */
    private List<PutSyncDataInfo> putSyncDataInfoList = new ArrayList<PutSyncDataInfo>();
    /**
     * Cursor into syncDateList; it is advanced only after the second device read for a date has
     * been recorded, because addPutSyncDataInfo takes the record's date from this index.
     */
    int   syncDateIndex = 0;
    /**
     * Hands the step data from the walk callback to the sleep or walking-model callback for the
     * same date.
     */
    private Walking currentWalking;
    ISyncBracelet iSyncBracelet;
    int   target;

    /**
     * Leaves deviceSerial null, deviceGeneration at 2 and needSyncBalance false.
     */
    public SyncBraceletUtil(Context context, String accessToken, String deviceAddress, int target, ISyncBracelet iSyncBracelet) {
        this.context = context;
        this.accessToken=accessToken;
        this.iSyncBracelet = iSyncBracelet;
        this.deviceAddress = deviceAddress;
        this.target = target;
    }

    public SyncBraceletUtil(Context context, String accessToken, String deviceAddress, String deviceSerial, int target, ISyncBracelet iSyncBracelet, int deviceGeneration) {
        this.context = context;
        this.accessToken=accessToken;
        this.iSyncBracelet = iSyncBracelet;
        this.deviceAddress = deviceAddress;
        this.target = target;
        this.deviceGeneration = deviceGeneration;
        this.deviceSerial = deviceSerial;
    }

    public SyncBraceletUtil(Context context, String accessToken, String deviceAddress, String deviceSerial, int target, ISyncBracelet iSyncBracelet, int deviceGeneration, boolean needSyncBalance) {
        this.context = context;
        this.accessToken=accessToken;
        this.iSyncBracelet = iSyncBracelet;
        this.deviceAddress = deviceAddress;
        this.target = target;
        this.deviceGeneration = deviceGeneration;
        this.deviceSerial = deviceSerial;
        this.needSyncBalance = needSyncBalance;
    }


    /**
     * Reads the serial of the currently held device and only logs it; deviceSerial is not updated.
     */
    void getDeviceId() {
        BTSyncTool.getDeviceSerial(this.context, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceSerial() {
            @Override
            public void onSucess(String deviceSerial) {
                Log.d(TAG, "find device id :" + deviceSerial);
                QuinticBleAPISdk.resultDevice.getAddress();
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Entry point; reuses the globally held device only when its address equals deviceAddress
     * exactly, since String.equals is case-sensitive, and otherwise scans for it first.
     */
    public void syncBracelet() {
        Log.d(TAG, "start getDataFromServer bracelet");
        putSyncDataInfoList.clear();
        if (QuinticBleAPISdk.resultDevice != null) {
            String address = QuinticBleAPISdk.resultDevice.getAddress();
            if (address.equals(deviceAddress)) {
                setProperty();
            } else {
                BTSyncTool.findDevice(context, new FindDeviceCallback(),deviceAddress);
            }
        } else {
            BTSyncTool.findDevice(context, new FindDeviceCallback(), deviceAddress);
        }
    }

    /**
     * A new instance is created per syncBracelet call, so retryCount starts at 0, and the same
     * instance is passed to each rescan so the count carries over. Example: first scan finds
     * another address, retryCount becomes 1 and it rescans; a second mismatch fails 1 < 1 and
     * reports an error.
     */
    class FindDeviceCallback implements BTSyncTool.IFindDevice {
        int retryCount = 0;

        @Override
        public void onError() {
            // A scan error is reported at once; retryCount only counts address mismatches.
            Log.d(TAG, "find device error " + retryCount);

            handleSyncBraceletError();
        }

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            Log.d(TAG, "find device success " + quinticDevice);
            if (quinticDevice.getAddress().equals(deviceAddress)) {
                // Stores the found device globally so every later stage reads it from
                // QuinticBleAPISdk.resultDevice.
                QuinticBleAPISdk.resultDevice = quinticDevice;
                setProperty();
            }else if (retryCount < maxRetryCnt) {
                retryCount++;
                BTSyncTool.findDevice(context, this,deviceAddress);
            } else {
                handleSyncBraceletError();
            }
        }
    }


    void setProperty() {
        if (QuinticBleAPISdk.resultDevice != null) {
            // Writes the phone's current time and the target to the device; only on success does
            // the run continue to the server date list.
            BTSyncTool.setBTProperty(context, QuinticBleAPISdk.resultDevice, new Date(), target, new BTSyncTool.ISetBTProperty() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "setProperty success");
                    getDateList();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "setProperty error");
                    handleSyncBraceletError();
                }
            });
        }
    }

    void  getDateList()
    {
        // A null or empty date list ends the run with onComplete and the empty list cleared at
        // start; otherwise the cursor is reset to 0 and the per-date loop begins.
        SyncUtil.getServerDateList(context,accessToken, Util.getAppVersionName(context), new SyncUtil.IGetSyncDateListCallback() {
            @Override
            public void onSuccess(SyncDataDTListInfo response) {
                Log.d(TAG, "getDateList success"+response.toString());
                syncDateList = response.getDateList();
                if (syncDateList == null || syncDateList.size() <= 0) {
                    handleSyncBraceletComplete();
                } else {
                    syncDateIndex = 0;
                    syncWalkData();
                }
            }

            @Override
            public void onError() {
                Log.d(TAG, "getDateList error");
                handleSyncBraceletError();
            }
        });

    }


    /**
     * Acts as a loop driven by callbacks: each date reads walk data, then sleep or model data,
     * whose callback increments syncDateIndex and calls back here. With three dates, indices 0, 1
     * and 2 are read and the call at index 3 takes the else branch.
     */
    void syncWalkData() {
        if (syncDateIndex < syncDateList.size()) {
            // The server's Long is formatted by Util.syncTime for the listener and log, then
            // reformatted by MyStringUtils.getFormatDate2 for each device call.
            String syncDate = Util.syncTime(syncDateList.get(syncDateIndex));
            iSyncBracelet.onStartSyncDate(syncDate);
            Log.d(TAG, " getDataFromServer walk data index " + syncDateIndex + " date: " + syncDate);
            if (QuinticBleAPISdk.resultDevice != null) {
                BTSyncTool.syncWalkData(context, QuinticBleAPISdk.resultDevice, MyStringUtils.getFormatDate2(syncDate), new BTSyncTool.ISyncWalkData() {
                    @Override
                    public void onComplete(Walking walking) {
                        Log.d(TAG, "getDataFromServer walk data success " + walking.toString() + " index " + syncDateIndex);
                        currentWalking = walking;
                        // Only generation 2 reads sleep data; every other generation, including 1,
                        // reads walking-model data.
                        if (deviceGeneration == 2) {
                            syncSleepData();
                        } else {
                            syncWalkingModelData();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        iSyncBracelet.onProgress(true, progress);
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "getDataFromServer walk data error " + syncDateIndex);
                        handleSyncBraceletError();
                    }
                }, deviceGeneration);
            }
        } else {
            // The settings sync's error callback still calls uploadData, so a settings failure
            // does not stop the collected records from being sent.
            if (deviceGeneration >= 3) {
                SyncBraceletSettings_ sbs = SyncBraceletSettings_.getInstance_(context);
                sbs.syncBraceletSettings(context, QuinticBleAPISdk.resultDevice, new SyncBraceletSettings.ISyncBraceletSettings() {
                    @Override
                    public void onComplete() {
                        uploadData();
                    }

                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public int onError(String errorMsg) {
                        uploadData();
                        return 0;
                    }
                });
            } else {
                uploadData();
            }
        }

    }





    /**
     * Reads the same date as the preceding walk read, since syncDateIndex has not moved yet.
     */
    void syncSleepData() {
        String syncDate = Util.syncTime(syncDateList.get(syncDateIndex));
        Log.d(TAG, "getDataFromServer sleep data date " + syncDate);
        if (QuinticBleAPISdk.resultDevice != null) {

            BTSyncTool.syncSleepingData(context, QuinticBleAPISdk.resultDevice, MyStringUtils.getFormatDate2(syncDate), new BTSyncTool.ISyncSleepingData() {
                @Override
                public void onComplete(List<Sleeping> sleepingList) {
                    Log.d(TAG, "getDataFromServer sleep data success " + sleepingList);
                    // Recording must come before the increment so the record gets this date.
                    addPutSyncDataInfo(currentWalking, sleepingList);
                    syncDateIndex++;
                    syncWalkData();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "getDataFromServer sleep data error ");
                    handleSyncBraceletError();
                }

                @Override
                public void onProgress(int progress) {
                    iSyncBracelet.onProgress(false, progress);
                }
            });
        }
    }

    void syncWalkingModelData() {
        String syncDate = Util.syncTime(syncDateList.get(syncDateIndex));
        Log.d(TAG, "getDataFromServer waling mode data  " + syncDate);
        if (QuinticBleAPISdk.resultDevice != null) {
            BTSyncTool.syncWalkingModelData(context, QuinticBleAPISdk.resultDevice, MyStringUtils.getFormatDate2(syncDate), new BTSyncTool.ISyncWalkingModelData() {
                @Override
                public void onComplete(WalkingModel walkingModel) {
                    Log.d(TAG, "getDataFromServer walking model data success " + walkingModel);
                    addPutSyncDataInfo(currentWalking, walkingModel);
                    syncDateIndex++;
                    syncWalkData();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "getDataFromServer sleep data error ");
                    handleSyncBraceletError();
                }

                @Override
                public void onProgress(int progress) {
                    iSyncBracelet.onProgress(false, progress);
                }
            });
        }
    }

    /**
     * Skips the date when walking or its steps are null, so no record is added though the cursor
     * still advances; every record built here is marked with sync state "1".
     */
    public void addPutSyncDataInfo(Walking walking, List<Sleeping> sleepList) {
        if (walking == null || walking.getSteps() == null) {
            return;
        }
        PutSyncDataInfo putSyncDataInfo = new PutSyncDataInfo();
        String date = Util.syncTime(syncDateList.get(syncDateIndex));
        putSyncDataInfo.setDate(date);
        putSyncDataInfo.setSyncState("1");
        if (MyStringUtils.isNotNullAndEmpty(walking)) {
            putSyncDataInfo.setWalkSteps(walking.getSteps());
        }
        if (MyStringUtils.isNotNullAndEmpty(sleepList)) {
            List<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();
            for (Sleeping sleep : sleepList) {
                SleepInfo sleepInfo = new SleepInfo();
                sleepInfo.setEndTime(sleep.getEndTime());
                // map device sleep levels 0/1 to the server's level codes
                Integer level = sleep.getLevel();
                if(level == 0){
                    level = 4096;
                }else  if(level == 1){
                    level = 4097;
                }
                sleepInfo.setLevel(level);
                sleepInfo.setStartTime(sleep.getStartTime());
                sleepInfoList.add(sleepInfo);
            }
            putSyncDataInfo.setSleepList(sleepInfoList);
        }
        // The sleep variant takes its walk interval from API.SYNCHRO_PERIOD_TIME_NUMBER, while the
        // walking-model variant uses a fixed 10.
        putSyncDataInfo.setWalkInterval(API.SYNCHRO_PERIOD_TIME_NUMBER);
        putSyncDataInfo.setDeviceCode(deviceAddress);
        putSyncDataInfoList.add(putSyncDataInfo);
    }

    /**
     * Also skips the date when the walking model or its models are null; models are converted
     * through StringUtils.replaceInteger before being stored.
     */
    public void addPutSyncDataInfo(Walking walking, WalkingModel walkingModel) {
        if (walking == null || walking.getSteps() == null || walkingModel == null || walkingModel.getModels()==null) {
            return;
        }
        PutSyncDataInfo putSyncDataInfo = new PutSyncDataInfo();
        String date = Util.syncTime(syncDateList.get(syncDateIndex));
        putSyncDataInfo.setDate(date);
        putSyncDataInfo.setSyncState("1");
        if (MyStringUtils.isNotNullAndEmpty(walking)) {
            putSyncDataInfo.setWalkSteps(walking.getSteps());
        }
        if (MyStringUtils.isNotNullAndEmpty(walkingModel)) {
            putSyncDataInfo.setWalkModels(StringUtils.replaceInteger(walkingModel.getModels()));
        }

        putSyncDataInfo.setWalkInterval(10);
        putSyncDataInfo.setDeviceCode(deviceAddress);
        putSyncDataInfoList.add(putSyncDataInfo);
    }

    /**
     * Two upload paths: with needSyncBalance it chains card zone, card type, balance and upload,
     * sending even when no records were collected; without it, an empty record list completes
     * without any server call.
     */
    void uploadData() {
        if(needSyncBalance){
            if (QuinticBleAPISdk.resultDevice != null) {
                    BTSyncTool.getDeviceCardZone(context, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceCardZone() {

                        @Override
                        public void onSuccess(CardZoneCode result) {
                            // Final so the nested balance and upload callbacks can capture the
                            // card type derived from the zone code.
                            final int cardType = BTSyncTool.getCardType(result.getZoneCode());

                            if (QuinticBleAPISdk.resultDevice != null) {
                                BTSyncTool.getDeviceBalance(context, QuinticBleAPISdk.resultDevice, cardType, new BTSyncTool.IGetDeviceBalance() {

                                    @Override
                                    public void onSuccess(BigDecimal balance) {
                                        PutSyncWalletData putSyncWalletData =new PutSyncWalletData();
                                        // Sends an empty records array; balance.doubleValue may
                                        // round the BigDecimal to the nearest double.
                                        putSyncWalletData.setRecords(new String[]{});
                                        putSyncWalletData.setDeviceAddress(deviceAddress);
                                        putSyncWalletData.setDeviceSerial(deviceSerial);
                                        putSyncWalletData.setType(cardType);
                                        putSyncWalletData.setBalance(balance.doubleValue());

                                        SyncUtil.sendDataToServer(context,accessToken, Util.getAppVersionName(context), deviceAddress, putSyncDataInfoList,putSyncWalletData, new SyncUtil.ISendDataToServer() {

                                            @Override
                                            public void onSuccess() {
                                                Log.d(TAG, "data sent to server success");
                                                handleSyncBraceletComplete();
                                            }

                                            @Override
                                            public void onError() {
                                                Log.e(TAG, "data sent to server error");
                                                handleSyncBraceletError();
                                            }
                                        });
                                                                }

                                    @Override
                                    public void onError() {
                                        Log.e(TAG, "getDeviceBalance error");
                                        handleSyncBraceletError();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onError() {
                            Log.e(TAG, "getDeviceCardZone error");
                            handleSyncBraceletError();
                        }
                    });
            }
        }else {
            // Nothing to upload, so the run completes at once with the empty list.
            if(putSyncDataInfoList.size()==0){
                handleSyncBraceletComplete();
            }else {
                SyncUtil.sendDataToServer(context, accessToken, Util.getAppVersionName(context), deviceAddress, putSyncDataInfoList, new SyncUtil.ISendDataToServer() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "data sent to server success");
                        handleSyncBraceletComplete();
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "data sent to server error");
                        handleSyncBraceletError();
                    }
                });
            }
        }
    }
    /**
     * Reports failure to the caller; records already collected stay in putSyncDataInfoList until
     * the next syncBracelet clears them.
     */
    void handleSyncBraceletError() {
        iSyncBracelet.onError();
    }

    /**
     * Passes the live list rather than a copy, so its contents change if this instance syncs
     * again.
     */
    void handleSyncBraceletComplete() {
        iSyncBracelet.onComplete(putSyncDataInfoList);
    }



    /**
     * Callbacks for one sync run: onStartSyncDate fires once per date before its device reads,
     * onProgress reports walk reads with isWalk true and sleep or model reads with false, and
     * onError or onComplete reports how the run ended.
     */
    public interface ISyncBracelet {
        void onStartSyncDate(String date);

        void onError();

        void onProgress(boolean isWalk, int progress);

        void onComplete(List<PutSyncDataInfo> putSyncDataInfoList);
    }
}
