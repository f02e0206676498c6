/*
 * Shows the user's cards fetched from a remote account-info service, and lets the user open a
 * card's history, rename a card or delete it. onCreate reads device and session values from shared
 * preferences, builds the adapter and sends a query. Protocol reports each reply through
 * getMessage with the request URL, and getMessage uses that URL to decide what to do. Query
 * replies are parsed, filtered to built-in cards by convertToCardList, and switch the screen
 * between the list and the empty-state layout. Rename and delete go through a dialog, send a POST,
 * and on reply send a new query so the list is rebuilt.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardViewAdapter;
import com.calnenix.baiduwallet.network.Protocol;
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

public class BaiduWalletrMyCardActivity extends Activity  implements View.OnClickListener, Protocol.CallBack{
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private TextView title_right;
	private GifView gf2;
	private TextView title_text;
	private LinearLayout title_left;
	private TextView readcard_stop_id;
	private RelativeLayout wallet_unaddcard_rel;
	private Integer pageNum  = 0;
	Integer lastListSize = 0;
    /**
     * Static, so only one list view and one adapter exist per process; each onCreate replaces
     * them, and getMessage works on whichever was assigned last.
     */
    public  static  QQListView mPullRefreshListView;
    public  static WalletMyCardViewAdapter adapter ;
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceOtherMoney;
    private String deviceCardId;
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_mycard_activity);
        intview();
    }
    /**
     * Only the left back button is visible in the title bar. The list and the empty-state layout
     * both start hidden until the first query reply picks one.
     */
    private void intview(){
    	title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 =(TextView) findViewById(R.id.title_left_button2);
	    title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
	    title_left.setOnClickListener(this);
	    title_right = (TextView) findViewById(R.id.title_right_button1);
	    title_right.setOnClickListener(this);
	    title_right.setVisibility(View.GONE);
	    title_text = (TextView) findViewById(R.id.title_middle_textview);
	    title_text.setText("我的卡片");
	    wallet_unaddcard_rel = (RelativeLayout) findViewById(R.id.wallet_unaddcard_rel);
	    wallet_unaddcard_rel.setVisibility(View.GONE);
	    // Every request method reads the same preferences file. A missing key yields an empty
	    // string, not null.
	    SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
   		blindDeviceId = sp.getString("deviceAddress", "");
   		deviceSerial = sp.getString("deviceSerial", "");
    
   		deviceCardId = sp.getString("deviceCardId", "");
   	    mPullRefreshListView = (QQListView)findViewById(R.id.wallet_listView_main);
   	    mPullRefreshListView.setVisibility(View.GONE);
	    //创建一个适配器
        adapter = new WalletMyCardViewAdapter (this, deviceCardId);
       // 将获得的数据填充到listview控件
	    getQueryAccountInfo();
        
     
		
        //给每个删除按钮设置监听器
        mPullRefreshListView.setDelButtonClickListener(new QQListView.DelButtonClickListener() {
            
            @Override
            public void clickHappend(int position) {
                final DeviceCardInfo  item = (DeviceCardInfo) adapter.getItem(position);
                alertDialogDelete(item);
            }
        });
        
        mPullRefreshListView.setResetButtonClickListener(new QQListView.SetResetButtonClickListener() {
        	
        	@Override
        	public void setResetclickHappend(int position) {
        	    final DeviceCardInfo  item = (DeviceCardInfo) adapter.getItem(position);
        		alertDialogSetName(item);
	
        	}
        });
	    // Opens the history screen for the tapped card, passing its DeviceCardInfo as a
	    // Serializable extra under the key "DeviceCardInfo".
	    mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(BaiduWalletrMyCardActivity.this,BaiduWalletHistoryActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("DeviceCardInfo", (DeviceCardInfo)adapter.getItem(position));
	    		intent.putExtras(bundle);
				startActivity(intent);	
			}

      		   
        });
	    
    }
 
    
    
    /**
     * Only the OK button sends the delete, after dismissing the dialog. The list is refreshed
     * later, when getMessage sees the delete reply.
     */
    public void alertDialogDelete(final DeviceCardInfo deviceCardInfo){
    	final Dialog dialog = new Dialog(this,R.style.myprocessstyle);
		dialog.setContentView(R.layout.wallet_dialog);
		
		TextView  alert_comment = (TextView) dialog.findViewById(R.id.alert_comment);
		alert_comment.setText(R.string.prompt);
		TextView alert_content_comment = (TextView)dialog.findViewById(R.id.alert_content_comment);
		alert_content_comment.setText(R.string.wallet_dialog_del_content);
		alert_content_comment.setVisibility(View.VISIBLE);
		TextView alert_cancle_button = (TextView)dialog.findViewById(R.id.alert_cancle_button);
		alert_cancle_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		TextView alert_ok_button = (TextView)dialog.findViewById(R.id.alert_ok_button);
		alert_ok_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			
				dialog.dismiss();
				deleteCardAccountInfo(deviceCardInfo.getCardId());
			
			}
			
		});
		
		// Any exception from show() is swallowed, so the dialog simply does not appear.
		try{
			dialog.show();
		}catch (Exception e){
			
		}

    }
    
    /**
     * Reuses the delete dialog's layout, hiding its message text and showing the name-entry row
     * instead.
     */
    public void alertDialogSetName(final DeviceCardInfo  deviceCardInfo){
    	final Dialog dialog = new Dialog(this,R.style.myprocessstyle);
		dialog.setContentView(R.layout.wallet_dialog);
		
		TextView  alert_comment = (TextView) dialog.findViewById(R.id.alert_comment);
		alert_comment.setText(R.string.wallet_resetname_button);
		TextView alert_content_comment = (TextView)dialog.findViewById(R.id.alert_content_comment);
		alert_content_comment.setVisibility(View.GONE);
		LinearLayout setName_line = (LinearLayout)dialog.findViewById(R.id.alert_setname_line);
		setName_line.setVisibility(View.VISIBLE);
		TextView alert_cancle_button = (TextView)dialog.findViewById(R.id.alert_cancle_button);
		final TextView alert_setname_comment = (TextView)dialog.findViewById(R.id.alert_setname_comment);
		final EditText alert_setname_edit = (EditText)dialog.findViewById(R.id.alert_setname_edit);
		alert_setname_edit.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EditText  clickEditText = (EditText)v;
				String nickNameString = clickEditText.getText().toString().trim();
				// Highlight the hint once the name reaches five characters
				if (nickNameString.length() == 5) {
					// The hint turns red only on a key event where the trimmed name is exactly 5
					// characters long; nothing here changes the colour back.
					alert_setname_comment.setTextColor(getResources().getColor(R.color.red));
				}
				return false;
			}
			
		});
		alert_cancle_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		TextView alert_ok_button = (TextView)dialog.findViewById(R.id.alert_ok_button);
		alert_ok_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Defaults to empty so that a null text counts as no name. Trimming means input of
				// only spaces is treated as empty as well.
				String newName = "";
				if (alert_setname_edit.getText() != null) {
					newName = alert_setname_edit.getText().toString().trim();
				}
				dialog.dismiss();
				// A blank name sends no request and only shows a toast, so no refresh follows.
				if (WalletUtil.isNotNullAndEmpty(newName)) {
					updateCardAccountInfo(deviceCardInfo.getCardId(), newName);
				}else{
					WalletUtil.Toast(BaiduWalletrMyCardActivity.this,  "重命名不可为空");
				}
			}
			
		});
		
		try{
			dialog.show();
		}catch (Exception e){
			
		}

    }
    
    /**
     * Always asks for page 1 with a page size of 10. This activity is passed as the callback, and
     * getMessage recognises the reply by comparing against this exact URL, so both literals must
     * match.
     */
    public void getQueryAccountInfo() {
    	SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
    	String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
    	String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
    	Map<String , Object> params = new HashMap<String, Object>();
    	params.put("POST_OR_GET", "GET");
    	params.put("bizType", "1003000");
    	params.put("subBizType", "1003001");
    	params.put("returnType", "2");
    	params.put("currentPage", "1");
    	params.put("pageSize", "10");
        params.put("mobileType", "2");
        params.put("ua", (Object)WalletUtil.getUA(this));
        // With no stored session value the cookie becomes just "BDUSS=".
        params.put("Cookie", "BDUSS="+SESSION_BDUSS);
    	Protocol protocol  = new Protocol(this,  "https://chong.baidu.com/ebbp/ajax/accountInfo/queryAccountInfo", params,this);
    }
    
    /**
     * Sends the card id as "id" in a POST. The reply is matched in getMessage by this URL.
     */
    public void deleteCardAccountInfo(String cardId) {
    	SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
    	
    	String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
    	String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
    	
    	Map<String , Object> params = new HashMap<String, Object>();
    	params.put("POST_OR_GET", "POST");
    	params.put("id", (Object)cardId);
    	params.put("returnType", "2");
        params.put("mobileType", "2");
        params.put("ua", (Object)WalletUtil.getUA(this));
        params.put("Cookie", "BDUSS="+SESSION_BDUSS);
    	Protocol protocol  = new Protocol(this,  "https://chong.baidu.com/ebbp/ajax/accountInfo/deleteAccountInfoById", params,this);
    }
    
    public void updateCardAccountInfo(String cardId, String resetName) {
    	
    	SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
    	
    	String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
    	String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
    	
    	Map<String , Object> params = new HashMap<String, Object>();
    	params.put("POST_OR_GET", "POST");
    	params.put("id", (Object)cardId);
    	// The alias is URL-encoded as UTF-8 before it is sent; for example, "my card" becomes
    	// "my+card". If encoding throws, no accountAlias entry is added and the request goes out
    	// without it.
    	try {
    		params.put("accountAlias", URLEncoder.encode(resetName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	params.put("returnType", "2");
        params.put("mobileType", "2");
        params.put("ua", (Object)WalletUtil.getUA(this));
        params.put("Cookie", "BDUSS="+SESSION_BDUSS);
    	Protocol protocol  = new Protocol(this,  "https://chong.baidu.com/ebbp/ajax/accountInfo/updateAccountInfo", params,this);
    }
    
    /**
     * Update and delete replies trigger a new query whatever their body says, so the list is
     * reloaded even after a failed rename or delete. A query reply is handled only when its body
     * passes WalletUtil.isNotNullAndEmpty.
     */
    @Override
    public void getMessage(String infomation, String url) {
		if (url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/updateAccountInfo")
				|| url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/deleteAccountInfoById")
				) {
			getQueryAccountInfo();
		}
    	if (url.equals("https://chong.baidu.com/ebbp/ajax/accountInfo/queryAccountInfo")
				&& WalletUtil.isNotNullAndEmpty(infomation)) {
			
			Gson gson = new Gson();

			List<Map<String, Object>> cardList = null;
			try {
				// A body that is no JSON, a missing "content" or "list", or a shape that fails the
				// casts, becomes an empty list, so the empty-state layout is shown instead of a
				// crash. A "content" without "list" yields null and takes the same branch.
				Map<String, Object> resultMap = gson.fromJson(infomation, new TypeToken<Map<String, Object>>() {}.getType());
				cardList = (List<Map<String, Object>>)((Map<String, Object>)resultMap.get("content")).get("list");
			} catch (Exception e) {
				cardList = new ArrayList<Map<String,Object>>();
			}
			
			// The size check is on the raw list before filtering, so a reply whose entries are all
			// other card types still shows the list, with no rows, rather than the empty-state
			// layout.
			if (cardList != null && cardList.size() > 0) {
				wallet_unaddcard_rel.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				adapter.setData(convertToCardList(cardList));
				adapter.notifyDataSetChanged();
				// The adapter is set again after every successful query, so the list view always
				// shows the current data.
				mPullRefreshListView.setAdapter(adapter);
			} else {
				wallet_unaddcard_rel.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		}

	}


   /**
    * Keeps only entries whose cardType is "builtInCard". For example, a list of one built-in entry
    * and one entry of another type yields a single DeviceCardInfo. The copied fields are zone, id,
    * accountAlias and accountNo, which become the city, id, name and number. Each of these fields
    * must be a JSON string or absent: Gson turns JSON numbers into Double, which the String casts
    * would reject, and this method runs outside the parsing try block.
    */
   public List<DeviceCardInfo> convertToCardList(List<Map<String, Object>> cardList) {
		
		List<DeviceCardInfo> deviceCardInfos = new ArrayList<DeviceCardInfo>();
		
		for (Map<String, Object> map : cardList) {
			
			String cardType = (String) map.get("cardType");
			if (cardType != null && "builtInCard".equals(cardType)) {
				
				DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
				deviceCardInfo.setCardCityName((String)map.get("zone"));
				deviceCardInfo.setCardId((String)map.get("id"));
				deviceCardInfo.setCardName((String)map.get("accountAlias"));
				deviceCardInfo.setCardNum((String)map.get("accountNo"));
				deviceCardInfo.setCardType(cardType);
				
				deviceCardInfos.add(deviceCardInfo);
			}
		}
		return deviceCardInfos;
	}

    /**
     * Paired with the onPause call below, so the analytics agent records how long the screen stays
     * in the foreground.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

  
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 

	/**
	 * Only the title bar's left area is handled. The right button has this listener too, but stays
	 * hidden.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(title_left)){
			onBackPressed();
		}
	}
	/**
	 * Both the back key and the left title button leave the screen through this method.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
