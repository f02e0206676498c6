/*
 * Inflates the corporation screen and looks up its list view; as a Protocol callback its
 * getMessage takes no action on any response.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;

public class CorporationActivity extends Activity implements Protocol.CallBack{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corporationactivity);
		ListView listview=(ListView) findViewById(R.id.listview);
	}

	/**
	 * Receives the response body and request URL that Protocol.CallBack supplies; neither is used.
	 */
	@Override
	public void getMessage(String infomation, String url) {
		
	}

}
