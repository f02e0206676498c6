/*
 * Runs a manual bracelet sync while showing a twelve-frame spinner, driven by a handler that posts
 * message 1111 to itself. onInit calls sync() directly when a device address is stored. Otherwise
 * it first calls searchBracelte() to find the bound bracelet by serial, store its address, report
 * it to the server and then sync. sync() hands off to SyncBraceletUtil, whose callbacks update the
 * progress text and end in handleSyncComplete or handleError. Failures open SyncFailActivity_ when
 * the app is in the foreground, and onDestroy clears animStop so the spinner stops.
 */
package cn.quatevia.run;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.bluetooth.SyncBraceletUtil;
import cn.quatevia.event.ManualSyncSuccessEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.sync.PutSyncDataInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_manual_sync)
public class ManualSyncActivity extends BaseActivity {
	@ViewById(R.id.loading_anim)
	ImageView loadingAnim;

	@ViewById(R.id.sync_progress)
	TextView syncProgress;

	@ViewById(R.id.last_sync_time)
	TextView lastSync;

	@Pref
	DeviceBindPref_ deviceBindPref;

	@Pref
	UserPref_ userPref;

	@ViewById(R.id.manual_sync_main_page)
	LinearLayout mainPage;

	@Pref
	SyncPref_ syncPref;

	static String TAG = ManualSyncActivity.class.getName();

	/**
	 * count selects the spinner frame from 0 to 11 and wraps back to 0 after 11. animStop must be
	 * true for the animation to keep going, so it acts as a run flag.
	 */
	int count;
	boolean animStop;

	CalneNixHandler calneNixHandler = new CalneNixHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1111: {
				switch (count) {
				case 0:
					loadingAnim.setBackgroundResource(R.drawable.syncing1);
					break;
				case 1:
					loadingAnim.setBackgroundResource(R.drawable.syncing2);
					break;
				case 2:
					loadingAnim.setBackgroundResource(R.drawable.syncing3);
					break;
				case 3:
					loadingAnim.setBackgroundResource(R.drawable.syncing4);
					break;
				case 4:
					loadingAnim.setBackgroundResource(R.drawable.syncing5);
					break;
				case 5:
					loadingAnim.setBackgroundResource(R.drawable.syncing6);
					break;
				case 6:
					loadingAnim.setBackgroundResource(R.drawable.syncing7);
					break;
				case 7:
					loadingAnim.setBackgroundResource(R.drawable.syncing8);
					break;
				case 8:
					loadingAnim.setBackgroundResource(R.drawable.syncing9);
					break;
				case 9:
					loadingAnim.setBackgroundResource(R.drawable.syncing10);
					break;
				case 10:
					loadingAnim.setBackgroundResource(R.drawable.syncing11);
					break;
				case 11:
					loadingAnim.setBackgroundResource(R.drawable.syncing12);
					break;
				default:
					break;
				}

				count++;
				if (count > 11) {
					count = 0;
				}

				// The next frame is posted 100 ms later only while animStop is true. Once the flag
				// is cleared, the loop ends after the current frame with no message left to
				// remove.
				if (animStop)
					sendEmptyMessageDelayed(1111, 100);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * searchNum counts search attempts. address collects the addresses of found devices whose
	 * serial did not match the bound one, and is passed to every later findDevice call.
	 */
	int searchNum = 0;
    List<String> address = new ArrayList<>();

	@AfterViews
	void onInit() {
		String lastSyncDate = syncPref.lastSyncDate().get();
		if (!ValidatingUtil.isEmpty(lastSyncDate)) {
			lastSync.setText(getString(R.string.last_sync)
					+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		} else {
			lastSync.setText(getString(R.string.no_sync_date));
		}

		// The flag must be set before the first message, otherwise the handler would draw one
		// frame and not repost.
		animStop = true;
		calneNixHandler.sendEmptyMessage(1111);
		syncProgress.setText(R.string.linking_bond);

		// Without a stored address the bracelet has to be located first; searchBracelte calls
		// sync() itself once it finds a match.
		if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
			searchBracelte();
		} else {
			sync();
		}
	}

	void sync() {
		syncProgress.setText(R.string.linking_bond);
		String target = userPref.sportNum().get();
		boolean needSynBalance = false;

		String lastSyncBalanceDate = syncPref.lastSyncBalanceDate().get();
		// A balance sync is requested only for device generation 3 or higher, with a stored last
		// balance date at least one day before today. A missing or empty date means no balance
		// sync.
		if (deviceBindPref.deviceGeneration().get() >= 3 && lastSyncBalanceDate != null
				&& !lastSyncBalanceDate.isEmpty()) {
			String currDate = Util.getCurrentDate();
			long days = Util.getDaySub(lastSyncBalanceDate, currDate);

			if (days >= 1) {
				needSynBalance = true;
			}
		}

		// Integer.parseInt expects the stored sport target to be numeric; a non-numeric value
		// throws here before any sync starts.
		new SyncBraceletUtil(ManualSyncActivity.this, userPref.accessToken()
				.get(), deviceBindPref.deviceAddress().get(), deviceBindPref
				.deviceSerial().get(), Integer.parseInt(target),
				new SyncBraceletUtil.ISyncBracelet() {
					// currentDate and progress live in the callback object, so onStartSyncDate
					// resets the percentage for each synced day.
					private String currentDate;
					private int progress;

					@Override
					public void onStartSyncDate(String date) {
						this.currentDate = date;
						this.progress = 0;
					}

					@Override
					public void onComplete(
							List<PutSyncDataInfo> putSyncDataInfoList) {
						handleSyncComplete(putSyncDataInfoList);
					}

					@Override
					public void onProgress(boolean isWalkData, int progress) {
						// Walk data fills the first half of the percentage and the other data the
						// second. Walk progress 60 shows 30%, while other progress 60 shows 80%.
						if (isWalkData) {
							this.progress = progress / 2;
						} else {
							this.progress = progress / 2 + 50;
						}
						syncProgress.setText(String.format(
								getString(R.string.syncing_data), currentDate,
								this.progress + "%"));
					}

					@Override
					public void onError() {
						handleError();
					}
				},
				deviceBindPref.deviceGeneration().get(), needSynBalance)
				.syncBracelet();
	}

	void handleSyncComplete(List<PutSyncDataInfo> putSyncDataInfoList) {
		// onInit shows this stored time as the last sync the next time the screen opens.
		syncPref.lastSyncDate().put(MyStringUtils.formatDate1(new Date()));
		animStop = false;
		Util.eventPost(new ManualSyncSuccessEvent());
		finish();
	}

	void handleError() {
		// The isFinishing check stops a second error, after the activity has ended, from opening
		// the failure screen again; the log line runs either way.
		if (!isFinishing()) {
			animStop = false;
			if (Util.isAppForeground(this))
				Util.startActivity(this, SyncFailActivity_.class);
			finish();
		}
		Log.i(TAG, " handler Error");
	}

	@Override
	protected void initActivityName() {
		activityName = ManualSyncActivity.class.getName();

	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		Log.i(TAG, " onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		Log.i(TAG, " onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag here stops the self-posting spinner loop even when the activity ends
		// without completion or error.
		animStop = false;
	}

    private void searchBracelte(){
        // The counter rises before the check, so the first three calls search and the fourth
        // reports failure. Each error callback just calls this method again, spending one attempt.
        searchNum++;
        if(searchNum<=3){
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
            quinticDeviceFactory.findDevice(address, new QuinticCallback<QuinticDevice>() {

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(QuinticException ex) {
                    searchBracelte();
                }

                @Override
                public void onComplete(final QuinticDevice result) {

                    BTSyncTool.getDeviceSerial(ManualSyncActivity.this, result, new BTSyncTool.IGetDeviceSerial() {
                        @Override
                        public void onSucess(String serial) {
                            // Only a device whose serial equals the bound serial is accepted. Its
                            // address is stored and sent to the server, and sync() runs only if
                            // the server reports success.
                            if(serial.equals(deviceBindPref.deviceSerial().get())){
                                deviceBindPref.deviceAddress().put(result.getAddress());
                                ProtocolUtil.updateDeviceInfo(ManualSyncActivity.this, new BaseMessageHandler(){
                                    @Override
                                    protected void handleResp(JSONObject msg) {
                                        if(ProtocolUtil.isSuccess(msg)){
                                            sync();
                                        }else{
                                            handleSyncBraceletError();
                                        }

                                    }
                                },userPref.accessToken().get(),result.getAddress(),serial);

                            }else{
                                // The non-matching device's address is remembered before retrying,
                                // and the retry counts toward the three-attempt limit.
                                address.add(result.getAddress());
                                searchBracelte();
                            }

                        }

                        @Override
                        public void onError() {
                            searchBracelte();
                        }
                    });

                }

            });
        }else{
            handleSyncBraceletError();
        }

	}

    void handleSyncBraceletError(){
        if(Util.isAppForeground(this)){
            Util.startActivity(this, SyncFailActivity_.class);
        }
        // Resetting searchNum lets a later search start with a full three attempts. The spinner
        // keeps running until onDestroy clears animStop.
        searchNum = 0;
        finish();
        Log.i(TAG, " handleSyncBraceletError");
    }
}
