/*
 * Shows a four-page introductory ViewPager built from decoded drawable bitmaps. The bitmaps are
 * kept in a static array so onDestroy can recycle them. Tapping the last page records firststart1
 * in the "phone" preferences, opens SlidingActivity and closes this screen. getMessage handles the
 * bound-device list reply: it reads deviceAddress and deviceSerial from each devices entry and
 * toasts when either is empty. If the final entry's address is non-empty, it is saved together
 * with that entry's serial under the "accessToken" preferences.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.ViewPagerAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends Activity implements OnClickListener,
		OnPageChangeListener, Protocol.CallBack {
	private ViewPager vp;
	private static final int pics[] = { R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4};
	/**
	 * Static, so every instance of the activity shares these four slots; its length must match
	 * pics.
	 */
	private static final Bitmap[] bitmap=new Bitmap[4];
	private List<View> views;
	private int currentIndex;
	private ViewPagerAdapter vpAdapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Hold the values from the last entry of the device list; null until a reply is parsed.
	 */
	private String blindDeviceId=null;
	private String deviceSerial=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		initview();
	}

	/**
	 * 初始化data数据
	 */
	private void initview() {
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			BitmapFactory.Options opt = new BitmapFactory.Options();    
			opt.inPreferredConfig = Bitmap.Config.ALPHA_8;      
			opt.inPurgeable = true;      
			opt.inInputShareable = true;        
			          
			//获取资源图片    
			InputStream is = getResources().openRawResource(pics[i]);    
			bitmap[i]=BitmapFactory.decodeStream(is,null,opt);  
			iv.setImageBitmap(bitmap[i]);
			views.add(iv);
			// Only the fourth page leaves the guide; the earlier pages react to swipes alone.
			if (i == 3){
				iv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						SharedPreferences sp = getSharedPreferences("phone",MODE_PRIVATE);
						
						Intent intent = new Intent(IndexActivity.this,SlidingActivity.class);
						Editor e = sp.edit();
						// The flag is written with commit before SlidingActivity starts, so it is
						// already stored when the next screen reads it.
						e.putBoolean("firststart1", true);
						e.commit();
						startActivity(intent);
						finish();
					}
				});
			}
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}
	
	private void initDots() {
	}

	private void setCurView(int position) {
		// Ignores positions outside the picture range, e.g. 4 or -1 with four pictures.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold a page index as an Integer; a missing tag would
		// make this cast fail.
		int position = (Integer) v.getTag();
		setCurView(position);
	}
	
	@Override
	public void getMessage(String infomation, String url) {
		try {
			// Only replies from the bound-device list request are handled; other replies are
			// ignored.
			if(url.equals("http://api.bandcloud.example/band-web/device/listbinddevice")){
			if (MyStringUtils.isNotNullAndEmpty(infomation)) {
				// 解析返回数据
				JSONObject jsonobject = new JSONObject(infomation);
				JSONArray deviceArray = null;
				try{
					// A missing or non-array "devices" value throws, which is caught so
					// deviceArray stays null and blindDeviceId is cleared below.
					deviceArray  = (JSONArray) jsonobject.get("devices");
				}catch(Exception e){
					
				}
				if(deviceArray != null){
					for (int i = 0; i < deviceArray.length(); i++) {
						JSONObject adJsonObject = deviceArray.getJSONObject(i);
						blindDeviceId = adJsonObject.getString("deviceAddress");
						deviceSerial=adJsonObject.getString("deviceSerial");
						// Each entry overwrites the fields, so after the loop they hold the last
						// device. An entry lacking either value triggers the toast.
						if(MyStringUtils.isNotNullAndEmpty(blindDeviceId) && MyStringUtils.isNotNullAndEmpty(deviceSerial)){
						
						
							}else{
							Util.Toast(this, "当前手环被IOS绑定，请重新绑定手环");
						}
					}
					}else{
						blindDeviceId = null;
					}
				}
			// The save depends only on the address, so a serial that is empty or null is stored
			// alongside it.
			if(MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
	  			SharedPreferences mSharedPreferencesBlind = getSharedPreferences("accessToken", MODE_PRIVATE);// 创建引用数据文件
				Editor edit = mSharedPreferencesBlind.edit();
				edit.putString("blindDeviceId", blindDeviceId);
				edit.putString("deviceSerial", deviceSerial);
				edit.commit();
			} 
			
		  }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
	// The null check covers slots whose decode failed or that were never filled.
	for(int i=0;i<4;i++){
		if(null!=bitmap[i]&&!bitmap[i].isRecycled()){
			bitmap[i].recycle();
		}
	}
		super.onDestroy();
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
