/*
 * Declares the sync operations a caller can run for a device identified by address and model:
 * listing the dates that have data, fetching one date's data, and uploading items, optionally with
 * wallet data. Results arrive through listener callbacks, except for getSyncData.
 */
package cn.symenia.sync;

import android.content.Context;

import cn.symenia.sync.exception.SyncException;

import java.util.List;

public interface SyncDataService {
	public void getSyncDateList(Context context,String deviceAddress,String deviceModel,DateListCallbackListener listener);
	
	/**
	 * Returns its result directly and reports failure by throwing SyncException.
	 */
	public SyncDataInfo getSyncData(Context context,String deviceAddress,String deviceModel,String dataDate, String dataGetByDate) throws SyncException;
	
	public void getAsyncData(Context context,String deviceAddress,String deviceModel,String dataDate,String userTelephone,DataCallbackListener callbackListener);

    public void putSyncData(Context context,String deviceAddress,String deviceModel,String userTelephone,List<PutSyncDataInfo> items,PutDataCallbackListener callbackListener);

    public void putSyncDataWithWallet(Context context,String deviceAddress,String deviceModel,String userTelephone, List<PutSyncDataInfo> items,
                                      PutSyncWalletData wallet, PutDataCallbackListener callbackListener);
}
