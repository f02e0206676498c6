/*
 * Shows the found-bracelet step: tapping the flash button makes the device stored in
 * QuinticBleAPISdk.resultDevice blink its LED, and only when that completes does the flow move on
 * to BondBraceletActivity_, carrying deveiceFlag and the three mode flags. The back key and the
 * left navigation button both return to StartBindingDeviceActivtiy_ with the same flags instead of
 * simply closing. The click handler and the LED callback share the isLighting flag, so a pending
 * flash blocks further taps.
 */
package cn.quatevia.device;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_found_bracelet)
public class BraceletFoundActivity extends BaseActivity implements NaviBarCallback {
	static String TAG = BraceletFoundActivity.class.getName();

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.found_main_layout)
	LinearLayout mainPage;

	@Extra
	int deveiceFlag;
	@Extra
	boolean isSetting;
	@Extra
	boolean isNoSyncDevice;
	@Extra
	boolean isMyDevice;
	
	/**
	 * True from a flash request until its callback reports completion or error; taps in between
	 * are ignored.
	 */
	private boolean isLighting = false;
	private BackKeyHandler backKeyHandler = new BackKeyHandler();

	private class BackKeyHandler extends BackKeyHandlerSimpleImp {
		@Override
		protected boolean handleBackKey() {
			// 回到开始界面
			Intent intent = new Intent(BraceletFoundActivity.this, StartBindingDeviceActivtiy_.class);
			intent.putExtra("isSetting", isSetting);
			intent.putExtra("isNoSyncDevice", isNoSyncDevice);
			intent.putExtra("isMyDevice", isMyDevice);
			// CLEAR_TOP closes the activities above the start screen if it is already in the task,
			// so going back does not stack a second copy of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
	   }
	}

	@Override
	public void onLeftBtnClick() {
		// 回到开始界面
		Intent intent = new Intent(this, StartBindingDeviceActivtiy_.class);
		intent.putExtra("isSetting", isSetting);
		intent.putExtra("isNoSyncDevice", isNoSyncDevice);
		intent.putExtra("isMyDevice", isMyDevice);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRightBtnClick() {


	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
		if (BgTransitionUtil.bgDrawable != null) {
			mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
		}
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The handler returns true when it consumed the back key; any other key, or an unconsumed
		// one, gets the default handling.
		return !backKeyHandler.handle(keyCode, event)
				? super.onKeyDown(keyCode, event)
				: true;
	}

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
	}

	@Click(R.id.btn_flashing_light)
	void onLighterBraceletClick() {

		if (!isLighting) {
			isLighting = true;
			// The search screen sets this on a successful scan; without it there is nothing to
			// flash, so the user is told to search again and this screen closes.
			if (QuinticBleAPISdk.resultDevice != null) {
				QuinticBleAPISdk.resultDevice.flashLed(new QuinticCallback<Void>() {
					@Override
					public void onComplete(Void result) {
						Log.d(TAG, "onComplete ");
						isLighting = false;
						Intent intent = new Intent(BraceletFoundActivity.this, BondBraceletActivity_.class);
						intent.putExtra("deveiceFlag", deveiceFlag);
						intent.putExtra("isSetting", isSetting);
						intent.putExtra("isNoSyncDevice", isNoSyncDevice);
						intent.putExtra("isMyDevice", isMyDevice);
						startActivity(intent);
						finish();
					}

					@Override
					public void onError(QuinticException ex) {
						Log.d(TAG, "onError " + ex.toString());
						// Clearing the flag lets the user tap again to retry after a failed flash.
						isLighting = false;
					}

					@Override
					public void onProgress(int progress) {
						Log.d(TAG, "onProgress " + progress);
					}
				});
			} else {
				Toast.makeText(this, "请重新搜索手环", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
