/*
 * Shows a looping search animation while looking for a Bluetooth LE device, then opens the found
 * screen or the failure screen depending on the search result. The animation runs on `handler`,
 * which reposts message 111 every 100 ms and advances `index` through the twelve frames.
 * `checkBlueTooth` either starts the search through `QuinticDeviceFactory.findDevice` or asks the
 * user to enable Bluetooth, and it runs again when the settings screen returns. The shared
 * `isShow` flag is set in `onInit` and cleared in `onDestroy`, which stops the animation loop and
 * keeps late search callbacks from starting screens.
 */
package cn.quatevia.ui.search;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.v6_search_handloop)
class V6SearchHandLoopActivity extends BaseActivity {

	@ViewById(R.id.v6_search_animation)
	ImageView imageView;
	/**
	 * Always in 0..11, pointing at the frame in `mResDrawable` that the next message 111 will
	 * show.
	 */
	public int index = 0;// 帧动画序号
	public int[] mResDrawable = new int[] {R.drawable.search1,
			R.drawable.search2, R.drawable.search3, R.drawable.search4,
			R.drawable.search5, R.drawable.search6, R.drawable.search7,
			R.drawable.search8, R.drawable.search9, R.drawable.search10,
			R.drawable.search11, R.drawable.search12};
	boolean isShow;

	@Override
	protected void initActivityName() {

	}

	@Override
	protected void setActivityBg() {

	}

	@AfterViews
	void onInit() {
		isShow = true;
		imageView.setBackgroundResource(R.drawable.search1);
		// The first frame swap happens 100 ms after views are bound; each later swap is scheduled
		// by the handler itself.
		handler.sendEmptyMessageDelayed(111, 100);
		checkBlueTooth();
	}

	CalneNixHandler handler = new CalneNixHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 111:
				// Shows the current frame, then advances; for example index 11 shows search12 and
				// becomes 12, which is above 11, so it wraps to 0.
				imageView.setBackgroundResource(mResDrawable[index]);
				index++;
				if (index > 11) {
					index = 0;
				}
				// Reposting only while `isShow` is true ends the loop once the activity is
				// destroyed.
				if (isShow) {
					V6SearchHandLoopActivity.this.handler
							.sendEmptyMessageDelayed(111, 100);
				}
				break;
			default:
				break;
			}
		}

	};

	void checkBlueTooth() {
		// On these versions only a toast appears, with no search and no dialog.
		if (Build.VERSION.SDK_INT <= 17) {//low energy需要api18以上
			Toast.makeText(this, R.string.phone_under_4, Toast.LENGTH_SHORT)
					.show();
		} else {
			boolean isBTEnabled = BluetoothUtil
					.isBlueToothEnabled(V6SearchHandLoopActivity.this);
			if (isBTEnabled) {
				startSearching();
			} else {
				showOpenBTDialog();
			}
		}
	}

	void startSearching() {
		QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
				.getInstanceFactory(this);
		quinticDeviceFactory.findDevice(new QuinticCallback<QuinticDevice>() {

			@Override
			public void onComplete(QuinticDevice result) {
				// Skips navigation if the activity was already destroyed when the search finished.
				if (isShow) {
					// The result is stored in a static field of `QuinticBleAPISdk` rather than
					// passed in the intent.
					QuinticBleAPISdk.resultDevice = result;
					Intent intent = new Intent(V6SearchHandLoopActivity.this,V6BraceletFoundActivity_.class);
					startActivity(intent);
					finish();
				}
		
				new Handler(getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						
					}});
			}

			@Override
			public void onError(QuinticException ex) {
				if (isShow) {
					Util.startActivity(V6SearchHandLoopActivity.this, V6SearchFailedActivity_.class);
					finish();
				}
				new Handler(
						getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	void showOpenBTDialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(this,
				new SSDialogYesNo.Callback() {
					@Override
					public void onConfirm() {
						BluetoothUtil.openBluetooth(V6SearchHandLoopActivity.this);
						Intent bluetoothIntent = new Intent(
								Settings.ACTION_BLUETOOTH_SETTINGS);
						// Request code 1 is the value `onActivityResult` checks to re-run the
						// Bluetooth check.
						startActivityForResult(bluetoothIntent, 1);
					}

					@Override
					public void onCancel() {
						// Declining the dialog leaves the search screen without searching.
						finish();
					}
				});
		dialogYesNo.setStringTitle(getString(R.string.blue_dialog_title));
		dialogYesNo.setStringContent(getString(R.string.bule_dialog_content));
		dialogYesNo.setIntImg(R.drawable.bluetooth_msg);
		dialogYesNo.setStringConfirm(getString(R.string.setting));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		// Skips showing the dialog when the activity is already finishing.
		if (!this.isFinishing()) {
			dialogYesNo.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Re-checks whatever `resultCode` is; if Bluetooth is still off, the dialog appears
			// again.
			checkBlueTooth();
		}
	}
}
