/*
 * Wraps the sync library's calls for downloading one date's data, listing server dates and
 * uploading records, optionally with wallet data. Each method gets a factory for the same base
 * URL, starts the asynchronous request, and relays the listener's result to the caller's interface
 * by posting it to the context's main looper, so callers receive onSuccess or onError on the main
 * thread. Uploads also hand a StatusEvent built from the response to Util.eventPost.
 */
package cn.quatevia.util;

import android.content.Context;
import android.os.Handler;

import cn.quatevia.event.StatusEvent;
import cn.symenia.sync.DataCallbackListener;
import cn.symenia.sync.DateListCallbackListener;
import cn.symenia.sync.PutDataCallbackListener;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.PutSyncWalletData;
import cn.symenia.sync.SyncDataDTListInfo;
import cn.symenia.sync.SyncDataFactory;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.exception.SyncException;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SyncUtil{



    /**
     * Receives the server's sync date list, or onError with no detail when the request fails.
     */
    public interface IGetSyncDateListCallback {
        public void onSuccess(SyncDataDTListInfo response);
        public void onError();
    }
    /**
     * Receives one downloaded SyncDataInfo; failures arrive as onError without the exception.
     */
    public interface IGetDataFromServer {
        public void onSuccess(SyncDataInfo response);
        public void onError();
    }
    /**
     * Signals upload completion; the response fields go to the StatusEvent instead.
     */
    public interface ISendDataToServer{
        public void onSuccess();
        public void onError();
    }
    /**
     * Requests the data for one date and user; context must be non-null, since the success path
     * reads its main looper without a check.
     */
    public static void getDataFromServer(final Context context,String accessToken,String version,String date,String userName, final IGetDataFromServer iGetDataFromServer){
        SyncDataFactory syncDataFactory= SyncDataFactory.getInstall("https://p001.sync.example/app-api/");
        syncDataFactory.getAsyncData(context, accessToken, version, date, userName, new DataCallbackListener() {
            @Override
            public void onFinish(final SyncDataInfo response) {
                // Posting to the main looper makes the caller's callback run on the main thread
                // whichever thread the listener used.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iGetDataFromServer.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(SyncException exception) {
                // When the context or its looper is gone, the error is dropped and the caller is
                // never called back.
                if(context==null||context.getMainLooper()==null){
                    return;
                }
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iGetDataFromServer.onError();
                    }
                });
            }
        });

    }
    /**
     * Requests the server's sync date list for the given token and version.
     */
    public static void getServerDateList(final Context context,String accessToken,String version,final IGetSyncDateListCallback iGetSyncDateListCallback){
        SyncDataFactory syncDataFactory= SyncDataFactory.getInstall("https://p001.sync.example/app-api/");
        syncDataFactory.getSyncDateList(context, accessToken, version, new DateListCallbackListener() {
            @Override
            public void onFinish(final SyncDataDTListInfo response) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iGetSyncDateListCallback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(SyncException exception) {
                // Error code "-33" is also reported to Umeng analytics with the exception message
                // before the caller's onError is queued.
                if(exception.getErrorCode().equals("-33")){
                    MobclickAgent.reportError(context,exception.getMessage());
                }
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iGetSyncDateListCallback.onError();
                    }
                });
            }
        });
    }

    /**
     * Uploads a list of records for one device; success and failure are relayed the same way as in
     * the download methods.
     */
    public static void sendDataToServer(final Context context,String accessToken, String version, String deviceId,
                                        List<PutSyncDataInfo> putSyncDtiList, final ISendDataToServer iSendDataToServer){
        SyncDataFactory syncDataFactory= SyncDataFactory.getInstall("https://p001.sync.example/app-api/");
        syncDataFactory.putSyncData(context, accessToken, version, deviceId,
                putSyncDtiList, new PutDataCallbackListener() {
                    @Override
                    public void onError(SyncException exception) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                iSendDataToServer.onError();
                            }
                        });

                    }

                    @Override
                    public void onFinish(String respond,int statuscode,String message,String targetUrl) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                iSendDataToServer.onSuccess();
                            }
                        });
						// The event goes to Util.eventPost on the listener's thread right after
						// onSuccess is only queued, so subscribers can see it before the caller's
						// onSuccess runs.
						StatusEvent mEvent = new StatusEvent(statuscode,message,targetUrl);
						Util.eventPost(mEvent);
                    }
                });
    }

    /**
     * Same flow as the plain upload, but sends the wallet alongside the records; wallet is read
     * again when the response arrives, so it must stay non-null.
     */
    public static void sendDataToServer(final Context context,String accessToken, String version, String deviceId,
                                        List<PutSyncDataInfo> putSyncDtiList,final PutSyncWalletData wallet, final ISendDataToServer iSendDataToServer){
        SyncDataFactory syncDataFactory= SyncDataFactory.getInstall("https://p001.sync.example/app-api/");
        syncDataFactory.putSyncDataWithWallet(context, accessToken, version, deviceId,
                putSyncDtiList, wallet, new PutDataCallbackListener() {
                    @Override
                    public void onError(SyncException e) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                iSendDataToServer.onError();
                            }
                        });
                    }

                    @Override
                    public void onFinish(String msg, int statuscode, String message, String targetUrl) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                iSendDataToServer.onSuccess();
                            }
                        });
						// Unlike the plain upload, the event also carries the wallet's balance.
						StatusEvent mEvent = new StatusEvent(statuscode,message,targetUrl,wallet.getBalance());
						Util.eventPost(mEvent);
                    }
                });
    }



}
