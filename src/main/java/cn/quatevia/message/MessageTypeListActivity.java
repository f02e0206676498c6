/*
 * Lists the user's message categories, fetched once when the screen opens and shown without
 * pull-to-refresh. init clears the stored new-message flag, binds the adapter and sends the
 * request. The typeList handler parses each category into mList. Tapping a row either opens
 * MessageListActivity_ for that category or, for type 7, posts an event to the main screen and
 * closes this one.
 */
package cn.quatevia.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEmptyView;
import cn.quatevia.event.MessageToMainEvent;
import cn.quatevia.message.adapter.MessageTypeListAdapter;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.MessageTypeInfo;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_message_list)
public class MessageTypeListActivity extends BaseActivity implements NaviBarCallback{
	static final String TAG = MessageTypeListActivity.class.getName();

	@ViewById(R.id.message_refresh_list_view)
	PullToRefreshListView messageListView;
	@ViewById(R.id.navi)
	NaviBar naviBar;
    @ViewById(R.id.message_empty)
    SSEmptyView ssEmptyView;
	@ViewById(R.id.message_list_main_layout)
	LinearLayout mainPage;
	@Pref UserPref_ userPref;
	
	MessageTypeListAdapter mAdapter;
	public List<MessageTypeInfo> mList = new ArrayList<MessageTypeInfo>();
	
	
	@AfterViews
	void init(){
		// Records an analytics event each time init runs.
		MobclickAgent.onEvent(this, "messagelist_click","点击通知详情");
		naviBar.setCallback(this);
		// Clears the stored new-message flag as soon as the category list opens, before the reply
		// arrives.
		userPref.isHaveMessage().put(false);
		mAdapter = new MessageTypeListAdapter(this, mList);
		messageListView.setAdapter(mAdapter);
		messageListView.setOnItemClickListener(messageItemClickListeneer);
		// Pulling is disabled, so the single request below is the only load. The handler appends
		// without clearing and relies on that.
		messageListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ProtocolUtil.pushTypeList(this, typeList, userPref.accessToken().get());
	}
	
	
	AdapterView.OnItemClickListener messageItemClickListeneer = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MessageTypeInfo info= (MessageTypeInfo) parent.getAdapter().getItem(position);
			// setHint receives position minus one, while the item is read from parent's adapter at
			// the unshifted position, so the two indices differ by one.
			mAdapter.setHint(position-1);
			mAdapter.notifyDataSetChanged();
			// info.type is never null here, because the handler adds only entries with a non-empty
			// type. Every type but 7 opens the per-category list and passes the extras that list
			// reads as title and typeCode.
			if (!info.type.equals("7")) {
				Intent intent = new Intent(MessageTypeListActivity.this, MessageListActivity_.class);
				intent.putExtra("title", info.title);
				intent.putExtra("typeCode", info.type);
				startActivity(intent);
			}else{
				Util.eventPost(new MessageToMainEvent(1));
				finish();
			}
		}
	};
	
    BaseMessageHandler typeList = new BaseMessageHandler() {
        
        @Override
        protected void handleResp(JSONObject resp) {
            if (resp.has("msgTypeList")) {
                try {
                    JSONArray ja = resp.getJSONArray("msgTypeList");
                    MessageTypeInfo mpi = new MessageTypeInfo();
                    for (int i = 0; i < ja.length(); i++) {
                        MessageTypeInfo info = new MessageTypeInfo();
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("typeName")) {
                            info.title = jo.getString("typeName");
                        }
                        if (jo.has("updateTime")) {
                            // updateTime arrives in seconds and is scaled to milliseconds before
                            // formatting.
                            info.time = Util.messageTime(jo.getLong("updateTime")*1000);
                        }
						if (jo.has("unreadCount")) {
							info.hint = jo.getInt("unreadCount");
						}
                        if (jo.has("latestMessage")) {
                            info.content = jo.getString("latestMessage");
                        }
                        if (jo.has("logo")) {
                            info.image = jo.getString("logo");
                        }
                        if (jo.has("typeCode")) {
                            info.type = jo.getString("typeCode");
                        }
						// Entries whose type code is missing or empty are skipped, and so are
						// entries of type 6.
						if (!TextUtils.isEmpty(info.type) && !info.type.equals("6")) {
                        mList.add(info);
						}
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
           // The empty view is set only when no category was kept, which includes a reply with no
           // msgTypeList.
           if (mList.size() == 0) {
        	   messageListView.setEmptyView(ssEmptyView);
           }
        }
    };
	

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }
}
