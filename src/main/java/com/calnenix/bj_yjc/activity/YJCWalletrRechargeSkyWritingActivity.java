/*
 * Runs a card recharge by relaying command packets between a server and a Bluetooth smart-card
 * device. The first batch comes from the order response stored on the application object. The
 * device is found or reused, powered on, and sent one command at a time; its replies are collected
 * into an array. After each batch the replies go to the server through an async task, and the
 * server's response supplies the next batch or ends the run. Shared fields (batch indices, reply
 * array, remaining package count, error counter) carry state between callbacks, so calls must go
 * find, power on, write, report, and most ending paths power the card down and open the finish
 * screen.
 */
package com.calnenix.bj_yjc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessResp;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.APDUModle;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.bj_yjc.util.YjcClientAysncTask;

import java.util.HashMap;
import java.util.Map;

public class YJCWalletrRechargeSkyWritingActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack {
	private TextView recharge_notice_id;
	private LinearLayout title_left;
	private RelativeLayout recharge_pay_rel1_id;
	private RelativeLayout recharge_pay_rel2_id;
	private TextView recharge_tips_id;
	private TextView wallet_money_reloading;
	private TextView wallet_money_pic_web;

	private TextView title_right;
	private String deviceSerial;
	private QuinticDevice resultDeviceAll;
	private LinearLayout title_right_button_linear;
	private TextView title_text;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private String deviceCardId;
	private String deviceOtherMoney;
	private String blindDeviceId;
	private String deviceCity;
	private TextView devicecard_id;
	private TextView devicecard_othermoney;
	private TextView devicecard_city;

	/**
	 * Remaining package count, parsed in smartCardWriteApdu and decremented after each finished
	 * batch; 4 minus this value selects the stage shown.
	 */
	Integer totalPacNum = 0;
	/**
	 * Percentage share of the bar for one package, 100 / totalPacNum with integer division, e.g. 4
	 * packages give 25.
	 */
	Integer everNum = 0;
	ProgressBar sky_write_progress1;
	TextView sky_write_progress_comment;
	TextView sky_write_progress_comment2;
	/**
	 * Created on the main thread, so runnables posted here run on the UI thread.
	 */
	final Handler writehandler = new Handler();
	/**
	 * Starts at 1; runnableRecharge adds 2 per tick.
	 */
	int processRecharge = 1;

	private RechargeProcessResp rechargeProcessResp;
	private RechargeProcessReq rechargeProcessReq;
	private RechargeOrderResp rechargeOrderResp;
	/**
	 * Commands of the current batch; writeNowIndex points at the one being sent.
	 */
	private String[] writeApduArray;
	/**
	 * Per-command flag parallel to writeApduArray; "0" means only the last four hex digits of the
	 * reply are kept.
	 */
	private String[] apduFlag;
	/**
	 * Replies for the current batch, sized to the batch and sent back to the server once every
	 * command has answered.
	 */
	private String[] writeBackApduArray;
	private Integer writeNowIndex = 0;
	private Integer bigWriteNowIndex = 0;
	boolean boolFinishNum = true;
	ProgressBar progressBar;
	/**
	 * One retry counter shared by device search, power-on and command sending, and only ever
	 * incremented here, so three failures in total across these steps use it up.
	 */
	Integer countError = 0;
	boolean firstPowrOn = false;
	TextView wallet_button_sycn;
	String tPacnum;
	// 根据短包个数时间进度条
	Runnable runnableRecharge = new Runnable() {

		@Override
		public void run() {
			if (processRecharge <= 100) {

				sky_write_progress1.setProgress(processRecharge);
				sky_write_progress_comment.setText("充值进度（" + processRecharge
						+ "%）");
				writehandler.postDelayed(this, 250);
				processRecharge = processRecharge + 2;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_yjc_write_recharge_activity);
		intview();

	}

	// 初始化View
	private void intview() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right_button_linear = (LinearLayout) findViewById(R.id.title_right_button_linear);
		title_right_button_linear.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);// 标题
		title_text.setText("刷刷充值");

		ImageView sky_image_write_id = (ImageView) findViewById(R.id.sky_image_write_id);
		sky_image_write_id.setImageBitmap(WalletUtil.getImageViewBitmap(this,
				R.drawable.write_yjc_2x));

		TextView sky_write_notice_id = (TextView) findViewById(R.id.sky_write_notice_id);
		SapiApplication sapiApplication = (SapiApplication) this
				.getApplication();
		// Notice text comes from a map held on the application object; a missing key gives null
		// text.
		String air_write_comment = (String) sapiApplication.commentMap
				.get("air_write_comment");

		sky_write_notice_id.setText(air_write_comment);
		sky_write_progress_comment = (TextView) findViewById(R.id.sky_write_progress_comment);
		sky_write_progress_comment2 = (TextView) findViewById(R.id.sky_write_progress_comment2);
		sky_write_progress1 = (ProgressBar) findViewById(R.id.sky_write_progress1);
		sky_write_progress1.setMax(100);
		sky_write_progress1.setProgress(1);

		// 获取预约的设备id
		SharedPreferences sp = getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		// The Bluetooth address used by connectFindDevice; it is empty if nothing was saved.
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");// 设备序列号
		deviceCardId = sp.getString("deviceCardId", "");// 交通卡卡号
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");// 充值金额
		deviceCity = sp.getString("deviceCity", "");// 充值城市

		SapiApplication application = (SapiApplication) this
				.getApplicationContext();
		rechargeOrderResp = application.rechargeOrderResp;

		smartCardWriteApdu();
	}

	// 模拟指令包
	public void smartCardWriteApdu() {
		rechargeProcessResp = new RechargeProcessResp();
		rechargeProcessResp.setIsLastApdu(0);
		rechargeProcessResp.setApduList(rechargeOrderResp.getApdus());
		rechargeProcessResp.setProgress(rechargeOrderResp.getProgress());
		rechargeProcessResp.setApduSFlag(rechargeOrderResp.getApduSflag());
		rechargeProcessResp.setApduordernum(rechargeOrderResp.getApduordernum());
		rechargeProcessResp.setApdupacno(rechargeOrderResp.getApdupacno());
		
		tPacnum = rechargeOrderResp.getTotalpacnum();
		char[] chars = tPacnum.toCharArray();

		// Reads the fourth character of the total package string as a single digit, so the string
		// needs at least four characters, a digit at index 3, and a nonzero value for the division
		// below; e.g. "0004" gives 4 packages and 25% each.
		totalPacNum = Integer.valueOf("" + chars[3]);
		everNum = 100 / totalPacNum;
		rechargeProcessResp.setTotalpacnum(rechargeOrderResp.getTotalpacnum());
		// The reply array must match the batch size before any command is sent.
		writeBackApduArray = new String[rechargeOrderResp.getApdus().length];
		connectFindDevice(rechargeProcessResp);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			// Tapping the title's back area also leads to the empty onBackPressed.
			onBackPressed();

		}

	}

	@Override
	public void getMessage(String infomation, String url) {

	}

	// 获取指令包
	public void writeRechargeCard() {
		rechargeProcessReq.setAccessToken(WalletUtil.getToken(this));
		rechargeProcessReq.setApdupacno(rechargeProcessResp.getApdupacno());
		rechargeProcessReq.setApduordernum(rechargeProcessResp.getApduordernum());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GET_CALNENIX_WALLET_EVENTID", 3);
		params.put("REQ_OBJECT", rechargeProcessReq);
		Log.e("充值订单号", rechargeOrderResp.getOrderNo());
		params.put("FINISH_ACTIVITY", 1);
		new YjcClientAysncTask(this, new YjcClientAysncTask.YjcCallBackUI() {

			@Override
			public void yjcExcuteUI(Object result) {
				// A null result means the call failed, and the flow goes straight to the finish
				// screen.
				if (null != result) {
					rechargeProcessResp = (RechargeProcessResp) result;
					// Both indices restart at 0 because the response is a new batch.
					bigWriteNowIndex = 0;
					writeNowIndex = 0;
					if (rechargeProcessResp != null
							&& rechargeProcessResp.getReturnCode().equals(
									"0000")) {
						// A missing flag or flag 2 ends the run here: only the text changes, with
						// no power-down and no screen change.
						if (rechargeProcessResp.getIsLastApdu() == null
								|| rechargeProcessResp.getIsLastApdu() == 2) {
							sky_write_progress_comment.setText("充值结束");
							return;
						}
						writeBackApduArray = new String[rechargeProcessResp
								.getApduList().length];
						// 模拟指令包
						connectBlutoothWriteCard(rechargeProcessResp,
								resultDeviceAll);

					} else {
						// A return code other than "0000" powers the card down, and that leads to
						// the finish screen.
						sky_write_progress_comment.setText("充值失败");
						connectBlutoothPowerDown(resultDeviceAll);

					}
				} else {
					// 调接口获取数据失败，跳转到失败动画
					exceptionDialog();
				}
			}
		}).execute(params);
	}

	// 通讯异常处理
	public void exceptionDialog() {
		toFinishWriteCardActivity();
	}

	// 利用蓝牙循环写卡片
	public void connectBlutoothWriteCard(
			final RechargeProcessResp rechargeProcessResp,
			final QuinticDevice resultDevice) {

		Log.e("蓝牙开始写长包，第" + (bigWriteNowIndex + 1) + "个短包开始：", "蓝牙开始写长包，第"
				+ (writeNowIndex + 1) + "个短包开始：");
		final Activity activity = this;
		writeApduArray = rechargeProcessResp.getApduList();
		apduFlag = rechargeProcessResp.getApduSFlag();
		final Integer isLastApdu = rechargeProcessResp.getIsLastApdu();
		// An empty or unparsable command skips the send and powers down.
		byte[] orderByte = APDUModle.stringToBytes(writeApduArray[writeNowIndex]);
		rechargeProcessResp.getProgress();
		if (null != orderByte && orderByte.length != 0) {
			resultDevice.smartCardTransmission(orderByte,
					new QuinticCallback<byte[]>() {

						@Override
						public void onComplete(final byte[] resultInt) {
							super.onComplete(resultInt);
							// Device callbacks are moved to the main looper before they touch
							// views and the shared indices.
							Handler mainHander = new Handler(activity
									.getMainLooper());
							mainHander.post(new Runnable() {

								public void run() {

									String flag = apduFlag[writeNowIndex];
									if ("0".equals(flag)) {
										String resultStr = APDUModle
												.bytesToHex(resultInt);
										Log.e("resultStr 后四位", resultStr);
										writeBackApduArray[writeNowIndex] = resultStr
												.substring(resultStr.length() - 4);
										Log.e("resultStr 后四位",
												resultStr.substring(resultStr
														.length() - 4));
									} else {
										writeBackApduArray[writeNowIndex] = APDUModle
												.bytesToHex(resultInt);
									}
									// Completed packages fill whole shares, and the current batch
									// fills its share in proportion; e.g. 4 packages (25 each), 5
									// commands, first reply: 0*25 + 25*1/5 = 5%. After the last
									// reply it is 25%, and the next package starts from there.
									Integer processInt = (4 - totalPacNum)
											* everNum
											+ (everNum * (writeNowIndex + 1))
											/ writeApduArray.length;

									Log.e("正在充值进度", processInt + "%");

									sky_write_progress1
											.setProgress(processInt);
									sky_write_progress_comment
											.setText("当前充值进度（" + processInt
													+ "%）");
									// Picks the stage label from the number of completed packages,
									// 0 to 3; any other value leaves the label unchanged.
									switch (4 - totalPacNum) {
									case 0:
										sky_write_progress_comment2
												.setText("正在核实钱包信息");
										break;
									case 1:
										sky_write_progress_comment2
												.setText("正在使用刷刷钱包支付");
										break;
									case 2:
										sky_write_progress_comment2
												.setText("正在验证交通卡信息");
										break;
									case 3:
										sky_write_progress_comment2
												.setText("正在给交通卡写卡充值");
										break;
									default:
										break;
									}
									writeNowIndex = writeNowIndex + 1;
									// The batch is finished only when the index has passed its
									// last command.
									if (writeNowIndex == writeApduArray.length) {
										boolFinishNum = true;
									} else {
										boolFinishNum = false;
									}

									Log.e("蓝牙返回指令：smartCardTransmission complete",
											APDUModle.bytesToHex(resultInt));
									if (boolFinishNum) {
										// Fewer remaining packages means the next batch's progress
										// starts one share higher.
										totalPacNum = totalPacNum - 1;
										rechargeProcessReq = new RechargeProcessReq();
										// Flag 0 reports the batch and waits for the server's next
										// batch.
										if (isLastApdu != null
												&& isLastApdu.intValue() == 0) {
											rechargeProcessReq.setIsLastApdu(0);
											rechargeProcessReq
													.setOrderNo(rechargeOrderResp
															.getOrderNo());
											rechargeProcessReq
													.setApdus(writeBackApduArray);
											rechargeProcessReq.setTotalpacnum(tPacnum);
											// 在执行一次
											writeRechargeCard();
										} else if (isLastApdu != null
												&& isLastApdu.intValue() == 1) {
											rechargeProcessReq.setIsLastApdu(1);
											rechargeProcessReq
													.setOrderNo(rechargeOrderResp
															.getOrderNo());
											rechargeProcessReq
													.setApdus(writeBackApduArray);
											rechargeProcessReq.setTotalpacnum(tPacnum);
											// 在执行一次
											writeRechargeCard();
											// 判断是否是完成
											// 完成下电断开蓝牙，跳转到完成界面
											connectBlutoothPowerDown(resultDevice);
										} else {
											connectBlutoothPowerDown(resultDevice);
										}
									} else {
										// 继续发送
										connectBlutoothWriteCard(
												rechargeProcessResp,
												resultDevice);
									}
								}
							});

						}

						@Override
						public void onError(final QuinticException ex) {

							Handler mainHander = new Handler(activity
									.getMainLooper());
							mainHander.post(new Runnable() {

								public void run() {
									// A failed send retries the same command, since writeNowIndex
									// has not advanced.
									if (countError < 3) {
										Log.d("connectBlutoothWriteCard ex",
												ex.getCode() + ex.getMessage());
										connectBlutoothWriteCard(
												rechargeProcessResp,
												resultDevice);

										countError++;
									} else {
										// When retries are used up, power-down leads to the finish
										// screen.
										connectBlutoothPowerDown(resultDevice);
									}
								}
							});

						}

						@Override
						public void onProgress(int progress) {
							super.onProgress(progress);
						}

					});
		} else {
			// orderByte为空或长度为0 直接下电 转到完成界面
			connectBlutoothPowerDown(resultDevice);
		}
	}

	// 连接蓝牙设备
	public void connectFindDevice(
			final RechargeProcessResp rechargeProcessResp) {

		final Activity activity = this;
		// Reuses the device kept statically in QuinticBleAPISdk if there is one; otherwise it
		// searches by the saved address and stores the result there for later screens.
		firstPowrOn = false;
		// 如果QuinticDevice已经有传过来 直接用
		if (WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)) {
			resultDeviceAll = QuinticBleAPISdk.resultDevice;
			connectBlutoothPowerOn(resultDeviceAll, rechargeProcessResp);
		} else {
			QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
					.getInstanceFactory(activity);

			quinticDeviceFactory.findDevice(blindDeviceId,
					new QuinticCallback<QuinticDevice>() {

						@Override
						public void onComplete(final QuinticDevice resultDevice) {
							super.onComplete(resultDevice);
							resultDeviceAll = resultDevice;
							QuinticBleAPISdk.resultDevice = resultDeviceAll;
							connectBlutoothPowerOn(resultDevice,
									rechargeProcessResp);

						}

						@Override
						public void onError(QuinticException ex) {

							// This retry runs on the callback's thread; only the final toast and
							// screen change are posted to the main looper.
							if (countError < 3) {
								Log.d("connectFindDevice ex", ex.getCode()
										+ ex.getMessage());

								connectFindDevice(rechargeProcessResp);
								countError++;

							} else {
								new Handler(activity.getMainLooper())
										.post(new Runnable() {

											public void run() {
												WalletUtil.Toast(activity,
														"手环连接失败");
												toFinishWriteCardActivity();
											}
										});
							}

						}
					});
		}
	}

	// 蓝牙头上电
	public void connectBlutoothPowerOn(final QuinticDevice resultDevice,
			final RechargeProcessResp rechargeProcessResp) {
		// Powers the card on and, on success, starts the first command on the main thread with the
		// indices as they stand.
		final Activity activity = this;

		resultDevice.smartCardPowerOn(new QuinticCallback<Void>() {

			@Override
			public void onComplete(Void resultInt) {
				super.onComplete(resultInt);
				Handler mainHander = new Handler(activity.getMainLooper());
				mainHander.post(new Runnable() {

					public void run() {
						connectBlutoothWriteCard(rechargeProcessResp,
								resultDevice);

					}
				});

			}

			@Override
			public void onError(final QuinticException ex) {

				Handler mainHander = new Handler(activity.getMainLooper());
				mainHander.post(new Runnable() {

					public void run() {
						// Power-on failures retry up to the shared limit and then go to the finish
						// screen without a power-down.
						if (countError < 3) {
							Log.d("connectBlutoothPowerOn ex",
									ex.getCode() + ex.getMessage());
							countError++;
							connectBlutoothPowerOn(resultDevice,
									rechargeProcessResp);
						} else {
							toFinishWriteCardActivity();
						}
					}
				});

			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}
		});
	}

	// 蓝牙手环下电
	public void connectBlutoothPowerDown(QuinticDevice resultDevice) {
		// Turns the card off; success and failure both open the finish screen, so the flow ends
		// either way.
		resultDevice.smartCardPowerOff(new QuinticCallback<Void>() {

			@Override
			public void onComplete(Void resultInt) {
				super.onComplete(resultInt);
				toFinishWriteCardActivity();

			}

			@Override
			public void onError(QuinticException ex) {
				Log.d("connectBlutoothPowerDown ex",
					ex.getCode() + ex.getMessage());
				toFinishWriteCardActivity();

			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}
		});

	}

	// 开启完成界面刷刷钱包启动写卡片完成页面
	public void toFinishWriteCardActivity() {
		// Clears the order held on the application, passes the order number to the finish screen,
		// and closes this activity so it is not left on the back stack.
		SapiApplication application = (SapiApplication) this
				.getApplicationContext();
		application.getOrderResp = null;
		Intent intent = new Intent(this, YjcWalletWritecardFinishActivity.class);
		intent.putExtra("YJC_Ordernum",
				rechargeOrderResp.getOrderNo());

		startActivity(intent);
		finish();
	}

}
