/*
 * Shows the balance, number and bound phone of the card that was read, and lets the user bind or
 * unbind it, start a recharge, or open recharge and consume histories. onStart takes
 * activity.walletInfo and activity.consumeList, then builds a Handler that it passes to
 * PayRequestManager. It also sets the headline bind state and registers a connectivity receiver,
 * which onStop removes. handleMessage reacts to codes 5 (bind done), 11121 (unbind) and 11124
 * (orders to check). The bound, phone and networkOk fields are shared by the handler, the receiver
 * and the click listeners. Up to ten orders are loaded into the shared orders list, which
 * updateUnfinishedOrders scans to flag recharges that are still open.
 */
package com.calnenix.pay.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.micropay.pay1.R;
import com.calnenix.pay.activity.BindCardActivity;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.pay.activity.ConsumeRecordActivity;
import com.calnenix.pay.activity.HistoryActivity;
import com.calnenix.pay.activity.OrderDetailActivity;
import com.calnenix.pay.model.CardBaseConsumeInfo;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.CardBindManager;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.utils.PreferenceStore;
import com.calnenix.pay.utils.ToastUtil;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.view.HeadLineView;
import com.calnenix.pay.view.HeadLineView.HeadLineClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值流程
 * 
 */
public class RechargeFragment extends Fragment {

	private View rootView;
	private AjaxQuery viewQuery;
	private CardOperateActivity activity;
	private CardBaseInfo card;
	private Handler handler;
	private HeadLineView headLine;
	private PayRequestManager orderLoader;
	private CardBindManager cardBinder;
	private String phone;
	private Dialog tipDialog;
	/**
	 * True when a phone is bound to the card; recharge and recharge history are gated on it.
	 */
	private boolean bound = false;
	List<OrdlistInfo> orders = new ArrayList<OrdlistInfo>();
	Gson gson = new Gson();
	private boolean firstRun = true;
	/**
	 * Set when message 11124 arrives while bound; allows updateUnfinishedOrders to pop the
	 * continue-recharge dialog at most once before it is cleared.
	 */
	private boolean rechargePending = false;
	private int unfinishedCount = 0;
	private PreferenceStore prefs;
	public ArrayList<CardBaseConsumeInfo> consumeRecords;

	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	/**
	 * Starts true so the buttons work before any connectivity broadcast arrives.
	 */
	private Boolean networkOk = true;
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// A null or unavailable network marks networkOk false. An available network sets
				// it true only for Wi-Fi, Ethernet or mobile; any other type leaves it as it was.
				if (networkInfo != null && networkInfo.isAvailable()) {
					networkInfo.getTypeName();

					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
							|| networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
							|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						// Pending orders are queried only when the card has a balance and its city
						// code is "1000".
						if (!TextUtils.isEmpty(card.getCardYE())&& "1000".equals(card.getCity())) {
							queryPendingOrders();
						}
						networkOk = true;
					}
				} else {
					networkOk = false;
					ToastUtil.show(activity,"网络连接失败，请检查网络");
				} 
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vfuchong_fragment_recharge, container,
				false);
		activity = (CardOperateActivity) getActivity();
		viewQuery = new AjaxQuery(rootView);
		prefs = new PreferenceStore(activity);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		card = activity.walletInfo;
		// Created on the thread running onStart, so its messages are handled on that thread's
		// looper.
		createHandler();
		orderLoader = new PayRequestManager(activity, handler);
		cardBinder = new CardBindManager(activity);
		headLine = activity.headLineView;
		consumeRecords = activity.consumeList;
		// BIND_STATE_UNBIND decides from phone, which is null on a first start, so the header
		// shows bind and bound is false until a message 5 arrives.
		updateBindState(2);

		IntentFilter connected_filter = new IntentFilter();
		connected_filter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on each start and removed in onStop, so the pair stays balanced over the
		// visible lifetime.
		activity.registerReceiver(networkReceiver, connected_filter);
		
		initPage();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Registered in onStart and removed here.
		activity.unregisterReceiver(networkReceiver);
	}

	private void initPage() {
		setupButtons();
		saveCardInfo();
		setupHeadLine();
		showCardInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("phone===" + phone);
		// refresh orders
		if (!TextUtils.isEmpty(phone)) {
			loadOrders();
		}
	}

	public void saveCardInfo() {
		// Writes the card's JSON into a static field on CardBaseInfo, so the value is shared
		// process-wide rather than held by this fragment.
		CardBaseInfo.CARD_BASE_INFO_JSON_KEY = gson.toJson(card);
	}

	private void showCardInfo() {
		viewQuery.id(R.id.fragment_recharge_money).text(card.getCardYE());
		viewQuery.id(R.id.fragment_recharge_cardNum).text(card.getCardKH());
		if (phone != null) {
			viewQuery.id(R.id.fragment_recharge_phone).text(phone);
		} else {
			viewQuery.id(R.id.fragment_recharge_phone).text(
					R.string.nophoneno);
		}
		activity.bootView.setBootImage(2);
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					// Bind completed: takes the phone from the card, re-serializes the card and
					// refreshes the header before loading orders.
					phone = card.getPhone();
					bound = true;
					firstRun = false;
					CardBaseInfo.CARD_BASE_INFO_JSON_KEY = gson.toJson(card);
					updateBindState(BIND_STATE_BIND);
					loadOrders();
					break;
				case 11121:
					// Unbind: clears the stored PhoneNumber preference and phone, so
					// updateBindState finds no phone and shows bind with bound false.
					cardBinder.unbindCard(phone, card.getCardKH(), "1");
					prefs.putString("PhoneNumber", "");
					phone = "";
					updateBindState(BIND_STATE_UNBIND);
					break;
				case 11124:
					// Ignored while unbound, so no unfinished-order dialog appears for a card with
					// no phone.
					if (bound) {
						rechargePending = true;
						unfinishedCount = 0;
						updateUnfinishedOrders();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void setupHeadLine() {
		headLine.setOnHeadLineClickListener(new HeadLineClickListener() {
			@Override
			public void onLeftClick(HeadLineView headLineView, View view) {
				activity.onBackPressed();
			}

			@Override
			public void onRightClick(HeadLineView headLineView, View view) {
				unbindCard();
			}
		});
	}

	// set up buttons for all views
	private void setupButtons() {
		viewQuery.id(R.id.fragment_recharge_goto_pay).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bound) {
							if (networkOk) {
							activity.showFragment(2);
							} else {
								ToastUtil.show(activity,"网络连接失败，请检查网络");
							}
						} else {
							if (networkOk) {
							// Unbound with a network: shows a tip whose button opens
							// BindCardActivity.
							showTipDialog(R.string.appTipCarNotBind,
									BIND_STATE_UNBIND, -1);
							} else {
								ToastUtil.show(activity,"网络连接失败，请检查网络");
							}
						}
					}
				});
		viewQuery.id(R.id.fragment_recharge_recordes_button).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bound) {
							if (networkOk) {
					        Intent intent = new Intent(rootView.getContext(),
									HistoryActivity.class);
							intent.putExtra("cardNum", card.getCardKH());
							intent.putExtra("phone", phone);
							startActivity(intent);
							} else {
								ToastUtil.show(activity,"网络连接失败，请检查网络");
							}
						} else {
							if (networkOk) {
							showTipDialog(R.string.appTipCarNotBind,
									BIND_STATE_UNBIND, -1);
							} else {
								ToastUtil.show(activity,"网络连接失败，请检查网络");
							}
						}
					}
				});
		
		viewQuery.id(R.id.fragment_consume_recordes_button).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(rootView.getContext(),
								ConsumeRecordActivity.class);
						Bundle bundle = new Bundle();
						// Consume records are passed as a Serializable extra and are not gated on
						// binding or the network.
						bundle.putSerializable("consumer", consumeRecords);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	// request to unbind the card, or open binding when not bound
	private void unbindCard() {
		// The headline's right button: with no network it only shows a toast, and when unbound it
		// opens binding.
		if(networkOk) {
		if (bound) {
			if (!TextUtils.isEmpty(phone)
					&& !getString(R.string.nophoneno).equals(phone)) {
				showTipDialog(R.string.appMessageUnbindTip,
						BIND_STATE_BIND, -1);
			} else {
				ToastUtil.show(this.rootView.getContext(),
						R.string.appTipUnbindCar);
			}
		} else {
			// bind card
			Intent intent = new Intent(rootView.getContext(),
					BindCardActivity.class);
			startActivity(intent);
		}
		} else {
			ToastUtil.show(activity,"网络连接失败，请检查网络");
		}
	}

	/**
	 * type selects the button label and action: BIND_STATE_BIND confirms unbinding through
	 * orderLoader.bindCard with mode 1, BIND_STATE_UNBIND opens BindCardActivity, and 3 opens the
	 * order at index; index is only read for type 3, so the others pass -1.
	 */
	private void showTipDialog(int tip, final int type, final int index) {
		// Dismisses any earlier dialog before building a new one, so only one tip shows at a time.
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog.cancel();
		}
		tipDialog = new Dialog(rootView.getContext());
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		tipDialog.setContentView(R.layout.vfuchong_tip_dialog);
		Window window = tipDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.8f;
		window.setAttributes(wl);
		tipDialog.setCanceledOnTouchOutside(true);
		final TextView sure = (TextView) tipDialog
				.findViewById(R.id.dialog_tip_sure);
		TextView dialogTip = (TextView) tipDialog.findViewById(R.id.dialog_tip);
		if (type == BIND_STATE_BIND) {
			sure.setText(R.string.unbind);
		} else if (type == BIND_STATE_UNBIND) {
			sure.setText(R.string.bind);
		} else if (type == 3) {
			sure.setText(R.string.continueRecharge);
		}
		sure.setTextColor(tipDialog.getContext().getResources()
				.getColor(R.color.white));
		dialogTip
				.setTextColor(tipDialog.getContext().getResources().getColor(
						R.color.white));
		dialogTip.setText(tip);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == BIND_STATE_BIND) {
					orderLoader.bindCard(phone, card,
							1, null,
							R.id.fragment_recharge_progressbar);
				} else if (type == BIND_STATE_UNBIND) {
					// bind card
					Intent intent = new Intent(rootView.getContext(),
							BindCardActivity.class);
					startActivity(intent);
				} else if (type == 3) {
					// An empty phone skips opening the order, but the dialog is still dismissed
					// below.
					if (!phone.equals("")) {
						Intent intent = new Intent(rootView.getContext(),
								OrderDetailActivity.class);
						Bundle bundle = new Bundle();
						OrdlistInfo order = orders.get(index);
						order.setCardno(card.getCardKH());
						bundle.putParcelable("order", order);
						intent.setExtrasClassLoader(OrdlistInfo.class
								.getClassLoader());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				tipDialog.dismiss();
			}
		});
		tipDialog.show();
	}

	/**
	 * Forces the bound header state regardless of phone.
	 */
	private final static int BIND_STATE_BIND = 1; // 已绑卡
	private final static int BIND_STATE_UNBIND = 2; // 按手机号判断绑卡状态

	// update the BIND state in the headline view
	private void updateBindState(int state) {
		if (state == BIND_STATE_UNBIND) {
			if (!TextUtils.isEmpty(phone) && !"".equals(phone)) {
				headLine.setRightText(R.string.unbind);
				bound = true;
				viewQuery.id(R.id.fragment_recharge_phone).text(phone);
			} else {
				headLine.setRightText(R.string.bind);
				bound = false;
				viewQuery.id(R.id.fragment_recharge_phone).text(
						R.string.nophoneno);
			}
		} else if (state == BIND_STATE_BIND) {
			headLine.setRightText(R.string.unbind);
			bound = true;
			viewQuery.id(R.id.fragment_recharge_phone).text(phone);
		}
	}

	/**
	 * Counts open orders among the first ten: ordstate "1", "A" or "D", or "B" whose chargestate
	 * is neither "2" nor "3". index keeps the last match; for states [B/2, A, B/1] the count is 2
	 * and index is 2.
	 */
	private void updateUnfinishedOrders() {
		unfinishedCount = 0;
		int index = 0;
		System.out.println("sum 2222222222=");
		if (orders != null) {
			int sum = (orders.size() < 10) ? orders.size() : 10;
			for (int i = 0; i < sum; i++) {
				OrdlistInfo order = orders.get(i);
				if (order != null) {
					String ordstate = order.getOrdstate();
					String chargestate = order.getChargestate();
					if ("1".equals(ordstate) || "A".equals(ordstate)
							|| "D".equals(ordstate)) {
						unfinishedCount++;
						index = i;
						System.out.println("sum 1111=" + unfinishedCount);
					} else if ("B".equals(ordstate) && !"2".equals(chargestate) && !"3".equals(chargestate)) {
						System.out.println("sum 2222222222=" + unfinishedCount);
						unfinishedCount++;
						index = i;
					}
				}
			}
		}
		// "true" is written by ReadCardFragment after a successful card read, so the dialog can
		// appear only once per read.
		String is_Search = prefs.getString("isSearch", "");
		if (unfinishedCount > 0) {
			if("true".equals(is_Search)){
			viewQuery.id(R.id.tip_recharge_error).visibility(View.VISIBLE);
			if (rechargePending) {
				showTipDialog(R.string.tipNotRechargeFinish, 3, index);
			}
			rechargePending = false;
			// The flag is reset here whether or not the dialog was shown, so later checks just
			// show the tip banner.
			prefs.putString("isSearch", "false");
			}else{
				viewQuery.id(R.id.tip_recharge_error).visibility(View.VISIBLE);
			}
		} else {
			viewQuery.id(R.id.tip_recharge_error).visibility(View.GONE);
		}
	}

	private void queryPendingOrders() {
		// Calls bindCard with an empty phone and mode 3, the mode used to check pending orders.
		orderLoader.bindCard("", card,
				3, "",
				R.id.fragment_recharge_progressbar);
	}

	// start to load recharge orders
	private void loadOrders() {
		// The cleared list is handed to queryOrders for offset 0 and up to 10 entries, and it is
		// the same list updateUnfinishedOrders and the type-3 dialog read.
		orders.clear();
		orderLoader.queryOrders(0, 10, orders, null, card, -1);
	}
}
