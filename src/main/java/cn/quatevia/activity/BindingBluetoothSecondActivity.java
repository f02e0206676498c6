/*
 * Shows a screen that lights the LED on a wristband chosen earlier, before the third binding step.
 * The device id comes in through the launching intent. Tapping the light button opens a progress
 * dialog with a spinning image. The code then either reuses a device cached in a static field of
 * the SDK class or looks it up by id and caches it. It then asks the device to flash its LED.
 * Success, or repeated failure with codes 3 or 6, opens the third activity with the same id and
 * closes this one.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;

import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class BindingBluetoothSecondActivity extends Activity implements View.OnClickListener {
	private ImageView view;
	private TextView title_middle_textview;
	private LinearLayout title_left;
	private TextView title_left_botton1;
	private TextView botton_next;
	private TextView title_right_button;

	private RelativeLayout mainLayout;
	private TextView main_text_id;
	/**
	 * Counts failed device lookups. A retry is made while it is below 3, so after the first
	 * failure three more lookups run before the failure toast appears.
	 */
	Integer countError = 0;// 连接count 一次
	/**
	 * Counts flash retries after errors with codes 3 or 6. Nothing here resets it, so the limit of
	 * three covers every tap while this activity lives.
	 */
	private Integer countTrySum = 0;// 发送count 累计
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindsecondactivity);
		// Stretches the window to the full screen in both directions, whatever size the layout or
		// theme gives it.
		getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);  
		intiview();
	}

	private void intiview() {
		view=(ImageView)findViewById(R.id.call_calnenix_id);
		// ALPHA_8 with purgeable, shareable input lowers the memory the decoded image takes.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = BindingBluetoothSecondActivity.this.getResources()
				.openRawResource(R.drawable.callshua);
		view.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("发现手环");
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setBackgroundResource(R.drawable.x_back);
		title_left.setOnClickListener(this);
		botton_next = (TextView) findViewById(R.id.botton_next);
		botton_next.setText("点亮手环");
		botton_next.setVisibility(View.VISIBLE);
		botton_next.setOnClickListener(this);
		title_right_button = (TextView) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		//接收到的蓝牙mac地址
		blindDeviceId=getIntent().getStringExtra("blindDeviceIdIntent");
	}
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.botton_next:
			  // A new dialog replaces the field on each tap, so finish() dismisses only the latest
			  // one.
			  dialog = new Dialog(BindingBluetoothSecondActivity.this,R.style.myprocessstyle);
			  dialog.setContentView(R.layout.popupwindow_alert);
			  TextView  wallet_sycn_comment=(TextView)dialog.findViewById(R.id.wallet_sycn_comment);
			  wallet_sycn_comment.setText("点亮中，请稍等...");
			  dialog.setCanceledOnTouchOutside(false);
			  // Any exception from show() is swallowed, so the lookup still runs even if the
			  // dialog fails to appear.
			  try{dialog.show();}catch(Exception e){}
				// Touches outside the dialog are ignored, but cancelling it, for example with the
				// back key, closes the whole activity.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
				// Must be set before startWaiting(), which animates this image.
				wallet_bind_image=(ImageView)dialog.findViewById(R.id.wallet_bind_image);
			  startWaiting();
			connectFindDevice();
			break;
		default:
			break;
		}
	}
	/**
	 * Set and cleared by the animation listener so startWaiting() does not restart a rotation that
	 * is already running.
	 */
	private boolean isRotating=false;
	public void connectFindDevice() {
		// A device cached by an earlier lookup skips the scan entirely.
		if(MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)){
			resultDeviceAll=QuinticBleAPISdk.resultDeviceAll;
			connectSDKFlashled();
		}else{
			final BindingBluetoothSecondActivity activity = BindingBluetoothSecondActivity.this;
			QuinticBleAPISdk.getInstanceFactory(activity)
					.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
						@Override
						public void onComplete(QuinticDevice resultDevice) {
							super.onComplete(resultDevice);
							resultDeviceAll = resultDevice;
							// Caches the device in the shared static field so later taps and
							// screens skip the lookup.
							QuinticBleAPISdk.resultDeviceAll=resultDeviceAll;
							connectSDKFlashled();
						}
						@Override
						public void onError(QuinticException ex) {
							if (countError < 3) {
								Log.d("connectFindDevice ex", ""+ ex.getCode() + ex.getMessage());
								connectFindDevice();
								countError++;
							} else {
								Util.Toast(activity, "手环连接失败");
							}
						}
					});
		}
	}

	private QuinticDevice resultDeviceAll;

	public void connectSDKFlashled() {
		final Context activity = BindingBluetoothSecondActivity.this;
		// resultDeviceAll is non-null here, because both paths in connectFindDevice() assign it
		// before calling this.
		resultDeviceAll.flashLed(new QuinticCallback<Void>() {
			public void onProgress(int paramInt) {
			}
			public void onComplete(Void paramT) {
				// Posting to the main looper keeps the activity start and finish on the UI thread,
				// whatever thread the SDK calls back on.
				Handler mainHandler = new Handler(activity.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// 第三步跳转页面
						Intent intent = new Intent(BindingBluetoothSecondActivity.this,
								BindingBluetoothThirdActivity.class);
						intent.putExtra("blindDeviceIdIntent", blindDeviceId);
						startActivity(intent);
						// Goes through the overridden finish(), which also dismisses the progress
						// dialog.
						finish();
					}
				});
			}

			public void onError(QuinticException quinticexp) {
				errorDoing(activity, quinticexp);
			}
		});
	}
	
	public void errorDoing(Context act, QuinticException ex) {
		final Context action = act;
		final QuinticException exception = ex; 
		Handler mainHandler = new Handler(action.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Integer exCode = exception.getCode();
				Log.e("SAMPLE_On_Error", "" + exCode);
				// Example: with codes 3 or 6, while countTrySum is 0, 1 or 2 it is raised and the
				// flash is retried. On the fourth such failure the toast shows and the flow moves
				// on to the third screen anyway. Any other code is only logged, and the dialog
				// stays up.
				if ((exCode == 3 || exCode == 6) && countTrySum<3) {
					countTrySum++;
					connectSDKFlashled();
				} else if ((exCode == 3 || exCode == 6) && countTrySum>=3) {
					dialog.dismiss();
					Util.Toast(action, "蓝牙设备连接失败");
					Intent intent = new Intent(BindingBluetoothSecondActivity.this,
							BindingBluetoothThirdActivity.class);
					intent.putExtra("blindDeviceIdIntent", blindDeviceId);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * Back takes the overridden finish() path, so the dialog is dismissed as well.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	//点亮进度对话框
	private Dialog dialog;
	//手环设备 id
	private String blindDeviceId;
	private ImageView wallet_bind_image;
	  private RotateAnimation rotateAnimation;
	@Override
	public void finish() {
		if(dialog!=null){
			dialog.dismiss();
		}
		super.finish();
	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can track time spent on this screen.
		MobclickAgent.onResume(BindingBluetoothSecondActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(BindingBluetoothSecondActivity.this);
	}
	public void startWaiting(){  
        if(rotateAnimation == null){  
        // Turns the image about its own centre once per second, repeating forever, at a constant
        // speed.
        rotateAnimation = new RotateAnimation(0, 360,  
           Animation.RELATIVE_TO_SELF, 0.5f,  
           Animation.RELATIVE_TO_SELF, 0.5f);  
        rotateAnimation.setDuration(1000);  
        rotateAnimation.setRepeatCount(Animation.INFINITE);  
        rotateAnimation.setInterpolator(new LinearInterpolator());  
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				isRotating=true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				isRotating=false;
			}
		});
        }  
        // Avoids restarting the animation from zero while a rotation is still running.
        if(!isRotating){
        wallet_bind_image.startAnimation(rotateAnimation);
        }
        
    }  
  //结束旋转动画  
    public void stopWaiting(){  
    	 // Does nothing if startWaiting() never ran.
    	 if(rotateAnimation != null){  
    		    rotateAnimation.cancel();  
    	 }
    }  
}
