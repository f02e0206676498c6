/*
 * Lets the user pick one of four transit cards, reads that card's data from the bound wrist band
 * over Bluetooth, and then posts a bind request to the wallet service. Types 1, 3 and 4 go
 * connectFindDevice, then connectBleSdkForIdcard, then readSuccesMoneyAndCardID. Type 2 goes
 * connectFindDeviceSH, then connectBleSdkForSHKeyData, then getCardStatus, sometimes
 * getFaceIDFromBluetooth, and then readSuccesMoneyAndCardID. Band callbacks are posted to the main
 * looper before they touch fields or views, and the steps share chooseCityType, deviceCardId,
 * keyData, countError and resultDeviceAll. A failure after the single allowed retry shows the
 * error panel through errorElse, and a bind reply in getMessage saves the city type and closes the
 * activity.
 */
package com.calnenix.headwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.symenia.quinticble.ApduExternalHandlerCalneNixImpl;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.headwallet.R;
import com.calnenix.headwallet.network.HeadWalletUtil;
import com.calnenix.headwallet.network.Protocol;
import com.calnenix.headwallet.util.WalletSdkUtil;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Protocol.CallBack so that the bind request built in readSuccesMoneyAndCardID replies
 * through getMessage on this same instance.
 */
public class ChooseCardCity extends Activity implements View.OnClickListener,Protocol.CallBack{

	
	private TextView title_left_botton1,title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right, title_text;
	private Button  wallet_loading_try_again_id,wallet_loading_cancle_id;
	private RelativeLayout city_beijing_rel,city_shanghai_rel,city_lingnantong_rel,city_shenzhentong_rel;
	/**
	 * Bound band address read from preferences in initView; it is used both for the Bluetooth scan
	 * and as deviceAddress in the bind request, and is "" if nothing was saved.
	 */
	private String blindDeviceId;
	private String deviceSerial;
	/**
	 * Card number sent as cardSerial; the Shanghai path sets it to "" when no successful issue
	 * order exists, which makes getMessage show the activation prompt.
	 */
	private String deviceCardId;

	/**
	 * Every retry branch shares this counter and nothing resets it, so the whole flow gets at most
	 * one retry in total; for example, a scan error followed by a card-read error ends in
	 * errorElse.
	 */
	Integer countError=0;
	ImageView wallet_loading_icon_id;
	/**
	 * 0 means nothing chosen yet; onClick sets 1 to 4 for the Beijing, Shanghai, Lingnantong and
	 * Shenzhen rows, and the value is passed to the band calls, sent as "type" and stored as
	 * deviceCityType.
	 */
	private Integer chooseCityType = 0;
	private boolean canUse = true;//如果正在进行加载动画，就不可以使用physical键盘
	/**
	 * Four panels switched by visibility: the city list (wallet_rel), the loading panel and the
	 * error panel inside the main background view.
	 */
	private RelativeLayout main_choose_card_id,wallet_rel,wallet_loading_error_rel,wallet_loading_rel;
	private TextView wallet_error_comment3_id;
	/**
	 * Kept so errorElse can stop the same animation that onCreate or onClick started.
	 */
	private AnimationDrawable animationDrawable = null;
	
	/**
	 * Built in initView from the bound address; only the inner BluetoothAysncTask reads it.
	 */
	private NfcosClientManager nfcosClientManager = null;
	/**
	 * Set only on the Shanghai path; readSuccesMoneyAndCardID adds it to the bind request only
	 * when it is non-null.
	 */
	String keyData = null;
	
	/**
	 * 这个资源文件要主动销毁
	 * @param animationDrawable
	 */
	private static void tryRecycleAnimationDrawable(AnimationDrawable animationDrawable) {
	    // A null drawable is ignored, so the method can be called before any animation was
	    // created.
	    if (animationDrawable == null) return;

	    animationDrawable.stop();
	    for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
	        Drawable frame = animationDrawable.getFrame(i);
	        if (frame instanceof BitmapDrawable) {
	            ((BitmapDrawable)frame).getBitmap().recycle();
	        }
	        // Detaching each frame's callback, and then the drawable's own, stops the frames from
	        // keeping a reference back to the view that displayed them.
	        frame.setCallback(null);
	    }
	    animationDrawable.setCallback(null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating by hand gives a root view that can be searched for the panels and handed to
		// initView before the layout is installed.
		View view = getLayoutInflater().inflate(R.layout.wallet_choose_city, null);
		main_choose_card_id = (RelativeLayout) view.findViewById(R.id.main_choose_card_id);
		wallet_rel = (RelativeLayout) view.findViewById(R.id.wallet_rel);
		wallet_loading_error_rel = (RelativeLayout) view.findViewById(R.id.wallet_loading_error_rel);
		wallet_loading_rel = (RelativeLayout) view.findViewById(R.id.wallet_choose_loading_rel);
		setContentView(view);
		
		initView(view);
		
		Intent intent = getIntent();
		String tryAgain = intent.getStringExtra("TryAgain");
		// The try-again button restarts this activity with TryAgain "1" and the previous type, so
		// the city list is skipped and the flow runs straight away; for example, type 2 goes to
		// connectFindDeviceSH.
		if(tryAgain != null && tryAgain.equals("1")){
			chooseCityType = intent.getIntExtra("chooseCityType", 0);

			wallet_rel.setVisibility(View.GONE);
			wallet_loading_error_rel.setVisibility(View.GONE);
			wallet_loading_rel.setVisibility(View.VISIBLE);
			// Blocks the back key until errorElse runs or the activity finishes.
			canUse = false;
			wallet_loading_icon_id.setImageResource(R.drawable.animation);
			// The cast relies on the animation resource having just been set as this view's image.
			animationDrawable = (AnimationDrawable)wallet_loading_icon_id.getDrawable();
			animationDrawable.start();
			handleBlutoothByCity(chooseCityType);
		}
	}

	public void initView(View view){
		title_left_botton1 = (TextView) view.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView) view.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE); 
		title_left_botton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_arrows_whtie));
		title_left_botton2.setOnClickListener(this);
		title_left = (LinearLayout) view.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) view.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setText("我的卡片");
		title_right.setVisibility(View.GONE);
		title_text = (TextView) view.findViewById(R.id.title_middle_textview);
		title_text.setText("选择城市");
		title_text.setVisibility(View.VISIBLE);

		city_beijing_rel = (RelativeLayout) view.findViewById(R.id.city_beijing_rel);
		city_beijing_rel.setOnClickListener(this);
		city_shanghai_rel = (RelativeLayout) view.findViewById(R.id.city_shanghai_rel);
		city_shanghai_rel.setOnClickListener(this);
		city_lingnantong_rel = (RelativeLayout) view.findViewById(R.id.city_lingnantong_rel);
		city_lingnantong_rel.setOnClickListener(this);
		city_shenzhentong_rel = (RelativeLayout) view.findViewById(R.id.city_shenzhentong_rel);
		city_shenzhentong_rel.setOnClickListener(this);

		wallet_loading_icon_id = (ImageView) view.findViewById(R.id.wallet_loading_icon_id);
		wallet_error_comment3_id = (TextView) view.findViewById(R.id.wallet_error_comment3_id);
		wallet_loading_try_again_id = (Button) view.findViewById(R.id.wallet_loading_try_again_id);
		wallet_loading_try_again_id.setOnClickListener(this);
		wallet_loading_cancle_id = (Button) view.findViewById(R.id.wallet_loading_cancle_id);
		wallet_loading_cancle_id.setOnClickListener(this);
		
		
		// Band address and serial come from this preferences file, which readSuccesMoneyAndCardID
		// and the Shanghai steps also write.
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences",Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		/*
		 * 必要参数
		 */
		nfcosClientManager = BluetoothManager.getInstanceNfcosClientManager(
				blindDeviceId,this);
	}

	@Override
	public void onBackPressed() {
		// While the loading animation runs, back only shows a waiting toast instead of leaving.
		if(canUse){
			super.onBackPressed();
		}else{
			HeadWalletUtil.ToastTime(this, "请耐心等待正在搜索手环...");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		WalletSdkUtil.changeMainBackground(this, main_choose_card_id);
	}


	@Override
	public void getMessage(String infomation, String url) {
		// Only the bind URL is handled; the toast depends on whether a card number was read, and
		// then the chosen type is saved in a different preferences file from the one used for the
		// band data.
		if(url.equals("https://api001.wallet-service.example/web-api/wallet/bind")){
			if(deviceCardId != null && !deviceCardId.equals("")){
				HeadWalletUtil.ToastTime(this, "刷刷钱包绑定成功，请点击同步刷刷手环余额按钮同步最新手余额");
			}else{
				HeadWalletUtil.ToastTime(this, "刷刷钱包绑定成功，卡片尚未激活，请点击激活卡片按钮激活");
			}
			SharedPreferences mSharedPreferences = getSharedPreferences(Constant.getSharedFileKeyName(this),MODE_PRIVATE);
			SharedPreferences.Editor edit = mSharedPreferences.edit();	
			edit.putInt("deviceCityType", chooseCityType);		
			edit.commit();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// All four rows are disabled at once so a second tap cannot start a second band flow;
		// nothing here enables them again, and a retry creates a new activity instead.
		if(v.equals(city_lingnantong_rel) || v.equals(city_beijing_rel) || v.equals(city_shenzhentong_rel) || v.equals(city_shanghai_rel)){
			//设置城市按钮不能点击
			city_lingnantong_rel.setEnabled(false);
			city_beijing_rel.setEnabled(false);
			city_shenzhentong_rel.setEnabled(false);
			city_shanghai_rel.setEnabled(false);
			if(v.equals(city_beijing_rel)){
				chooseCityType = 1;
			}
			if(v.equals(city_shanghai_rel)){
				chooseCityType = 2;
			}
			if(v.equals(city_lingnantong_rel)){
				chooseCityType = 3;
			}
			if(v.equals(city_shenzhentong_rel)){
				chooseCityType = 4;
			}
			// Switches from the list to the loading panel before the asynchronous band work
			// starts.
			wallet_rel.setVisibility(View.GONE);
			wallet_loading_rel.setVisibility(View.VISIBLE);
			canUse = false;
			wallet_loading_icon_id.setImageResource(R.drawable.animation);
			animationDrawable = (AnimationDrawable)wallet_loading_icon_id.getDrawable();
			animationDrawable.start();
			
			handleBlutoothByCity(chooseCityType);
		}

		// A retry restarts the activity rather than resetting fields, so countError, keyData and
		// deviceCardId start fresh, while the device cached in QuinticBleAPISdk.resultDevice is
		// kept.
		if(v.equals(wallet_loading_try_again_id)){
			Intent intent = new Intent(this, ChooseCardCity.class);
			intent.putExtra("TryAgain",  "1");
			intent.putExtra("chooseCityType", chooseCityType);
			startActivity(intent);
			finish();
		}
		if(v.equals(wallet_loading_cancle_id)){
			finish();
		}
		if(v.equals(title_left)){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only called once a band flow has started, and every flow starts after animationDrawable is
	 * assigned, so the stop call has an animation to act on.
	 */
	public void errorElse(){
		//提示错误界面
		wallet_loading_error_rel.setVisibility(View.VISIBLE);
		wallet_loading_rel.setVisibility(View.GONE);
		animationDrawable.stop();
		canUse = true;
	}
	
	/**
	 * Starts the asynchronous flow for the type and returns at once, so the toast appears while
	 * the band work runs; the card name also fills the error panel text, and a type outside 1 to 4
	 * starts nothing and leaves the name empty.
	 */
	public void handleBlutoothByCity(Integer type){
		String cityName = "";
		switch (type) {
		case 1:
			connectFindDevice();
			cityName = "北京一卡通";
			break;
		case 2:
			connectFindDeviceSH();
			cityName = "上海交通卡";
			break;
		case 3:
			connectFindDevice();
			cityName = "岭南通";
			break;
		case 4:
			connectFindDevice();
			cityName = "深圳通";
			break;
		
		}
		HeadWalletUtil.Toast(this, "即将绑定"+cityName+",稍等...");
		wallet_error_comment3_id.setText("手环不是刷刷手环"+cityName+"版");
	}
	
	//*************************************BleSdk初始化*****************************************************

		private QuinticDevice resultDeviceAll;
		/**
		 * Unlike connectFindDeviceSH, this always scans by the bound address; it stores the found
		 * device both here and in the static QuinticBleAPISdk.resultDevice so a later Shanghai
		 * flow can skip the scan.
		 */
		public void connectFindDevice(){
			final Context city = this;
			QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
			quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
				@Override
				public void onComplete(
						final QuinticDevice resultDevice) {
					super.onComplete(resultDevice);
					// SDK callbacks are handed to the main looper before they touch activity
					// fields or views.
					new Handler(city.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							resultDeviceAll = resultDevice;
							QuinticBleAPISdk.resultDevice = resultDeviceAll;
							connectBleSdkForIdcard(chooseCityType);
						}
					});
				}
				public void onError(final QuinticException ex) {
					new Handler(city.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// On the first error countError is 0, so the scan is retried and the
							// counter becomes 1; on a second error the error panel is shown.
							if(countError<1){
								Log.d("connectFindDevice ex", ex.getCode()+ex.getMessage());
								connectFindDevice();
								countError++;
							}else{
								errorElse();
							}
							
						}
					});
				}
			});
		}

		/**
		 * Saves the card number, which may be "", and builds the bind request; Protocol replies
		 * through getMessage on this activity, and type is sent as text, for example "2".
		 */
		public void readSuccesMoneyAndCardID(){
			SharedPreferences share = getSharedPreferences("cn.quatevia_preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("deviceCardId", deviceCardId);
			editor.commit();
			// 绑定钱包
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("accessToken", HeadWalletUtil.getToken(this));
			requestMap.put("deviceAddress", blindDeviceId);
			requestMap.put("deviceSerial", deviceSerial);
			requestMap.put("cardSerial", deviceCardId);
			if(keyData != null){
				requestMap.put("keyData", keyData);
			}
			requestMap.put("type", chooseCityType+"");
			new Protocol(this, "https://api001.wallet-service.example/web-api/wallet/bind", requestMap, this);
		}
		
		/**
		 * Reads the balance for the chosen type and binds only when the result is non-empty; an
		 * empty result does neither, so the loading panel stays up.
		 */
		public void connectSdkForMoney(){
			final Context city = this;
			resultDeviceAll.getBalance(chooseCityType, new QuinticCallback<BigDecimal>() {
				@Override
				public void onComplete(final BigDecimal result) {
					new Handler(city.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(HeadWalletUtil.isNotNullAndEmpty(result)){
								readSuccesMoneyAndCardID();
							}
						}
					});
				}
				public void onError(final QuinticException ex) {
					new Handler(city.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Error code 8 is treated as firmware that is too old, per the toast,
							// and goes straight to the error panel with no retry.
							if(ex.getCode() == 8){
								HeadWalletUtil.Toast(city,"您的固件版本过低，不支持此功能，请先升级固件，谢谢！");
								errorElse();
							}else{
								if(countError<1){
									Log.d("connectFindDevice ex",ex.getCode()+ex.getMessage());
									connectSdkForMoney();
									countError++;
								}else{
									errorElse();
								}
							}
						}
					});
				}
				@Override
				public void onProgress(int current) {
				}
			});
	 		
		}
		
		 public void connectFindDeviceSH(){

				// Reuses a device cached by an earlier scan and skips findDevice; otherwise it
				// scans like connectFindDevice but then reads key data instead of the card number.
				if(HeadWalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)){
					resultDeviceAll = QuinticBleAPISdk.resultDevice;
					connectBleSdkForSHKeyData(chooseCityType);
				}else{
					final Context city = this;
					QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
					quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
						@Override
						public void onComplete(final QuinticDevice resultDevice) {
							super.onComplete(resultDevice);
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									resultDeviceAll = resultDevice;
									QuinticBleAPISdk.resultDevice = resultDeviceAll;
									connectBleSdkForSHKeyData(chooseCityType);
								}
							});
						}
						public void onError(final QuinticException ex) {
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(countError<1){
										Log.d("connectFindDevice ex", ex.getCode()+ex.getMessage());
										connectFindDeviceSH();
										countError++;
									}else{
										errorElse();
									}
									
								}
							});
						}
					});
					
				}
			}

		 /**
		  * Asks the band for the key number of the card type; a failure is retried once unless it
		  * has code 8, and an exception thrown by the call itself, for example when no device was
		  * found, goes to the error panel.
		  */
		 public void connectBleSdkForSHKeyData(final Integer cardType){
			 try{
				 final Context city = this;
				 resultDeviceAll.catchKeyNumber(cardType, new QuinticCallback<String>() {
						@Override
						public void onComplete(final String resultInt) {
							super.onComplete(resultInt);
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Concatenating with "" stores the text "null" if the band
									// returned null.
									keyData = resultInt+"";
									Log.e("keyData=", "received");
								}
							});
							// Called straight from the SDK callback rather than inside the posted
							// runnable, so the server order check starts without waiting for the
							// main-thread keyData assignment.
							getCardStatus();
						}
						public void onError(final QuinticException ex) {
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(ex.getCode() == 8){
										HeadWalletUtil.Toast(city,"您的固件版本过低，不支持此功能，请先升级固件，谢谢！");
										errorElse();
									}else{
										if(countError<1){
											Log.d("connectSDKSycnWalkData ex", ex.getCode()+"");
											connectBleSdkForSHKeyData(cardType);
											countError++;
										}else{
											errorElse();
										}
									}
								}
							});
						}
						@Override
						public void onProgress(int progress) {
							super.onProgress(progress);
						}
					});
			 }catch(Exception e){
				 errorElse();
			 }
		 }
		 
		 public void connectBleSdkForIdcard(final Integer cardType){
			 try{
				 final Context city = this;
				 // Reads the card number; a non-empty result goes on to bind, and an empty one
				 // shows the error panel.
				 resultDeviceAll.getCardNo(cardType, new QuinticCallback<String>() {
						@Override
						public void onComplete(final String resultInt) {
							super.onComplete(resultInt);
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									deviceCardId = resultInt+"";
									Log.e("cardid=", deviceCardId);
									// Tests the raw resultInt, not the concatenated deviceCardId,
									// because a null result would have turned into the non-empty
									// text "null".
									if(HeadWalletUtil.isNotNullAndEmpty(resultInt)){
										readSuccesMoneyAndCardID();
									}else{
										errorElse();
									}
								}
							});
							
						}
						public void onError(final QuinticException ex) {
							new Handler(city.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(ex.getCode() == 8){
										HeadWalletUtil.Toast(city,"您的固件版本过低，不支持此功能，请先升级固件，谢谢！");
										errorElse();
									}else{
										if(countError<1){
											Log.d("connectSDKSycnWalkData ex", ex.getCode()+"");
											connectBleSdkForIdcard(cardType);
											countError++;
										}else{
											errorElse();
										}
									}
								}
							});
						}
						@Override
						public void onProgress(int progress) {
							super.onProgress(progress);
						}
					});
			 }catch(Exception e){
				 errorElse();
			 }
		 }
		 
		 //上海通调用方法
		 //获取卡片状态
		 public void getCardStatus(){
			 Map<String, Object> task = new HashMap<String, Object>();
			 task.put(Constant.EVENT_ID, 15);
			 task.put(Constant.ORDER_PAGESIZE, 1);
			 task.put(Constant.ORDER_TYPE, EnumBusinessOrderType.ORDER_TYPE_ISSUE);
	    	 
	    	 new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
					
					@Override
					public void fmshExcuteUI(Object result) {
						Integer deviceStatus;
						if (result == null) {
							errorElse();
						} else {
							List<BusinessOrder> unbusinessOrders = (List<BusinessOrder>) result; 
							boolean openCardBool = false;
							for(BusinessOrder businessOrder : unbusinessOrders){
								Log.e(businessOrder.getBusinessOrderType()+"*"+businessOrder.getTradeDate()+"/"+
								businessOrder.getTradeState()+"un订单号", ApduExternalHandlerCalneNixImpl.bytesToHex(businessOrder.getOrder()));
								// Any one order with success status marks the card as opened; for
								// example, with two orders where only the second succeeded,
								// openCardBool still ends up true.
								if(businessOrder.getTradeState() == EnumOrderStatus.success){
									openCardBool = true;
								}//待测试多个订单时是否判断正确
							}
							// The stored status defaults to 1 and changes to 0 only in the opened
							// branch.
							deviceStatus = 1;
							Log.e("****Leo测试绑卡不成功原因****", "当前卡片在服务器开卡订单，有"+unbusinessOrders.size()+"笔，"+"订单状态是否成功"+openCardBool);
							if(openCardBool){
								//订单成功才查询手环获取卡号
								getFaceIDFromBluetooth();
								deviceStatus = 0;

								SharedPreferences mSharedPreferences = getSharedPreferences("cn.quatevia_preferences",MODE_PRIVATE);
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putInt("SH_device_status", deviceStatus);//卡片激活状态（0：已激活。1：未激活）
								editor.commit();
								
							}else{
								
								SharedPreferences mSharedPreferences = getSharedPreferences("cn.quatevia_preferences",MODE_PRIVATE);
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putInt("SH_device_status", deviceStatus);//卡片激活状态（0：已激活。1：未激活）；
								editor.commit();
								
								// An empty card number is still bound, and getMessage then shows
								// the prompt to activate the card.
								deviceCardId = "";
								
								readSuccesMoneyAndCardID();
							}
						}
					}
				}, this).execute(task);
		 }
		 
		 
		 
		 //获取FaceID
		 public void getFaceIDFromBluetooth(){
			 // Runs event 19 to read the card's FaceID; a non-null string becomes deviceCardId
			 // unless it equals "EnumCardAppStatus", in which case the previous value is kept, and
			 // the bind is sent either way.
			 Map<String, Object> param = new HashMap<String, Object>();
	    	 param.put(Constant.EVENT_ID, 19);

	    	 new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
					
					@Override
					public void fmshExcuteUI(Object result) {
						Log.e("getFaceid", "back");
						if (result != null) {
							String isActive = (String) result;
							if(!isActive.equals("EnumCardAppStatus")){
								deviceCardId = (String) result;
							}
		    				readSuccesMoneyAndCardID();
						} else {
							errorElse();
						}
					}
				}, this).execute(param);
		 }
		 
		 //*********************************************上海通异步任务**************************************************
		 
		//获取faceid异步
			private class BluetoothAysncTask extends
					AsyncTask<Integer, Integer, String> {
				/**
				 * On a worker thread, asks nfcosClientManager for the Shanghai card state, reads
				 * the FaceID only when the card is activated, and writes SH_device_status as 0 or
				 * 1; the passed button number is read but does not change the result.
				 */
				@Override
				protected String doInBackground(Integer... btns) {
					String result = null;
					int btn = btns[0];
					try {
						// 查询卡片状态
						EnumCardAppStatus cardAppStatus = nfcosClientManager
								.getCardAppState(EnumCardAppType.CARD_APP_TYPE_SH);
						result = null;
						if (cardAppStatus == EnumCardAppStatus.STATUS_ACTIVATE) {
							//返回卡片的FaceID,String
							result = nfcosClientManager
									.getFaceID(EnumCardAppType.CARD_APP_TYPE_SH);
							deviceCardId = result;
						}
						SharedPreferences mSharedPreferences = getSharedPreferences("cn.quatevia_preferences",MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						int deviceStatus = 1;
						if(cardAppStatus == EnumCardAppStatus.STATUS_ACTIVATE){
							deviceStatus = 0;
						}
						editor.putInt("SH_device_status", deviceStatus);//卡片激活状态（0：已激活。1：未激活）；
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure returns null, which onPostExecute turns into the error
						// panel.
						result = null;
			
					}
					return result;
				}
			
				/**
				 * Runs on the main thread; a non-null FaceID goes on to bind, while a card that is
				 * not activated, which yields null, shows the error panel.
				 */
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// 通知调用者操作结果
					if (result != null) {
	    				readSuccesMoneyAndCardID();
					} else {
						errorElse();
					}
				}
		 }
		 
}
