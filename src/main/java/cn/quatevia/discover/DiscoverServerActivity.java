/*
 * Shows a grid of third-party services. onInit records an analytics event, requests the service
 * list with the stored access token, and binds DiscoverServerAdapter to the thirdApps list.
 * GetServerListHandler later appends parsed entries to that same list object and notifies the
 * adapter, so the handler and the adapter share the list by reference. A tap on a cell either
 * launches one specific installed app (or offers to download it through a yes/no dialog) or opens
 * an enabled entry's url in WebViewActivity_.
 */
package cn.quatevia.discover;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.GridView;

import cn.quatevia.BaseActivity;
import cn.quatevia.BaseDownLoadApk;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.ThirdApps;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;

import com.calnenix.baiduwallet.network.WalletUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_discover_server)
public class DiscoverServerActivity extends BaseActivity implements
		NaviBarCallback {

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.server_gridview)
	GridView serverGridView;

	@Pref
	UserPref_ userPref;

	static final String TAG = DiscoverServerActivity.class.getName();

	/**
	 * The list is shared with the adapter, so it must be changed in place and never replaced. It
	 * holds parsed entries plus padding placeholders with status 9.
	 */
	List<ThirdApps> thirdApps = new ArrayList<ThirdApps>();

	DiscoverServerAdapter discoverServerAdapter;

	GetServerListHandler getServerListHandler = new GetServerListHandler();

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
	}

	@Override
	public void onLeftBtnClick() {
		this.finish();
	}

	@AfterViews
	void onInit() {
		MobclickAgent.onEvent(this, "discover_service_click", "发现服务详情");
		naviBar.setCallback(this);
		// Asynchronous. The handler appends without clearing the list, which relies on this being
		// the only request onInit makes.
		ProtocolUtil.getServerList(this, getServerListHandler,userPref.accessToken().get());

		discoverServerAdapter = new DiscoverServerAdapter(this, thirdApps);
		serverGridView.setAdapter(discoverServerAdapter);
	}

	@ItemClick(R.id.server_gridview)
	void clickItem(int pos) {
		// pos indexes thirdApps directly. A placeholder has a null name and status 9, so neither
		// branch below runs, and status 1 entries also do nothing.
		ThirdApps app = thirdApps.get(pos);
		if (app != null) {
			// One entry, matched by exact name, launches a native app instead of a web page.
			if (!TextUtils.isEmpty(app.name) && app.name.equals("华兴银行")) {
				String appPkgName="com.ghbank.directbank";
				// Launches the app if its package is installed; otherwise it asks whether to
				// download it.
				if(WalletUtil.isAppInstalled(appPkgName, DiscoverServerActivity.this)){
					try {
						PackageManager packageManager = this.getPackageManager();//包管理类
						Intent intent2 = new Intent();
						intent2.putExtra("openUrl","hxzx30624700://(要传的参数)");//可选参数
						// The intent comes from PackageManager for that package. Any exception is
						// printed and swallowed, so a failed launch does nothing visible.
						intent2 = packageManager.getLaunchIntentForPackage(appPkgName);//根据包名获得该Activity的实例
						startActivity(intent2);
					} catch (Exception e) {
						e.printStackTrace();//如果出现异常则打印出来
					}
				}else{
					// Stored in the field so the shared callback can dismiss this dialog.
					ssDialogYesNo=new SSDialogYesNo(this, callback);
					ssDialogYesNo.setStringTitle("app下载");
					ssDialogYesNo.setStringContent("您尚未安装华兴银行app，是否下载？");
					ssDialogYesNo.setStringCancel("取消");
					ssDialogYesNo.setStringConfirm("确定");
					ssDialogYesNo.show();
				}
			}else if(app.status == 0 && !TextUtils.isEmpty(app.url)){
				Intent  intent =new Intent(this,WebViewActivity_.class);
				intent.putExtra("url", app.url);
				intent.putExtra("title", app.name);
				startActivity(intent);
				// Sends name-specific analytics events after the web view starts; other names send
				// none.
				if(!TextUtils.isEmpty(app.name)){
					if(app.name.equals("车来了")){
						MobclickAgent.onEvent(this, "chelaile_Detail_click", "车来了详情");
					}else if(app.name.contains("凤凰书城")){
						MobclickAgent.onEvent(this, "fenghuangshucheng_Detail_click", "凤凰书城详情");
					}else if(app.name.contains("头条热榜")){
						MobclickAgent.onEvent(this, "toutiaorebang_Detail_click", "头条热榜详情");
					}
				}
			}
		}
	}
	/**
	 * Holds the most recently shown dialog, so both callback methods check it for null before
	 * dismissing.
	 */
	SSDialogYesNo ssDialogYesNo=null;
	SSDialogYesNo.Callback callback=new SSDialogYesNo.Callback() {
		@Override
		public void onConfirm() {
			if(ssDialogYesNo!=null){
				ssDialogYesNo.dismiss();
			}
			// Confirm closes the dialog and then starts a BaseDownLoadApk download of a fixed apk
			// address.
			BaseDownLoadApk baseDownLoadApk=new BaseDownLoadApk(DiscoverServerActivity.this,"http://www.ghbibank.com.cn:8813/ebank/mobile/android.apk?",false);
			baseDownLoadApk.start();
		}
		@Override
		public void onCancel() {
			if(ssDialogYesNo!=null){
				ssDialogYesNo.dismiss();
			}
		}
	};
	private class GetServerListHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			// A non-success reply leaves the list and the grid unchanged.
			if(ProtocolUtil.isSuccess(resp)){
				if(resp.has("thirdApps")){
					try{
						// Every element needs all five keys. A missing key throws JSONException,
						// which ends the loop with the earlier entries kept and skips the padding,
						// but the adapter is still notified.
						JSONArray ja = resp.getJSONArray("thirdApps");
						for(int i = 0; i < ja.length(); i++){
							ThirdApps thirdApp = new ThirdApps();
							thirdApp.icon = ja.getJSONObject(i).getString("icon");
							thirdApp.name = ja.getJSONObject(i).getString("name");
							thirdApp.provider = ja.getJSONObject(i).getString("provider");
							thirdApp.url = ja.getJSONObject(i).getString("url");
							thirdApp.status = ja.getJSONObject(i).getInt("status"); // 0:enabled; 1: disable with 'to be included' msg
							thirdApps.add(thirdApp);
						}
						// pad the list with placeholders to a multiple of 3 for the grid
						int dex = thirdApps.size() % 3;
						if(dex != 0) {
							for(int i = 0; i < 3 - dex; i++){
								ThirdApps app = new ThirdApps();
								// DiscoverServerAdapter checks for status 9 and hides these cells.
								app.status =  9; //hardcode 9 to be used in adppter to differ from normal
								thirdApps.add(app);
							}
						}
						
					} catch(JSONException e){
						e.printStackTrace();
					}
				}
				// Runs even when the "thirdApps" key is absent, so the grid redraws from whatever
				// the list holds.
				discoverServerAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onRightBtnClick() {
	}
	

}
