/*
 * Lets the user enter an activation code for an activity and, if the server accepts it, opens that
 * activity's progress screen. intiview reads the title and activity id from the launching intent
 * and wires the two buttons. onClick sends the code, token, id and app version through Protocol.
 * Protocol calls back getMessage, which picks the reply handler by comparing type with the request
 * URL. A non-empty myActId in the reply opens LeftTaskMomentTaskActivity with status "1", and this
 * screen closes.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftTaskDetailCodeActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private EditText task_code_input_id;
	private TextView task_code_input_submit;
	/**
	 * Default title, normally replaced in intiview by the "title_text" extra.
	 */
	private String repeatContent="";
	private TextView title_middle_textview;
	private LinearLayout title_left;
	/**
	 * Activity id from the "id" extra, sent as actId with the code.
	 */
	private String id;
	private TextView plan_goal_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_activity_task_detail_actived);
		intiview();
	}

	private void intiview() {
		repeatContent="环绕公园步行计划";	
		if(getIntent() != null) {
			// getStringExtra gives null when the extra is absent, so the default text above only
			// survives when there is no intent.
			repeatContent= getIntent().getStringExtra("title_text");
			id = getIntent().getStringExtra("id");
		}
		
		title_middle_textview  = (TextView) findViewById(R.id.title_middle_textview );
		title_middle_textview.setText(repeatContent);
		
		task_code_input_id = (EditText) findViewById(R.id.task_code_input_id);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);				
		task_code_input_submit = (TextView)findViewById(R.id.task_code_input_submit);
		task_code_input_submit.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.task_code_input_submit://激活码提交请求
			// Only a non-empty code is sent; an empty field shows a toast and makes no request.
			if(task_code_input_id.getText().toString().length()>0){
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessToken", Util.getToken(LeftTaskDetailCodeActivity.this));
				map.put("actId", id);//活动id
				map.put("activityCode", task_code_input_id.getText().toString());
				map.put("version", Util.getAppVersionName(this));
				map.put("language", "CN");
				// The reply arrives later in getMessage; nothing on this screen changes until
				// then.
				new Protocol(this, "http://api.service.example/service-web/activity/startactivity", map, this);
			}else{
				Util.Toast(LeftTaskDetailCodeActivity.this,"激活码不能为空！");
			}
			break;
		default:
			break;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void getMessage(String infomation, String type) {
		// A null or empty reply is ignored, and the user stays on this screen.
		if(infomation != null && infomation.length() > 0){
			if(type.equals("http://api.service.example/service-web/activity/startactivity")){//提交激活码返回

				try {
					JSONObject object = new JSONObject(infomation);
					// getString throws JSONException when myActId is missing, which closes the
					// screen in the catch; an empty myActId leaves it open.
					String myActId = object.getString("myActId");
					if (myActId.length() > 0) {
						Intent intent = new Intent(LeftTaskDetailCodeActivity.this, LeftTaskMomentTaskActivity.class);
						intent.putExtra("task_status", "1");
						intent.putExtra("id",myActId);
						startActivity(intent);
						// Closing here means going back from the next screen skips the code entry.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
				
				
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
