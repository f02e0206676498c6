/*
 * Shows one category of pushed messages as a pull-to-refresh list that loads from the server 20
 * items at a time. init sends the first request, pulling down calls refresh, and pulling up calls
 * loadMore. Every reply lands in getMessageListHanlder, which parses the items into mList and
 * redraws the adapter. The handler shares isRefresh, count and tempTime with those two methods, so
 * each request must set them before it is sent.
 */
package cn.quatevia.message;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEmptyView;
import cn.quatevia.message.adapter.MessageListAdapter;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.MessagePushInfo;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity implements NaviBarCallback{

	static final String TAG = MessageListActivity.class.getName();

	@ViewById(R.id.message_refresh_list_view)
	PullToRefreshListView messageListView;
	@ViewById(R.id.navi)
	NaviBar naviBar;
	@Extra
	String title;
	@Extra
	String typeCode;
	@ViewById(R.id.message_list_main_layout)
	LinearLayout mainPage;
	@Pref
	UserPref_ userPref;
	@ViewById(R.id.message_empty_list)
	SSEmptyView ssEmptyView;

	MessageListAdapter mAdapter;

	/**
	 * Page size sent with every request.
	 */
	final int num = 20;
	/**
	 * Offset for the next page. It counts every item the server returned, including ones dropped
	 * by the subject filter, so it stays aligned with the server's list rather than with mList.
	 */
	int count = 0;
	/**
	 * Set by refresh and cleared by loadMore; when true, the next reply replaces mList instead of
	 * appending to it. It starts false, so the first load from init appends to the empty list.
	 */
	private boolean isRefresh;
	public List<MessagePushInfo> mList = new ArrayList<MessagePushInfo>();
	
	//日期
	private long tempTime = 0;

	@AfterViews
	void init() {
		naviBar.setCallback(this);
		naviBar.setTitle(title);
		mAdapter = new MessageListAdapter(this, mList);
		messageListView.setAdapter(mAdapter);
		messageListView.setMode(PullToRefreshBase.Mode.BOTH);
		messageListView.setOnRefreshListener(refreshListener);
		
		ProtocolUtil.pushList(this, getMessageListHanlder, userPref.accessToken().get(), typeCode, num, 0);
	}

	BaseMessageHandler getMessageListHanlder = new BaseMessageHandler() {

		@Override
		protected void handleResp(JSONObject resp) {
			// The spinner is stopped first so that it ends even when the reply carries no msgList.
			messageListView.onRefreshComplete();
			if (isRefresh){
				mList.clear();
				mAdapter.notifyDataSetChanged();
				count=0;
			}
			if (resp.has("msgTypeName")) {
				try {
					naviBar.setTitle(resp.getString("msgTypeName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (resp.has("msgList")) {
				try {
					JSONArray ja = resp.getJSONArray("msgList");
					MessagePushInfo mpi = new MessagePushInfo();
					count +=ja.length();
					for (int i = 0; i < ja.length(); i++) {
						MessagePushInfo info = new MessagePushInfo();
						JSONObject jo = ja.getJSONObject(i);
						if (jo.has("msgStyle")) {
							info.msgStyle = jo.getString("msgStyle");
						}
						//按5分钟提示时间
						if (jo.has("publishTime")){
							// A time label is shown only when an item is more than five minutes
							// from the previous one. For example, publishTime values of 1000 and
							// 1200 seconds differ by 200000 ms, which is under 300000, so the
							// second item gets no label. tempTime carries over between pages and
							// only refresh resets it, so the first item after a refresh is always
							// labelled.
							if (tempTime != 0) {
								long publishTime = jo.getLong("publishTime") * 1000;
								if (Math.abs(publishTime - tempTime)> 5*60*1000) {
									info.publishTime = Util.messageTime(jo.getLong("publishTime") * 1000);
								}
							}else{
								info.publishTime = Util.messageTime(jo.getLong("publishTime") * 1000);
							}
							tempTime = jo.getLong("publishTime") * 1000;
							info.date = Util.messageDate(tempTime);
							
						}
						if (jo.has("msgImage")) {
							info.msgImage = jo.getString("msgImage");
						}
						if (jo.has("msgSubject")) {
							info.msgSubject = jo.getString("msgSubject");
						}
						if (jo.has("msgSummary")) {
							info.msgSummary = jo.getString("msgSummary");
						}
						if (jo.has("link")) {
							info.link = jo.getString("link");
						}
						if (jo.has("data")) {
							info.data = jo.getString("data");
						}
						// 过滤过短或JSON格式的标题
						if (!TextUtils.isEmpty(info.msgSubject) && info.msgSubject.length() > 8 && !info.msgSubject.startsWith("[{\"")) {
							mList.add(info);
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The empty view is attached only when no item survived, and this check runs after any
			// refresh clear above.
			if (mList.size() == 0) {
				messageListView.setEmptyView(ssEmptyView);
			}
		}
	};

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
		
	};
	
	void loadMore(){
		isRefresh = false;
		// Requests the page starting at count, so the reply is appended to what is already shown.
		ProtocolUtil.pushList(this, getMessageListHanlder, userPref.accessToken().get(), typeCode, num, count);

	}
	
	void refresh(){
		// Zeroing tempTime makes the first reloaded item show its time. The offset goes back to 0,
		// and count itself is reset in the handler when the reply arrives.
		tempTime = 0;
		isRefresh = true;
		ProtocolUtil.pushList(this, getMessageListHanlder, userPref.accessToken().get(), typeCode, num, 0);

	}
}
