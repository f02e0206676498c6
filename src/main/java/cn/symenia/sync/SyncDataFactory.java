/*
 * Provides SyncDataService through one shared instance held in a static field, posting JSON
 * requests to a sync server whose base address is domain and caching per-day results in a local
 * database. Each operation first checks its listener, connectivity and arguments on the caller's
 * thread, reporting problems through the listener or, for getSyncData, as a thrown SyncException.
 * It then serialises a request object with JsonUtil and posts it with HttpUtil to a URL built by
 * SyncConstant.getURL. The listener-based methods post on a new Thread and call the listener from
 * that thread, while getSyncData does all its work on the caller's thread. A returnCode of "0000"
 * means success; any other code becomes a SyncException carrying the server's code and message.
 */
package cn.symenia.sync;

import android.content.Context;
import android.util.Log;

import cn.symenia.sync.constant.SyncConstant;
import cn.symenia.sync.db.DBManager;
import cn.symenia.sync.exception.SyncException;
import cn.symenia.sync.http.HttpUtil;
import cn.symenia.sync.req.SyncDataGetReq;
import cn.symenia.sync.req.SyncDataPutReq;
import cn.symenia.sync.req.SyncDataWithWalletPutReq;
import cn.symenia.sync.req.SyncDateListReq;
import cn.symenia.sync.resp.SyncDataGetResp;
import cn.symenia.sync.resp.SyncDataPutResp;
import cn.symenia.sync.resp.SyncDateListResp;
import cn.symenia.sync.util.JsonUtil;
import cn.symenia.sync.util.NetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataFactory implements SyncDataService{
    /**
     * Monitor used only by getInstall while creating the shared instance.
     */
    private static Object lock = new Object();
    
    private static SyncDataFactory sdf = null;
    
    /**
     * Read inside each worker thread when it runs, so a setDomain call made before that thread
     * posts changes the server it contacts.
     */
    private String domain = null;
    
    private SyncDataFactory(String domain){
    	this.domain = domain;
    }
    
    public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Returns the shared instance and creates it on the first call. The url argument only takes
	 * effect on that first call; later calls ignore it and return the existing instance with its
	 * current domain, so changing servers needs setDomain.
	 */
	public static SyncDataFactory getInstall(String url){
        if(sdf == null){
            synchronized(lock){
                // Second check under the lock: two threads that both saw null outside it would
                // otherwise each create an instance.
                if(sdf == null){
                	sdf = new SyncDataFactory(url);
                }
            }
        }
        return sdf;
    }

	/**
	 * Fetches the list of dates through a callback. A null listener returns without any callback;
	 * no network gives w0001; empty accessToken or version gives c004. version is only checked,
	 * never put into the request, which carries just the access token.
	 */
	@Override
	public void getSyncDateList(Context context, final String accessToken,String version, 
			final DateListCallbackListener dateListListener){
		if(dateListListener == null){
			return;
		}
		if(!NetUtils.isConnected(context)){
			dateListListener.onError(new SyncException("w0001","网络未连接"));
			return;
		}
		if(accessToken == null || "".equals(accessToken) || version == null || "".equals(version)){
			dateListListener.onError(new SyncException("c004","输入参数不合法"));
			return;
		}
		final SyncDateListReq syncDateListReq = new SyncDateListReq();
		syncDateListReq.setAccessToken(accessToken);
		
		final String json = JsonUtil.objectToJson(syncDateListReq);
		
		// The post runs on a new thread, so onFinish and onError run off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					response = HttpUtil.httpPost(SyncConstant.getURL(domain, SyncConstant.GET_DATE_URL), json);
					SyncDateListResp dataListResponse = JsonUtil.jsonToBean(response, SyncDateListResp.class);
					if("0000".equals(dataListResponse.getReturnCode())){
						SyncDataDTListInfo result = new SyncDataDTListInfo();
						result.setDateList(dataListResponse.getDateList());
						result.setDevicecode(dataListResponse.getDevicecode());
						result.setDeviceAddress(dataListResponse.getDeviceAddress());
						dateListListener.onFinish(result);
					}else{
						dateListListener.onError(new SyncException(dataListResponse.getReturnCode(), dataListResponse.getReturnMsg()));
					}
				} catch (SyncException e) {	
					dateListListener.onError(e);
				} catch (Exception e){
					// Any other failure, such as a response that JsonUtil cannot map, is reported
					// as code -33 with the raw response text as message; that text is still null
					// if the post itself failed this way.
					dateListListener.onError(new SyncException("-33", response));
				}
			}
		}).start();
		
	}

	/**
	 * Uploads a list of day records through a callback, with the same listener, network and c004
	 * checks as getSyncDateList plus a non-empty address and list. version is again only checked
	 * and not sent.
	 */
	@Override
	public void putSyncData(Context context, final String accessToken,String version, final String address,
			final List<PutSyncDataInfo> putDataInfoList, 	
			final PutDataCallbackListener putListener) {
		if(putListener == null){
			return;
		}
		if(!NetUtils.isConnected(context)){
			putListener.onError(new SyncException("w0001","网络未连接"));
			return;
		}
		if(accessToken == null || "".equals(accessToken) || 
				version == null || "".equals(version) ||
				address == null || "".equals(address) ||
				putDataInfoList == null || putDataInfoList.size() <= 0){
			putListener.onError(new SyncException("c004","输入参数不合法"));
			return;
		}
		final SyncDataPutReq syncDataPutReq = new SyncDataPutReq();
		syncDataPutReq.setAccessToken(accessToken);
		syncDataPutReq.setDeviceAddress(address);
		SyncDataPutReq.SyncPutDataItem temp;
		// Invalid items are skipped without notice, so a list whose items are all invalid still
		// passes the check above and is posted with an empty item list.
		for(PutSyncDataInfo itemInfo : putDataInfoList){
			if(itemInfo.getDate() == null || "".equals(itemInfo.getDate())
					|| itemInfo.getDeviceCode() == null || "".equals(itemInfo.getDeviceCode())
					|| itemInfo.getWalkInterval() <= 0 || itemInfo.getWalkSteps() == null || itemInfo.getWalkSteps().length <= 0){
				continue;
			}
			temp = new SyncDataPutReq.SyncPutDataItem();
			// A malformed date makes tasktimeSystem throw here, on the caller's thread and before
			// any thread is started.
			temp.setDataDate(this.tasktimeSystem(itemInfo.getDate()));
			temp.setDeviceCode(itemInfo.getDeviceCode());
			temp.setWi(itemInfo.getWalkInterval());
			temp.setWalks(itemInfo.getWalkSteps());
			temp.setState(itemInfo.getSyncState());
			if(itemInfo.getSleepList() != null && itemInfo.getSleepList().size() > 0){
				for(SleepInfo sleepInfo : itemInfo.getSleepList()){
					if(sleepInfo.getStartTime() == null || sleepInfo.getEndTime() == null || sleepInfo.getLevel() <= 0){
						continue;
					}
					// Each kept sleep record becomes a three-element list [start.getTime(),
					// end.getTime(), level]; a level-3 record, for example, ends with 3.
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(sleepInfo.getStartTime().getTime());
					list.add(sleepInfo.getEndTime().getTime());
					list.add(sleepInfo.getLevel());
					temp.getSleeps().add(list);
				}
			}
			// Without walk models the item's status keeps whatever SyncPutDataItem's default is.
			if(itemInfo.getWalkModels() != null && itemInfo.getWalkModels().length > 0){
				temp.setStatus(itemInfo.getWalkModels());
			}
			syncDataPutReq.getItems().add(temp);
		}
		
		
		final String json = JsonUtil.objectToJson(syncDataPutReq);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = HttpUtil.httpPost(SyncConstant.getURL(domain, SyncConstant.PUT_DATA_URL), json);
					SyncDataPutResp dataPutResponse = JsonUtil.jsonToBean(response, SyncDataPutResp.class);
					// Logs the whole response body at warn level under the tag update_server.
					Log.w("update_server", "update "+response);
					//上传参考推荐判断
					if("0000".equals(dataPutResponse.getReturnCode())){
						// These extras are read from the raw response JSON. A JSONException stops
						// reading at the first missing field: a missing ssportRecommen leaves 0,
						// "" and "", while a missing uid keeps the parsed statusEvent. The
						// listener still gets onFinish.
						int statusEvent = 0;
						String uid_str="";
						String toUrl="";
						try {
							JSONObject jo = new JSONObject(response);
							statusEvent = jo.getInt("ssportRecommen");
							uid_str =jo.getString("uid");
							// toUrl is optional in this method; the has check keeps its absence
							// from raising a JSONException.
							if(jo.has("toUrl")){
								toUrl =jo.getString("toUrl");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						putListener.onFinish(dataPutResponse.getReturnCode(),statusEvent,uid_str,toUrl);
						
					}else{
						putListener.onError(new SyncException(dataPutResponse.getReturnCode(), dataPutResponse.getReturnMsg()));
					}
				} catch (SyncException e) {	
					putListener.onError(e);
				}
			}
		}).start();
		
	}

    /**
     * Same checks, item filtering and sleep encoding as putSyncData, but builds a
     * SyncDataWithWalletPutReq that also carries putSyncWalletData, attached without a null check,
     * and posts to the same PUT_DATA_URL endpoint.
     */
    @Override
    public void putSyncDataWithWallet(Context context, final String accessToken, String version, final String address,
                           final List<PutSyncDataInfo> putDataInfoList,final PutSyncWalletData putSyncWalletData,
                           final PutDataCallbackListener putListener) {
        if(putListener == null){
            return;
        }
        if(!NetUtils.isConnected(context)){
            putListener.onError(new SyncException("w0001","网络未连接"));
            return;
        }
        if(accessToken == null || "".equals(accessToken) ||
                version == null || "".equals(version) ||
                address == null || "".equals(address) ||
                putDataInfoList == null || putDataInfoList.size() <= 0){
            putListener.onError(new SyncException("c004","输入参数不合法"));
            return;
        }
        final SyncDataWithWalletPutReq syncDataPutReq = new SyncDataWithWalletPutReq();
        syncDataPutReq.setAccessToken(accessToken);
        syncDataPutReq.setDeviceAddress(address);
        syncDataPutReq.setWallet(putSyncWalletData);

        // Items are still SyncDataPutReq.SyncPutDataItem objects, added to the wallet request's
        // item list.
        SyncDataPutReq.SyncPutDataItem temp;
        for(PutSyncDataInfo itemInfo : putDataInfoList){
            if(itemInfo.getDate() == null || "".equals(itemInfo.getDate())
                    || itemInfo.getDeviceCode() == null || "".equals(itemInfo.getDeviceCode())
                    || itemInfo.getWalkInterval() <= 0 || itemInfo.getWalkSteps() == null || itemInfo.getWalkSteps().length <= 0){
                continue;
            }
            temp = new SyncDataPutReq.SyncPutDataItem();
            temp.setDataDate(this.tasktimeSystem(itemInfo.getDate()));
            temp.setDeviceCode(itemInfo.getDeviceCode());
            temp.setWi(itemInfo.getWalkInterval());
            temp.setWalks(itemInfo.getWalkSteps());
            temp.setState(itemInfo.getSyncState());
            if(itemInfo.getSleepList() != null && itemInfo.getSleepList().size() > 0){
                for(SleepInfo sleepInfo : itemInfo.getSleepList()){
                    if(sleepInfo.getStartTime() == null || sleepInfo.getEndTime() == null || sleepInfo.getLevel() <= 0){
                        continue;
                    }
                    ArrayList<Object> list = new ArrayList<Object>();
                    list.add(sleepInfo.getStartTime().getTime());
                    list.add(sleepInfo.getEndTime().getTime());
                    list.add(sleepInfo.getLevel());
                    temp.getSleeps().add(list);
                }
            }
            if(itemInfo.getWalkModels() != null && itemInfo.getWalkModels().length > 0){
                temp.setStatus(itemInfo.getWalkModels());
            }
            syncDataPutReq.getItems().add(temp);
        }


        final String json = JsonUtil.objectToJson(syncDataPutReq);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpUtil.httpPost(SyncConstant.getURL(domain, SyncConstant.PUT_DATA_URL), json);
                    SyncDataPutResp dataPutResponse = JsonUtil.jsonToBean(response, SyncDataPutResp.class);
                    Log.w("update_server", "update "+response);
                    //上传参考推荐判断
                    if("0000".equals(dataPutResponse.getReturnCode())){
                        int statusEvent = 0;
                        String uid_str="";
                        String toUrl="";
                        try {
                            JSONObject jo = new JSONObject(response);
                            statusEvent = jo.getInt("ssportRecommen");
                            uid_str =jo.getString("uid");
                            // Unlike putSyncData, toUrl is read without a has check. A response
                            // lacking it raises JSONException after statusEvent and uid are set,
                            // so only toUrl stays "".
                            toUrl =jo.getString("toUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        putListener.onFinish(dataPutResponse.getReturnCode(),statusEvent,uid_str,toUrl);

                    }else{
                        putListener.onError(new SyncException(dataPutResponse.getReturnCode(), dataPutResponse.getReturnMsg()));
                    }
                } catch (SyncException e) {
                    putListener.onError(e);
                }
            }
        }).start();

    }

    /**
     * Returns one day's data for userName, cache first, through a callback. userName, accessToken
     * and version are checked; date is not. A cached row whose iswhole is "1" is delivered at once
     * on the caller's thread with no network call. Any other cached row only supplies its syncdt
     * as the request's sync date.
     */
    @Override
	public void getAsyncData(Context context,final String accessToken, String version,
			final String date, final String userName,final DataCallbackListener dataListener) {
		if(dataListener == null){
			return;
		}
		if(userName == null || "".equals(userName)){
			dataListener.onError(new SyncException("c004","输入参数不合法"));
			return;
		}
		if(accessToken == null || "".equals(accessToken) || version == null || "".equals(version)){
			dataListener.onError(new SyncException("c004","输入参数不合法"));
			return;
		}
		
		// The database stays open until one of the branches below calls closeDB, which each of
		// them does before notifying the listener.
		final DBManager db = new DBManager(context);
		final cn.symenia.sync.db.SyncDataInfo dbinfo = db.findSyncDataInfo(date, userName);
		String syncDT = "";
		if(dbinfo != null){
			if("1".equals(dbinfo.getIswhole())){
				db.closeDB();
				dataListener.onFinish(JsonUtil.jsonToBean(dbinfo.getContent(), SyncDataInfo.class));
				return;
			}
			syncDT = dbinfo.getSyncdt();
		}
		// The network check comes after the cache lookup, so a day cached with iswhole "1" still
		// loads offline.
		if(!NetUtils.isConnected(context)){
			db.closeDB();
			dataListener.onError(new SyncException("w0001","网络未连接"));
			return;
		}
        
		final SyncDataGetReq syncDataGetReq = new SyncDataGetReq();
		syncDataGetReq.setAccessToken(accessToken);
		// The request version is always 6, whatever the version argument holds.
		syncDataGetReq.setVersion(6);
		syncDataGetReq.setAppSysType("android");
		syncDataGetReq.setDataDate(this.tasktimeSystem(date));
		// A stored syncdt of "0" is sent as an empty string, the same as when no row was cached.
		if(syncDT.equals("0"))
			syncDT="";
		syncDataGetReq.setSyncDate(syncDT);
		final String json = JsonUtil.objectToJson(syncDataGetReq);
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = HttpUtil.httpPost(SyncConstant.getURL(domain, SyncConstant.GET_DATA_URL), json);
					 Log.w("update_server", "resp="+response);
					SyncDataGetResp syncDataGetResp = JsonUtil.jsonToBean(response, SyncDataGetResp.class);
					if("0000".equals(syncDataGetResp.getReturnCode())){
						// rType "0" answers from the cached row's content instead of the response
						// body, so this branch relies on dbinfo having been found above.
						if("0".equals(syncDataGetResp.getrType())){
							db.closeDB();
							dataListener.onFinish(JsonUtil.jsonToBean(dbinfo.getContent(), SyncDataInfo.class));
						}else{
							SyncDataInfo sdInfo = new SyncDataInfo();
							sdInfo.setDate(syncDataGetResp.getDd());
							sdInfo.setWalkSteps(syncDataGetResp.getSteps());
							sdInfo.setWalkTotal(syncDataGetResp.getWt());
							sdInfo.setWalkDistance(syncDataGetResp.getWd());
							sdInfo.setWalkCalori(syncDataGetResp.getWc());
							sdInfo.setSleepLen(syncDataGetResp.getsLen());
							sdInfo.setSleepDeepLen(syncDataGetResp.getSdLen());
							sdInfo.setSleepLightLen(syncDataGetResp.getSsLen());
							sdInfo.setSitLen(syncDataGetResp.getSitLen());
							sdInfo.setSitLongLen(syncDataGetResp.getSitLongLen());
							sdInfo.setInterval(syncDataGetResp.getInterval());
							sdInfo.setItems(syncDataGetResp.getDl());
							sdInfo.setOldItems(syncDataGetResp.getOldDl());
							sdInfo.setStartTime(syncDataGetResp.getStartTime());
							
							// The new cache row stores the server's isWhole and syncDT. The next
							// call for this date and user therefore either returns the cached
							// content directly or sends that syncDT.
							cn.symenia.sync.db.SyncDataInfo newDBInfo = new cn.symenia.sync.db.SyncDataInfo();
							newDBInfo.setUsername(userName);
							newDBInfo.setDatadt(syncDataGetResp.getDd());
							newDBInfo.setIswhole(syncDataGetResp.getIsWhole());
							newDBInfo.setSyncdt(syncDataGetResp.getSyncDT());
							newDBInfo.setContent(JsonUtil.objectToJson(sdInfo));
							db.insert(newDBInfo);
							db.closeDB();
							dataListener.onFinish(sdInfo);
						}
					}else{
						db.closeDB();
						dataListener.onError(new SyncException(syncDataGetResp.getReturnCode(),syncDataGetResp.getReturnMsg()));
					}
				} catch (SyncException e) {
					db.closeDB();
					e.printStackTrace();
					dataListener.onError(e);
				}
			}
		}).start();
		
	}
	
	
	/**
	 * Synchronous variant that runs the database lookup and the HTTP post on the caller's thread
	 * and throws SyncException instead of using a listener. It checks context, userName and date,
	 * but not accessToken or version. It follows the same cache-then-server steps as getAsyncData.
	 */
	@Override
	public SyncDataInfo getSyncData(Context context,String accessToken, String version,
			String date, String userName)  throws SyncException{
		if(context == null || userName == null || "".equals(userName) || date == null || "".equals(date)){
			throw new SyncException("c004","输入参数不合法");
		}
		SyncDataInfo sdInfo = null;
		
		DBManager db = new DBManager(context);
		cn.symenia.sync.db.SyncDataInfo dbinfo = db.findSyncDataInfo(date, userName);
		String syncDT = "";
		if(dbinfo != null){
			if("1".equals(dbinfo.getIswhole())){
				db.closeDB();
				sdInfo = JsonUtil.jsonToBean(dbinfo.getContent(), SyncDataInfo.class);
				return sdInfo;
			}
			syncDT = dbinfo.getSyncdt();
		}
		if(!NetUtils.isConnected(context)){
			db.closeDB();
			throw new SyncException("w0001","网络未连接");
		}
		SyncDataGetReq syncDataGetReq = new SyncDataGetReq();
		syncDataGetReq.setAccessToken(accessToken);
		syncDataGetReq.setVersion(6);
		syncDataGetReq.setAppSysType("android");
		syncDataGetReq.setDataDate(this.tasktimeSystem(date));
		// Here the stored syncdt is sent as is; a value of "0" is not turned into an empty string.
		syncDataGetReq.setSyncDate(syncDT);
		String json = JsonUtil.objectToJson(syncDataGetReq);
			
		String response = HttpUtil.httpPost(SyncConstant.getURL(domain, SyncConstant.GET_DATA_URL), json);
		SyncDataGetResp syncDataGetResp = JsonUtil.jsonToBean(response, SyncDataGetResp.class);
		
		if("0000".equals(syncDataGetResp.getReturnCode())){
			if("0".equals(syncDataGetResp.getrType())){
				db.closeDB();
				sdInfo = JsonUtil.jsonToBean(dbinfo.getContent(), SyncDataInfo.class);
			}else{
				// oldItems is not copied from the response in this method, so the result keeps the
				// empty list from SyncDataInfo's initializer.
				sdInfo = new SyncDataInfo();
				sdInfo.setDate(syncDataGetResp.getDd());
				sdInfo.setWalkSteps(syncDataGetResp.getSteps());
				sdInfo.setWalkTotal(syncDataGetResp.getWt());
				sdInfo.setWalkDistance(syncDataGetResp.getWd());
				sdInfo.setWalkCalori(syncDataGetResp.getWc());
				sdInfo.setSleepLen(syncDataGetResp.getsLen());
				sdInfo.setSleepDeepLen(syncDataGetResp.getSdLen());
				sdInfo.setSleepLightLen(syncDataGetResp.getSsLen());
				sdInfo.setSitLen(syncDataGetResp.getSitLen());
				sdInfo.setSitLongLen(syncDataGetResp.getSitLongLen());
				sdInfo.setItems(syncDataGetResp.getDl());
				sdInfo.setInterval(syncDataGetResp.getInterval());
				sdInfo.setStartTime(syncDataGetResp.getStartTime());
				
				cn.symenia.sync.db.SyncDataInfo newDBInfo = new cn.symenia.sync.db.SyncDataInfo();
				newDBInfo.setUsername(userName);
				newDBInfo.setDatadt(syncDataGetResp.getDd());
				newDBInfo.setIswhole(syncDataGetResp.getIsWhole());
				newDBInfo.setSyncdt(syncDataGetResp.getSyncDT());
				newDBInfo.setContent(JsonUtil.objectToJson(sdInfo));
				db.insert(newDBInfo);
				db.closeDB();
			}
		}else{
			db.closeDB();
			throw new SyncException(syncDataGetResp.getReturnCode(),syncDataGetResp.getReturnMsg());
		}
		return sdInfo;
	}
	
	/**
	 * Parses a yyyyMMdd string with the default time zone and returns that local midnight in epoch
	 * milliseconds.
	 */
	public long tasktimeSystem(String dateStr) {
        // A new formatter per call, because SimpleDateFormat instances are not safe to share
        // across the worker threads that call this.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date d2 = null;
        try {
            d2 = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d2.getTime();
    }

}
