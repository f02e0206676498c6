/*
 * Shows the outcome of a combined card-issue and recharge transaction. On creation the activity
 * binds its views and loads the bound device's address, serial, balance, card id and city from
 * preferences. handleSuccessPay then takes the main order held by the application and queries it
 * again through FmshBluetoothAysncTask behind a progress bar. The task's callback sorts the
 * returned business orders into a recharge order and an issue order, and updatePage renders both
 * sections and records the overall outcome in preferences. Clicks open help or feedback pages or
 * close the screen.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

import com.calnenix.baiduwallet.activity.BaiduWalletHistoryActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeWriteCardActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the title back area and the return button, both registered in
 * intview.
 */
public class SHWalletWritecardSkyFinishActivity extends Activity implements View.OnClickListener, Protocol.CallBack{

	private LinearLayout title_left;
	private TextView title_right;
	private TextView title_text;
	/*充值交易信息*/
	TextView detail_icon_status;//充值图标状态
	TextView detail_status_comment;//交易状态
	TextView detail_status_error_comment;//交易状态
	private TextView detail_order_num_id;//订单号
	private RelativeLayout detail_order_num_id_rel;//订单号
	private TextView detail_card_name_id;//卡名
	private TextView detail_card_dotime_name_id;//充值时间名
	private TextView detail_card_dotime_id;//充值时间
	private TextView detail_card_num_id;//充值费用
	ImageView open_card_comment;//开卡状态
	TextView rechage_detail_order_num_id;//交易订单
	TextView rechage_detail_card_num_id;//交易订单实际付款价格
	TextView rechage_detail_card_money_id;//交易订单实际需要交易的总价格
	ImageView rechage_open_card_comment;//开卡状态
	/*开卡交易信息*/
	TextView opencard_num_id;//卡号
	TextView opencard_money_id;//开卡订单实际付款价格
	TextView opencard_order_num_id;//开卡订单号
	private GifView gf2;
	private TextView readcard_stop_id;//充值标识显示
	private TextView order_left_button_id;//订单详情求助
	private TextView order_right_button_id;//订单详情反馈
	private TextView wallet_finish_id;//订单
	private TextView wallet_finish_back_main_id;//返回首页
	private TextView wallet_finish_join_id;//返回卡包
	private LinearLayout wallet_finish_button_line;//按钮底部
	private LinearLayout wallet_finish_button_success_line;//按钮底部
	private TextView title_left_botton1;
	private TextView title_left_botton2;

	/*获取页面数据*/
	private String orderNo=null;
	private BusinessOrder businessOrder;
	/**
	 * Set by the task callback in handleSuccessPay to the business order of type
	 * ORDER_TYPE_RECHARGE; if several match, the last one in the list is kept.
	 */
	BusinessOrder rechargeBusinessOrder=null;
	/**
	 * Set by the same callback to the business order of type ORDER_TYPE_ISSUE, with the last match
	 * kept.
	 */
	BusinessOrder opencardBusinessOrder=null;
	/**
	 * Starts as the application's shared main order, whose id keys the query, and is then replaced
	 * by the task result; updatePage reads its date and time.
	 */
	private MainOrder mainOrder;
	String faqContent=null;
	String faqUrl=null;
	String feedContent=null;
	String feedUrl=null;
	String serviceContent=null;
	String serviceUrl=null;
	private String resultNumCode;//错误码
	private String errorMsgContent;//错误信息
	private String deviceSerial;//设备序列号
	private String blindDeviceId;//绑定时设备id
	private String deviceCardId;//卡id
	private String deviceCity;//卡city
	private String deviceOtherMoney;//卡余额
	private String instructionNo;//卡外部传入订单号
	private String finishOrdermapJson;
	/**
	 * Shared between the two steps of loading: started in handleSuccessPay before the task runs,
	 * handed to the task through the params map, and stopped in the callback.
	 */
	private FoxProgressbarInterface foxProgressbarInterface=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_sky_writecard_finish_activity);
		// intview ends by calling handleSuccessPay, so the order query starts as soon as the
		// layout is set.
		intview();
	}

	private void intview() {

		//返回
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易结果");

		//交易结果信息
		detail_icon_status = (TextView)findViewById(R.id.detail_icon_status);
		detail_status_comment = (TextView)findViewById(R.id.detail_status_comment);
		detail_status_error_comment = (TextView)findViewById(R.id.detail_status_error_comment);
		//开卡信息
		open_card_comment = (ImageView)findViewById(R.id.open_card_comment);
		opencard_order_num_id = (TextView)findViewById(R.id.opencard_order_num_id);
		opencard_money_id = (TextView)findViewById(R.id.opencard_money_id);
		opencard_num_id = (TextView)findViewById(R.id.opencard_num_id);
		//充值信息
		rechage_open_card_comment = (ImageView)findViewById(R.id.rechage_open_card_comment);
		rechage_detail_order_num_id = (TextView)findViewById(R.id.rechage_detail_order_num_id);
		rechage_detail_card_money_id = (TextView)findViewById(R.id.rechage_detail_card_money_id);
		rechage_detail_card_num_id = (TextView)findViewById(R.id.rechage_detail_card_num_id);
		wallet_finish_join_id=(TextView) findViewById(R.id.wallet_finish_join_id);
		wallet_finish_join_id.setOnClickListener(this);

		//读取绑定设备与卡信息
		SharedPreferences sp=getSharedPreferences("cn.quatevia_preferences",MODE_APPEND);
		// Empty-string defaults stand for no bound device, and the balance defaults to "0"; the
		// deviceCardId read here is what updatePage later shows as the card number.
		blindDeviceId=sp.getString("deviceAddress", "");
		deviceSerial=sp.getString("deviceSerial", "");
		deviceOtherMoney=sp.getString("deviceOtherMoney", "0");
		deviceCardId=sp.getString("deviceCardId", "");
		deviceCity=sp.getString("deviceCity", "");
		// Runs last so every view the callback writes to is already bound.
		handleSuccessPay();

	}
	@Override
	public void getMessage(String infomation, String url) {

	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}
	/**
	 * The access token is read on every click so the help and feedback pages receive it; the two
	 * order buttons are only looked up in updatePage, so until the query returns those fields are
	 * null and their branches cannot match.
	 */
	@Override
	public void onClick(View v) {
		// 页面跳转path
		SharedPreferences sp = getSharedPreferences(
				Constant.getSharedFileKeyName(this), MODE_PRIVATE);
		String accessToken = sp
				.getString("accessToken", "");
		if (v.equals(title_left)) {
			// 返回
			onBackPressed();
		} else if(v.equals(order_right_button_id)) {
			//订单反馈
			Intent intent1 = new Intent(this,
					BaiduWalletWebviewActivity.class);
			intent1.putExtra("title", feedContent);
			intent1.putExtra("url", feedUrl);
			intent1.putExtra("accessToken", accessToken);
			startActivity(intent1);
		} else if(v.equals(order_left_button_id)) {
			//订单求助
			Intent intent = new Intent(this,
					BaiduWalletWebviewActivity.class);
			intent.putExtra("title", faqContent);
			intent.putExtra("url", faqUrl);
			intent.putExtra("accessToken", accessToken);
			startActivity(intent);
		}else if(v.equals(wallet_finish_join_id)){
			// The return button closes this screen.
			finish();
		}

	}
	@Override
	public void onBackPressed() {
		// backToMain finishes the activity before the default back handling runs.
		backToMain();
		super.onBackPressed();
	}
	/**
	 * Called from the task callback once the orders are sorted; both trade states are read without
	 * checks, so the main order must contain one issue order and one recharge order.
	 */
	public void updatePage() {
		order_left_button_id = (TextView) findViewById(R.id.order_left_button_id);
		order_right_button_id = (TextView) findViewById(R.id.order_right_button_id);

		String orderAmount=null;//交易总价格



		/*充值订单*/
		BusinessOrder businessOrder=rechargeBusinessOrder;
		String deviceCardId=this.deviceCardId;
		WalletUtil.getNowTimeFormat9(mainOrder.getDate()+mainOrder.getTime());
		EnumOrderStatus enumOrderStatus = businessOrder.getTradeState();
		if (enumOrderStatus == EnumOrderStatus.success) {
		}
		// Divides the order amount by 100 and turns it into text before display.
		orderAmount=businessOrder.getAmount()/100+"";
		if(WalletUtil.isNotNullAndEmpty(enumOrderStatus)){
			// The raw order bytes are rendered as text through BluetoothManager.bytesToIntString.
			rechage_detail_order_num_id.setText(BluetoothManager.bytesToIntString(businessOrder.getOrder()));
			// Double.valueOf reformats the text, so an amount text of "50" shows as "50.0元" here
			// while the total field below shows "50元".
			rechage_detail_card_num_id.setText(Double.valueOf(orderAmount)+"元");
			rechage_detail_card_money_id.setText(orderAmount+"元");
			if(enumOrderStatus==EnumOrderStatus.success){
				rechage_open_card_comment.setBackgroundResource(R.drawable.detail_success);
			}else{
				rechage_open_card_comment.setBackgroundResource(R.drawable.detail_close);
			}
		}



		// The whole transaction counts as successful only when both orders succeeded. On success
		// the error counter resets to 0, BOOL_UPDATE_MAINPAGE becomes "1", and the recharge amount
		// is saved as deviceOtherMoney. This block must stay before the issue section, because
		// orderAmount still holds the recharge amount here.
		if(opencardBusinessOrder.getTradeState()==EnumOrderStatus.success&&rechargeBusinessOrder.getTradeState()==EnumOrderStatus.success){
			detail_status_comment.setText("交易成功");
			detail_icon_status.setBackgroundResource(R.drawable.opencard_success);
			SharedPreferences.Editor edit=getSharedPreferences("cn.quatevia_preferences",MODE_PRIVATE).edit();
			edit.putInt("WalletErrorTimes", 0);
			edit.putString("BOOL_UPDATE_MAINPAGE", "1");
			if(orderAmount.equals("")){
				orderAmount="0";
			}
			edit.putString("deviceOtherMoney", Double.valueOf(orderAmount)+"");
			edit.commit();
			detail_status_error_comment.setText("");
		}else{
			wallet_finish_join_id.setText("返回卡包");
			detail_status_comment.setText("交易失败");
			detail_icon_status.setBackgroundResource(R.drawable.opencard_error);
			SharedPreferences.Editor edit=getSharedPreferences("cn.quatevia_preferences",MODE_PRIVATE).edit();
			// A failure of either order sets WalletErrorTimes to 1 rather than adding to it.
			edit.putInt("WalletErrorTimes", 1);
			edit.commit();
		}


		/*激活开卡订单*/
		businessOrder=opencardBusinessOrder;
		deviceCardId=this.deviceCardId;
		WalletUtil.getNowTimeFormat9(mainOrder.getDate()+mainOrder.getTime());
		enumOrderStatus = businessOrder.getTradeState();
		if (enumOrderStatus == EnumOrderStatus.success) {
		}
		orderAmount=businessOrder.getAmount()/100+"";
		if(WalletUtil.isNotNullAndEmpty(enumOrderStatus)){
			opencard_order_num_id.setText(BluetoothManager.bytesToIntString(businessOrder.getOrder()));
			// The card number shown is the card id loaded from preferences, not a value from the
			// order.
			opencard_num_id.setText(deviceCardId);
			opencard_money_id.setText(orderAmount+"元");
			if(enumOrderStatus==EnumOrderStatus.success){
				open_card_comment.setBackgroundResource(R.drawable.detail_success);
			}else{
				open_card_comment.setBackgroundResource(R.drawable.detail_close);
			}
		}




	}

	public void backToMain(){
		this.finish();
	}
	/**
	 * Opens the history screen for the current card. It passes the city and card id in a
	 * serializable DeviceCardInfo with an empty name, then closes this screen.
	 */
	public void toHistory() {
		Intent intent = new Intent(this, BaiduWalletHistoryActivity.class);
		Bundle bundle = new Bundle();
		DeviceCardInfo deviceCardInfo=new DeviceCardInfo();
		/**
		 * 跳转到记录
		 */
		deviceCardInfo.setCardCityName(deviceCity);
		deviceCardInfo.setCardName("");
		deviceCardInfo.setCardNum(deviceCardId);
		bundle.putSerializable("DeviceCardInfo", deviceCardInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	// 拨打电话
	public void orderTelephone() {
		// Dials serviceUrl directly with the CALL action, which needs the phone-call permission at
		// run time.
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + serviceUrl));
		startActivity(intent);
	}
	/**
	 * Makes the given view reopen the recharge write-card screen for orderNo with UN_FINISH set to
	 * "1" plus the passed money and time, then close this screen. The money and time values are
	 * fixed when the listener is attached.
	 */
	public void goFinishOrder(TextView textview,final String money,final String time) {
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SHWalletWritecardSkyFinishActivity.this, BaiduWalletrRechargeWriteCardActivity.class);
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("UN_FINISH", "1");
				intent.putExtra("UN_FINISH_MONEY", money);
				intent.putExtra("UN_FINISH_TIME", time);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Requires the application context to be a SapiApplication already holding a main order; that
	 * order's id is sent to the task together with event id 14.
	 */
	public void handleSuccessPay() {
		SapiApplication application=(SapiApplication) getApplicationContext();
		mainOrder=application.mainOrder;

		Map<String, Object> paramsmap = new HashMap<String, Object>();
		paramsmap.put(Constant.EVENT_ID, 14);
		paramsmap.put(Constant.ORDER_NO, mainOrder.getId());
		foxProgressbarInterface=new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		// The task receives the progress bar through the params map alongside the order
		// parameters.
		paramsmap.put("foxProgressbarInterface", foxProgressbarInterface);
		new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI(){

			@Override
			public void fmshExcuteUI(Object result) {
				mainOrder=(MainOrder) result;
				foxProgressbarInterface.stopProgressBar();
				// Orders of any other type are ignored.
				for (BusinessOrder businessOrder : mainOrder.getBusinessOrders()) {
					if(businessOrder.getBusinessOrderType()==EnumBusinessOrderType.ORDER_TYPE_RECHARGE){
						rechargeBusinessOrder=businessOrder;
					}else if(businessOrder.getBusinessOrderType()==EnumBusinessOrderType.ORDER_TYPE_ISSUE){
						opencardBusinessOrder=businessOrder;
					}
				}
				// Runs only after the loop, so both order fields are assigned from this result
				// before rendering.
				updatePage();
			}

		}, this).execute(new Map[]{paramsmap});
	}
}
