/*
 * Shows the user's saved cards in a swipeable list that starts with only the locally bound device
 * card, built from shared preferences. Swipe buttons open dialogs that delete or rename a
 * server-side card. Each request goes through Protocol with this activity as its callback.
 * getMessage answers any update or delete reply by querying the card list again, then rebuilds the
 * adapter from the query result. Tapping a row stores the card name on the application object and
 * opens the history screen for that card.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardViewAdapter;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.Protocol.CallBack;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QQListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the title bar and as the Protocol callback, so every network
 * reply in this class arrives in getMessage.
 */
public class SHWalletrMyCardActivity extends Activity implements OnClickListener, CallBack{
	
	private TextView title_right,title_text,title_left_botton1,title_left_botton2,readcard_stop_id;
	private LinearLayout title_left;
	/**
	 * Because these are static, they hold the list and adapter of the most recently created
	 * instance and outlive the activity that assigned them.
	 */
	public static QQListView mPullRefreshListView;
	private RelativeLayout wallet_unaddcard_rel;
	private GifView gf2;
	private Integer pageNum = 0;
	public static WalletMyCardViewAdapter adapter;
	
	private String deviceOtherMoney,deviceCardId,blindDeviceId,deviceSerial;
	Integer y = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_mycard_activity);
        intview();
        
    }

	private void intview() {
		title_left_botton1=(TextView)findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		
		title_left_botton2=(TextView)findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		
		title_left=(LinearLayout)findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		
		title_right=(TextView)findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
		
        title_text=(TextView)findViewById(R.id.title_middle_textview);
        title_text.setText("我的卡片");
		
        wallet_unaddcard_rel=(RelativeLayout)findViewById(R.id.wallet_unaddcard_rel);
        wallet_unaddcard_rel.setVisibility(View.GONE);
        
        // Every method here reads this same preferences file with the same mode; the device keys
        // must be read before the adapter is built because it receives deviceCardId.
        SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", 32768);
    	blindDeviceId = sp.getString("deviceAddress", "");
    	deviceSerial = sp.getString("deviceSerial", "");
    	deviceCardId = sp.getString("deviceCardId", "");
    	
		mPullRefreshListView = (QQListView) findViewById(R.id.wallet_listView_main);
		mPullRefreshListView.setVisibility(View.GONE);
		adapter=new WalletMyCardViewAdapter(SHWalletrMyCardActivity.this,deviceCardId);
		wallet_unaddcard_rel.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.VISIBLE);
        // Passing null skips all server entries, so the first screen lists only the device card
        // until a query result replaces the data.
        adapter.setData(convertToCardList(null));
        adapter.notifyDataSetChanged();
        mPullRefreshListView.setAdapter(adapter);
        
		// The casts on adapter.getItem hold only because setData is only ever given
		// convertToCardList output, which contains DeviceCardInfo objects.
		mPullRefreshListView.setDelButtonClickListener(new QQListView.DelButtonClickListener() {
			@Override
			public void clickHappend(int position) {
				alertDialogDelete((DeviceCardInfo) adapter.getItem(position));
			}
		});
		
		mPullRefreshListView.setResetButtonClickListener(new QQListView.SetResetButtonClickListener() {
			@Override
			public void setResetclickHappend(int position) {
				alertDialogSetName((DeviceCardInfo) adapter.getItem(position));
			}
		});
		
        mPullRefreshListView.setOnItemClickListener(new  OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The name goes on the application object and the whole card travels as a
				// serializable extra under the key DeviceCardInfo.
				SapiApplication application = (SapiApplication) getApplicationContext();
            	application.cardNameApp = ((DeviceCardInfo)adapter.getItem(position)).getCardName();			
    			Intent it = new Intent(SHWalletrMyCardActivity.this, SHWalletHistoryActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("DeviceCardInfo", (DeviceCardInfo)adapter.getItem(position));
    			it.putExtras(bundle);
    			startActivity(it);
			}
		});
	}
	
	/**
	 * Cancel only dismisses; OK dismisses first and then sends the delete by card id, and the list
	 * refreshes later when the reply arrives.
	 */
	public void alertDialogDelete(final DeviceCardInfo deviceCardInfo){
		final Dialog dialog = new Dialog(SHWalletrMyCardActivity.this,R.style.myprocessstyle);
		dialog.setContentView(R.layout.wallet_dialog);
		final TextView alert_comment = (TextView)dialog.findViewById(R.id.alert_comment);
		alert_comment.setText(R.string.prompt);
		final TextView alert_content_comment = (TextView)dialog.findViewById(R.id.alert_content_comment);
		alert_content_comment.setText(R.string.wallet_dialog_del_content);
		alert_content_comment.setVisibility(View.VISIBLE);
		final TextView alert_cancle_button = (TextView)dialog.findViewById(R.id.alert_cancle_button);
		alert_cancle_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		final TextView alert_ok_button = (TextView)dialog.findViewById(R.id.alert_ok_button);
		alert_ok_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteCardAccountInfo(deviceCardInfo.getCardId());
				}
		});
		// Any exception thrown by show is swallowed, so in that case no dialog appears and nothing
		// else happens.
		try {
			dialog.show();
		} catch (Exception e) {}
	}
	
	public void alertDialogSetName(final DeviceCardInfo deviceCardInfo){
		final Dialog dialog = new Dialog(SHWalletrMyCardActivity.this,R.style.myprocessstyle);
		dialog.setContentView(R.layout.wallet_dialog);
		final TextView alert_comment = (TextView)dialog.findViewById(R.id.alert_comment);
		alert_comment.setText(R.string.wallet_resetname_button);
		TextView alert_content_comment = (TextView)dialog.findViewById(R.id.alert_content_comment);
		alert_content_comment.setVisibility(View.GONE);
		LinearLayout alert_setname_line = (LinearLayout)dialog.findViewById(R.id.alert_setname_line);
		alert_setname_line.setVisibility(View.VISIBLE);
		final TextView alert_cancle_button = (TextView)dialog.findViewById(R.id.alert_cancle_button);
		final TextView alert_setname_comment = (TextView)dialog.findViewById(R.id.alert_setname_comment);
		final EditText alert_setname_edit = (EditText)dialog.findViewById(R.id.alert_setname_edit);
		// Runs on every key event. When the trimmed text is exactly 5 characters the hint turns
		// red, and nothing here restores its colour. Returning false lets the key reach the
		// EditText normally.
		alert_setname_edit.setOnKeyListener(new OnKeyListener() {  
	  	        @Override
	  	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	  	        	EditText clickEditText = (EditText) v;
	  	       	 	String text = clickEditText.getText().toString().trim();
	  	       	 	if(text.length() == 5){
	  	       	 		alert_setname_comment.setTextColor(getResources().getColor(R.color.red));
	  	       	 	}
	  	        	return false;  
	  	        }  
	  	}); 
		alert_cancle_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final TextView alert_ok_button = (TextView)dialog.findViewById(R.id.alert_ok_button);
		alert_ok_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Starting from an empty string makes a null Editable count as an empty name.
					String newName = "";
					if(alert_setname_edit.getText() != null)
					{
						newName = alert_setname_edit.getText().toString().trim();
					}
					
					dialog.dismiss();
					// The name is checked after trimming, so input of only spaces ends in the
					// toast and sends no request.
					if(WalletUtil.isNotNullAndEmpty(newName))
					{
						updateCardAccountInfo(deviceCardInfo.getCardId(),newName);
					}else{
						WalletUtil.Toast(SHWalletrMyCardActivity.this, "重命名不可为空");
					}
				}
		});
		try {
			dialog.show();
		} catch (Exception e) {}
	}
	
	/**
	 * Always asks for page 1 with 10 entries. The cookie is built from the stored session value
	 * and becomes just the key name with nothing after it if that value is missing.
	 */
	public void getQueryAccountInfo(){
		SharedPreferences sp = SHWalletrMyCardActivity.this.getSharedPreferences("cn.quatevia_preferences", 32768);
		String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
		String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("POST_OR_GET", "GET");
		params.put("bizType", "1003000");
		params.put("subBizType", "1003001");
		params.put("returnType", "2");
		params.put("currentPage", "1");
		params.put("pageSize", "10");
		params.put("mobileType", "2");
		params.put("ua", WalletUtil.getUA(this));
		params.put("Cookie","BDUSS="+SESSION_BDUSS);
		
		// Constructing Protocol sends the request. The reply reaches getMessage with the URL
		// passed here, so this literal must match the one compared there exactly.
		new Protocol(this, "https://chong.baidu.com/ebbp/ajax/accountInfo/queryAccountInfo", params, this);
	}
	
	public void deleteCardAccountInfo(String cardId){
		SharedPreferences sp = SHWalletrMyCardActivity.this.getSharedPreferences("cn.quatevia_preferences", 32768);
		String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
		String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("POST_OR_GET", "POST");
		params.put("id", cardId);
		params.put("returnType", "2");
		params.put("mobileType", "2");
		params.put("ua", WalletUtil.getUA(this));
		params.put("Cookie","BDUSS="+SESSION_BDUSS);
		new Protocol(this, "https://chong.baidu.com/ebbp/ajax/accountInfo/deleteAccountInfoById", params, this);
	}
	
	public void updateCardAccountInfo(String cardId,String resetName){
		// The new name is stored on the application before the request is sent, so it holds that
		// name even if the rename fails on the server.
		SapiApplication application = (SapiApplication)getApplicationContext();
		application.cardNameApp = resetName;
		SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", 32768);
		String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
		String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("POST_OR_GET", "POST");
		params.put("id", cardId);
		try {
			// If encoding throws, the alias key is left out of the request; the standard charset
			// name makes that path unreachable in practice.
			params.put("accountAlias", URLEncoder.encode(resetName,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("returnType", "2");
		params.put("mobileType", "2");
		params.put("ua", WalletUtil.getUA(this));
		params.put("Cookie","BDUSS="+SESSION_BDUSS);
		new Protocol(this, "https://chong.baidu.com/ebbp/ajax/accountInfo/updateAccountInfo", params, this);
	}
	
	
	@Override
	public void getMessage(String infomation, String url) {
		// Update and delete replies are not inspected; either one triggers a fresh query, whose
		// reply comes back into this method under the query URL.
		if(url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/updateAccountInfo") || url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/deleteAccountInfoById")){
			getQueryAccountInfo();
		}
		if(url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/queryAccountInfo")){
			if(WalletUtil.isNotNullAndEmpty(infomation))
			{
				Gson gson = new Gson();
				List<Map<String, Object>> cardList  = null;
				try {
					// Expects a top-level object whose content object holds a list array; Gson
					// turns JSON objects into maps and arrays into lists. If a level is missing or
					// has another type, the NullPointerException or ClassCastException is caught
					// and the result is treated as an empty list.
					Map<String, Object> map  = gson.fromJson(infomation, new TypeToken<Map<String, Object>>(){}.getType());
					cardList  = (List<Map<String, Object>>)((Map<String, Object>)map.get("content")).get("list");
				} catch (Exception e) {
					cardList  = new ArrayList<Map<String, Object>>();
				}
				// Emptiness is judged on the raw server list. For example, 3 entries with none of
				// type builtInCard still show the list, containing only the device card. An empty
				// or unparsable reply instead hides the list, device card included, and shows the
				// empty-state layout.
				if(cardList != null && cardList.size()>0)
				{
					wallet_unaddcard_rel.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
	                adapter.setData(convertToCardList(cardList));
	                adapter.notifyDataSetChanged();
	                mPullRefreshListView.setAdapter(adapter);
				}else{
					wallet_unaddcard_rel.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Keeps only server entries whose cardType is builtInCard, copying zone, id, alias and number,
	 * and always appends the device card last. For example, 3 entries of which 2 are builtInCard
	 * give 3 items: the 2 server cards, then the device card. A null input gives just the device
	 * card.
	 */
	public List<DeviceCardInfo> convertToCardList(List<Map<String, Object>> mapList)
	{
		List<DeviceCardInfo> deviceCardInfos = new ArrayList<DeviceCardInfo>();
		
		if(mapList != null)
		{
			for(Map<String, Object> map : mapList)
			{
				String cardType = (String)map.get("cardType");
				if(cardType != null && "builtInCard".equals(cardType))
				{
					DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
					deviceCardInfo.setCardCityName((String)map.get("zone"));
					deviceCardInfo.setCardId((String)map.get("id"));
					deviceCardInfo.setCardName((String)map.get("accountAlias"));
					deviceCardInfo.setCardNum((String)map.get("accountNo"));
					deviceCardInfo.setCardType(cardType);
					deviceCardInfos.add(deviceCardInfo);
				}
			}
		}
		// the bound device's own card is always appended
		SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", 32768);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceOtherMoney = sp.getString("deviceOtherMoney","");
		String username = sp.getString("username", "");
		deviceCardId = sp.getString("deviceCardId", "");
		// The device card has a fixed city, the id "100" and the type "2". Its name is the stored
		// username with a suffix, so username abc yields abc的卡. Deleting or renaming it sends that
		// id like any other.
		DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
		deviceCardInfo.setCardCityName("上海");
		deviceCardInfo.setCardId("100");
		deviceCardInfo.setCardName(username+"的卡");
		deviceCardInfo.setCardNum(deviceCardId);
		deviceCardInfo.setCardType("2");
		deviceCardInfo.setCardDeviceId(blindDeviceId);
		deviceCardInfos.add(deviceCardInfo);
		
		return deviceCardInfos;
	}
	
	@Override
	public void onResume() {  
	    super.onResume();  
	    // Analytics session tracking; the resume and pause calls must stay paired with the
	    // lifecycle callbacks.
	    MobclickAgent.onResume(this);  
	}  
	  
	@Override  
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	} 

	@Override
	public void onClick(View v) {
		// Only the left title area is handled here. The right button is registered too but is
		// hidden and falls through without action.
		if(v.equals(title_left)){
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The superclass already finishes the activity, so finish here repeats that and has no
		// further effect.
		super.onBackPressed();
		finish();
	}
}
