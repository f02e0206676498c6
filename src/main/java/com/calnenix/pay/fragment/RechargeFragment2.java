/*
 * Shows a card's balance, number and phone, lets the user pick one of six preset top-up amounts,
 * and on the recharge button starts a WeChat order through PayRequestManager while a progress
 * popup covers the screen. onCreateView inflates the layout and sets the default amount. onStart,
 * which runs after it, reloads card data from the host CardOperateActivity, looks up the two radio
 * groups, builds a new requester bound to this fragment's handler, and wires every listener. The
 * submitting flag is shared by the click listener, the handler and onStop, and blocks a second
 * order until one of them clears it.
 */
package com.calnenix.pay.fragment;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.micropay.pay1.R;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.utils.ToastUtil;
import com.calnenix.pay.view.HeadLineView;

public class RechargeFragment2 extends Fragment {
	Gson gson = new Gson();
	private AjaxQuery viewHelper;
	private PayRequestManager rechargeRequester;
	private CardOperateActivity activity;
	private RadioGroup radioGroupLow;
	private RadioGroup radioGroupHigh;
	private View rootView;
	private HeadLineView headLineView;
	private PopupWindow progressPopup;
	/**
	 * True from an accepted recharge tap until handler case 12 or 12123, a rejected balance check,
	 * or onStop resets it; while true, further taps are ignored.
	 */
	private boolean submitting;
	private CardBaseInfo cardInfo;
	/**
	 * Amounts are added to CardBaseInfo's srcBalCent, which is in cents (fen), so "10000" is 100
	 * yuan; AmountOptionListener keys "1" to "6" map to indexes 0 to 5.
	 */
	private String[] amountOptions = new String[] { "1000", "2000", "3000",
			"5000", "10000", "20000" };
	private String selectedAmount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vfuchong_fragment_start_pay,
				container, false);
		// The cast throws ClassCastException if the host is any other activity; headLineView,
		// walletInfo and bootView all come from it.
		activity = (CardOperateActivity) getActivity();
		rootView = v;
		viewHelper = new AjaxQuery(v);
		headLineView = activity.headLineView;
		selectedAmount = amountOptions[4];// 默认100元
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		submitting = false;
		// Re-read on each start, so changes the activity made to walletInfo while the fragment was
		// stopped appear in fillCardInfo.
		cardInfo = activity.walletInfo;
		radioGroupHigh = ((RadioGroup) rootView
				.findViewById(R.id.start_pay_radio_group1));
		radioGroupLow = ((RadioGroup) rootView
				.findViewById(R.id.start_pay_radio_group2));
		// A new requester on each start, bound to the handler below, whose cases end a submit.
		rechargeRequester = new PayRequestManager(activity, handler);
		// Must run after the radio groups are found and cardInfo is set, since the amount
		// listeners and fillCardInfo use them.
		setupViews();
	}

	private void setupViews() {
		headLineView.setRightText2("");
		bindAmountRadios();
		fillCardInfo();
		bindRechargeButton();
	}

	private void fillCardInfo() {
		((AjaxQuery) viewHelper.id(R.id.start_pay_car_remaining_money))
				.text(cardInfo.getCardYE());
		((AjaxQuery) viewHelper.id(R.id.start_pay_card_no)).text(cardInfo
				.getCardKH());
		((AjaxQuery) viewHelper.id(R.id.fragment_recharge_phone)).text(cardInfo
				.getPhone());
		activity.bootView.setBootImage(3);
	}

	private void bindRechargeButton() {
		bindHeadLine();
		((AjaxQuery) viewHelper.id(R.id.start_pay_recharge))
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (submitting) {
							return;
						}
						submitting = true;
						// Rejects a top-up that would bring the card to 100000 cents (1000 yuan)
						// or more: a balance of 95000 plus 10000 is 105000, so the toast shows and
						// submitting is reset, letting the user pick a smaller amount. A null or
						// non-numeric balance makes parseInt throw here.
						if (Integer.parseInt(activity.walletInfo.getSrcBalCent())
								+ Integer.parseInt(selectedAmount) >= 100000) {
							submitting = false;
							Toast.makeText(activity, "卡内余额不能超过一千", Toast.LENGTH_LONG)
									.show();
							return;
						}
						// The popup is shown right after the order call; handler cases 12, 12123
						// and 123331 dismiss it.
						rechargeRequester.createWeChatOrder(selectedAmount,
								cardInfo.getPhone(), cardInfo);
						showProgressPopup();
					}
				});
	}

	private void bindHeadLine() {
		headLineView.setOnHeadLineClickListener(new HeadLineView.HeadLineClickListener() {
			@Override
			public void onRightClick(HeadLineView headLine, View view) {
			}

			@Override
			public void onLeftClick(HeadLineView headLine, View view) {
				// The back arrow behaves like the system back key; the right-side click does
				// nothing.
				activity.onBackPressed();
			}
		});
	}

	private void bindAmountRadios() {
		// Each listener carries a key from "1" to "6" that AmountOptionListener maps to
		// amountOptions[key - 1].
		AmountOptionListener amout10Listener = new AmountOptionListener("1");
		AmountOptionListener out20Listener = new AmountOptionListener("2");
		AmountOptionListener amout30Listener = new AmountOptionListener("3");
		AmountOptionListener amout50Listener = new AmountOptionListener("4");
		AmountOptionListener amout100Listener = new AmountOptionListener("5");
		AmountOptionListener amout200Listener = new AmountOptionListener("6");
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_10))
				.clicked(amout10Listener);
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_20))
				.clicked(out20Listener);
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_30))
				.clicked(amout30Listener);
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_50))
				.clicked(amout50Listener);
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_100))
				.clicked(amout100Listener);
		((AjaxQuery) viewHelper.id(R.id.start_pay_radio_200))
				.clicked(amout200Listener);
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * fragment, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 充值请求完成
			case 12: {
				// Clears submitting, re-enables the button and removes the popup so another
				// recharge can start.
				submitting = false;
				cardInfo = gson.fromJson(CardBaseInfo.CARD_BASE_INFO_JSON_KEY,
						CardBaseInfo.class);
				((AjaxQuery) viewHelper.id(R.id.start_pay_recharge))
						.enabled(true);
				dismissProgressPopup();
				break;
			}
			// 未安装微信
			case 12123: {
				((AjaxQuery) viewHelper.id(R.id.start_pay_recharge))
						.enabled(true);
				dismissProgressPopup();
				submitting = false;
				ToastUtil.show(activity, "您没有安装微信,请安装微信以后再来充值");
				break;
			}
			// 关闭进度提示
			case 123331: {
				// Closes the popup only; submitting stays true, so taps are still ignored until
				// case 12, case 12123 or onStop.
				dismissProgressPopup();
				break;
			}
			}
		}
	};

	/**
	 * Click listener for the six amount radios; it writes the chosen value into selectedAmount,
	 * which the recharge click reads.
	 */
	public class AmountOptionListener implements View.OnClickListener {
		public final String optionKey;

		public AmountOptionListener(String optionKey) {
			this.optionKey = optionKey;
		}

		@Override
		public void onClick(View v) {

			// Keys 1 to 3 clear radioGroupLow and keys 4 to 6 clear radioGroupHigh, so checking an
			// option in one group unchecks whatever was checked in the other; any other key
			// changes nothing.
			if (optionKey.equals("1")) {
				selectedAmount = amountOptions[0];
				radioGroupLow.clearCheck();
			} else if (optionKey.equals("2")) {
				selectedAmount = amountOptions[1];
				radioGroupLow.clearCheck();
			} else if (optionKey.equals("3")) {
				selectedAmount = amountOptions[2];
				radioGroupLow.clearCheck();
			} else if (optionKey.equals("4")) {
				selectedAmount = amountOptions[3];
				radioGroupHigh.clearCheck();
			} else if (optionKey.equals("5")) {
				selectedAmount = amountOptions[4];
				radioGroupHigh.clearCheck();
			} else if (optionKey.equals("6")) {
				selectedAmount = amountOptions[5];
				radioGroupHigh.clearCheck();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the popup as the fragment stops and resets submitting, so after a restart the
		// button accepts taps even if no handler message arrived.
		dismissProgressPopup();
		submitting = false;
	}

	private void showProgressPopup() {

		Display display = activity.getWindow().getWindowManager()
				.getDefaultDisplay();
		View v = View.inflate(activity, R.layout.vfuchong_item_popupwindow_progress, null);
		// Square popup one third of the display width on each side, e.g. 360 by 360 on a
		// 1080-pixel-wide screen; false keeps it unfocusable, and setTouchable(false) lets touches
		// pass to the window below.
		progressPopup = new PopupWindow(v, display.getWidth() / 3,
				display.getWidth() / 3, false);
		progressPopup.setTouchable(false);
		// 得到加载view
		ImageView bookImg = (ImageView) v.findViewById(R.id.iv_annimation);
		// 加载动画
		AnimationDrawable animationDrawable = (AnimationDrawable) bookImg
				.getDrawable();
		// 开始动画
		animationDrawable.start();
		// Needs a view with id layout in the activity as anchor; each call builds a new
		// PopupWindow and overwrites progressPopup.
		progressPopup.showAtLocation((View) activity.findViewById(R.id.layout),
				Gravity.CENTER, 0, 0);
	}

	private void dismissProgressPopup() {
		// Either way the reference is dropped, so calling this with no popup, or twice, does
		// nothing further.
		if (progressPopup != null && progressPopup.isShowing()) {
			progressPopup.dismiss();
			progressPopup = null;
		} else if (progressPopup != null) {
			progressPopup = null;
		}
	}
}
