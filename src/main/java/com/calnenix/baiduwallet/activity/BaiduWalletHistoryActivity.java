/*
 * Shows a paged transaction history for one card: the card passed in the launching intent fills
 * the header, each request fetches the next page of ten orders, and pulling at the list end asks
 * for the following page. getCardHistory advances pageNum and sends the query with the stored
 * session cookie. The reply comes back through getMessage, which parses the order rows, hands them
 * to the shared adapter and scrolls to the position captured in onRefresh. Tapping a row passes
 * its data as JSON to the order detail screen.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardHistoryViewAdapter;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduWalletHistoryActivity extends Activity implements View.OnClickListener, Protocol.CallBack
{
    /**
     * Public and static, so reachable without an instance; each onCreate replaces both this list
     * and the adapter.
     */
    public static PullToRefreshListView mPullRefreshListView=null;
    private LinearLayout title_left;
    private TextView title_left_botton1;
    private TextView title_left_botton2;
    private TextView title_right;
    private TextView title_text;// 中央显示
    private RelativeLayout pay_history_id;

    private String blindDeviceId;// 绑定过的设备id
    private String deviceSerial;// 绑定过的设备序列号
    private String deviceOtherMoney;
    private DeviceCardInfo deviceCardInfo;
    private TextView card_comname_value;
    private String deviceCardId;
    /**
     * Last page number requested; reset to 0 in intview and incremented before each request, so
     * the first query asks for page 1 and getMessage treats pageNum 1 as the first page.
     */
    private Integer pageNum = 0;
    private TextView readcard_stop_id;
    public static WalletMyCardHistoryViewAdapter adapter = null;
    /**
     * Row count captured when a bottom pull fires; getMessage selects this index after appending,
     * so with 10 rows before the pull, row 10 is the first row of the new page.
     */
    Integer lastListSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_mycard_history_activity);
        intview();
    }

    private void intview()
    {
        // May be null when the intent carries no DeviceCardInfo; later uses are guarded by
        // WalletUtil.isNotNullAndEmpty or by disabling the pull.
        deviceCardInfo = (DeviceCardInfo) getIntent().getSerializableExtra("DeviceCardInfo");
        title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);

        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        pay_history_id = (RelativeLayout) findViewById(R.id.pay_history_rel);

        title_text.setText("交易记录");
        TextView card_num_city = (TextView) findViewById(R.id.card_num_city);
        card_comname_value = (TextView) findViewById(R.id.card_comname_value);
        if (WalletUtil.isNotNullAndEmpty(deviceCardInfo))
        {
            // Header shows card number, an asterisk, then the city in parentheses, e.g. number 123
            // and city X give 123*(X).
            card_num_city.setText(deviceCardInfo.getCardNum() + "*(" + deviceCardInfo.getCardCityName() + ")");
            card_comname_value.setText(deviceCardInfo.getCardName());

        }
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", 32768);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.wallet_listView_main);

        adapter = new WalletMyCardHistoryViewAdapter(this, card_comname_value);

        // Only the end of the list can be pulled, so each refresh asks for the next page instead
        // of reloading the first.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");// 刚下拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 刷新时
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // Must be zero before the first getCardHistory call, since that call raises it to 1.
        pageNum = 0;// 初始化
        if (WalletUtil.isNotNullAndEmpty(deviceCardInfo))
        {
            getCardHistory(deviceCardInfo.getCardNum());
        }
        else
        {
            // Without card info no request is sent and pulling is switched off, which also keeps
            // onRefresh from reading the null deviceCardInfo.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getCardHistory(deviceCardInfo.getCardNum());
                // With the mode fixed to PULL_FROM_END this holds for every pull, recording how
                // many rows exist before the next page is added.
                if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    // 底部加载更多
                    lastListSize = adapter.list.size();
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each row is a map from the response, possibly carrying the added faq,
                // servicePhoneNo and feed entries, so the whole row travels to the detail screen
                // as one JSON string.
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                String mapJson = new Gson().toJson(item);
                Intent intent = new Intent(BaiduWalletHistoryActivity.this, BaiduWalletrOrderDetailActivity.class);
                intent.putExtra("OrderMapJson", mapJson);
                startActivity(intent);

                // The match is on the raw JSON text, so the status may sit in any field; when
                // found, this screen closes after starting the detail screen.
                if (mapJson.contains("待充值"))// 待充值
                {
                    finish();
                }
            }
        });
    }

    /**
     * 分页请求卡片交易记录
     */
    public void getCardHistory(String devId)
    {
        // Incremented before the request is built, so successive calls ask for pages 1, 2, 3 of 10
        // rows each, whether or not earlier replies have arrived.
        pageNum++;
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", 32768);
        // Missing session values default to empty strings, giving a cookie of just BDUSS= when
        // none is stored.
        String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");// 得到BDUSS
        String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");// 得到ptoken
        String url = "https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryIndex";
        Map<String, Object> params = new HashMap<String, Object>();
        String POST_OR_GET = "GET";// 是get方法请求
        String commandCode = "1003000";
        String servType = "1003001";
        // Both callers in this class pass the card number as devId.
        String accountCode = devId;// 卡号
        String priceCode = "APP";
        String type = "2";
        String pageIndex = "" + pageNum;
        String pageSize = "10";

        String phoneType = "2";// 手机平台

        params.put("POST_OR_GET", POST_OR_GET);
        params.put("bizType", commandCode);
        params.put("subBizType", servType);
        params.put("accountNo", accountCode);
        params.put("accessChannel", priceCode);
        params.put("returnType", type);

        params.put("currentPage", pageIndex);

        params.put("pageSize", pageSize);

        params.put("mobileType", phoneType);
        params.put("ua", WalletUtil.getUA(this));
        params.put("Cookie", "BDUSS=" + SESSION_BDUSS);
        // The reply arrives in getMessage through the Protocol.CallBack this activity implements,
        // tagged with the same url that getMessage checks.
        new Protocol(BaiduWalletHistoryActivity.this, url, params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getMessage(String infomation, String url)
    {
        
        // Only replies for the history query url are handled; any other url is ignored.
        if (url.equals("https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryIndex"))
        {
            if(WalletUtil.isNotNullAndEmpty(infomation))
            {
                Gson gson = new Gson();
                Map<String, Object> ps = null;
                
                List<Map<String, Object>> list = null;
                try
                {
                    ps = gson.fromJson(infomation, new TypeToken<Map<String, Object>>()
                    {
                    }.getType());
                    // Expected shape: content holds orderInfoList, whose list entry is the array
                    // of order rows, plus optional faq, servicePhoneNo and feed maps.
                    Map<String,Object> content=(Map<String, Object>) ps.get("content");

                    Map<String,Object> orderInfoList=(Map<String, Object>) content.get("orderInfoList");
                    Map<String,Object> faq=(Map<String, Object>) content.get("faq");
                    Map<String,Object> servicePhoneNo=(Map<String, Object>) content.get("servicePhoneNo");
                    Map<String,Object> feed=(Map<String, Object>) content.get("feed");
                    
                    list=(List<Map<String, Object>>) orderInfoList.get("list");
                    Date nowDate=new Date();
                    Date sDate=WalletUtil.getFormatDate3("20150522");
                    // The three extra maps are copied into every row only when all are present and
                    // the current date is not before a fixed start date; otherwise rows pass
                    // through unchanged.
                    if(WalletUtil.getSubtractDate(nowDate, sDate)>=0&&faq!=null&&servicePhoneNo!=null&&feed!=null)
                    {
                        for(Map<String, Object> lMap:list)
                        {
                            lMap.put("faq", faq);
                            lMap.put("servicePhoneNo", servicePhoneNo);
                            lMap.put("feed", feed);
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any parse failure, such as a missing key or a wrong type, is treated as an
                    // empty page.
                    list=new ArrayList<Map<String,Object>>();
                }
                // An empty first page swaps the list for the no-history view; an empty later page
                // takes the else branch and adds nothing.
                if (list.size() <= 0&&pageNum == 1)
                {
                    pay_history_id.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                }
                else
                {
                    pay_history_id.setVisibility(View.GONE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                
                    adapter.addData(list);
                    adapter.notifyDataSetChanged();
                
                    mPullRefreshListView.setAdapter(adapter);
                    mPullRefreshListView.onRefreshComplete();// 刷新关闭，复位
                    // Before any pull lastListSize is 0, so the first page is shown from its top
                    // row.
                    mPullRefreshListView.getRefreshableView().setSelection(lastListSize);
                }
            }
            else
            {
                // A null or empty body shows the no-history view only on the first page.
                if (pageNum == 1)
                {
                    pay_history_id.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                }
                // Called in both cases so the pull indicator stops even when no rows come back.
                mPullRefreshListView.onRefreshComplete();// 刷新关闭，复位
            }
        }
        

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume is reported to the analytics agent and paired with the report in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the left title area is handled; the right button is hidden and has no branch here.
        if (v.equals(title_left))
        {
            onBackPressed();
        }
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
