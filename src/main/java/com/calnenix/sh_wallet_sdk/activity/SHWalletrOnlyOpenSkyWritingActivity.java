/*
 * Runs the card-opening write for a paired wallet device and shows its progress. onCreate builds
 * the screen, and intview loads the device details saved in shared preferences and then calls
 * writeOpenCard. writeOpenCard starts a timed progress animation on writehandler, takes the issue
 * and recharge orders from the application's mainOrder, and runs FmshBluetoothAysncTask with the
 * issue order. Its callback either stores the returned face id, sends a bind request through
 * Protocol and finishes, or opens a retry dialog. The recharge path works the same way with its
 * own counter and runnable, sharing writehandler and sky_write_progress1.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing Protocol.CallBack lets the bind request started in readSuccesMoneyAndCardID deliver
 * its reply to getMessage.
 */
public class SHWalletrOnlyOpenSkyWritingActivity extends Activity	implements View.OnClickListener, Protocol.CallBack {
	private LinearLayout title_left;
	private TextView title_text, title_right, title_left_botton1,title_left_botton2;
	private LinearLayout title_right_button_linear;
	
	private RelativeLayout recharge_pay_rel1_id,recharge_pay_rel2_id;
	private TextView recharge_notice_id, recharge_tips_id, devicecard_id,devicecard_city,devicecard_othermoney;
	
	private TextView wallet_money_pic_web, wallet_money_reloading;
	TextView wallet_button_sycn;
	
	/**
	 * Filled from shared preferences in intview, with an empty string for any missing key;
	 * deviceCardId is later replaced by the face id the card write returns.
	 */
	private String deviceCardId, blindDeviceId, deviceSerial, deviceCity, deviceOtherMoney;
	
	TextView sky_write_progress_comment;
	ProgressBar progressBar;
	ProgressBar sky_write_progress1;
	
	/**
	 * Set by the scan in writeOpenCard and never cleared, so a retry reuses or overwrites the
	 * values from the previous scan.
	 */
	BusinessOrder rechargeBusinessOrder=null;
	BusinessOrder opencardBusinessOrder=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_sky_write_recharge_activity);
		intview();
	}
	

	/**
	 * writeOpenCard must stay the last step, because the runnable it posts writes to
	 * sky_write_progress1 and sky_write_progress_comment, which are looked up above.
	 */
	private void intview() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);
		
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right_button_linear = (LinearLayout) findViewById(R.id.title_right_button_linear);
		title_right_button_linear.setOnClickListener(this);
		
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);

		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("开卡");
		
		ImageView sky_image_write_id = (ImageView) findViewById(R.id.sky_image_write_id);
		sky_image_write_id.setImageBitmap(WalletUtil.getImageViewBitmap(this, R.drawable.writing_open_card));
		
		TextView sky_write_notice_id = (TextView) findViewById(R.id.sky_write_notice_id);
		SapiApplication sapiApplication = (SapiApplication) getApplication();
		String air_write_comment = (String) sapiApplication.commentMap.get("air_write_comment");
		sky_write_notice_id.setText(air_write_comment);
		
		sky_write_progress_comment = (TextView) findViewById(R.id.sky_write_progress_comment);
		sky_write_progress1 = (ProgressBar) findViewById(R.id.sky_write_progress1);
		// A maximum of 100 lets the percent counters in both runnables be passed straight to
		// setProgress.
		sky_write_progress1.setMax(100);
		sky_write_progress1.setProgress(1);
		
		// This is the same preferences file that readSuccesMoneyAndCardID writes the new
		// deviceCardId into.
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", 0x8000);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCity = sp.getString("deviceCity", "");
		
		writeOpenCard();
	}

	/**
	 * With an empty body, the system back key does nothing, and so does a tap on title_left, which
	 * routes here; the screen closes only through finish.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			onBackPressed();
		}
	}

	@Override
	public void getMessage(String infomation, String url) {
		// Only the bind reply is acted on, and only by logging it when it is non-null.
		if (url.equals("https://api.wallet-service.example/wallet-web/wallet/bind")) {
			if (infomation != null) {
				 Log.i("NetApi.BIND_WALLET_INFO", infomation);
			}
		}
	}
	/**
	 * Both progress runnables share this handler, so removeCallbacks on it must name the runnable
	 * to stop.
	 */
	final Handler writehandler =new Handler();
	int process=1;
	/**
	 * Each run shows process and reposts itself after 625 ms. Starting at 1, the bar reaches 100
	 * after 99 delays (61,875 ms). The next run sees 101 and stops reposting.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if (process<=100) {
				sky_write_progress1.setProgress(process);
				sky_write_progress_comment.setText("激活卡片（"+process+"%）");
				writehandler.postDelayed(this, 625);
				process++;
			}
		}
	};
	
	int processRecharge=1;
	/**
	 * Steps by 2 every 250 ms: 1, 3, …, 99 is 50 runs, reaching 99 after 12,250 ms. The run at 101
	 * stops, so only the task callback sets the bar to 100.
	 */
	Runnable runnableRecharge=new Runnable() {
		@Override
		public void run() {
			if (processRecharge<=100) {
				sky_write_progress1.setProgress(processRecharge);
				sky_write_progress_comment.setText("充值进度（"+processRecharge+"%）");
				writehandler.postDelayed(this, 250);
				processRecharge=processRecharge+2;
			}
		}
	};
	private MainOrder mainOrder;
	/**
	 * Resetting process before posting lets a retry from exceptionDialog restart the animation
	 * from 1% instead of continuing the old count.
	 */
	public void writeOpenCard(){
		process=1;
		writehandler.post(runnable);
		
		SapiApplication application = (SapiApplication) getApplicationContext();
		mainOrder = application.mainOrder;
		
		// The Bluetooth login is initialised again on every call, including retries, before the
		// task runs.
		BluetoothManager.initLoginFmsh(getApplicationContext(), null);
		
		// If several orders share a type, the last one in the list is kept.
		for (BusinessOrder businessOrder : mainOrder.getBusinessOrders()) {
			if (businessOrder.getBusinessOrderType()==EnumBusinessOrderType.ORDER_TYPE_RECHARGE) {
				rechargeBusinessOrder=businessOrder;
			}else if (businessOrder.getBusinessOrderType()==EnumBusinessOrderType.ORDER_TYPE_ISSUE) {
				opencardBusinessOrder=businessOrder;
			}
		}
		
		// A task starts only when an issue order exists; otherwise only the animation runs, and it
		// stops by itself at 100.
		if (opencardBusinessOrder!=null) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put(Constant.EVENT_ID, 17); 
			// 创建业务所需参数集合
			params.put(Constant.ORDER_NO, opencardBusinessOrder.getOrder());// 为业务增加订单号（充值等需要）
			
			Log.e("开卡订单号",BluetoothManager.bytesToHex(opencardBusinessOrder.getOrder()));
			FmshBluetoothAysncTask fmshBluetoothAysncTask=new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
				
				@Override
				public void fmshExcuteUI(Object result) {
					if (result!=null) {
						writehandler.removeCallbacks(runnable);
						String faceId=(String)result;
						// A non-empty string is the card face id. An empty one shows the failure
						// text and, like a null result, opens the retry dialog.
						if (faceId!=null && !faceId.equals("")) {
							// Runs before finish, so the card id is saved and the bind request is
							// started before the activity closes.
							readSuccesMoneyAndCardID(faceId);
							sky_write_progress1.setProgress(100);
							sky_write_progress_comment.setText("激活卡片成功（100%）");
							
							WalletUtil.Toast(SHWalletrOnlyOpenSkyWritingActivity.this, "恭喜您开卡成功");
							finish();
							return;
						}else {
							sky_write_progress_comment.setText("激活卡片失败");
							exceptionDialog();
						}
					}else {
						exceptionDialog();
					}
				}
			}, this);
			fmshBluetoothAysncTask.execute(params);
		}
	}
	
	/**
	 * Saves the face id as the device card id, then posts it with the stored device address and
	 * serial and the access token. The data is wrapped under a single key in the request map.
	 */
	public void readSuccesMoneyAndCardID(String faceID) {
		deviceCardId=faceID;
		// 绑定卡，获取绑定信息
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString("deviceCardId", deviceCardId);
		// commit writes synchronously, so the stored id is in place before the bind request
		// starts.
		sharedata.commit();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("accessToken", WalletUtil.getToken(this));
		map.put("deviceAddress", blindDeviceId);
		map.put("deviceSerial", deviceSerial);
		map.put("cardSerial", deviceCardId);
		map.put("type", "2");
		Map<String, Object> paramsSH = new HashMap<String, Object>();
		paramsSH.put("SHANGHAI_OTHER_POST", map);

		// The request is started by constructing Protocol; its reply arrives through getMessage
		// because this activity is passed as the callback.
		new Protocol(this, "https://api.wallet-service.example/wallet-web/wallet/bind", paramsSH, this);
	}
	
	/**
	 * Mirrors writeOpenCard for the recharge order. It relies on rechargeBusinessOrder having been
	 * set by an earlier writeOpenCard scan.
	 */
	public void writeRechargeCard(){
		processRecharge=1;
		writehandler.post(runnableRecharge);
		if (rechargeBusinessOrder!=null) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put(Constant.EVENT_ID, 12); 
			// 创建业务所需参数集合
			params.put(Constant.ORDER_NO, rechargeBusinessOrder.getOrder());// 为业务增加订单号（充值等需要）
			
			Log.e("充值订单号",BluetoothManager.bytesToHex(rechargeBusinessOrder.getOrder()));
			FmshBluetoothAysncTask fmshBluetoothAysncTask=new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
				
				@Override
				public void fmshExcuteUI(Object result) {
				
					if (result!=null) {
						writehandler.removeCallbacks(runnableRecharge);
						sky_write_progress1.setProgress(100);
						sky_write_progress_comment.setText("充值成功（100％）");
						// Only true opens SHWalletWritecardSkyFinishActivity; false leaves the bar
						// at 100% with no dialog and no navigation.
						Boolean writeBool=(Boolean)result;
						if (writeBool) {
							Intent intent = new Intent(SHWalletrOnlyOpenSkyWritingActivity.this,
									SHWalletWritecardSkyFinishActivity.class);
							startActivity(intent);
							finish();
						}
					}else {
						exceptionDialogRecharge();
					}
				}
			}, this);
			fmshBluetoothAysncTask.execute(params);
		}
	}
	
	public void exceptionDialog(){
		// Stopping the open-card animation first keeps it from advancing behind the dialog. OK
		// calls writeOpenCard again, which restarts the counter and the task.
		writehandler.removeCallbacks(runnable);
		FoxDialogInterface.commonnDialog("提示", "您的本次写卡可能由于蓝牙或者网络不良或者系统不稳定导致写卡失败，需要重新尝试一次吗？","确定","取消", SHWalletrOnlyOpenSkyWritingActivity.this, new FoxDialogInterface.CallBackDialog() {
			
			@Override
			public void handleDialogResultOk(DialogInterface dialog, int which) {
				writeOpenCard();
			}
			
			@Override
			public void handleDialogResultCancle(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
	public void exceptionDialogRecharge(){
		// Same flow as exceptionDialog, but it stops runnableRecharge and retries
		// writeRechargeCard.
		writehandler.removeCallbacks(runnableRecharge);
		FoxDialogInterface.commonnDialog("提示", "您的本次写卡可能由于蓝牙或者网络不良或者系统不稳定导致写卡失败，需要重新尝试一次吗？","确定","取消", SHWalletrOnlyOpenSkyWritingActivity.this, new FoxDialogInterface.CallBackDialog() {
			
			@Override
			public void handleDialogResultOk(DialogInterface dialog, int which) {
				writeRechargeCard();
			}
			
			@Override
			public void handleDialogResultCancle(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
}
