/*
 * Binds a wristband transit card to the user's wallet through a fixed chain of Bluetooth calls
 * behind a blocking spinner dialog. intview reads the card type from the Intent and the saved
 * device address and serial, shows the non-cancellable dialog, starts the spin and calls
 * connectFindDevice. A found device goes to connectBleSdkForIdcard; its card number then goes to
 * connectSdkForMoney, which, once it reads a balance, sends the bind request, saves the card city
 * and swaps in LeftWalletFragment. Every SDK callback is posted to the main looper before it
 * touches views or fields. Failures end in errorElse, while firmware error 8 first offers an
 * upgrade dialog.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.fragment.ColorMenuFragment;
import com.callavo.flyfuring.fragment.LeftWalletFragment;
import com.callavo.flyfuring.fragment.RightFragment;
import com.callavo.flyfuring.network.Protocol;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class WalletBindActivity extends Activity implements View.OnClickListener,
		Protocol.CallBack {
	private LinearLayout title_left;
	private TextView title_right;
	private TextView title_text;
	private Dialog dialog;
	/**
	 * Static menu used by connectSdkForMoney, which calls showContent() on it after a successful
	 * balance read, so it has to hold a menu by then.
	 */
	public static SlidingMenu sm;
	/**
	 * Card type from the launching Intent, as a numeric string. It is parsed with Integer.valueOf
	 * before every SDK call, so the extra must be present and numeric.
	 */
	private String type;
	
	private String deviceCardId;	//蓝牙设备切换的cardid
	private QuinticDevice resultDeviceAll;
	private FragmentManager allFragmentManager;
	private FragmentTransaction ft;
	/**
	 * Saved device address, used to find the band and sent as deviceAddress.
	 */
	private String blindDeviceId;
	private String deviceSerial;

	private ImageView wallet_bind_image;
	private LinearLayout wallet_bind_line;
	private RotateAnimation rotateAnimation;
	private boolean isRotating = false;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private PopupWindow mPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_bind_activity);

		intview();
	}

	private void intview() {
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("连接手环一卡通");
		
		type = getIntent().getStringExtra("type");
		
		// Both values default to an empty string when their keys were never written.
		SharedPreferences sp = getSharedPreferences("accessToken", MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId", "");
		deviceSerial = sp.getString("deviceSerial", "");
		
		dialog = new Dialog(this, R.style.myprocessstyle);
		dialog.setContentView(R.layout.popupwindow_alert);

		TextView wallet_sycn_comment = (TextView) dialog
				.findViewById(R.id.wallet_sycn_comment);
		wallet_sycn_comment.setText("请稍等，连接中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Any exception thrown while showing the dialog is ignored, so setup still reaches the
		// device search.
		try {
			dialog.show();
		} catch (Exception e) {
		}
		// The spinner image lives inside the dialog layout, so it is looked up on the dialog
		// rather than on the activity.
		wallet_bind_image = (ImageView) dialog
				.findViewById(R.id.wallet_bind_image);
		
		startWaiting();
		
		connectFindDevice();
	}
	
	/**
	 * Fallback for every failure path. It puts a fresh LeftWalletFragment into center_frame
	 * through ColorMenuFragment's shared fragment manager, then opens WalletBindErrorActivity with
	 * the same type, stops the spinner, closes the dialog and finishes. commitAllowingStateLoss
	 * lets the swap go through even after the host state was saved.
	 */
	public void errorElse() {

		allFragmentManager = ColorMenuFragment.allFragmentManager;
		ft = allFragmentManager.beginTransaction();
		LeftWalletFragment leftwallerFragment = new LeftWalletFragment();
		ft.replace(R.id.center_frame, leftwallerFragment, "leftwallerFragment");
		ft.show(leftwallerFragment);
		try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Intent t = new Intent(this, WalletBindErrorActivity.class);
			t.putExtra("type", type);
			startActivity(t);
			stopWaiting();
			dialog.dismiss();
			finish();
			Log.e("WalletBindActivity  commitAllowingStateLoss", "WalletBindActivity  commitAllowingStateLoss");
		}

		Intent t = new Intent(this, WalletBindErrorActivity.class);
		t.putExtra("type", type);
		startActivity(t);
		
		stopWaiting();
		dialog.dismiss();
		finish();
		
	}
	
	
	/**
     * 开始等待
     */
    public void startWaiting(){
        // The animation is built once and reused: a full turn around the image centre every
        // second, with linear speed, repeating without end.
        if (rotateAnimation == null) {
        	 rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            //1s动画时间
            rotateAnimation.setDuration(1000);
            //重复旋转COUNT_INFINITY无限次，该常量为-1
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRotating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                	
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRotating = false;
                }
            });
        }
        // isRotating is set by the listener and stops a second call from restarting a spin that is
        // already running.
        if (!isRotating) {
            wallet_bind_image.startAnimation(rotateAnimation);
        }

    }

    /**
     * 停止等待
     */
    public void stopWaiting(){
        // Does nothing when the animation was never built.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
	
	@Override
	public void getMessage(String infomation, String url) {
			if (url.equals("https://api001.example/app-web/wallet/bind")) {
		}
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
	/**
	 * Leaving is blocked during the search, so the title back button only shows a wait toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			Util.ToastTime(this, "请耐心等待正在搜索手环...");
			break;
		
		}

	}
	/**
	 * Does not call super, so the system back key cannot close the screen. It stays open until the
	 * chain finishes or errorElse closes it.
	 */
	@Override
	public void onBackPressed() {
		Util.ToastTime(this, "请耐心等待正在搜索手环...");
	}
	
	
	// 版本弹框提示
		private void UpdateVersiondialog(String title, String text, String yes,
				String no) {

			// The positive button asks the RightFragment tagged "_RightFragment" in the shared
			// fragment manager to start the firmware update, then closes this screen. The negative
			// button falls back to errorElse. The dialog cannot be cancelled, so the user must
			// choose one of the two buttons.
			CustomDialog1.Builder ibuilder = new CustomDialog1.Builder(this);
			ibuilder.setTitle(title);
			ibuilder.setMessage(text);
			ibuilder.setPositiveButton(yes,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 升级固件
							RightFragment _rightFragment;
							allFragmentManager = ColorMenuFragment.allFragmentManager;
							_rightFragment = (RightFragment) allFragmentManager
									.findFragmentByTag("_RightFragment");
							_rightFragment.updateVersionFromGetVersion();
							finish();
							dialog.dismiss();

						}
					});
			ibuilder.setNegativeButton(no,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							errorElse();
						}
					});

			CustomDialog dialog = ibuilder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
	
	/**
	 * Retry counter shared by the device search and the balance read and never reset, so together
	 * they get at most two retries. Starting at 0, a failure retries and moves it to 1, a second
	 * failure retries and moves it to 2, and the third failure goes to errorElse.
	 */
	Integer countError = 0;
	public void connectFindDevice() {

		QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
				.getInstanceFactory(this);
		final Context activity = (Context) this;
		
		// Looks up the band by its saved address. Both callbacks hop to the main thread through a
		// Handler before using any field.
		quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
			@Override
			public void onComplete(final QuinticDevice resultDevice) {
				super.onComplete(resultDevice);
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						resultDeviceAll = resultDevice;
						
						// The found device is also published to the static
						// QuinticBleAPISdk.resultDeviceAll field.
						QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
						
						connectBleSdkForIdcard(Integer.valueOf(type));
					}
				});
			}

			@Override
			public void onError(final QuinticException ex) {
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
								if (countError < 2) {
									Log.d("connectFindDevice ex", ex.getCode() + ex.getMessage());
									connectFindDevice();
									// The increment comes after the new call but still counts
									// before that call's result is handled, because its callbacks
									// are posted to the main looper and run only after this
									// Runnable returns.
									countError++;
								} else {
									Util.Toast(
											activity,
											"手环连接失败");
									errorElse();
								}
					}
				});
			}
		});
	}
	
	

	/**
	 * Reads the card balance for the chosen type. It needs resultDeviceAll and deviceCardId from
	 * the earlier steps of the chain.
	 */
	public void connectSdkForMoney() {
		final Context activity = (Context) this;
		// SDK: getBalance
		resultDeviceAll.getBalance(Integer.valueOf(type),
				new QuinticCallback<BigDecimal>() {
					@Override
					public void onComplete(final BigDecimal result) {
						new Handler(activity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// A non-empty balance counts as success. The bind request then
								// sends the token, device address, device serial, card serial and
								// type.
								if (MyStringUtils.isNotNullAndEmpty(result)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("accessToken", Util.getToken(WalletBindActivity.this));
									map.put("deviceAddress", blindDeviceId);
									map.put("deviceSerial", deviceSerial);
									map.put("cardSerial", deviceCardId);
									map.put("type", type);
									
										Protocol protocol = new Protocol(WalletBindActivity.this,
												"https://api001.example/app-web/wallet/bind", map,
												WalletBindActivity.this);
									
									// Maps the card type to the city name saved as deviceCity: 1
									// is Beijing, 2 is Shanghai, 3 is 岭南通. Any other number keeps
									// the Beijing default, while deviceCityType still stores the
									// raw number.
									String deviceCity = "北京";
									switch (Integer.valueOf(type)) {
									case 1:
										deviceCity = "北京";
										break;
									case 2:
										deviceCity = "上海";
										break;
									case 3:
										deviceCity = "岭南通";
										break;
									}
									SharedPreferences sp1 = getSharedPreferences("accessToken", 0);
									SharedPreferences.Editor edit1 = sp1.edit();
									edit1.putString("deviceCity", deviceCity);
									edit1.putInt("deviceCityType", Integer.valueOf(type));
									edit1.commit();


									// The spinner, dialog and activity are closed before the
									// fragment swap; the swap goes through ColorMenuFragment's
									// shared manager.
									stopWaiting();
									dialog.dismiss();
									finish();
									
										Util.ToastTime(WalletBindActivity.this,
												"刷刷钱包绑定成功，请点击同步刷刷手环余额按钮同步最新手余额");

									allFragmentManager = ColorMenuFragment.allFragmentManager;
									ft = allFragmentManager.beginTransaction();
									LeftWalletFragment leftwallerFragment = new LeftWalletFragment();
									ft.replace(R.id.center_frame, leftwallerFragment,
											"leftwallerFragment");
									ft.show(leftwallerFragment);
									sm.showContent();
									try {
										ft.commitAllowingStateLoss();
									} catch (Exception e) {
									}
								} else {
									errorElse();
								}

							}
						});
					}

					@Override
					public void onError(final QuinticException ex) {
						new Handler(activity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
									if (ex.getCode() == 8) { // 8 硬件版本过低，不支持此功能
										UpdateVersiondialog("硬件版本提示",
												"您的固件版本过低，不支持此功能，请先升级固件，谢谢！",
												"前往升级", "取消");
									} else {

										// Other errors retry the balance read using the same
										// counter as the device search, so any retries spent
										// during the search leave fewer for this step.
										if (countError < 2) {
											Log.d("connectFindDevice ex", ex.getCode() + ex.getMessage());
											connectSdkForMoney();
											countError++;
										} else {
											Util.Toast(
													activity,
													"手环连接失败");
											errorElse();
										}
										
									}
							}
						});
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}
	
	
	@SuppressWarnings("unchecked")
	public void connectBleSdkForIdcard(Integer cardType) {
		final Context activity = (Context) this;

		// Reads the card number. On success it stores the number in deviceCardId and under the
		// deviceCardId preference key, then starts the balance read. An error goes straight to
		// errorElse without a retry.
		resultDeviceAll.getCardNo(cardType, new QuinticCallback<String>() {
			@Override
			public void onComplete(final String resultInt) {
				super.onComplete(resultInt);
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deviceCardId = resultInt + "";
						Log.e("cardid=", deviceCardId);
						
						SharedPreferences sp1 = getSharedPreferences(
								"accessToken", 0);
						SharedPreferences.Editor edit1 = sp1.edit();
						edit1.putString("deviceCardId", resultInt);
						edit1.commit();

							connectSdkForMoney();
					}
				});
			}

			@Override
			public void onError(QuinticException ex) {

				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						WalletUtil.Toast(
								activity,
								"手环连接失败");
						errorElse();
					}
				});
			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}
		});

		
	}
	

}
