/*
 * Binds a wallet card to a phone number after SMS verification. Card details come from the JSON
 * held in the static CardBaseInfo.CARD_BASE_INFO_JSON_KEY, and an order passed in the intent can
 * override them. The send-code button starts a countdown and requests a code. The confirm button
 * checks both inputs and hands the bind request to PayRequestManager, which was given this
 * activity's handler. Message 1112 on that handler completes the flow: it records the binding,
 * writes the updated card info back to the static JSON and moves on to CardOperateActivity.
 */
package com.calnenix.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.micropay.pay1.R;
import com.calnenix.pay.common.BaseTitleActivity;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.CardBindManager;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.utils.ToastUtil;
import com.calnenix.pay.view.HeadLineView;
import com.calnenix.pay.view.SmsCodeTimer;

/**
 * 绑定主界面
 */
public class BindCardActivity extends BaseTitleActivity {
	
	private EditText phoneInput;
	private EditText codeInput;
	private PayRequestManager verifyCodeSender;
	private String phoneNumber;
	private CardBaseInfo walletInfo; //钱包主卡信息
	private CardBindManager bindService;
	private String deviceId;
	/**
	 * True when the intent asks for an order to be written; the order and device id are then
	 * forwarded to CardOperateActivity on success.
	 */
	private boolean otherWriteCard=false;
	public OrdInfo orderInfo;
	Gson gson = new Gson();
	// 消息接收类
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1112 is acted on; any other message is ignored.
			switch (msg.what) {
			case 1112: // 绑卡成功
				ToastUtil.show(BindCardActivity.this, R.string.appTipBindSucces);
				// walletInfo is never null here, because loadExtras replaces a null result with a
				// new CardBaseInfo.
				bindService.bindCard(phoneNumber, walletInfo.getCardKH(), "beijing", walletInfo.getCardYE());
				Intent intent = new Intent(BindCardActivity.this, CardOperateActivity.class);
				Bundle bundle = new Bundle();
				// CardOperateActivity checks isbind in onNewIntent and opens its step 1 fragment
				// when it is true.
				bundle.putBoolean("isbind", true);
				if (otherWriteCard) {
					bundle.putBoolean("otherWriteCard", otherWriteCard);
					bundle.putParcelable("order", orderInfo);
					intent.putExtra("DEVICE_ID_CALNENIX", deviceId);
				}

				walletInfo.setPhone(phoneNumber);
				// The phone is set before serializing, so the shared static JSON that later
				// screens read carries the bound number.
				CardBaseInfo.CARD_BASE_INFO_JSON_KEY = gson.toJson(walletInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader(R.layout.vfuchong_activity_bind_card, getString(R.string.bind), R.drawable.back2x, -1, false);
		phoneInput = (EditText) findViewById(R.id.activity_bind_card_inputPhone);
		codeInput = (EditText) findViewById(R.id.activity_bind_card_inputYzm);
		// Passing the handler lets the bind result come back as a message handled above.
		verifyCodeSender = new PayRequestManager(this, handler);
		bindService = new CardBindManager(this);
		// loadExtras runs before bindListeners, so walletInfo is set before any button can be
		// clicked.
		loadExtras();
		bindListeners();
	}

	/**
	 * 加载Intent携带参数
	 */
	private void loadExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			otherWriteCard = bundle.getBoolean("otherWriteCard");
			orderInfo = (OrdInfo) bundle.get("order");
			deviceId = bundle.getString("DEVICE_ID_CALNENIX");
		}
		try {
			// If the stored JSON cannot be parsed, the stack trace is printed, walletInfo stays
			// null and is replaced by an empty instance below.
			walletInfo = gson.fromJson(CardBaseInfo.CARD_BASE_INFO_JSON_KEY, CardBaseInfo.class); // 读取已保存的钱包卡信息
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (walletInfo == null) { //如果钱包卡信息为空
			walletInfo = new CardBaseInfo();
		}
		if(otherWriteCard)
		{
			walletInfo.setInstid("10000006"); // 钱包机构号
			walletInfo.setMchntid("100000060000001"); // 钱包商户号
			Log.e("绑卡 订单",""+orderInfo);
			// Without an order, the card number stays whatever the stored JSON held.
			if(orderInfo != null){
				walletInfo.setCardKH(orderInfo.cardno);
			}
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		// 绑卡
		((AjaxQuery)viewQuery.id(R.id.activity_bind_card_sure)).clicked
		(new View.OnClickListener() { // 确定绑卡事件
					@Override
					public void onClick(View arg0) {
						// Kept in a field because the handler reuses it when the bind succeeds.
						phoneNumber = phoneInput.getText().toString(); // 手机号
						String Code = codeInput.getText().toString(); // 验证码
						Log.e("绑卡","111111111111111111111");
						if (isPhoneValid(phoneNumber)) {
							Log.e("绑卡","222222222222222222222");
							if (isCodeValid(Code)) {
								Log.e("绑卡","3333333333333333333");
								verifyCodeSender.bindCard(phoneNumber, walletInfo, 0, Code, R.id.bindCard_progressbar);
							} else {
								ToastUtil.show(BindCardActivity.this, R.string.appTipPleaseInputVerifyCode);
							}
						} else {
							ToastUtil.show(BindCardActivity.this, R.string.appTipPleaseInputRightPhone);
						}
					}
				});
		((AjaxQuery)viewQuery.id(R.id.activity_bind_card_getYzm))
		.clicked(new View.OnClickListener() { // 获取验证码事件
			
			@Override
			public void onClick(View arg0) {
				String phone = phoneInput.getText().toString();
				if (isPhoneValid(phone)) {
					// The countdown starts before the code request is sent, whatever that
					// request's outcome.
					Button sendSMSCodeButton = (Button) findViewById(R.id.activity_bind_card_getYzm);
					SmsCodeTimer smsCodeTimer = new SmsCodeTimer(sendSMSCodeButton);
					smsCodeTimer.start();
					verifyCodeSender.requestSmsCode(phone,-1);
				} else {
					ToastUtil.show(BindCardActivity.this, R.string.appTipPleaseInputRightPhone);
				}
			}
		});
	}
	private boolean isPhoneValid(String phone) {
		// TextUtils.isEmpty also covers null. The pattern needs exactly 11 digits, a leading 1 and
		// a second digit from 2 to 9: "13812345678" passes, while "11812345678" and any 10-digit
		// input fail.
		return TextUtils.isEmpty(phone) ? false : phone.matches("[1][23456789]\\d{9}");
	}
	private boolean isCodeValid(String code) {
		// Exactly four digits: "0427" passes, "427" and "04271" fail.
		return TextUtils.isEmpty(code) ? false : code.matches("[0123456789]{4}");
	}
	@Override
	public void onLeftClick(HeadLineView headView,View v) {
		// onBackPressed below is empty, so the system back key does nothing and only this header
		// button, through finish, leaves the screen.
		onBackPressed();
		finish();
	}
	@Override
	public void onBackPressed() {
	}
}
