/*
 * Wraps the asynchronous QuinticDevice calls of the quinticble library behind simple per-operation
 * listeners that run on the main thread. Each static method gives one device call an anonymous
 * QuinticCallback. On completion, error or progress, that callback builds a Handler on the
 * context's main looper and posts the matching listener call, reducing any QuinticException to a
 * bare onError. A device is found first through findDevice, whose retrying form caches it in
 * QuinticBleAPISdk.resultDevice, and is then passed to the read, sync, flash and smart-card
 * methods. getCardType and getCardZoneCode map the same zone strings to a number and a query code.
 */
package cn.quatevia.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.symenia.quinticble.CardZoneCode;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SharesInfo;
import cn.symenia.quinticble.Sleeping;
import cn.symenia.quinticble.Walking;
import cn.symenia.quinticble.WalkingModel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙设备的同步相关接口
 */
public class BTSyncTool {
    /**
     * Listener for both findDevice overloads. Calls come through the main looper of the given
     * context, except a cached hit in the retrying overload, which calls onSuccess directly on the
     * caller's thread.
     */
    public interface IFindDevice{
        void onSuccess(QuinticDevice device);

        void onError();
    }

    /**
     * Listener for getDeviceSerial; onSucess receives the serial string exactly as the library
     * returned it.
     */
    public interface IGetDeviceSerial{
        void onSucess(String serial);

        void onError();
    }

    /**
     * Listener for getDeviceVersion. The Integer from the library is unboxed into the int
     * parameter when onSuccess is called.
     */
    public interface IGetDeviceVersion{
        void onSuccess(int version);

        void onError();
    }

    /**
     * Listener for getDeviceCardZone, which passes the CardZoneCode object on unchanged.
     */
    public interface IGetDeviceCardZone {
        void onSuccess(CardZoneCode cardZoneCode);

        void onError();
    }

    public interface IGetDeviceCardNo {
        void onSuccess(String cardNo);

        void onError();
    }

    public interface IGetDeviceCardPSN {
        void onSuccess(String psn);

        void onError();
    }

    /**
     * Listener for getDeviceBalance, which passes the BigDecimal from the library on unchanged.
     */
    public interface IGetDeviceBalance {
        void onSuccess(BigDecimal balance);

        void onError();
    }

    /**
     * Listener for setBTProperty. There is no result value, only success or failure of the
     * time-and-goal write.
     */
    public interface ISetBTProperty {
        void onSuccess();

        void onError();
    }

    /**
     * Progress values reach onProgress unchanged from the library, posted to the main thread like
     * the final result. Because every event is posted to the same looper, listeners see them in
     * the order the library reported them.
     */
    public interface ISyncWalkData {
        void onComplete(Walking walking);

        void onError();

        void onProgress(int progress);
    }

    public interface ISyncSleepingData {
        void onComplete(List<Sleeping> sleeping);

        void onError();

        void onProgress(int progress);
    }

    public interface ISyncWalkingModelData
    {
        void onComplete(WalkingModel walkingModel);

        void onError();

        void onProgress(int progress);
    }

    /**
     * Listener for flashFirmware; onProgress follows the library's progress reports during the
     * transfer.
     */
    public interface IFlashFirmware {
        void onComplete();

        void onError();

        void onProgress(int progress);
    }

    public interface ISmartCardPowerOn {
        void onComplete();

        void onError();

        void onProgress(int progress);
    }

    public interface ISmartCardPowerOff {
        void onComplete();

        void onError();

        void onProgress(int progress);
    }

    /**
     * Listener for smartCardTransmission, which carries the response bytes. sharesRemind also uses
     * it for its error and progress events.
     */
    public interface ISmartCardTransmission {
        void onComplete(byte[] response);

        void onError();

        void onProgress(int progress);
    }

    /**
     * Makes one lookup for the device with the given MAC through the factory from
     * QuinticBleAPISdk, with no caching and no retry. The listener is called on the main thread,
     * whatever thread the library reports on.
     */
    public static void findDevice(final Context context, final IFindDevice findDeviceCB, String mac){
        final QuinticDeviceFactory factory = QuinticBleAPISdk.getInstanceFactory(context);
        factory.findDevice(mac, new QuinticCallback<QuinticDevice>() {
            @Override
            public void onComplete(final QuinticDevice device) {
                super.onComplete(device);
                // The device is captured in the Runnable so that it reaches findDeviceCB on the
                // main thread. A fresh Handler per event is enough because only the looper
                // matters.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        findDeviceCB.onSuccess(device);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        findDeviceCB.onError();
                    }
                });
            }
        });
    }

    /**
     * Retrying lookup that reuses a device found earlier. After the first success, later calls
     * return QuinticBleAPISdk.resultDevice without touching the radio, even if the mac argument is
     * different.
     */
    public static void findDevice(final Context context, final IFindDevice findDeviceCB, final String mac, final int retryTimes){
        if(null != QuinticBleAPISdk.resultDevice){
            // Cached path: onSuccess runs synchronously on the caller's thread, before this method
            // returns, not through a posted Runnable.
            findDeviceCB.onSuccess(QuinticBleAPISdk.resultDevice);
        }else {
            // Local class so that each call to this overload gets its own retryCount. Its methods
            // run on the main thread because the single-attempt findDevice posts to them there.
            class FindDeviceCallback implements IFindDevice{
                int retryCount = 0;
                public void onError(){
                    Log.i("BTSyncTool", "find device error");
                    // With retryTimes 2 there are at most three attempts. Counts 0 and 1 are below
                    // 2 and each trigger a retry; at count 2 the failure goes to findDeviceCB. A
                    // retryTimes of 0 or less fails after the first attempt.
                    if(retryCount < retryTimes){
                        retryCount ++;
                        // Passing this, not findDeviceCB, routes the next failure back into this
                        // counter and the next success into the caching branch.
                        findDevice(context, this, mac);
                    }else {
                        findDeviceCB.onError();
                    }
                }

                public void onSuccess(QuinticDevice device){

                    // Stored before the caller is notified, so any findDevice call made from
                    // inside findDeviceCB.onSuccess already hits the cache.
                    QuinticBleAPISdk.resultDevice = device;

                    findDeviceCB.onSuccess(QuinticBleAPISdk.resultDevice);
                }
            } ;

            findDevice(context, new FindDeviceCallback(), mac);
        }
    }

    /**
     * Asks the device for its serial and forwards the string or a bare error to the listener on
     * the main thread.
     */
    public static void getDeviceSerial(final Context context, final QuinticDevice device, final IGetDeviceSerial getDeviceSerialCB){
        device.getSerial(new QuinticCallback<String>() {
            @Override
            public void onComplete(final String result) {
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceSerialCB.onSucess(result);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceSerialCB.onError();
                    }
                });
            }
        });
    }

    /**
     * Reads the firmware version as an Integer. Callers such as syncWalkData take this number as
     * deviceVersion to decide whether the interval must be set first.
     */
    public static void getDeviceVersion(final Context context, QuinticDevice device, final IGetDeviceVersion getDeviceVersion){
        device.getFirmwareVersion(new QuinticCallback<Integer>() {
            @Override
            public void onComplete(final Integer integer) {
                super.onComplete(integer);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceVersion.onSuccess(integer);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceVersion.onError();
                    }
                });
            }

            // Progress is received but not forwarded, since IGetDeviceVersion has no progress
            // method.
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }
        });
    }

    /**
     * Maps a zone code string to a small integer by exact string match. For example, "00860755"
     * matches the fourth branch and gives 4, and any unlisted string gives 0. A null argument
     * throws NullPointerException on equals.
     */
    public static int getCardType(String cardZoneCodeStr) {
        int cardType = 0;

        // The six strings here must stay in step with those in getCardZoneCode, or the two methods
        // would disagree on which zones are known.
        if(cardZoneCodeStr.equals("00860010")) {
            cardType = 1;
        } else if(cardZoneCodeStr.equals("00860021")) {
            cardType = 2;
        } else if(cardZoneCodeStr.equals("00860020")) {
            cardType = 3;
        } else if(cardZoneCodeStr.equals("00860755")) {
            cardType = 4;
        } else if(cardZoneCodeStr.equals("00860571")) {
            cardType = 5;
        } else if(cardZoneCodeStr.equals("00860028")) {
            cardType = 6;
        }

        return cardType;
    }

    /**
     * For each listed code, the result is its last four characters, for example "00860571" becomes
     * "0571". An unlisted string gives "0000" rather than its own suffix, and null throws on
     * equals.
     */
    public static String getCardZoneCode(String cardZoneCodeStr) {
        String cardQueryCode = "0000";

        if(cardZoneCodeStr.equals("00860010")) {
            cardQueryCode = "0010";
        } else if(cardZoneCodeStr.equals("00860021")) {
            cardQueryCode = "0021";
        } else if(cardZoneCodeStr.equals("00860020")) {
            cardQueryCode = "0020";
        } else if(cardZoneCodeStr.equals("00860755")) {
            cardQueryCode = "0755";
        } else if(cardZoneCodeStr.equals("00860571")) {
            cardQueryCode = "0571";
        } else if(cardZoneCodeStr.equals("00860028")) {
            cardQueryCode = "0028";
        }

        return cardQueryCode;
    }

    /**
     * Reads the card zone as a CardZoneCode object; its progress reports are consumed here and not
     * passed on.
     */
    public static void getDeviceCardZone(final Context context, QuinticDevice device, final IGetDeviceCardZone getDeviceCardZone){
        device.getCardZoneCode(new QuinticCallback<CardZoneCode>() {
            @Override
            public void onComplete(final CardZoneCode result) {
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardZone.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardZone.onError();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }
        });
    }

    /**
     * The int argument goes to getCardNo unchanged as the card type, so callers must pass the
     * number the library expects, such as a value from getCardType.
     */
    public static void getDeviceCardNo(final Context context, QuinticDevice device, int cardZoneCode, final IGetDeviceCardNo getDeviceCardNo) {
        int cardType = cardZoneCode;

        device.getCardNo(cardType, new QuinticCallback<String>() {
            @Override
            public void onComplete(final String result) {
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardNo.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardNo.onError();
                    }
                });
            }
        });
    }

    /**
     * Reads the card PSN string and forwards it, or a bare error, on the main thread.
     */
    public static void getDeviceCardPSN(final Context context, QuinticDevice device, final IGetDeviceCardPSN getDeviceCardPSN) {
        device.getPSN(new QuinticCallback<String>() {
            @Override
            public void onComplete(final String result) {
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardPSN.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceCardPSN.onError();
                    }
                });
            }
        });
    }

    /**
     * Same card-type handling as getDeviceCardNo: the int is handed to getBalance as is, and the
     * BigDecimal result is passed on without rounding or scaling.
     */
    public static void getDeviceBalance(final Context context, QuinticDevice device, int cardZoneCode, final IGetDeviceBalance getDeviceBalance) {
        int cardType = cardZoneCode;

        device.getBalance(cardType, new QuinticCallback<BigDecimal>() {
            @Override
            public void onComplete(final BigDecimal result) {
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceBalance.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceBalance.onError();
                    }
                });
            }
        });
    }

    public static boolean isSetInterval = false;
    /**
     * Writes the date and the target together in one setTimeAndObjective call. The library error
     * message is logged before the listener gets a bare onError.
     */
    public static void setBTProperty(final Context context, final QuinticDevice device, Date date, int target, final ISetBTProperty setBTPropertyCB) {

        Log.i("BTSyncTool", "begin setTimeAndObjective");
        device.setTimeAndObjective(date,target, new QuinticCallback<Void>() {

            @Override
            public void onComplete(Void result) {
                Log.i("BTSyncTool", "setBTProperty complete");
                super.onComplete(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setBTPropertyCB.onSuccess();
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                Log.i("BTSyncTool", "setBTProperty error:"+ex.getMessage());
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setBTPropertyCB.onError();
                    }
                });
            }
        });
    }

    /**
     * Syncs walking data for the given date. Devices with a version of 3 or more get a 10-minute
     * interval set first; a version of 4, for example, takes that branch.
     */
    public static void syncWalkData(final Context context, final QuinticDevice device, final Date date, final ISyncWalkData syncWalkDataCB, final int deviceVersion) {

        int intervalInMinute = 30;
        if(deviceVersion > 2){
            intervalInMinute = 10;
        }

        // For an int, this test and the deviceVersion > 2 test above select the same versions.
        // Whenever setIntervalTime is called, the interval is therefore 10.
        if(deviceVersion >= 3){
            device.setIntervalTime(intervalInMinute,new QuinticCallback<Void>() {
                @Override
                public void onComplete(Void result) {
                    super.onComplete(result);
                    // The walking read starts only inside setIntervalTime's onComplete, so the
                    // data is requested after the interval change is acknowledged. If the interval
                    // write fails, no read is made and the listener gets onError.
                    device.getWalkingData(date, new QuinticCallback<Walking>() {
                        @Override
                        public void onComplete(final Walking walking) {
                            super.onComplete(walking);

                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    syncWalkDataCB.onComplete(walking);
                                }
                            });
                        }

                        @Override
                        public void onError(QuinticException ex) {
                            super.onError(ex);
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    syncWalkDataCB.onError();
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int progress) {
                            super.onProgress(progress);
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    syncWalkDataCB.onProgress(progress);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    super.onError(ex);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncWalkDataCB.onError();
                        }
                    });
                }
            });
        }else{
            // Versions 2 and below skip the interval write and read walking data directly, with
            // the same forwarding of result, error and progress.
            device.getWalkingData(date, new QuinticCallback<Walking>() {
                @Override
                public void onComplete(final Walking walking) {
                    super.onComplete(walking);

                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncWalkDataCB.onComplete(walking);
                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    super.onError(ex);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncWalkDataCB.onError();
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    super.onProgress(progress);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncWalkDataCB.onProgress(progress);
                        }
                    });
                }
            });
        }
    }

    /**
     * Syncs the sleeping records for a date and forwards the list, error or progress on the main
     * thread.
     */
    public static void syncSleepingData(final Context context, QuinticDevice device, final Date date, final ISyncSleepingData syncSleepingDataCB) {
        device.getSleepingData(date, new QuinticCallback<List<Sleeping>>() {
            @Override
            public void onComplete(final List<Sleeping> sleeping) {
                super.onComplete(sleeping);

                // With a null context nothing is posted, so the listener receives no call at all
                // for that event instead of a crash.
                if (context != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncSleepingDataCB.onComplete(sleeping);
                        }
                    });
                }
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                if (context != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncSleepingDataCB.onError();
                        }
                    });
                }
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);

                if (context != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            syncSleepingDataCB.onProgress(progress);
                        }
                    });
                }
            }
        });
    }

    public static void syncWalkingModelData(final Context context, QuinticDevice device,final Date date, final ISyncWalkingModelData syncWalkingModelDataCB)
    {
        // Fetches the walking model for a date and forwards result, error and progress to the
        // listener on the main thread.
        device.getWalkingModelData(date, new QuinticCallback<WalkingModel>() {
            @Override
            public void onComplete(final WalkingModel walkingModel) {
                super.onComplete(walkingModel);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        syncWalkingModelDataCB.onComplete(walkingModel);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        syncWalkingModelDataCB.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        syncWalkingModelDataCB.onProgress(progress);
                    }
                });
            }

            @Override
            public String getMessage() {
                return super.getMessage();
            }
        });
    }

    /**
     * Sends the whole firmware byte array to the device in one flashFirmware call. Progress and
     * the final outcome arrive at flashFirmwareCB on the main thread.
     */
    public static void flashFirmware(final Context context, QuinticDevice device, byte[] firmwareBytes, final IFlashFirmware flashFirmwareCB) {
        device.flashFirmware(firmwareBytes, new QuinticCallback<Void>() {
            @Override
            public void onComplete(Void nothing) {
                super.onComplete(nothing);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flashFirmwareCB.onComplete();
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flashFirmwareCB.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flashFirmwareCB.onProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Powers the device's smart card on. The listener gets progress, then completion or a bare
     * error, on the main thread.
     */
    public static void smartCardPowerOn(final Context context, QuinticDevice device, final ISmartCardPowerOn cb) {
        device.smartCardPowerOn(new QuinticCallback<Void>() {
            @Override
            public void onComplete(Void nothing) {
                super.onComplete(nothing);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onComplete();
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Counterpart of smartCardPowerOn, with the same forwarding of progress, completion and
     * errors.
     */
    public static void smartCardPowerOff(final Context context, QuinticDevice device, final ISmartCardPowerOff cb) {
        device.smartCardPowerOff(new QuinticCallback<Void>() {
            @Override
            public void onComplete(Void nothing) {
                super.onComplete(nothing);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onComplete();
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Sends one message to the smart card. The response array is passed to cb as the library
     * returned it, and failures are reduced to onError.
     */
    public static void smartCardTransmission(final Context context, QuinticDevice device, byte[] message, final ISmartCardTransmission cb) {
        device.smartCardTransmission(message, new QuinticCallback<byte[]>() {
            @Override
            public void onComplete(final byte[] response) {
                super.onComplete(response);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onComplete(response);
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Sends the SharesInfo to the device. Errors and progress are posted to cb on the main thread,
     * while completion is only written to the log.
     */
    public static void sharesRemind(final Context context, final QuinticDevice device, SharesInfo info, final ISmartCardTransmission cb)
    {
        device.sharesRemind(info, new QuinticCallback<Void>() {

            @Override
            public String getMessage() {
                return super.getMessage();
            }

            @Override
            public void onComplete(Void result) {
                super.onComplete(result);
                Log.w("shuashuapush","ok");


            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                super.onProgress(progress);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(progress);
                    }
                });
            }
        });
    }
}
