/*
 * Shows the history of health index results. On creation it adds a header row to the list and asks
 * Protocol for page 1 with up to 20 records. getMessage parses the JSON reply with Gson into
 * HealthNum and fills the list from its healthNums. The back key and the title-left button both
 * reopen HealthyActivity and close this screen, while ok only closes it.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.adapter.HealthyListAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.HealthNum;
import cn.quatevia.object.HealthNums;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HealthyListActivity extends Activity implements OnClickListener,Protocol.CallBack {
	private LinearLayout  title_left;
	private TextView title_text,ok;
	private ListView listview;
	private HealthyListAdapter adapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.healthylistactivity);
		findview();
	}
	private void findview() {
		ImageView view=(ImageView) findViewById(R.id.boss);
	    BitmapFactory.Options opt = new BitmapFactory.Options();    
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;      
	    opt.inPurgeable = true;      
	    opt.inInputShareable = true;        
	          
	    //获取资源图片    
	    InputStream is = getResources().openRawResource(R.drawable.background);    
	    view.setImageBitmap(BitmapFactory.decodeStream(is,null,opt));  
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("身体健康指数检测");
		listview=(ListView) findViewById(R.id.list);
	    View view1 = LayoutInflater.from(this).inflate(R.layout.healthylisthead, null);
	    // The header is added before any adapter is set, which older ListView versions require.
	    listview.addHeaderView(view1);
	    ok=(TextView) findViewById(R.id.ok);
	    ok.setOnClickListener(this);
		Date();
	}
	private void Date() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("pageNo", "1");
		// Only the first page of 20 is ever requested; nothing here asks for later pages.
		map.put("pageSize", "20");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		// The reply for this request arrives in getMessage through the callback passed last.
		Protocol put=new Protocol(this,"http://api.bandcloud.example/band-web/health/queryhishealthnum", map,this);
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is consumed here so it reopens the entry screen instead of just closing; other keys
		// get the default handling.
		boolean is = false; 
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	loginfinish();
        	is=true;
         }else {
        	 is = super.onKeyDown(keyCode, event); 
		}
         return is;
    }
	private void loginfinish() {
		Intent intent=new Intent(HealthyListActivity.this,HealthyActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			loginfinish();
			break;
		case R.id.ok:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void getMessage(String infomation, String url) {
		if (infomation != null && infomation.length() > 0) {
			// The TypeToken gives Gson the exact target type HealthNum for the reply.
			HealthNum healthNum = new Gson().fromJson(
					infomation, new TypeToken<HealthNum>() {
					}.getType());
			ArrayList<HealthNums> healthNums=healthNum.healthNums;
			// An empty result leaves the ListView without a new adapter, keeping whatever was
			// shown before.
			if(healthNums.size()>0){
				adapter=new HealthyListAdapter(HealthyListActivity.this,healthNums);
				listview.setAdapter(adapter);
			}
		} 
	}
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
}
