/*
 * Runs the first step of binding a wristband, starting a Quintic BLE device search as soon as the
 * screen is created while an animated GIF plays and back presses are refused with a toast. A found
 * device is stored in the shared QuinticBleAPISdk.resultDevice. Its address is handed to
 * BindingBluetoothSecondActivity, which then replaces this screen. Search failures are retried by
 * connectFindDevice calling itself, counted in countTrySum. After that, a dialog offers to search
 * again or leave.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * Description:绑定蓝牙设备第一步
 */
public class BindingBluetoothActivity extends Activity implements View.OnClickListener,Protocol.CallBack {
	
	private TextView main_text_id;
	private TextView title_middle_textview;// 标题中间
	private LinearLayout title_left;// 标题left
	private TextView title_right_button;// 标题Right按钮
	private GifView gf2;// 蓝牙搜索动图
	private CustomDialog.Builder ibuilder;
	
	private TextView botton_next;
	private static final int REFRESH = 0x01;
	
	private String blindDeviceId = null;
	private String deviceSerial = null;
	private Integer targetWalkNum = 10000;

	private Integer versionid = 0;
	/**
	 * Counts automatic search retries; connectFindDevice increments it and
	 * againSearchBluetoothDialog resets it, so a user-confirmed search gets the full set of
	 * retries again.
	 */
	private Integer countTrySum = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindingbluetoothactivity);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        intiview();
        // The search starts immediately on creation; no button on this screen starts it.
        connectFindDevice();
        
    }
	/**
	 * Both buttons start a new search without resetting countTrySum, so once the counter has
	 * reached 3 a search started here gets no automatic retries.
	 */
	private void openBluetoothDialog(){
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(BindingBluetoothActivity.this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("请将其他手环放置在蓝牙搜索范围以外后重新搜索");
		ibuilder.setPositiveButton(R.string.no_random_blind, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				connectFindDevice();
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.yes_blind, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				connectFindDevice();
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}
	
	private void againSearchBluetoothDialog(){
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(BindingBluetoothActivity.this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("搜索失败，是否重新搜索");
		ibuilder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Reset before searching so the new search can retry again, e.g. repeated code 3
				// failures retry with countTrySum at 0, 1 and 2.
				countTrySum=0;
				connectFindDevice();
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leaves the binding flow; because onBackPressed refuses the back key, this button
				// is the in-app way out after a failed search.
				finish();
			}
			
		});
		ibuilder.create().show();
	}
	
	
	private void intiview() {
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("搜索手环");
		title_left =(LinearLayout)findViewById(R.id.title_left_botton);
		// The left title button is hidden during the search, yet it keeps a listener that only
		// shows the waiting toast.
		title_left.setVisibility(View.GONE);
		title_left.setOnClickListener(this);
		botton_next=(TextView)findViewById(R.id.botton_next);
		botton_next.setVisibility(View.GONE);
		title_right_button=(TextView)findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		gf2=(GifView)findViewById(R.id.gif2);
		gf2.setMovieResource(R.drawable.read_card_move);
		gf2.setVisibility(View.VISIBLE);
		gf2.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Only title_left is handled; clicks on the GIF, which is also registered with this
		// listener, have no effect.
		if(v.equals(title_left)){
			WalletUtil.ToastTime(BindingBluetoothActivity.this, "请耐心等待正在搜索手环...");
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the back key never closes this screen while searching.
		WalletUtil.ToastTime(BindingBluetoothActivity.this, "请耐心等待正在搜索手环...");
	}
	
	
	/**
	 * Required by Protocol.CallBack; no network response is handled here.
	 */
	@Override
	public void getMessage(String infomation, String url) {
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
    @Override
	public void onResume() {
    	super.onResume();
        // Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
	}
    @Override
	public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
	}
	//调用SDK查找手环设备
	public void connectFindDevice(){
		// The factory comes from QuinticBleAPISdk, which is given this activity as context.
		QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(BindingBluetoothActivity.this);
		final Context activity = BindingBluetoothActivity.this;
		
		quinticDeviceFactory.findDevice(new QuinticCallback<QuinticDevice>() {
			@Override
			public void onComplete(final QuinticDevice resultDevice) {
				super.onComplete(resultDevice);
				// Stored statically so the second step's connectFindDevice can reuse this device
				// instead of searching again.
				QuinticBleAPISdk.resultDevice=resultDevice;
				// Posted to the main looper so starting the next activity and finishing run on the
				// UI thread, whatever thread the SDK calls back on.
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						blindDeviceId = resultDevice.getAddress();
						Log.d("SAMPLE_On_data_deviceid:",blindDeviceId);
						Intent intent =new Intent(BindingBluetoothActivity.this, BindingBluetoothSecondActivity.class);
						intent.putExtra("blindDeviceIdIntent", blindDeviceId);
						startActivity(intent);
						// Finishing drops this step from the back stack; the second step's back
						// handling starts it again explicitly.
						finish();
					}
				});
			}
			
			@Override
			public void onError(final QuinticException ex) {
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						Integer exCode=ex.getCode();
						Log.e("SAMPLE_On_Error", exCode+"");
						// Only codes 3 and 6 are retried. A retry happens while countTrySum is 0,
						// 1 or 2, so there are at most four searches. Any other code shows the
						// retry dialog.
						if((exCode==3||exCode==6)&&countTrySum<3){
							countTrySum++;
							connectFindDevice();
						}else{
							// Once the retries run out, the retry dialog appears whether or not
							// an address is saved under "deviceAddress".
							try {
								// Any exception from showing the dialog is swallowed, leaving the
								// screen on the search animation.
								againSearchBluetoothDialog();
							} catch (Exception e) {}
						}
						
					}
				});
			}
		});
	}
}
