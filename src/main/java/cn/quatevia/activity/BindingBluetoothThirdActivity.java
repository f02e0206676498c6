/*
 * Pairs a wristband over Bluetooth and registers it with the server through a chain of
 * asynchronous steps started by the next button. The chain finds the device, or reuses the one
 * cached in QuinticBleAPISdk.resultDeviceAll, then reads its serial, then its firmware version,
 * then posts a bind request whose reply arrives in getMessage. On a success code, the device id,
 * serial and version are saved to the "accessToken" preferences, the current time and step goal
 * are written to the band, and the screen moves on according to comeType. Device errors go through
 * errorDoing, which retries the failed step on the main thread.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.alibaba.fastjson.JSON;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.fragment.ColorMenuFragment;
import com.callavo.flyfuring.fragment.LeftHardwareManagement;
import com.callavo.flyfuring.fragment.RightFragment;
import com.calnenix.baiduwallet.util.GifView;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.CustomDialog2;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingBluetoothThirdActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

	private TextView title_middle_textview;

	private LinearLayout title_left;

	private TextView title_right_button;

	private TextView title_left_botton1;

	private TextView botton_next;

	private TextView cancle_botton_next;
	
	private ProgressBar progressBar1;

	private FragmentManager allFragmentManager; // 所有的fragment控制

	private FragmentTransaction ft; // 开启事务

	/**
	 * Device address passed in by the previous screen; the bind flow only starts when it is
	 * non-empty, and it is sent to the server as deviceAddress.
	 */
	private String blindDeviceId;

	/**
	 * Where the user came from, read from preferences with default "1"; "1" continues to
	 * ConnectBluetoothActivity, "2" refreshes the hardware fragment in the sliding menu, and any
	 * other value just closes this screen.
	 */
	private String comeType;

	public static SlidingMenu sm;

	private TextView main_text_id;

	private String deviceSerial;

	/**
	 * Firmware version from the device; it stays 0 until connectSdkGetVersion succeeds.
	 */
	private Integer versionid = 0;

	private QuinticDevice resultDeviceAll;

	/**
	 * Step goal written to the band; it is replaced by the saved goalWalkNum (default 10000) just
	 * before the bind request is sent.
	 */
	private Integer targetWalkNum = 10000;   //设定目标步数
	
	/**
	 * Retry count for findDevice; nothing in this class resets it, so its limit of three counts
	 * across repeated taps.
	 */
	Integer countError = 0 ;
	
	/**
	 * One retry budget shared by the serial, version and property steps, so three retries in total
	 * rather than three per step.
	 */
	private Integer countTrySum = 0 ;            //失败重试次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindthirdactivity);
		// Forces the window to fill the screen in both directions.
		this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		intiview();
	}

	private void intiview() {
		progressBar1 =(ProgressBar) findViewById(R.id.progressBar1);
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("发现手环");
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setBackgroundResource(R.drawable.x_back);
		title_left.setOnClickListener(this);
		botton_next = (TextView) this.findViewById(R.id.botton_next);
		botton_next.setVisibility(View.VISIBLE);
		botton_next.setOnClickListener(this);
		cancle_botton_next = (TextView) this.findViewById(R.id.cancle_botton_next);
		cancle_botton_next.setVisibility(View.VISIBLE);
		cancle_botton_next.setOnClickListener(this);
		title_right_button = (TextView) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		GifView gf1 = (GifView) this.findViewById(R.id.gif5);
		gf1.setMovieResource(R.drawable.bindgif);
		blindDeviceId=getIntent().getStringExtra("blindDeviceIdIntent");
		SharedPreferences sp = getSharedPreferences("accessToken", Activity.MODE_APPEND);
		comeType=sp.getString("comeType", "1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.botton_next:
			// The spinner is hidden again when the bind reply reaches getMessage.
			progressBar1.setVisibility(View.VISIBLE);
			if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
				connectFindDevice();
			}
			break;
		case R.id.cancle_botton_next:
			Intent intent = new Intent(BindingBluetoothThirdActivity.this, BindingBluetoothActivity.class);
			startActivity(intent);
			finish();
			break;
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void getMessage(String infomation, String url) {
		// Hides the spinner for every reply, but only the reply for the bind URL is acted on.
		progressBar1.setVisibility(View.GONE);
		String return_code = null;
		String REQUEST_BIND_DEVICE = "https://api.example/app-web/device/binddevice";
		if (url.equals(REQUEST_BIND_DEVICE)) {
			if (MyStringUtils.isNotNullAndEmpty(infomation)) {
				String bindDt = null;
				try {
					JSONObject jsonobject = new JSONObject(infomation);
					// Parse errors are ignored. If the reply lacks returnCode, return_code stays
					// null and the generic failure dialog is shown. If parsing fails later, the
					// code already read still decides the branch, with bindDt left null.
					return_code = jsonobject.getString("returnCode");
					bindDt = jsonobject.getString("bindDt");
					// 绑定时间处理
					if (MyStringUtils.isNotNullAndEmpty(bindDt) && bindDt.length() < 10) {
						bindDt = bindDt + "000000";
					}
					jsonobject.getString("returnMsg");
				} catch (JSONException e) {
				}
				if ("0000".equals(return_code)) {
					Util.Toast(BindingBluetoothThirdActivity.this, "手环绑定成功");
					SharedPreferences sp = getSharedPreferences("accessToken", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("blindDeviceId", blindDeviceId);
					//缓存设备number
					editor.putString("deviceSerial", deviceSerial);
					//缓存设备version
					editor.putInt("RING_VERSION_NOW", versionid < 0 ? versionid + 256 : versionid);
					editor.putString("deviceOtherMoney", "");
					editor.putString("deviceCardId", "");
					editor.putInt("WalletErrorTimes", 0);                                                         // 错误重试次数归零
					editor.putString("FIRST_BLIND_TIME", MyStringUtils.getFormatDate4(bindDt));                   // 绑定时间填写
					// Writes time and goal to the band on a background thread; the preferences are
					// committed right after, without waiting for that write.
					connectSDKSetProperty();
					RightFragment.right_bind_button_id.setText("解绑手环");
					editor.commit();
					if (comeType.equals("1")) {
						Intent intent = new Intent(BindingBluetoothThirdActivity.this, ConnectBluetoothActivity.class);
						startActivity(intent);
					} else if (comeType.equals("2")) {
						RightFragment.right_bind_button_id.setText("解绑手环");
						// Uses the fragment manager held statically by ColorMenuFragment to swap a
						// fresh hardware fragment into the center frame.
						allFragmentManager = ColorMenuFragment.allFragmentManager;
						ft = allFragmentManager.beginTransaction();
						LeftHardwareManagement lefthardwaremanagement = (LeftHardwareManagement) allFragmentManager
								.findFragmentByTag("hardware_fragment");
						LeftHardwareManagement hardware_fragment = new LeftHardwareManagement();
						ft.replace(R.id.center_frame, hardware_fragment, "hardware_fragment");
						hardware_fragment.setContentTextView(hardware_fragment.lefthardwaremanagement);
						// Switches the hardware fragment's static labels to the bound state,
						// guarded by MyStringUtils.isNotNullAndEmpty.
						if(MyStringUtils.isNotNullAndEmpty(LeftHardwareManagement.bind_device_name_id)){
							LeftHardwareManagement.bind_device_name_id.setText("ID:" + blindDeviceId);
							LeftHardwareManagement.end_binding.setText("解绑");
							LeftHardwareManagement.hardware_bind_state_id.setText("已绑定");
						}
						ft.show(hardware_fragment);
						sm.showContent(); // 将内容视图展示
						try {
							// Commits even after state has been saved; if the commit still throws,
							// the sliding activity is opened instead.
							ft.commitAllowingStateLoss();
						} catch (Exception e) {
							Intent intent = new Intent(BindingBluetoothThirdActivity.this, SlidingActivity.class);
							startActivity(intent);
						}
					}
					finish();
				} else {
					// 提示绑定不成功 code为c009:用户已绑定其他设备 code为c010:该设备已被其他用户绑定
					CustomDialog2.Builder ibuilder = new CustomDialog2.Builder(BindingBluetoothThirdActivity.this);
					String alertM = null;
					ibuilder.setTitle("提示");
					if ("c009".equals(return_code)) {
						alertM = "用户已绑定其他设备";
					} else if ("c010".equals(return_code)) {
						alertM = "该设备已被其他用户绑定";
					} else {
						// Any other code, including null from a failed parse, gets the generic
						// message.
						alertM = "无法绑定设备";
					}
					ibuilder.setMessage(alertM);
					ibuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the dialog returns to the sliding activity and closes
							// this screen.
							Intent intent = new Intent(BindingBluetoothThirdActivity.this, SlidingActivity.class);
							startActivity(intent);
							finish();
						}
					});
					ibuilder.create().show();
				}
			}
		}
	}

	// 发现设备
	public void connectFindDevice() {
		// Reuses a device found earlier in the app and skips the scan.
		if(MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)){
			resultDeviceAll = QuinticBleAPISdk.resultDeviceAll;
			connectSdkGetSerial();
		}else{
		QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
		final BindingBluetoothThirdActivity activity = BindingBluetoothThirdActivity.this;
		quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
			@Override
			public void onComplete(QuinticDevice resultDevice) {
				super.onComplete(resultDevice);
				resultDeviceAll = resultDevice;
				// Caches the found device so later bindings skip the scan.
				QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
				connectSdkGetSerial();
			}

			@Override
			public void onError(QuinticException ex) {
				// Retries the whole lookup. The counter is raised after the new call is issued, so
				// it goes 0, 1, 2, giving at most three retries before the failure toast.
				if (countError < 3) {
					Log.d("connectFindDevice ex", ex.getCode() + ex.getMessage());
					connectFindDevice();
					countError++;
				} else {
					Util.Toast(activity, "手环连接失败");
				}
			}
		});}
	}

	// 获取设备序列号
	public void connectSdkGetSerial() {
		final BindingBluetoothThirdActivity activity = BindingBluetoothThirdActivity.this;
		resultDeviceAll.getSerial(new QuinticCallback<String>() {
			@Override
			public void onComplete(final String result) {
				// Moves the result to the main looper so the field update and the next step run on
				// the UI thread.
				Handler mainHandler = new Handler(activity.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// An empty serial ends the chain silently, with the spinner still shown.
						if (MyStringUtils.isNotNullAndEmpty(result)) {
							deviceSerial = result;
							Log.i("success connectSdkGetSerial=", "" + result);
							connectSdkGetVersion(result);
						}
					}
				});
			}

			@Override
			public void onError(QuinticException ex) {
				errorDoing(activity,ex,"connectSdkGetSerial");
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	// 获取设备参数
	public void connectSdkGetVersion(final String result) {
		final BindingBluetoothThirdActivity activity = BindingBluetoothThirdActivity.this;
		resultDeviceAll.getFirmwareVersion(new QuinticCallback<Integer>() {
			@Override
			public void onComplete(final Integer resultInt) {
				Handler mainHandler = new Handler(activity.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The guard checks the serial argument, not the version; resultInt is
						// stored as given.
						if (MyStringUtils.isNotNullAndEmpty(result)) {
							Log.i("success connectSdkGetVersion=", "" + String.valueOf(resultInt));
							versionid = resultInt;
							deviceSerial = result;
							Map<String, Object> parmaMap = new HashMap<String, Object>();
							parmaMap.put("language", "CN");
							parmaMap.put("version", Util.getAppVersionName(BindingBluetoothThirdActivity.this));
							parmaMap.put("accessToken", Util.getToken(BindingBluetoothThirdActivity.this));
							parmaMap.put("deviceAddress", blindDeviceId);
							parmaMap.put("deviceSerial", deviceSerial);
							Map<String, String> mapJson = new HashMap<String, String>();
							// The parameters are sent as one JSON string under the key
							// JSON_Bind_FOX.
							mapJson.put("JSON_Bind_FOX", JSON.toJSONString(parmaMap));
							SharedPreferences sp = getSharedPreferences("accessToken", Activity.MODE_APPEND);
							targetWalkNum = sp.getInt("goalWalkNum", 10000);
							// Sends the bind request with this activity as callback; the reply is
							// handled in getMessage, which matches this same URL.
							new Protocol(BindingBluetoothThirdActivity.this, "https://api.example/app-web/device/binddevice", mapJson, BindingBluetoothThirdActivity.this);
							progressBar1.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onError(QuinticException ex) {
				errorDoing(activity,ex,"connectSdkGetVersion");
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	// 写入给手环设备
	public void connectSDKSetProperty() {
		final BindingBluetoothThirdActivity activity = BindingBluetoothThirdActivity.this;
		// Runs the write off the UI thread; errors go to errorDoing, which posts back to the main
		// looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 写入目标步数
				resultDeviceAll.setTimeAndObjective(new Date(), targetWalkNum, new QuinticCallback<Void>() {
					@Override
					public void onComplete(Void result) {
						Log.d("SDK_setTimeAndObjective:", "success");
					}

					@Override
					public void onError(QuinticException ex) {
						Log.d("SDK_setTimeAndObjective:EX", ex.getCode() + "");
						errorDoing(activity,ex,"connectSDKSetProperty");
					}

					@Override
					public void onProgress(int progress) {
					}
				});
			}
		}).start();
	}
	
	/**
	 * Retries the step named by errorType on the main thread when the code is 3 or 6 and budget
	 * remains, shows a toast once the budget is spent, and only logs any other code. For example,
	 * code 6 during the version read with countTrySum at 1 raises it to 2 and calls
	 * connectSdkGetVersion again with the saved serial.
	 */
	public void errorDoing(final Context context, final QuinticException ex,final String errorType){
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Integer exCode = ex.getCode();
				Log.e("SAMPLE_On_Error", "" + exCode);
				if ((exCode == 3 || exCode == 6) && countTrySum < 3) {
					//连接失败重连
					countTrySum ++;
					if (errorType.equals("connectSdkGetSerial")) {
						connectSdkGetSerial();
					} else if (errorType.equals("connectSdkGetVersion")) {
						connectSdkGetVersion(deviceSerial);
					} else if (errorType.equals("connectSDKSetProperty")) {
						connectSDKSetProperty();
					}
				}else if ((exCode == 3 || exCode == 6) && countTrySum >= 3){
					Util.Toast(context, "蓝牙设备连接失败");
				}
			}
		});
	}
}
