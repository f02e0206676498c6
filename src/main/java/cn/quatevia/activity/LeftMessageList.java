/*
 * Shows the user's messages of one type in a pull-to-refresh list and opens a message's detail
 * page on tap. The message type comes from the launching intent. Date builds a request for the
 * first 40 messages, and Protocol returns the response to getMessage. getMessage parses it with
 * Gson into a Push object and installs a new adapter over its msgList. Tapping a row may lower the
 * count kept on MainApp and opens the detail page in a web view.
 */
package cn.quatevia.activity;

import cn.quatevia.user.WebViewActivity_;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.MassageAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Push;
import cn.quatevia.MainApp;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息列表
 */
public class LeftMessageList extends Activity implements View.OnClickListener, Protocol.CallBack {

    private TextView title_text;
    private LinearLayout title_left;
    private TextView title_right;
    private PullToRefreshListView mPullRefreshListView;
    private MassageAdapter adapter;

    /**
     * The last parsed response. The row click listener reads msgList from this field at tap time,
     * so a later refresh changes what those taps see.
     */
    private Push massge;
    /**
     * Taken from the msgType extra. It is null when the extra is absent and is sent in the request
     * as it stands.
     */
    private String msgType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leftmessagelist);
        findview();
    }

    private void findview() {

        Intent intent = getIntent();
        if (intent != null) {
            msgType = intent.getStringExtra("msgType");
        }

        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("消息");

        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button);
        title_right.setText("设置");
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(this);

        mPullRefreshListView= (PullToRefreshListView) findViewById(R.id.books_listView_main);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setReleaseLabel("放开检测刷新...");
        mPullRefreshListView.setPullLabel("正在准备刷新...");
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the bottom reloads the same first page, not the next one.
                Date();
            }
        });
        Date();
    }

    /**
     * 网络请求数据
     */
    private  void Date(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", Util.getToken(this));
        map.put("msgType", msgType);
        map.put("msgReadStatus","");
        map.put("isSettingRead", "true");
        // Always asks for page 1 with a page size of 40.
        map.put("pageNo", "1");
        map.put("pageSize", "40");
        map.put("version", Util.getAppVersionName(this));
        map.put("language", "CN");
        new Protocol(this, "http://api.fitband.example/band-web/msg/listusermsg", map,this);
    }

    @Override public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_botton:
                finish();
                break;
            case R.id.title_right_button:
                intent = new Intent(LeftMessageList.this, RightSettingMessageActivity.class);
                startActivity(intent);
                break;

        }
    }
    @Override public void getMessage(String infomation, String url) {
        // The refresh spinner is ended before any checks, so an empty response still clears it.
        mPullRefreshListView.onRefreshComplete();
        if(infomation!=null&&infomation.length()>0){
            if (url.equals("http://api.fitband.example/band-web/msg/listusermsg")) {
                // The anonymous TypeToken subclass gives Gson the Push type to build.
                massge = new Gson().fromJson(infomation,
                        new TypeToken<Push>() {
                        }.getType());
                if (massge.msgList != null) {
                    // For each response whose msgList is not null, a new adapter and click
                    // listener are installed on the inner ListView.
                    adapter = new MassageAdapter(this, massge.msgList);
                    ListView actualListView = mPullRefreshListView.getRefreshableView();
                    actualListView.setAdapter(adapter);
                    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position - 1 skips the header row that the list reports at position
                            // 0, so the tapped row lines up with msgList.
                            String ms=massge.msgList.get(position-1).msgStat;
                            // Any status other than "1", including null, lowers the count on
                            // MainApp by one. valueOf is the static Integer method, so the count
                            // is simply read and reduced.
                            if(!"1".equals(ms)){
                                MainApp ss=(MainApp)getApplicationContext();
                                Integer integer = ss.pushMessageSu.valueOf(ss.pushMessageSu);
                                ss.pushMessageSu=integer-1;
                            }
                            Intent i=new Intent(LeftMessageList.this,WebViewActivity_.class);
                            // The detail page is addressed by appending the message's msgId as a
                            // query parameter.
                            i.putExtra("url","http://api.fitband.example/band-web/msg/msgdetail"+"?msgId="+massge.msgList.get(position-1).msgId);
                            i.putExtra("title","消息");
                            startActivity(i);
                        }
                    });

                }
            }
        }
    }

    /**友盟统计**/
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
