/*
 * Collects enterprise membership details and submits an apply request before handing off to the
 * SMS-code step. Corporation, subsidiary and department are chosen in a cascade: tapping a row
 * fetches the corporation or subsidiary list, and getMessage shows it in a dialog whose item click
 * stores the chosen name and id in fields. Department choices come from the selected subsidiary's
 * data, held in two parallel arrays, so no request is made for them. When apply succeeds,
 * RegisterActivity opens in enterprise mode with the mobile number.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.adapter.CorporationAdapter;
import com.callavo.flyfuring.adapter.DepartmentsAdater;
import com.callavo.flyfuring.adapter.SubsidiaryListAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Corporation;
import cn.quatevia.object.Corporations;
import cn.quatevia.object.Subsidiaries;
import cn.quatevia.object.Subsidiary_list;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisteredEnterpriseActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private LinearLayout title_left;
	private TextView title_middle_textview;
	private RelativeLayout corporation,subsidiary,departments;
	private TextView corporation_tv,subsidiary_tv,departments_tv,acquire_code;
	/**
	 * Ids of the current selections; all three must be set before the apply request is sent.
	 */
	private String corporationid = null;
	private String subsidiaryId = null;
	private String departmentId = null;
	private EditText corporationCode,name,mobile;
	/**
	 * department holds names and departmentid the ids at the same index; both are rebuilt whenever
	 * a subsidiary is picked.
	 */
	private String[] department;
	private String[] departmentid;
	boolean boolFirstClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeredenterprise);
		findview();
	}
	private void findview(){
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("企业用户注册");
		corporation = (RelativeLayout) findViewById(R.id.corporation);
		subsidiary = (RelativeLayout) findViewById(R.id.subsidiary);
		departments = (RelativeLayout) findViewById(R.id.departments);
		departments.setOnClickListener(this);
		corporation.setOnClickListener(this);
		subsidiary.setOnClickListener(this);
		corporation_tv = (TextView) findViewById(R.id.corporation_tv);
		subsidiary_tv = (TextView) findViewById(R.id.subsidiary_tv);
		departments_tv = (TextView) findViewById(R.id.departments_tv);
		corporationCode = (EditText) findViewById(R.id.corporationCode);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		acquire_code = (TextView) findViewById(R.id.acquire_code);
		acquire_code.setOnClickListener(this);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onClick(View v) {
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.title_left_botton:
			Intent intent = new Intent(this,RegisterEPActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.acquire_code:
			if(!boolFirstClick){
				String cc = corporationCode.getText().toString();
				String mm = mobile.getText().toString();
				String nn = name.getText().toString();
				
				// Every text field and all three selections must be filled; any gap only shows a
				// toast.
				if(cc.equals("") || cc == null || mm.equals("") || mm == null||nn.equals("")||nn == null || corporationid == null || subsidiaryId == null|| departmentId== null){
					Util.Toast(this, "请填写完整资料！");
				}else{
					// The button stays disabled and grayed until the apply reply; only the failure
					// branch in getMessage re-enables it, since success leaves this screen.
					acquire_code.setClickable(false);
					acquire_code.setBackgroundResource(R.drawable.rounded_gray);
					map.put("corporationCode", cc);
					map.put("corporationId", corporationid);
					map.put("subsidiaryId", subsidiaryId);
					map.put("departmentId", departmentId);
					map.put("name", nn);
					map.put("mobile", mm);
					new Protocol(this, "http://api.app.example/app-web/corporationUser/apply", map, this);
				}
			}
			break;
		// The corporation list is fetched anew on every tap; the dialog appears only when the
		// reply arrives.
		case R.id.corporation:
			map.put("version", Util.getAppVersionName(RegisteredEnterpriseActivity.this));
			map.put("language",  "CN");
			new Protocol(this, "http://api.app.example/app-web/corporation/list", map, this);
			break;
		case R.id.subsidiary:
			// Subsidiaries are listed per corporation, so a corporation must be picked first.
			if(corporationid == null || corporationid.equals("")){
				Util.Toast(this, "请选择一个公司！");
			}else{
				map.put("corporationId", corporationid);
				map.put("version", Util.getAppVersionName(RegisteredEnterpriseActivity.this));
				map.put("language",  "CN");
				new Protocol(this, "http://api.app.example/app-web/subsidiary/list", map, this);
			}
			break;
		case R.id.departments:
			// Department names are already local; until a subsidiary with departments is picked,
			// the tap does nothing.
			if(department != null && department.length>0){
				final Dialog dialog = new Dialog(this);
				dialog.getWindow();
				// Window features must be requested before setContentView, hence this order.
				dialog.requestWindowFeature(1);
				dialog.setContentView(R.layout.corporationactivity);
				ListView vieww = (ListView) dialog.findViewById(R.id.listview);
				DepartmentsAdater adater = new DepartmentsAdater(this, department);
				vieww.setAdapter(adater);
				vieww.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked position; the same index picks the name and the id
						// from the parallel arrays.
						departments_tv.setText(department[arg2]);
						departmentId = departmentid[arg2];
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void getMessage(String infomation, String url) {
		// Replies are dispatched by request URL; null or empty bodies are ignored, which for apply
		// leaves the button disabled.
		if(infomation !=null && infomation.length()>0){
			if(url.equals("http://api.app.example/app-web/corporation/list")){
				// Gson maps the body onto Corporation; its corporations list feeds both the
				// adapter and the click handler, so list positions match indices.
				final Corporation c = new Gson().fromJson(infomation, new TypeToken<Corporation>(){}.getType());
				
				final Dialog dialog = new Dialog(this);
				dialog.getWindow();
				dialog.requestWindowFeature(1);
				dialog.setContentView(R.layout.corporationactivity);
				ListView vieww = (ListView) dialog.findViewById(R.id.listview);
				CorporationAdapter adapter = new CorporationAdapter(this, c.corporations);
				vieww.setAdapter(adapter);
				vieww.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Corporations msgs = c.corporations.get(arg2);
						corporation_tv.setText(msgs.name);
						corporationid = msgs.id;
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			if(url.equals("http://api.app.example/app-web/subsidiary/list")){
				// Same pattern for subsidiaries: the adapter takes the whole parsed object, while
				// the click reads sa.subsidiaries by position.
				final Subsidiary_list sa = new Gson().fromJson(infomation,new TypeToken<Subsidiary_list>(){}.getType());
				final Dialog dialog = new Dialog(this);
				dialog.getWindow();
				dialog.requestWindowFeature(1);
				dialog.setContentView(R.layout.corporationactivity);
				ListView vieww = (ListView) dialog.findViewById(R.id.listview);
				SubsidiaryListAdapter adapter = new SubsidiaryListAdapter(this, sa);
				vieww.setAdapter(adapter);
				vieww.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Subsidiaries sub = sa.subsidiaries.get(arg2);
						subsidiary_tv.setText(sub.name);
						subsidiaryId = sub.id;
						// Copies the subsidiary's departments into fresh arrays so the departments
						// row can show them without a request; a subsidiary with no departments
						// yields empty arrays, and the row then does nothing.
						department = new String[sub.departments.size()];
						departmentid = new String[sub.departments.size()];
						for (int i = 0; i < sub.departments.size(); i++) {
							department[i] = sub.departments.get(i).name;
							departmentid[i] = sub.departments.get(i).id;
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			if(url.equals("http://api.app.example/app-web/corporationUser/apply")){
				// The raw body is searched for the substring c001 without parsing; any reply
				// lacking it opens RegisterActivity with ph "0" and the typed mobile, which skips
				// to the code page.
				if(!infomation.contains("c001")){
					Intent intent1 = new Intent(this,RegisterActivity.class);
					intent1.putExtra("ph", "0");
					intent1.putExtra("sjh", mobile.getText().toString());
					startActivity(intent1);
					finish();
				}else{
					// Re-enables the apply button so the user can change the details and retry.
					acquire_code.setClickable(true);
					acquire_code.setBackgroundResource(R.drawable.rounded_change);
				}
			}
		}
	}
}
