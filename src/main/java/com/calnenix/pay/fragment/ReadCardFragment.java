/*
 * Searches over Bluetooth LE for the wristband whose id is in activity.deviceId, powers on its
 * smart card and runs a command exchange with BaseCardProcessor. After the exchange it stores the
 * card data on the activity and moves to fragment 1. A click calls startSearch, which hands
 * deviceCallback to the device factory; on connect, deviceCallback powers the card on with
 * cardCallback. cardCallback then loops: each response goes to processCommand, and the next
 * command is sent back to the device until a terminal response appears. The searching and scanning
 * flags are shared by these callbacks and steer which branch runs and whether a new search may
 * start.
 */
package com.calnenix.pay.fragment;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.micropay.pay1.R;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.BaseCardProcessor;
import com.calnenix.pay.utils.ByteUtils;
import com.calnenix.pay.utils.PreferenceStore;
import com.calnenix.pay.view.HeadLineView;
import com.calnenix.pay.view.HeadLineView.HeadLineClickListener;

/**
 * 搜索蓝牙设备界面
 * 
 */
public class ReadCardFragment extends Fragment implements
		OnClickListener, HeadLineClickListener {
	
	private View rootView;
	private CardOperateActivity activity;
	private AjaxQuery viewQuery;
	private ImageView bluetoothIcon;
	private PopupWindow helpPopup;
	private TextView searchButton;
	private AnimationDrawable searchAnimation;
	/**
	 * False until the card's power-on response arrives and the first command is sent; cardCallback
	 * uses it to tell that first response apart from replies to later commands.
	 */
	private boolean searching;
	/**
	 * Set once findDevice is called without throwing and cleared on any terminal outcome or error,
	 * so clicks during an active search are ignored.
	 */
	private boolean scanning;
	private PreferenceStore prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vfuchong_fragment_read_card, container,
				false);
		activity = (CardOperateActivity) getActivity();
		prefs = new PreferenceStore(activity);
		rootView = v;
		viewQuery = new AjaxQuery(rootView);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners and headline setup are rebound on every start, not just on view creation.
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any right-hand headline text another fragment may have set on the shared activity
		// header.
		activity.headLineView.clearRightText();
	}

	private void initViews() {
		rootView.findViewById(R.id.ivbtn_search_bluetooth).setOnClickListener(
				searchClickListener);
		searchButton = (TextView) rootView
				.findViewById(R.id.framgment_read_card_search_button);
		TextView helpTipText = (TextView) rootView
				.findViewById(R.id.framgment_read_card_help);
		helpTipText.setOnClickListener(this);
		bluetoothIcon = (ImageView) rootView
				.findViewById(R.id.ivbtn_search_bluetooth);
		searchButton.setOnClickListener(searchClickListener);
		activity.headLineView.setLeftImage(R.drawable.back2x);
		activity.headLineView.setOnHeadLineClickListener(this);
	}

	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!scanning) {
				startSearch();
			}
		}
	};

	// 开始搜索蓝牙手环
	private void startSearch() {
		// With the adapter off, no search starts; the user is asked to enable Bluetooth and must
		// click again afterwards.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			searchButton.setText("正在搜索设备...");
			bluetoothIcon
					.setImageResource(R.drawable.animation_searchdevice);
			searchAnimation = (AnimationDrawable) bluetoothIcon.getDrawable();
			searchAnimation.start();
			QuinticDeviceFactory qdFactory = null;
			try {
				qdFactory = QuinticDeviceFactory.getInstance(activity);
				qdFactory.findDevice(activity.deviceId, deviceCallback);
				// Set only after findDevice returns normally, so if the factory throws, the flag
				// stays false and a later click can retry even though the animation keeps running.
				scanning = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			 Intent enableBtIntent = new
			 Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			 activity.startActivity(enableBtIntent);
		}
	}

	/**
	 * Receives the result of the device search and starts the card session on the device it finds.
	 */
	QuinticCallback<QuinticDevice> deviceCallback = new QuinticCallback<QuinticDevice>() {
		@Override
		public void onComplete(QuinticDevice device) {
			super.onComplete(device);
			showMessage("正在读取交通卡信息，请稍候...");
			activity.quinticDevice = device;
			// Reset before power-on so the power-on reply takes cardCallback's initial-command
			// branch.
			searching = false;
			Log.e("Address=", activity.quinticDevice.getAddress());
			// Resets BaseCardProcessor's call depth so a new exchange does not inherit the count
			// from an earlier read.
			BaseCardProcessor.resetCallDepth();
			activity.quinticDevice.smartCardPowerOn(cardCallback);
		}

		@Override
		public void onError(QuinticException err) {
			super.onError(err);
			handleErrorCode(err.getCode());
		}

		@Override
		public void onProgress(int percentage) {
			super.onProgress(percentage);
		}

		@Override
		public String getMessage() {
			return super.getMessage();
		}
	};

	/**
	 * Drives the card exchange: the first completion is the power-on reply, and each later one is
	 * the reply to the previous command.
	 */
	QuinticCallback<byte[]> cardCallback = new QuinticCallback<byte[]>() {
		@Override
		public void onComplete(byte[] response) {
			super.onComplete(response);

			if (searching) {
				searching = false;
				// processCommand maps the card's reply to the next command or to one of the
				// processor's fixed terminal responses, checked below in turn.
				byte[] command = BaseCardProcessor.processCommand(response);
				// Matching errorResponse is the branch that ends the exchange with the card read:
				// power off, copy trade info and consume records to the activity, and show
				// fragment 1.
				if (ByteUtils.equalBytes(command,
						BaseCardProcessor.errorResponse)) {
					scanning = false;
					searchAnimation.stop();
					activity.quinticDevice.smartCardPowerOff(activity.quinticCallback );
					BaseCardProcessor processor = BaseCardProcessor
							.getInstance();
					activity.walletInfo = processor.buildTradeInfo();
					activity.consumeList = processor.getConsumeRecords();
					// 搜索成功
					prefs.putString("isSearch", "true");
					activity.showFragment(1);
				} else if (ByteUtils.equalBytes(command,
						BaseCardProcessor.fallbackResponse)) {
					// 终止流程
					scanning = false;
					searchAnimation.stop();
					showMessage("未搜索到指定的手环设备，请确认手环电量是否充足，并确认手机蓝牙功能是否开启");
				} else if (ByteUtils.equalBytes(command,
						BaseCardProcessor.abortResponse)) {
					// 终止流程
					scanning = false;
					searchAnimation.stop();
					showMessage("未搜索到指定的手环设备，请确认手环电量是否充足，并确认手机蓝牙功能是否开启");
				} else {
					// 发送下一个命令
					searching = true;
					String commandHex = ByteUtils.bytesToHex(command);
					byte[] commandByte = ByteUtils.hexToBytes(commandHex);
					activity.quinticDevice
							.smartCardTransmission(commandByte, cardCallback);
				}
			} else {
				// 发送初始命令
				searching = true;
				// A null argument asks the processor for the first command of the sequence.
				byte[] command = BaseCardProcessor.processCommand(null);
				String commandHex = ByteUtils.bytesToHex(command);
				byte[] commandByte = ByteUtils.hexToBytes(commandHex);
				activity.quinticDevice.smartCardTransmission(commandByte,
						cardCallback);
			}
		}

		@Override
		public void onError(QuinticException err) {
			super.onError(err);
			handleErrorCode(err.getCode());
		}

		@Override
		public void onProgress(int percentage) {
			super.onProgress(percentage);
		}

		@Override
		public String getMessage() {
			return super.getMessage();
		}
	};

	// 处理蓝牙连接手环时的错误码信息
	private void handleErrorCode(int code) {
		scanning = false;
		searchAnimation.stop();
		switch (code) {
		case 1:
			showMessage("您的手机不支持BLE");
			break;
		case 2:
			showMessage("蓝牙未打开");
			break;
		case 3:
			showMessage("连接超时");
			break;
		case 4:
			showMessage("不支持的功能");
			break;
		case 5:
			showMessage("未检测到手环，请您确认开启手机蓝牙功能，或将手环放置于手机蓝牙通讯范围之内");
			break;
		case 6:
			showMessage("设备断开");
			break;
		case 7:
			showMessage("活动连接超时");
			break;
		case 8:
			showMessage("固件版本号太低");
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick(HeadLineView headLineView, View view) {
		activity.onBackPressed();
	}

	@Override
	public void onRightClick(HeadLineView headLineView, View view) {
	}

	/**
	 * Callback threads and click handlers both call this, so the text update goes through
	 * runOnUiThread to reach the view on the UI thread.
	 */
	private void showMessage(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				searchButton.setText(text);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// iv_help is the close image inside the help popup, wired up in showHelpPopup.
		if (v.getId() == R.id.iv_help) {
			// On API 17 and below the popup is not closed; a message is shown in its place.
			if (Build.VERSION.SDK_INT > 17) {
				closeHelpPopup();
			} else {
				showMessage("系统版本过低,无法使用该功能!");
			}

		} else if (v.getId() == R.id.framgment_read_card_help) {
			showHelpPopup();
		}
	}

	private void showHelpPopup() {
		View inflateView = View.inflate(activity, R.layout.vfuchong_tip_help,
				null);
		// The last argument makes the full-screen popup focusable.
		helpPopup = new PopupWindow(inflateView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		helpPopup.showAtLocation((View) activity.findViewById(R.id.slide_layout),
				Gravity.CENTER, 0, 0);

		ImageView iv_help = (ImageView) inflateView.findViewById(R.id.iv_help);
		iv_help.setOnClickListener(this);
	}

	private void closeHelpPopup() {
		// The reference is dropped in both branches, so a later showHelpPopup always builds a new
		// popup.
		if (helpPopup != null && helpPopup.isShowing()) {
			helpPopup.dismiss();
			helpPopup = null;
		} else if (helpPopup != null) {
			helpPopup = null;
		}
	}
}
