/*
 * Shows one recharge order and, depending on its state flags, offers refund and card-writing
 * actions. The order arrives in one of two ways. A parcelable "order" extra is bound at once. An
 * "ORDERID" extra makes PayRequestManager load the order into orderList, and message 11124 then
 * binds its first entry. bindOrder fills the text fields, then showActionsFor picks the buttons
 * and hint. A confirmed refund goes out through reloadOrder and message 11123 closes the screen;
 * writing a card and going back both finish this screen and start another activity.
 */
package com.calnenix.pay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.micropay.pay1.R;
import com.calnenix.pay.common.BaseTitleActivity;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.model.PayConstants;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.view.HeadLineView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** 充值流水中的，一条订单的详细信息 */
public class OrderDetailActivity extends BaseTitleActivity {

	private Gson gson = new Gson();
	private CardBaseInfo cardInfo;
	private String orderId;
	private OrdlistInfo order;
	private PayRequestManager orderLoader;
	private DecimalFormat moneyFormat;
	/**
	 * Created fresh by loadOrderDetail and read when message 11124 arrives; used only on the
	 * ORDERID path.
	 */
	private List<OrdlistInfo> orderList;
	private String cardNo;
	private String cardNum;
	/* 和服务器交互消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// After the refund reply, HistoryActivity is reopened only if onResume found a
				// cardNo extra; this screen closes either way.
				case 11123: // 退款请求已返回
					Intent intent=new Intent(OrderDetailActivity.this, HistoryActivity.class);
					if (cardNo != null) {
						startActivity(intent);
					}
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					finish();
					break;
				case 11124: // 订单已加载
					// Precondition: the query put at least one order into orderList, since only
					// index 0 is read.
					order = orderList.get(0);
					bindOrder();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader(R.layout.vfuchong_activity_poi_detail, this.getString(R.string.orderinfo), R.drawable.back2x, -1, false);
		orderLoader = new PayRequestManager(this, handler);
		moneyFormat = new DecimalFormat("0.00");

		try {
			// On a parse error cardInfo stays null and is still passed to the loader calls.
			cardInfo = gson.fromJson(CardBaseInfo.CARD_BASE_INFO_JSON_KEY, CardBaseInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("ORDERID");
			if (orderId == null) {
				// Without ORDERID, a missing "order" extra leaves the screen with no fields
				// filled.
				order = bundle.get("order") == null ? null : (OrdlistInfo) bundle.get("order");
				if (order != null) {
					bindOrder();
				}
			} else {
				// Fetches by orderId starting at index 0 with a count of 99; binding waits for
				// message 11124.
				loadOrderDetail(0, 99, bundle.getString("CARDNO"), orderId);
			}
		}
	}

	/**
	 * Fills the detail fields from order, which must be non-null. txnamt is divided by 100, so
	 * "1234" shows as 12.34 in the 0.00 format plus the yuan string; a null or non-numeric txnamt
	 * makes Double.parseDouble throw. The pay type is always the weixin string.
	 */
	void bindOrder() {

		((AjaxQuery) viewQuery.id(R.id.tv_money)).text(moneyFormat.format(Double.parseDouble(order.getTxnamt()) / 100)+getString(R.string.yuanString));
		((AjaxQuery) viewQuery.id(R.id.tv_state)).text(order.getOrdstatedesc());
		((AjaxQuery) viewQuery.id(R.id.tv_cardno)).text(order.getCardno());
		((AjaxQuery) viewQuery.id(R.id.tv_paytime)).text(order.getUnbrokentime());
		((AjaxQuery) viewQuery.id(R.id.pay_type)).text(getString(R.string.weixinPayTypeString));
		((AjaxQuery) viewQuery.id(R.id.tv_orderid)).text(order.getOrdid());
		showActionsFor(order);

	}

	/*
	 * 显示流水和原因
	 */
	private void showActionsFor(OrdlistInfo order) {

		// States 1 and B both show the state text in red before the action branches below.
		if ("1".equals(order.getOrdstate()) || "B".equals(order.getOrdstate())) {
			((AjaxQuery) viewQuery.id(R.id.tv_state)).textColor(Color.RED);
		}

		// Only the first matching branch acts. State 1 offers refund plus writing with type 0.
		// State B with backflag 2 and chargestate 1 writes with type 1. State B with backflag 1 or
		// 3 and chargestate null or 1 writes with type -1. Otherwise B with chargestate 2 or 3
		// only shows a hint. For example, B with backflag 2 and chargestate 2 misses the first
		// three branches and gets the appTipUncheck hint.
		if ("1".equals(order.getOrdstate())) {
			((AjaxQuery) viewQuery.id(R.id.refund)).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showRefundDialog();

				}
			});
			((AjaxQuery) viewQuery.id(R.id.write)).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openWriteCard(0, order);

				}
			});
			((AjaxQuery) viewQuery.id(R.id.replain)).visibility(View.VISIBLE);
			((AjaxQuery) viewQuery.id(R.id.replain)).text(R.string.appTipReaderError);

		} else if ("B".equals(order.getOrdstate()) && "2".equals(order.getBackflag()) && "1".equals(order.getChargestate())) {
			((AjaxQuery) viewQuery.id(R.id.write)).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openWriteCard(1, order);
				}
			});
			((AjaxQuery) viewQuery.id(R.id.replain)).visibility(View.VISIBLE);
			((AjaxQuery) viewQuery.id(R.id.replain)).text(R.string.appTipReaderingError);
		} else if ("B".equals(order.getOrdstate()) && ("1".equals(order.getBackflag()) || "3".equals(order.getBackflag())) &&
				(order.getChargestate() == null || "1".equals(order.getChargestate()))) {

			((AjaxQuery) viewQuery.id(R.id.replain)).visibility(View.VISIBLE);
			((AjaxQuery) viewQuery.id(R.id.replain)).text(R.string.appTipReaderingError);

			((AjaxQuery) viewQuery.id(R.id.write)).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openWriteCard(-1, order);
				}
			});
		}
		else if ("B".equals(order.getOrdstate()) && "2".equals(order.getChargestate())) {
			((AjaxQuery) viewQuery.id(R.id.replain)).visibility(View.VISIBLE);
			((AjaxQuery) viewQuery.id(R.id.replain)).text(R.string.appTipUncheck);
		} else if ("B".equals(order.getOrdstate()) && "3".equals(order.getChargestate())) {
			((AjaxQuery) viewQuery.id(R.id.replain)).visibility(View.VISIBLE);
			((AjaxQuery) viewQuery.id(R.id.replain)).text(R.string.appTipUncheckError);
		}
	}

	/** 获取订单资料 */
	public void loadOrderDetail(int index, int amount, String cardKH, String ORDERID) {
		// A new list on each call, so message 11124 reads only this query's results.
		orderList = new ArrayList<OrdlistInfo>();
		orderLoader.queryOrders(index, amount, orderList, ORDERID, cardInfo, R.id.pb_recharge_poi_detail);
	}

	/**
	 * 打开写卡窗口
	 * 
	 * @param type
	 *            写卡类型，作为 CHARGETYPE 传递
	 * @param order
	 *            要写卡的订单
	 */
	public void openWriteCard(int type, OrdlistInfo order) {
		// PAYFROM is fixed to the weixin pay type and PAYSTATUS to true; the class loader is set
		// so OrdlistInfo can be read back from the extras.
		Intent intent = new Intent();
		intent.setClass(this, CardOperateActivity.class);
		intent.putExtra("PAYFROM", PayConstants.weixinPayType);
		intent.putExtra("PAYSTATUS", true);
		// The type travels as text, so 0, 1 and -1 arrive as "0", "1" and "-1".
		intent.putExtra("CHARGETYPE", type + "");
		Bundle bundle = new Bundle();
		bundle.putParcelable("order", order);
		bundle.putBoolean("writeCard", true);
		intent.putExtras(bundle);
		intent.setExtrasClassLoader(OrdlistInfo.class.getClassLoader());
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// Finishing before CardOperateActivity starts keeps this screen off the back stack, so
		// back from there does not return here.
		finish();
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// cardNo is read here, not in onCreate, and it only decides whether message 11123 reopens
		// the history list.
		cardNo = getIntent().getStringExtra(PayConstants.pendingPayType);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/* 请求退款 */
	private void reloadOrder() {
		// Sends the refund for the order on screen; the reply arrives as message 11123.
		orderLoader.refundOrder(cardNum, order, cardInfo, R.id.pb_recharge_poi_detail);
	}

	@Override
	public void onLeftClick(HeadLineView headLine, View v) {
		// Routes the header's back icon through onBackPressed so both paths lead to the history
		// list.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// HistoryActivity finished itself when it opened this screen, so going back starts a new
		// one, which reloads from page 0.
		Intent intent=new Intent(OrderDetailActivity.this, HistoryActivity.class);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}

	/* 显示退款对话框 */
	private void showRefundDialog() {
		// A borderless tip dialog at 80% opacity; tapping outside dismisses it without refunding,
		// and only the confirm button sends the refund.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(R.layout.vfuchong_tip_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.8f;
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);

		TextView sure = (TextView) dialog.findViewById(R.id.dialog_tip_sure);
		TextView tip = (TextView) dialog.findViewById(R.id.dialog_tip);

		tip.setText(R.string.refundcomfirm);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadOrder();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
