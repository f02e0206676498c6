/*
 * Runs the second binding step, receiving the device address from the first step's intent. When
 * the user taps the light-up button, it opens a progress dialog with a spinning icon and flashes
 * the wristband's LED. connectFindDevice obtains the device, either by reusing
 * QuinticBleAPISdk.resultDevice or by searching again. It keeps the device in resultAll and then
 * calls connectSDKFlashled. Whether the flash succeeds or fails, the address is forwarded to
 * BindingBluetoothThirdActivity. Going back finishes this screen and restarts the first step's
 * search.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;

/**
 * 
 * Description:绑定蓝牙设备第二步
 */
public class BindingBluetoothSecondActivity extends Activity implements View.OnClickListener {
	
	private TextView main_text_id;
	private TextView title_middle_textview;// 标题中间
	private LinearLayout title_left;// 标题left
	private TextView title_left_botton1;// 标题left
	private TextView title_right_button;// 标题Right按钮
	private ImageView wallet_bind_image;//点亮手环图标
	private TextView botton_next;//点亮手环按钮
	private RotateAnimation rotateAnimation;
	/**
	 * Set by the animation listener so startWaiting does not restart a spin already in progress.
	 */
	private boolean isRotating=false;
	private Dialog dialog;
	private String blindDeviceId;
	private String deviceSerial;
	/**
	 * Retry counter shared by the search in connectFindDevice and by errorDoing;
	 * connectSDKFlashled sets it back to 0.
	 */
	private Integer countTrySum = 0;
	
	/**
	 * Device whose LED is flashed; connectSDKFlashled dereferences it, so connectFindDevice must
	 * assign it first.
	 */
	private QuinticDevice resultAll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindsecondactivity);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        intiview();
    }
	private void intiview() {
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("发现手环");
		title_left =(LinearLayout)findViewById(R.id.title_left_botton);
		title_left_botton1 =(TextView)findViewById(R.id.title_left_botton1);
		title_left.setOnClickListener(this);
		botton_next=(TextView)findViewById(R.id.botton_next);
		botton_next.setText("点亮手环");
		botton_next.setVisibility(View.VISIBLE);
		botton_next.setOnClickListener(this);
		title_right_button=(TextView)findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		
		RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		Intent intentMac=getIntent();
		// Address from the first step, only passed on to the third step; null if the extra is
		// absent.
		blindDeviceId=intentMac.getStringExtra("blindDeviceIdIntent");
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(title_left)){
			onBackPressed();
		}else if(v.equals(botton_next)){
			// Each tap creates a new dialog in the same field, so finish dismisses only the most
			// recent one.
			dialog=new Dialog(BindingBluetoothSecondActivity.this, R.style.myprocessstyle);
			dialog.setContentView(R.layout.popupwindow_alert);
			TextView  wallet_sycn_commentText=(TextView)dialog.findViewById(R.id.wallet_sycn_comment);
			wallet_sycn_commentText.setText("点亮中，请稍等...");
			// Touches outside cannot dismiss the dialog, but the back key cancels it, and onCancel
			// then ends this activity.
			dialog.setCanceledOnTouchOutside(false);
			try{
			dialog.show();
			}catch(Exception e){}
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// The icon belongs to the dialog layout and must be looked up before startWaiting,
			// which animates it.
			wallet_bind_image=(ImageView)dialog.findViewById(R.id.wallet_bind_image);
			startWaiting();
			// The flash chain begins with obtaining the device; it ends by opening the third step.
			connectFindDevice();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity; the first step is then started anew,
		// which begins a fresh search.
		super.onBackPressed();
		Intent intent=new Intent(BindingBluetoothSecondActivity.this, BindingBluetoothActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void finish() {
		// Dismissed first so the progress dialog does not outlive the finishing activity's window.
		if(dialog!=null){
			dialog.dismiss();
		}
		super.finish();
	}
	
    @Override
	public void onResume() {
    	super.onResume();
	}
    @Override
	public void onPause() {
    	super.onPause();
    	
	}
	public void startWaiting(){
		if(rotateAnimation==null){
			// One full turn every 1000 ms around the image centre (0.5, 0.5 relative to itself),
			// repeated indefinitely at constant speed.
			rotateAnimation=new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					isRotating=true;
}
 public void onAnimationRepeat(Animation animation) {
} public void onAnimationEnd(Animation animation) {
isRotating=false;}
});
		}
		// The flag is maintained by onAnimationStart and onAnimationEnd.
		if(!isRotating){
			wallet_bind_image.startAnimation(rotateAnimation);
		}
	}
	public void stopWaiting(){
		if(rotateAnimation!=null){
			// Cancelling a started animation fires onAnimationEnd, which clears isRotating so a
			// later startWaiting can spin again.
			rotateAnimation.cancel();
		}
	}
	
	
	
	public void connectSDKFlashled(){
		// Resets the shared retry counter before flashing.
		countTrySum=0;
		final Context activity = BindingBluetoothSecondActivity.this;
		resultAll.flashLed(new QuinticCallback<Void>() {
			@Override
			public void onComplete(Void result) {
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						Intent intent =new Intent(BindingBluetoothSecondActivity.this, BindingBluetoothThirdActivity.class);
						intent.putExtra("blindDeviceIdIntent", blindDeviceId);
						startActivity(intent);
						finish();
					}
				});
			
			}
			@Override
			public void onError(QuinticException ex) {
				// 点亮失败也进入下一步
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						Intent intent =new Intent(BindingBluetoothSecondActivity.this, BindingBluetoothThirdActivity.class);
						intent.putExtra("blindDeviceIdIntent", blindDeviceId);
						startActivity(intent);
						finish();
					}
				});
			}
			@Override
			public void onProgress(int progress) {
			}
		});
	}
	
	/**
	 * Posts to the main thread. Codes 3 and 6 retry the flash while countTrySum is below 3, and
	 * otherwise dismiss the dialog with a connection-failure toast. Any other code changes nothing
	 * and leaves the dialog open.
	 */
	public void errorDoing(final Context activity, final QuinticException ex){
		new Handler(activity.getMainLooper()).post(new Runnable() {
			public void run() {
				Integer exCode=ex.getCode();
				Log.e("SAMPLE_On_Error", exCode+"");
				if((exCode==3||exCode==6)&&countTrySum<3){
					countTrySum++;
					connectSDKFlashled();
				}else if((exCode==3||exCode==6)&&countTrySum>=3){
					dialog.dismiss();
					WalletUtil.Toast(activity, "蓝牙设备连接失败");
				}
				
			}
		});
	}
	//调用SDK查找手环设备
		public void connectFindDevice(){
			// Searches only when WalletUtil.isNotNullAndEmpty rejects the device saved by the
			// first step; otherwise that saved device is flashed directly.
			if(!WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)){
				QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(BindingBluetoothSecondActivity.this);
				final Context activity = BindingBluetoothSecondActivity.this;
					quinticDeviceFactory.findDevice(new QuinticCallback<QuinticDevice>() {
						@Override
						public void onComplete(final QuinticDevice resultDevice) {
							super.onComplete(resultDevice);
							resultAll=resultDevice;
							// Overwrites the shared device so later visits to this screen skip the
							// search.
							QuinticBleAPISdk.resultDevice=resultDevice;
							new Handler(activity.getMainLooper()).post(new Runnable() {
								public void run() {
									connectSDKFlashled();
							}
						});
						}
						@Override
						public void onError(QuinticException ex1) {
							final QuinticException ex=ex1;
							new Handler(activity.getMainLooper()).post(new Runnable() {
								public void run() {
									Integer exCode=ex.getCode();
									Log.e("SAMPLE_On_Error", exCode+"");
									// Codes 3 and 6 re-run the search while countTrySum is 0, 1 or
									// 2. Past that, or for any other code, nothing happens, and
									// the progress dialog stays until the user cancels it with
									// back.
									if((exCode==3||exCode==6)&&countTrySum<3){
										countTrySum++;
										connectFindDevice();
									}else if((exCode==3||exCode==6)&&countTrySum>=3){
									}
								}
							});
						}
					});
					
				}else{
					resultAll=QuinticBleAPISdk.resultDevice;
					// Runs directly on the UI thread, since this branch is reached from onClick.
					connectSDKFlashled();
				}
			}
}
