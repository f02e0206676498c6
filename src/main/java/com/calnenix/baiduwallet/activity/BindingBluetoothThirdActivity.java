/*
 * Runs the last step of binding a wristband over Bluetooth through the Quintic SDK, started when
 * the user taps next. It finds the device, or reuses the one cached in
 * QuinticBleAPISdk.resultDevice, then reads its serial and then its firmware version. Each step
 * begins only from the previous step's success callback, reposted to the main thread. resultAll
 * carries the device from connectFindDevice into connectSdkGetSerial and connectSdkGetVersion, so
 * it must be set before either runs. On success the band's address, serial and version go into the
 * "cn.quatevia_preferences" store, and the screen closes.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;

import java.util.Date;

public class BindingBluetoothThirdActivity extends Activity implements View.OnClickListener{
	
	private TextView botton_next;  //下一步按钮
	private TextView cancle_botton_next;  //取消按钮
	private LinearLayout title_left; //左上角返回
	private TextView main_text_id;  //中间
	private TextView title_left_botton1;  //左上角返回
	
	private TextView title_right_button;  //右侧按钮
	private TextView title_middle_textview ;   //标题
	/**
	 * Device id from the "blindDeviceIdIntent" extra; a search starts only when it is non-empty,
	 * and it is saved as "deviceAddress".
	 */
	private String blindDeviceId;
	private String comeType;  //用来判断是拆包进来的还是其他去跳转的
	
	/**
	 * Set by connectFindDevice before connectSdkGetSerial runs; connectSdkGetSerial and
	 * connectSdkGetVersion call into it directly.
	 */
	private QuinticDevice resultAll;  //用于找到手环后的对象
	private String deviceSerial;
	private Integer versionid = 0; // 蓝牙硬件版本号
	private Integer targetWalkNum = 10000;  // 运动目标设置
	/**
	 * Retry counter for error codes 3 and 6, shared by the search retry in connectFindDevice and
	 * by errorDoing; this class never resets it.
	 */
	private Integer countTrySum = 0;  //设置处理抛异常时的处理次数
	
	private ProgressBar progressBar1;   //定义进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindthirdactivity);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		intiview();
	}
	
	//初始化view
	private void intiview() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		//设置标题
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("发现手环");	
		
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);  //左上角返回
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left.setOnClickListener(this);
		
		//下一步
		botton_next = (TextView) findViewById(R.id.botton_next);
		botton_next.setVisibility(View.VISIBLE);
		botton_next.setOnClickListener(this);
		
		//取消
		cancle_botton_next = (TextView) findViewById(R.id.cancle_botton_next);
		cancle_botton_next.setVisibility(View.VISIBLE);
		cancle_botton_next.setOnClickListener(this);
		
		//设置右侧Textview不显示
		title_right_button = (TextView) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		
		// 上段动画
		GifView gf1 = (GifView) findViewById(R.id.gif5);
		gf1.setVisibility(View.VISIBLE);
		//获取需要绑定的手环id 
		blindDeviceId = getIntent().getStringExtra("blindDeviceIdIntent"); 
		
		SharedPreferences preferences = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
		// Falls back to "1" when no "comeType" has been stored yet.
		comeType = preferences.getString("comeType", "1");  // 如果是拆包进来的
	}
	


	
	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			onBackPressed();
		} else if(v.equals(botton_next)){  //开始绑定查找设备
			// The progress bar shows first; if no device id came in the intent, nothing else
			// happens after it.
			progressBar1.setVisibility(View.VISIBLE);
			if (WalletUtil.isNotNullAndEmpty(blindDeviceId)) {
				connectFindDevice();  //开始连接手环设备
			}
		}else if(v.equals(cancle_botton_next)){   // 取消绑定操作
			// Returns to BindingBluetoothActivity and finishes this screen so it does not stay on
			// the back stack.
			Intent intent =new Intent(BindingBluetoothThirdActivity.this,BindingBluetoothActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
		
	@Override
	public void finish() {
		super.finish();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	
	
	//连接手环
	public void connectFindDevice() {
		// A device found earlier is kept in the static field, so a later binding skips the scan
		// and goes straight to reading the serial.
		if (WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)) {
			resultAll = QuinticBleAPISdk.resultDevice;
			connectSdkGetSerial();  //开始连接手环设备
		} else {
			QuinticDeviceFactory mfactory = QuinticBleAPISdk.getInstanceFactory(this);
			final Context activity = this;
			mfactory.findDevice(new QuinticCallback<QuinticDevice>() {
				@Override
				public void onComplete(final QuinticDevice resultDevice) {
					super.onComplete(resultDevice);
					// 注意回调时需要跳转到UI线程进行处理，防止出错
					resultAll = resultDevice;
					// Caches the found device for later visits to this screen.
					QuinticBleAPISdk.resultDevice = resultDevice;

					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							connectSdkGetSerial();  //开始连接手环设备
						}
					});
				}

				@Override
				public void onError(final QuinticException exx) {
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							final QuinticException ex = exx;
							Integer exCode = ex.getCode();
							Log.e("SAMPLE_On_Error", "" + exCode);
							// Only codes 3 and 6 retry, while countTrySum is below 3. Trace: the
							// first error raises it from 0 to 1 and searches again; after the
							// third retry it is 3, so any further 3 or 6 error stops retrying.
							// That makes at most four searches. Other codes never retry.
							if ((exCode == 3 || exCode == 6) && countTrySum >= 3) {
							} else if ((exCode == 3 || exCode == 6) && countTrySum < 3) {
								countTrySum++;
								connectFindDevice();
							}
						}
					});
				}
			});
		}
	}

	
	
	public void connectSdkGetSerial() {
		final Context activity = this;
		resultAll.getSerial(new QuinticCallback<String>() {
			@Override
			public void onComplete(final String result) {
				// 注意回调时需要跳转到UI线程进行处理，防止出错
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// An empty serial stops the flow here, so the version is never read.
						if (WalletUtil.isNotNullAndEmpty(result)) {
							Log.i("success connectSdkGetSerial=", "" + result);
							connectSdkGetVersion(result);
						}
					}
				});
			}

			@Override
			public void onError(final QuinticException exx) {
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	
	/**
	 * result is the serial from connectSdkGetSerial, passed through so it can be saved together
	 * with the version.
	 */
	public void connectSdkGetVersion(final String result) {
		final Context activity = this;
		resultAll.getFirmwareVersion(new QuinticCallback<Integer>() {
			@Override
			public void onComplete(final Integer resultInt) {
				// 注意回调时需要跳转到UI线程进行处理，防止出错
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The check is on the serial, not on the version value returned here.
						if (WalletUtil.isNotNullAndEmpty(result)) {
							Log.i("success connectSdkGetVersion=", "" + String.valueOf(resultInt));
							versionid = resultInt;
							deviceSerial = result;
							
							//读取userinfo中的配置文件
							SharedPreferences sp = getSharedPreferences(
									"cn.quatevia_preferences",
									Context.MODE_APPEND);
							
							// Step goal for connectSDKSetProperty; it stays 10000 when
							// "goalWalkNum" has not been stored.
							targetWalkNum = sp.getInt("goalWalkNum", 10000);
							WalletUtil.Toast(BindingBluetoothThirdActivity.this, "手环绑定成功");
							SharedPreferences.Editor editor = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit();
							editor.putString("deviceAddress", blindDeviceId);   //手环地址
							editor.putString("deviceSerial", deviceSerial); // 设备序列号
							// Card number and balance are reset to empty strings for the newly
							// bound band.
							editor.putString("deviceCardId","");// 卡片卡号
							editor.putString("deviceOtherMoney","");  // 卡片余额
							// A negative version is read as an unsigned byte: -16 + 256 = 240.
							// Values of zero and above are saved as they are.
							editor.putInt("deviceVersion",versionid < 0 ? versionid + 256 : versionid); // 版本号
							// commit writes synchronously, so the values are stored before finish
							// closes the screen.
							editor.commit();
							finish();
						}
					}
				});
			}

			@Override
			public void onError(final QuinticException exx) {
			}

			@Override
			public void onProgress(int progress) {

			}
		});
	}

	
	/**
	 * Sends the current time and targetWalkNum to the band; the result is only logged.
	 */
	public void connectSDKSetProperty() {
		resultAll.setTimeAndObjective(new Date(), targetWalkNum, new QuinticCallback<Void>() {
			@Override
			public void onComplete(Void result) {
				Log.d("SDK_setTimeAndObjective:", "success");
			}

			@Override
			public void onError(final QuinticException exx) {
				Log.d("SDK_setTimeAndObjective:EX", "" + exx.getCode());
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}
	
	/**
	 * Posts to the main looper of the given context. For codes 3 and 6 it restarts from the serial
	 * read, not from the search, while countTrySum is below 3. Once the count reaches 3 it shows a
	 * failure toast instead. Other codes are only logged.
	 */
	public void errorDoing(final Context context,final QuinticException exx){
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final QuinticException ex = exx;
				Integer excCode = ex.getCode();
				Log.e("SAMPLE_On_Error", "" + excCode);    
				
				// 如果出现exception，当exception是需要连接的话就进行自动重连处理，并进行尝试整个流程一共3次
				if ((excCode == 3 || excCode == 6) && countTrySum < 3) {
					// 如果出现exception，当exception是需要连接的话，或者连接出错，就进行自动重连处理
					countTrySum++;
					connectSdkGetSerial();
				} else if((excCode == 3 || excCode == 6) && countTrySum >= 3){
					WalletUtil.Toast(context, "蓝牙设备连接失败");
				}
			}
		});
	}   
}
