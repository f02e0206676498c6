/*
 * Scans for a bracelet over Bluetooth while five images pulse in a staggered ring animation.
 * checkBlueTooth runs on first layout, on every resume and on return from the Bluetooth settings
 * screen: it refuses to scan on old Android versions, asks the user to enable Bluetooth when it is
 * off, and otherwise calls startSearching. A successful findDevice stores the device in
 * QuinticBleAPISdk.resultDevice and opens BraceletFoundActivity_; a failure opens the sync failure
 * screen or a retry dialog depending on SearchFlag. The static isSearching flag keeps one
 * findDevice request pending at a time, and isEnd stops the animation loop once a result arrives.
 */
package cn.quatevia.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.event.RescanDeviceEvent;
import cn.quatevia.run.SyncFailActivity_;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_searching_bracelet)
public class SearchingBraceletActivity extends BaseActivity implements NaviBarCallback {

	static String TAG = SearchingBraceletActivity.class.getName();
	/**
	 * Set once findDevice reports success or error; the animation loop checks it before starting
	 * another cycle.
	 */
	boolean isEnd;
	/**
	 * Keeps checkBlueTooth, which runs on every resume, from stacking a second enable-Bluetooth
	 * dialog.
	 */
	boolean isBTDialogShowing;

	@ViewById(R.id.search_image1)
	ImageView searchImage1;
	@ViewById(R.id.search_image2)
	ImageView searchImage2;
	@ViewById(R.id.search_image3)
	ImageView searchImage3;
	@ViewById(R.id.search_image4)
	ImageView searchImage4;
	@ViewById(R.id.search_image5)
	ImageView searchImage5;

	@ViewById(R.id.navi)
	NaviBar naviBar;
	@ViewById(R.id.searching_main_layout)
	LinearLayout mainPage;

	@Extra
	int SearchFlag;

	private static boolean isSearching;
	@Extra
	boolean isSetting;
	@Extra
	boolean isNoSyncDevice;
	@Extra
	boolean isMyDevice;
	
	
	
	/**
	 * Counts back presses that start a key event: presses one and two only show the waiting toast
	 * and are swallowed, and from the third on the key reaches the default handling; a held key
	 * adds one, because repeats are skipped.
	 */
	int cancelByUserTimes = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Util.showToast(this, this.getString(R.string.waiting_for_search_bond));
			// 点三次以后才允许退出
			cancelByUserTimes++;
		}
		return cancelByUserTimes > 2 ? super.onKeyDown(keyCode, event) : false;
	}


	public void onLeftBtnClick() {
		Util.showToast(this, this.getString(R.string.waiting_for_search_bond));
	}

	@Override
	public void onRightBtnClick() {


	}

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		isSearching = false;
		checkBlueTooth();
		Util.eventRegister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkBlueTooth();
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
    protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.eventUnregister(this);
	}

	// event

	public void onEventMainThread(RescanDeviceEvent rescanDeviceEvent) {
	}

	void checkBlueTooth() {
		// 小于4.3不能运行本版本
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// JELLY_BEAN_MR1 is API 17, so this catches Android 4.2 and older; only a toast is
			// shown and no scan starts, leaving the screen open.
			Toast.makeText(this, R.string.phone_under_4, Toast.LENGTH_SHORT).show();
		}
		else {
			boolean isBTEnabled = BluetoothUtil.isBlueToothEnabled(this);
			if (isBTEnabled) {
				startSearching();
			} else {
				showOpenBTDialog();
			}
		}
	}

	void showOpenBTDialog() {
		if (isBTDialogShowing) {
			return;
		}
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(this, new SSDialogYesNo.Callback() {

			@Override
			public void onConfirm() {
				// Request code 1 brings control back to onActivityResult, which runs the Bluetooth
				// check again.
				BluetoothUtil.openBluetooth(SearchingBraceletActivity.this);
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivityForResult(intent, 1);
			}

			@Override
			public void onCancel() {
				SearchingBraceletActivity.this.finish();
			}

		});
		dialogYesNo.setStringTitle(getString(R.string.blue_dialog_title));
		dialogYesNo.setStringContent(getString(R.string.bule_dialog_content));
		dialogYesNo.setIntImg(R.drawable.bluetooth_msg);
		dialogYesNo.setStringConfirm(getString(R.string.setting));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		dialogYesNo.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isBTDialogShowing = false;
			}
		});

		// The dialog is skipped when the activity is already finishing, and the showing flag is
		// only set when it is actually shown.
		if (!isFinishing()) {
			isBTDialogShowing = true;
			dialogYesNo.show();
		}

	}


	void showSeachFailedDialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(this, new SSDialogYesNo.Callback() {

			@Override
			public void onConfirm() {

			}

			@Override
			public void onCancel() {
				SearchingBraceletActivity.this.finish();
			}

		});
		dialogYesNo.setStringTitle(getString(R.string.bule_dialog_search_title));
		dialogYesNo.setStringContent(getString(R.string.bule_dialog_search_content));
		dialogYesNo.setStringConfirm(getString(R.string.confirm));
		dialogYesNo.setIntImg(R.drawable.bluetooth_msg);
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		
		// Confirm does nothing beyond dismissing. Any dismissal of this dialog starts the search
		// again, unless Cancel has finished the screen.
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Posting defers the restart until the dismiss callback has returned, and
				// isFinishing then skips it when Cancel has closed the screen.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							startSearching();
						}
					}
				});
			}
		};
		
		dialogYesNo.setOnDismissListener(dismissListener);
		
		if (!isFinishing()) {
			dialogYesNo.show();
		}

	}


	/**
	 * Animates a value from 0.2 to 0.9 over 4000 ms after a delay of time ms, running six times in
	 * all because setRepeatCount(5) adds five repeats. The update listener turns each value v into
	 * scale v and alpha 1 - v, so at v = 0.5 the image is half size and half transparent: each
	 * ring grows as it fades.
	 */
	public void setAnimaSearch(final ImageView view, long time) {
		com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "zhy", 0.2f,0.9f)
				.setDuration(4000);
		animator.setStartDelay(time);
		animator.setRepeatCount(5);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				Log.d(TAG, "onAnimationStart");
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				Log.d(TAG, "onAnimationRepeat");
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				Log.d(TAG, "onAnimationEnd");
				view.setVisibility(View.GONE);
				// The fifth image has the longest delay, so its end (3200 + 6 × 4000 = 27200 ms
				// after start) marks the end of the whole cycle; it restarts all five unless a
				// result has arrived.
				if (view.getId() == R.id.search_image5 && !isEnd) {
					setAnimaSearchList();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				Log.d(TAG, "onAnimationCancel");
			}
		});

		animator.start();

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float cVal = (Float) animation.getAnimatedValue();
				view.setAlpha(1 - cVal);
				view.setScaleX(cVal);
				view.setScaleY(cVal);
			}
		});

	}

	/**
	 * Starts are 800 ms apart, so the rings pulse one after another.
	 */
	private void setAnimaSearchList() {
		setAnimaSearch(searchImage1, 0);
		setAnimaSearch(searchImage2, 800);
		setAnimaSearch(searchImage3, 1600);
		setAnimaSearch(searchImage4, 2400);
		setAnimaSearch(searchImage5, 3200);
	}


	void startSearching() {
		// The animation starts on every call, including when a scan is already pending and no new
		// request is made.
		setAnimaSearchList();

		// Static, so it is shared by every instance of this screen; onInit resets it to false.
		if (!isSearching) {
			isSearching = true;
			Log.d(TAG, "findDevice");
			QuinticDeviceFactory instance = QuinticBleAPISdk.getInstanceFactory(this);
			instance.findDevice(new QuinticCallback<QuinticDevice>() {
				@Override
				public void onComplete(QuinticDevice result) {
					Log.d(TAG, "findDevice onComplete addr: " + result.getAddress());
					// Stored statically so BraceletFoundActivity can flash this device.
					QuinticBleAPISdk.resultDevice = result;

					Intent intent = new Intent(SearchingBraceletActivity.this, BraceletFoundActivity_.class);
					intent.putExtra("deveiceFlag", SearchFlag);
					intent.putExtra("isSetting", isSetting);
					intent.putExtra("isNoSyncDevice", isNoSyncDevice);
					intent.putExtra("isMyDevice", isMyDevice);
					SearchingBraceletActivity.this.startActivity(intent);

					// This screen stays open under the found screen; only the animation and scan
					// flags are ended.
					isEnd = true;
					isSearching = false;
				}

				@Override
				public void onError(QuinticException ex) {
						Log.d(TAG, "findDevice onError" + ex.toString());
					// SearchFlag 0 leads to the sync failure screen and 1 or 2 to a retry dialog;
					// any other value only ends the search.
					if (SearchFlag == 0) {
						Util.startActivity(SearchingBraceletActivity.this, SyncFailActivity_.class);
					} else if (SearchFlag == 1 || SearchFlag == 2) {
						// Posted to the main looper so the dialog is built on the UI thread,
						// whichever thread calls back.
						new Handler(getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								showSeachFailedDialog();

							}
						});
					}

					isEnd = true;
					isSearching = false;
				}

				@Override
				public void onProgress(int progress) {
					Log.d(TAG, "on progress " + progress);
				}
			});
		}
	}


	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Returning from the Bluetooth settings opened by the dialog; onResume runs the same
			// check as well.
			case 1:
				checkBlueTooth();
				break;
		}
	}


}
