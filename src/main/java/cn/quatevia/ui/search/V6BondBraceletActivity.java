/*
 * Binds the selected wristband to the user's account. A tap on the confirm button reads values
 * from the device in a chain of callbacks: serial, then version, then, for generation 3 only, card
 * zone, card number and PSN. The chain ends in one server bind request. A successful response
 * saves the device in the bind preferences and writes the date and step target to the device. It
 * then either clears the device's steps, loads smart alarm settings, or finishes at once. The
 * fields hold state that the callbacks share along the chain.
 */
package cn.quatevia.ui.search;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.SSDialogNotification;
import cn.quatevia.device.SyncSmartAlarmSettings;
import cn.quatevia.device.SyncSmartAlarmSettings_;
import cn.quatevia.event.BindBraceletEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.CardZoneCode;
import cn.symenia.quinticble.FirmwareInfo;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.v6_seach_bond_light)
public class V6BondBraceletActivity extends BaseActivity {
	/**
	 * Guards against repeat taps starting a second bind chain; set on tap and cleared by
	 * handleError or handleBindSuccess.
	 */
	private boolean isBinding=false;
	@Pref
	UserPref_ userPref;
	@Pref
	DeviceBindPref_ deviceBindPref;
	SSDialogNotification dialogNotification;
    private BackKeyHandler backKeyHandler = new BackKeyHandler();
    private String deviceAddress;
    private String deviceSerial;
	int deviceVersion;
	/**
	 * Selects the path: 3 adds the card reads before binding, and any other value binds with
	 * address, serial and generation only.
	 */
	int deviceGeneration;
    static String TAG = V6BondBraceletActivity.class.getName();

    /**
     * These four card fields are filled only along the generation 3 chain and are sent only when
     * every card read succeeds.
     */
    private String cardZone;
    private String cardNo;
	private String psn;
	private String cardZoneCode;

	@Override
	protected void initActivityName(){

	}

	@Override
	protected void setActivityBg(){

	}
	/**
	 * One handler instance receives the response of every bindBracelet call below, whichever path
	 * made it.
	 */
	BindDeviceMsgHanlder bindDeviceMsgHanlder = new BindDeviceMsgHanlder();

	/**
	 * Goes back to the search screen and closes this one.
	 */
	@Click(R.id.light_bracelet_bond)
	void deviceNoLightedUserAgainClick() {
		Intent intent = new Intent(this, V6SearchHandLoopActivity_.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (backKeyHandler.handle(keyCode, event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Click(R.id.light_bracelet_bond_ok)
	void clickBindDevice() {
		if(!isBinding) {
			isBinding=true;
			// Reads from the static device chosen on an earlier screen, so that device must be set
			// before this button is tapped.
			deviceAddress = QuinticBleAPISdk.resultDevice.getAddress();
			deviceGeneration = QuinticBleAPISdk.resultDevice.getGeneration();
			dialogNotification = new SSDialogNotification(this, false);
			dialogNotification.setIntImage(R.drawable.device_bind);
			dialogNotification.setStringContent("手环正在绑定中....");
			dialogNotification.setCanceledOnTouchOutside(false);
			dialogNotification.setCancelable(false);
			dialogNotification.show();
			// Starts the asynchronous chain; each success callback calls the next step.
			getDeviceSerial();
		}
	}

	/**
	 * Returns true so the key is consumed and the default back behaviour does not also run.
	 */
	private class BackKeyHandler extends BackKeyHandlerSimpleImp {
		@Override
		protected boolean handleBackKey() {
			Intent intent = new Intent(V6BondBraceletActivity.this, V6SearchHandLoopActivity_.class);
			startActivity(intent);
			finish();
			return true;
		}
	}

	private void getDeviceSerial() {
		if (QuinticBleAPISdk.resultDevice != null) {
			BTSyncTool.getDeviceSerial(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceSerial() {
				@Override
				public void onSucess(String serialNum) {
					deviceSerial = serialNum;
					getDeviceVersion();
				}

				@Override
				public void onError() {
					handleError(true);
				}
			});
		}
	}

	private void getDeviceVersion(){
		if (QuinticBleAPISdk.resultDevice != null) {
			BTSyncTool.getDeviceVersion(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceVersion() {
				@Override
				public void onSuccess(int version) {
					Log.d(TAG, "get version " + version);
					deviceVersion = version;
					// Generation 3 goes on to read card data; other generations go straight to the
					// bind request.
					if (deviceGeneration == 3)
						getDeviceCardZone();
					else{
						ProtocolUtil.bindBracelet(V6BondBraceletActivity.this, bindDeviceMsgHanlder, userPref.accessToken().get(),
								deviceAddress, deviceSerial, deviceGeneration);
					}
				}

				@Override
				public void onError() {
					handleError(true);
				}
			});
		}
	}
	
	private void getDeviceCardZone(){
		if (QuinticBleAPISdk.resultDevice != null) {
			BTSyncTool.getDeviceCardZone(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceCardZone() {
				@Override
				public void onSuccess(CardZoneCode result) {
					cardZone = result.getZoneCode();
					// Both the code sent to the server and the card type for the next read come
					// from the one zone string.
					cardZoneCode = BTSyncTool.getCardZoneCode(cardZone);
					getDeviceCardNo(BTSyncTool.getCardType(cardZone));
				}
				@Override
				public void onError() {
					// A failed card read does not stop binding: the device is bound without card
					// fields, and the progress dialog is closed with the guard reset.
					ProtocolUtil.bindBracelet(V6BondBraceletActivity.this, bindDeviceMsgHanlder, userPref.accessToken().get(),
							deviceAddress, deviceSerial, deviceGeneration);
					handleError(false);
				}
			});
		}
	}
	
	private void getDeviceCardNo(int cardType){
		if (QuinticBleAPISdk.resultDevice != null) {
			BTSyncTool.getDeviceCardNo(this, QuinticBleAPISdk.resultDevice, cardType, new BTSyncTool.IGetDeviceCardNo() {
				@Override
				public void onSuccess(String result) {
					cardNo = result;
					getDevicePSN();
				}
				@Override
				public void onError() {
					ProtocolUtil.bindBracelet(V6BondBraceletActivity.this, bindDeviceMsgHanlder, userPref.accessToken().get(),
							deviceAddress, deviceSerial, deviceGeneration);

					handleError(false);
				}
			});
		}
	}
	
	private void getDevicePSN(){
		if (QuinticBleAPISdk.resultDevice != null) {
			BTSyncTool.getDeviceCardPSN(this, QuinticBleAPISdk.resultDevice, new BTSyncTool.IGetDeviceCardPSN() {
				@Override
				public void onSuccess(String result) {
					psn = result;
					// Only this call sends PSN, card number and zone code, so it runs only when
					// all three card reads succeeded.
					ProtocolUtil.bindBracelet(V6BondBraceletActivity.this, bindDeviceMsgHanlder, userPref.accessToken().get(),
							deviceAddress, deviceSerial, deviceGeneration, psn, cardNo, cardZoneCode);
				}
				@Override
				public void onError() {
					ProtocolUtil.bindBracelet(V6BondBraceletActivity.this, bindDeviceMsgHanlder, userPref.accessToken().get(),
							deviceAddress, deviceSerial, deviceGeneration);
					handleError(false);
				}
			});
		}
	}

	private class BindDeviceMsgHanlder extends BaseMessageHandler {
		@Override
		protected void handleResp(JSONObject resp) {
			if (ProtocolUtil.isSuccess(resp)) {
				// Saved before the device calls below because the reset branch reads the address
				// back from these preferences.
				deviceBindPref.deviceAddress().put(deviceAddress);
				deviceBindPref.deviceSerial().put(deviceSerial);
				deviceBindPref.deviceVersion().put(deviceVersion);
				deviceBindPref.deviceGeneration().put(deviceGeneration);
				boolean needReset=false;
				// needReset stays false when the key is missing or is not a boolean.
				if (resp.has("reset")) {
					try {
						needReset = resp.getBoolean("reset");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final boolean isNeedReset=needReset;

				// sportNum must hold a decimal integer string, or parseInt throws here.
				int target = Integer.parseInt(userPref.sportNum().get());
				if (QuinticBleAPISdk.resultDevice != null) {
					BTSyncTool.setBTProperty(V6BondBraceletActivity.this, QuinticBleAPISdk.resultDevice, new Date(),
							target, new BTSyncTool.ISetBTProperty() {
								@Override
								public void onSuccess() {
									// On a reset flag the device's steps are cleared, then the
									// flow continues. Generation 3 or higher loads alarm settings;
									// older devices finish at once.
									if (isNeedReset) {
										String devAddress = deviceBindPref.deviceAddress().get();
										if (devAddress != null && !devAddress.isEmpty())
											BTSyncTool.findDevice(V6BondBraceletActivity.this, new RemoveStespsDeviceCallback(),
													devAddress, 3);
									} else if (deviceBindPref.deviceGeneration().get() >= 3)
										ProtocolUtil.getSmartAlarmSettings(V6BondBraceletActivity.this,
												new GetSmartAlarmSettingsHanlder(), userPref.accessToken().get());
									else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												handleBindSuccess();
											}
										});
									}
								}

								@Override
								public void onError() {
									// The server bind already succeeded, so a failed date and
									// target write still ends as a successful bind.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											handleBindSuccess();
										}
									});
								}
							});
				}
			} else {
				// Closes the progress dialog first; for a C010 response a second dialog then
				// reports that the device is bound elsewhere, with its serial.
				handleError(true);
				if (ProtocolUtil.isC010(resp)) {
					dialogNotification=new SSDialogNotification(V6BondBraceletActivity.this,false);
					dialogNotification.setIntImage(R.drawable.v6_failed_bound);
					dialogNotification.setStringContent("设备已被其他帐号绑定....\n设备号："+deviceSerial);
					dialogNotification.setCanceledOnTouchOutside(false);
					dialogNotification.setCancelable(false);
					dialogNotification.show();
					// Closes the failure dialog automatically after 2000 ms, since it cannot be
					// cancelled by touch or the back key.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dialogNotification.dismiss();
						}
					}, 2000);
				}

			}
		}
	}

    /**
     * Runs on the reset path once the device is found. It reads the firmware device type into the
     * preferences and clears the device's data. Only the clear result decides the next step.
     */
    private class RemoveStespsDeviceCallback implements BTSyncTool.IFindDevice {
        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            // Device type bytes are read as UTF-8. A null result, null bytes or a decode failure
            // store an empty string.
            quinticDevice.getFirmwareInfo(new QuinticCallback<FirmwareInfo>() {
                @Override
                public void onComplete(FirmwareInfo result) {
                    super.onComplete(result);
                    String tmpDeviceType = "";
                    if (result != null && result.getDeviceType() != null) {
                        try {
                            tmpDeviceType = new String(result.getDeviceType(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    deviceBindPref.serialType().put(tmpDeviceType);
                }

                @Override
                public void onError(QuinticException ex) {
                    Log.i(TAG, "get firmware info failed");
                }
            });

            // Every outcome of the clear, and a failed find, still ends in handleBindSuccess,
            // either directly or through the alarm settings request.
            quinticDevice.clearData(new QuinticCallback<Boolean>() {
                @Override
                public void onComplete(Boolean aBoolean) {
                    super.onComplete(aBoolean);
                    Log.i(TAG, "清空手环步数成功");
                    if (deviceBindPref.deviceGeneration().get() >= 3)
                        ProtocolUtil.getSmartAlarmSettings(V6BondBraceletActivity.this,
                                new GetSmartAlarmSettingsHanlder(), userPref.accessToken().get());
                    else
                        V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleBindSuccess();
                            }
                        });
                }

                @Override
                public void onError(QuinticException e) {
                    super.onError(e);
                    Log.e(TAG, "清空手环步数失败");
                    V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleBindSuccess();
                        }
                    });
                }
            }, 5, 0);
        }

        @Override
        public void onError() {
            Log.e(TAG, "清空手环步数失败");
            V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBindSuccess();
                }
            });
        }
    }

    /**
     * Handles the alarm settings response. On success it syncs the settings to the device before
     * finishing the bind; on a failed response it finishes at once.
     */
    private class GetSmartAlarmSettingsHanlder extends BaseMessageHandler
	    {
	        @Override
	        protected void handleResp(JSONObject resp) {
	            if(ProtocolUtil.isSuccess(resp))
	            {
	                SyncSmartAlarmSettings_ saSettings=SyncSmartAlarmSettings_.getInstance_(V6BondBraceletActivity.this);
	                // The server response is passed to the sync, and completion and error are
	                // treated alike: the dialog is closed and the bind is finished.
	                saSettings.init(V6BondBraceletActivity.this, userPref.accessToken().get(), new SyncSmartAlarmSettings.ISyncSmartAlarmSettings() {
	                    @Override
	                    public void onComplete() {
	                        Log.i(TAG, "save smart alarm settings ok");
	                        V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                            	dialogNotification.dismiss();
	                                handleBindSuccess();
	                            }
	                        });
	                    }

	                    @Override
	                    public void onProgress(int percent) {
	                        Log.i(TAG, "save smart alarm settings progress" + percent + "%");
	                        V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {

	                            }
	                        });
	                    }

	                    @Override
	                    public int onError(String error) {
	                        Log.e(TAG, "save smart alarm settings error:" + error);
	                        V6BondBraceletActivity.this.runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                dialogNotification.dismiss();
	                                handleBindSuccess();
	                            }
	                        });
	                        // 0 is returned to the sync's error handling.
	                        return 0;
	                    }
	                }, resp);
	                saSettings.startSyncSmartAlarmSettings();
	            }else{
	            	handleBindSuccess();
	            }
	        }
	    }

	/**
	 * Posts a bind event with the device generation, shows a toast, then requests the user's
	 * cards; the card response decides where the screen goes next.
	 */
	void handleBindSuccess() {
		BindBraceletEvent bindBraceletEvent = new BindBraceletEvent(QuinticBleAPISdk.resultDevice.getGeneration());
		Util.eventPost(bindBraceletEvent);
		Util.showToast(V6BondBraceletActivity.this, getString(R.string.bond_bind_success));
		ProtocolUtil.getCard(V6BondBraceletActivity.this,new GetCardHandler() , userPref.accessToken().get());
		isBinding=false;

	}

	/**
	 * Clears the guard so the confirm button works again and closes the progress dialog if it is
	 * showing.
	 */
	void handleError(boolean isShownHint) {
		isBinding=false;
		if (dialogNotification != null && dialogNotification.isShowing())
			dialogNotification.dismiss();
	}
	/**
	 * 取绑定的档信息
	 */
	private class GetCardHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			handleAdvertiseResp(resp);
		}
	}
	
	/**
	 * Parses the card list response. With cards present it stores the card type as the city type;
	 * with none it opens card selection. The screen closes in every case, including on an empty
	 * response.
	 */
	public void handleAdvertiseResp(String resp){
		if(resp!=null&&resp.length()>0){
			Gson gson=new Gson();
			Map<String,Object> map=gson.fromJson(resp,new TypeToken<Map<String,Object>>(){}.getType());
			List<Map<String,String>> cards=(List<Map<String,String>>)map.get("cards");
			if(cards!=null&&cards.size()>0){
				String cardType = null;
				// The last card in the list wins: for cards with types "1" then "4", 4 is stored.
				// The type must parse as an integer.
				for(Map<String,String> card:cards){
					cardType=card.get("type");
				}
				deviceBindPref.deviceCityType().put(Integer.valueOf(cardType));
			}else{
				Util.startActivity(V6BondBraceletActivity.this,V6SearchCardActivity_.class);
			}
    	}
		finish();
	}
}
