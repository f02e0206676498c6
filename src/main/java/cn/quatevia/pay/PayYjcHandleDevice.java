/*
 * Finds a paired wearable card device over Bluetooth LE, reads its card balance, and sends that
 * balance with the user's token to the server. It then either offers to resume an unfinished
 * recharge order or opens the payment popup. The flow starts at boolTrueCard and branches on the
 * application flag boolNormalCardBeijing. While the flag is false, the card is checked with
 * boolOkCardBJ. Once it is true, the balance is read with getBalance. Both branches meet in
 * handleServerAccountInfo, which sets the flag, so later calls take the getBalance branch. The
 * found device is cached in the shared static QuinticBleAPISdk.resultDevice, and every device
 * callback is reposted to the main looper before it touches dialogs, toasts or the cached handle.
 */
package cn.quatevia.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.quatevia.R;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoReq;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.DialogUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.FoxCalnenixLoadingInterface;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.bj_yjc.activity.YJCWalletrRechargeSkyWritingActivity;
import com.calnenix.bj_yjc.util.YjcClientAysncTask;
import com.calnenix.headwallet.network.HeadWalletUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayYjcHandleDevice {
    /**
     * Device used by connectSdkForMoney. It is assigned only in connectFindDevice, so it must be
     * set there before connectSdkForMoney runs.
     */
    static QuinticDevice resultDeviceAll;

    /**
     * Results reach the caller through callBackPayWindow, dialogs and toasts. The returned value
     * is the local set to false, which nothing in the method changes.
     */
    public static boolean boolTrueCard(final Context context,final Activity activity, final String blindDeviceId, final PayPopwindow.CallBackPayWindow callBackPayWindow) {
        boolean isTrue = false;
        final SapiApplication application = (SapiApplication) activity.getApplicationContext();
        // The flag is false until handleServerAccountInfo first runs, so only the first pass goes
        // through the card check. Later passes read the balance directly.
        if (!application.boolNormalCardBeijing) {
            final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface = new FoxCalnenixLoadingInterface();
            foxCalnenixLoadingInterface.startProgressBar(context);
            // Reuses the device already cached in QuinticBleAPISdk instead of searching again.
            if (HeadWalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)) {
                boolCheckBJCard(context, activity, foxCalnenixLoadingInterface, callBackPayWindow);
            } else {
                QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(context);
                quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                    @Override
                    public void onComplete(QuinticDevice resultDevice) {
                        super.onComplete(resultDevice);
                        // The callback is reposted to the main looper so that caching the device
                        // and the later progress-bar and dialog work run on the UI thread.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Caching the device here lets the next call skip findDevice.
                                QuinticBleAPISdk.resultDevice = resultDevice;
                                boolCheckBJCard(context, activity, foxCalnenixLoadingInterface, callBackPayWindow);
                            }
                        });
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Stopping the spinner on failure keeps the screen from staying
                                // blocked after the toast.
                                foxCalnenixLoadingInterface.stopProgressBar();
                                Util.Toast(context, "手环连接失败");
                            }
                        });
                    }
                });
            }
        } else {
            FoxCalnenixLoadingInterface foxCalnenixLoadingInterface = new FoxCalnenixLoadingInterface();
            foxCalnenixLoadingInterface.startProgressBar(context);
            connectFindDevice(activity, blindDeviceId, callBackPayWindow, foxCalnenixLoadingInterface);
        }
        return isTrue;
    }

    /**
     * Asks the cached device to check the card. A reply containing "SUCCESS" carries the card
     * balance as text after that marker.
     */
    private static void boolCheckBJCard(final Context context,final Activity activity, final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface, final PayPopwindow.CallBackPayWindow callBackPayWindow) {
        final QuinticDevice quinticDevice = QuinticBleAPISdk.resultDevice;
        quinticDevice.boolOkCardBJ(new QuinticCallback<String>() {
            @Override
            public void onComplete(String str) {
                super.onComplete(str);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                if (MyStringUtils.isNotNullAndEmpty(str) && str.contains("SUCCESS")) { //任务完成
                    // Every occurrence of the marker is removed, so "SUCCESS12.50" becomes
                    // "12.50". The remainder must be numeric, because handleServerAccountInfo
                    // passes it to new BigDecimal.
                    String deviceOtherMoney = str.replace("SUCCESS", "");
                    handleServerAccountInfo(activity, deviceOtherMoney, foxCalnenixLoadingInterface, callBackPayWindow);
                } else {
                    // Any other reply is shown to the user as the error text, and the flow stops
                    // there.
                    Util.Toast(context, str);
                    foxCalnenixLoadingInterface.stopProgressBar();
                }
                    }
                });
            }

            @Override
            public void onError(QuinticException ex) {
                super.onError(ex);
                foxCalnenixLoadingInterface.stopProgressBar();
            }
        });
    }

    /**
     * Reports the card balance and access token to the server. The response decides between
     * resuming an interrupted order and paying anew.
     */
    public static void handleServerAccountInfo(final Activity activity,String deviceOtherMoney, final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface, final PayPopwindow.CallBackPayWindow callBackPayWindow) {
        final SapiApplication application = (SapiApplication) activity.getApplicationContext();
        // The flag is set before the request is sent, so later boolTrueCard calls use the balance
        // branch whatever the server answers.
        application.boolNormalCardBeijing = true;
        Map<String, Object> params = new HashMap<String, Object>();
        GetAccountInfoReq getAccountInfoReq = new GetAccountInfoReq();
        getAccountInfoReq.setAccessToken(HeadWalletUtil.getToken(activity));
        // new BigDecimal(String) throws NumberFormatException for text that is not a number, for
        // example an empty string left after stripping "SUCCESS".
        getAccountInfoReq.setCardBalance(new BigDecimal(deviceOtherMoney));
        // These map keys are read by YjcClientAysncTask. Event 1 is used here for the account-info
        // request, and getRechargeOrder uses event 2.
        params.put("GET_CALNENIX_WALLET_EVENTID", 1);
        params.put("REQ_OBJECT", getAccountInfoReq);
        // The spinner travels in the params map so the task can reach it. The callbacks below also
        // stop it on each outcome.
        params.put("foxCalnenixLoadingInterface", foxCalnenixLoadingInterface);
        new YjcClientAysncTask(activity, new YjcClientAysncTask.YjcCallBackUI() {
            @Override
            public void yjcExcuteUI(Object object) {
                // The response object is cast directly to GetAccountInfoResp.
                GetAccountInfoResp getAccountInfoResp = (GetAccountInfoResp) object;
                String interruptOrderNo = getAccountInfoResp.getInterruptOrderNo();
                // A non-empty interrupted order number means an earlier recharge did not finish.
                // The user is asked to resume it instead of being shown the payment popup.
                if (interruptOrderNo != null && !interruptOrderNo.equals("")) {
                    openDialogUnresult(foxCalnenixLoadingInterface, interruptOrderNo,activity);
                } else {
                    OrderNew(foxCalnenixLoadingInterface, getAccountInfoResp,activity,callBackPayWindow);
                }
            }
        }).execute(params);
    }


    /**
     *
     * 方法说明： 查询到有未结束的任务 ， 弹框
     */
    public static void openDialogUnresult(
            final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface, final String interruptOrderNo, final Activity activity) {
        // The spinner is stopped before the dialog opens so it does not cover it. The cancel
        // branch stops it again behind a null check.
        foxCalnenixLoadingInterface.stopProgressBar();
        DialogUtil.alertDialogDelete(activity, R.string.prompt, R.string.wallet_card_unfinish_onbutton, R.string.cancel,
                R.string.wallet_card_unfinish_dialog_content, R.string.wallet_card_unfinish_dialog_content_comment, new DialogUtil.DialogUtilCallBack() {

                    @Override
                    public void okFuncBack() {
                        // Confirming resumes the interrupted order by fetching it from the server.
                        getRechargeOrder(interruptOrderNo, activity);
                    }

                    @Override
                    public void cancleFuncBack() {
                        if (foxCalnenixLoadingInterface != null) {
                            foxCalnenixLoadingInterface.stopProgressBar();
                        }
                    }
                });

    }

    /**
     * 查询充值订单并继续处理
     */
    public static void getRechargeOrder(final String orderno, final Activity activity) {
        // The token here comes from WalletUtil.getToken, whereas handleServerAccountInfo uses
        // HeadWalletUtil.getToken.
        RechargeOrderReq rechargeOrderReq = new RechargeOrderReq();
        rechargeOrderReq.setOrderNo(orderno);
        rechargeOrderReq.setAccessToken(WalletUtil.getToken(activity));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GET_CALNENIX_WALLET_EVENTID", 2);
        params.put("REQ_OBJECT", rechargeOrderReq);
        Log.e("充值订单号", rechargeOrderReq.getOrderNo());
        final FoxProgressbarInterface foxProgressbarInterface = new FoxProgressbarInterface();
        // This uses its own progress bar, separate from the spinner of the account-info step, and
        // passes it to the task through the params map.
        foxProgressbarInterface.startProgressBar(activity, "正在加载中...");
        params.put("foxProgressbarInterface", foxProgressbarInterface);
        new YjcClientAysncTask(activity, new YjcClientAysncTask.YjcCallBackUI() {
            @Override
            public void yjcExcuteUI(Object object) {
                if (object != null) {
                    SapiApplication application = (SapiApplication) activity.getApplicationContext();
                    // The response is stored on the application object so the activity launched
                    // next can read it.
                    application.rechargeOrderResp = (RechargeOrderResp) object;
                    // A non-empty APDU array means card writes are still pending, so the write
                    // activity takes over. Otherwise the order is settled and the return code
                    // decides the dialog.
                    if (application.rechargeOrderResp.getApdus() != null && application.rechargeOrderResp.getApdus().length > 0) {
                        Intent intent = new Intent(activity, YJCWalletrRechargeSkyWritingActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // Return code "0000" shows a refund-complete notice whose buttons do
                        // nothing.
                        if (application.rechargeOrderResp.getReturnCode().equals("0000")) {
                            FoxDialogInterface.commonnDialog("提示", "退款成功，详情请见交易记录中查询", "确定", "取消", activity, new FoxDialogInterface.CallBackDialog() {
                                @Override
                                public void handleDialogResultOk(DialogInterface dialog, int which) {

                                }

                                @Override
                                public void handleDialogResultCancle(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            // Any other return code offers a refund request button.
                            FoxDialogInterface.commonnDialog("提示", "充值后续失败等待用户退款", "申请退款", "取消", activity, new FoxDialogInterface.CallBackDialog() {
                                @Override
                                public void handleDialogResultOk(DialogInterface dialog, int which) {
                                    // Each tap re-queries the same order number, which starts
                                    // another request and can open another dialog.
                                    getRechargeOrder(orderno, activity);
                                }

                                @Override
                                public void handleDialogResultCancle(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                    // The progress bar is stopped only inside the non-null branch, after the
                    // activity or dialog has been launched.
                    foxProgressbarInterface.stopProgressBar();
                }
            }
        }).execute(params);
    }

    /**
     * 方法说明： 下单后走后续
     */
    public static void OrderNew(final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface, GetAccountInfoResp getAccountInfoResp, final Activity activity,PayPopwindow.CallBackPayWindow callBackPayWindow) {
        if (foxCalnenixLoadingInterface != null) {
            foxCalnenixLoadingInterface.stopProgressBar();
        }
        //直接支付
        new PayPopwindow().showPopwindow(activity, getAccountInfoResp, callBackPayWindow);
    }

    /**
     * Same device lookup as boolTrueCard, but it uses a plain null check and also fills
     * resultDeviceAll, which connectSdkForMoney reads.
     */
    public static void connectFindDevice(Activity context, String blindDeviceId, PayPopwindow.CallBackPayWindow callBackPayWindow, FoxCalnenixLoadingInterface foxCalnenixLoadingInterface) {

        if (QuinticBleAPISdk.resultDevice != null) {
            resultDeviceAll = QuinticBleAPISdk.resultDevice;
            connectSdkForMoney(foxCalnenixLoadingInterface, context, callBackPayWindow);
        } else {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(context);
            quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(QuinticDevice resultDevice) {
                    super.onComplete(resultDevice);
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resultDeviceAll = resultDevice;
                            // Both references point to the same device, so boolTrueCard and this
                            // method share one cached connection.
                            QuinticBleAPISdk.resultDevice = resultDeviceAll;
                            connectSdkForMoney(foxCalnenixLoadingInterface, context, callBackPayWindow);
                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // On a lookup failure the spinner is stopped and a connection-failure
                            // toast is shown. The flow ends without calling the server.
                            foxCalnenixLoadingInterface.stopProgressBar();
                            WalletUtil.Toast(context, "手环连接失败");
                        }
                    });
                }
            });
        }

    }

    /**
     * 同步钱包余额
     */
    public static void connectSdkForMoney(final FoxCalnenixLoadingInterface foxCalnenixLoadingInterface, final Activity context, final PayPopwindow.CallBackPayWindow callBackPayWindow) {
        // Reads the balance from resultDeviceAll, passing 1 as the first argument.
        resultDeviceAll.getBalance(1, new QuinticCallback<BigDecimal>() {

            @Override
            public void onComplete(BigDecimal result) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The balance goes through a double and back to text, which
                        // handleServerAccountInfo parses again. For example, 12.5 becomes "12.5",
                        // and 10000000 becomes "1.0E7", which BigDecimal still accepts as 1.0E+7.
                        Double rechargeAmount0 = result.doubleValue();
                        handleServerAccountInfo(context, "" + rechargeAmount0, foxCalnenixLoadingInterface, callBackPayWindow);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(QuinticException ex) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On a read failure the user sees a sync-failed toast and the spinner is
                        // stopped. No server call is made.
                        WalletUtil.Toast(context, "同步余额失败");
                        foxCalnenixLoadingInterface.stopProgressBar();
                    }
                });
            }
        });
    }
}
