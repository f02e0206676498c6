/*
 * Searches for a nearby BLE wristband and moves on to the second binding step as soon as one is
 * found. onCreate sets up the title and GIF and starts connectBluetoothSdkFindDevice. The device
 * factory answers through onError or onComplete, and both are re-posted to the main thread.
 * Failures retry twice on their own before the user is asked, and a found device's address goes to
 * BindingBluetoothSecondActivity. Back and the hidden title button only show a waiting toast.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.callavo.flyfuring.network.Protocol;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

public class BindingBluetoothActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
	private TextView title_middle_textview, botton_next, title_right_button;
	private LinearLayout title_left;

	private String blindDeviceId = null;
	private String deviceSerial = null;
	private Integer targetWalkNum = 10000;
	private Integer versionid=0;
	private TextView main_text_id;

	private CustomDialog.Builder ibuilder;
	private GifView gf2;
	
	/**
	 * Counts the automatic retries made since the last search the user confirmed.
	 */
	private Integer countTrySum =0;
	
	private static final int REFRESH = 0x000001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindingbluetoothactivity);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		intiview();
		connectBluetoothSdkFindDevice();
	}

	/**
	 * Both buttons start another search and close the dialog; only their labels differ.
	 */
	private void openBluetoothDialog() {
		ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		
		ibuilder.setMessage("请将其他手环放置在蓝牙搜索范围以外后重新搜索");

		ibuilder.setPositiveButton(R.string.no_random_blind, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				connectBluetoothSdkFindDevice();
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.yes_blind, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				connectBluetoothSdkFindDevice();
				dialog.dismiss();
			}
		});

		ibuilder.create().show();

	}
	
	
	/**
	 * 搜索失败后询问是否重新搜索
	 */
	private void  againSearchBluetoothDialog(){
		// Shown once the automatic retries are used up. Confirm resets the count, so the new
		// search gets its own two retries; cancel finishes the activity.
		ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		
		ibuilder.setMessage("搜索失败，是否重新搜索");

		ibuilder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				countTrySum=0;
				connectBluetoothSdkFindDevice();
				gf2.setActivated(true);
				dialog.dismiss();
			}
		});
		
		ibuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		ibuilder.create().show();
	}
	

	private void intiview() {
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("搜索手环");
		title_middle_textview.setTextColor(getResources().getColor(R.color.black));
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		// Hidden, and its click handler only shows a toast.
		title_left.setVisibility(View.GONE);
		title_left.setOnClickListener(this);
		botton_next = (TextView) findViewById(R.id.botton_next);
		botton_next.setVisibility(View.GONE);
		title_right_button= (TextView) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		gf2 = (GifView) findViewById(R.id.gif2);
		gf2.setMovieResource(R.drawable.read_card_move);
		gf2.setVisibility(View.VISIBLE);
		gf2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			Util.ToastTime(this, "请耐心等待正在搜索手环...");
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never closes this screen during the search.
		Util.ToastTime(this, "请耐心等待正在搜索手环...");
	};

	@Override
	public void getMessage(String infomation, String url) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	
	
	
	/**
	 * Each call starts a fresh findDevice. Automatic retries and the retry dialog both call it
	 * again, so one visit can start several searches.
	 */
	public void connectBluetoothSdkFindDevice() {
		Activity activity = this;

		QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
		quinticDeviceFactory.findDevice(new QuinticCallback<QuinticDevice>() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(final QuinticException ex) {
				// Re-posted onto the main looper because the handler touches views, shows a dialog
				// or starts an activity.
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						int i = ex.getCode();
						
						// First failure: count 0→1, retry. Second: 1→2, retry. The third sees 2
						// and shows the dialog, so three searches run before the user is asked.
						if(countTrySum<2){//搜索次数在两次之内继续搜索
							countTrySum++;
							connectBluetoothSdkFindDevice();
						}else{
							if(countTrySum>=2){
								gf2.setActivated(false);
								try{
								   BindingBluetoothActivity.this.againSearchBluetoothDialog();
								}catch(Exception e){
									
								}
								
							}
							
						}
						
						
					}
				});
			}

			@Override
			public void onComplete(QuinticDevice result) {

				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						// Stored in a static field before the checks below, so the device is kept
						// even when its address is empty.
						QuinticBleAPISdk.resultDeviceAll = result;
						
						blindDeviceId = result.getAddress();
						
						// Moves on only when both the device and its address are non-empty;
						// otherwise nothing happens and no new search starts.
						if(MyStringUtils.isNotNullAndEmpty(result)&&
								MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
							Log.d("SAMPLE_On_data_deviceid:", blindDeviceId);
							
							Intent intent = new Intent(BindingBluetoothActivity.this, BindingBluetoothSecondActivity.class);
							intent.putExtra("blindDeviceIdIntent", blindDeviceId);
							startActivity(intent);
							finish();
						}
						
						
					}
				});
			}
		});
	}
	
	
}
