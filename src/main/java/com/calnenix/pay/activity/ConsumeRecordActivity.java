/*
 * Lists spending records passed in the intent under "consumer". showRecords turns each entry whose
 * amount starts with a minus sign into a row of type, formatted date, time and amount for a
 * SimpleAdapter. It shows the error view when the list is empty or no entry qualifies.
 */
package com.calnenix.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.micropay.pay1.R;
import com.calnenix.pay.common.BaseTitleActivity;
import com.calnenix.pay.model.CardBaseConsumeInfo;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.view.HeadLineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费记录页面
 */
public class ConsumeRecordActivity extends BaseTitleActivity {

	private AjaxQuery q;
	private ListView recordList;
	private ArrayList<CardBaseConsumeInfo> consumeList;
	private CardBaseConsumeInfo currentConsume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader(R.layout.vfuchong_consume_record_activity, getString(R.string.consumeRecordString), R.drawable.back2x, -1, false);
		q = new AjaxQuery(this);
		recordList = (ListView)findViewById(R.id.history_orderlist);
		loadConsumeList();
		showRecords();
	}
	
	private void loadConsumeList() {
		consumeList = (ArrayList<CardBaseConsumeInfo>)getIntent().getSerializableExtra("consumer");
	}
	
	private void showRecords() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// An empty list shows only the error view, and no adapter is set.
		if (consumeList.size() > 0){
			for (int i = 0; i < consumeList.size();i++)
			{
				Map<String,Object> map = new HashMap<String,Object>();
				currentConsume = consumeList.get(i);
				try {
					// 只显示金额为负的消费记录
					if (currentConsume != null && (currentConsume.getTradeMoney().toCharArray()[0]) == '-')
					{
						map.put("type", "消费支出");
						String date=currentConsume.getTradeDate();
						// Turns a yyyyMMdd string into "yyyy-MM-dd " with a trailing space. A date
						// shorter than eight characters throws before list.add, so the row is
						// dropped.
						date=date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6, 8)+" ";
						map.put("date", date);
						map.put("time", currentConsume.getTradeTime());
						String money=currentConsume.getTradeMoney();
						map.put("money", money );
						list.add(map);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The adapter is still set, with an empty list, so the error view appears over an
			// empty list.
			if(list.size()<1){
				q.id(R.id.consume_record_querry_error).visibility(View.VISIBLE);;
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.vfuchong_car_consume_list,
					new String[]{"type","date","time","money"},
					new int[]{R.id.car_consume_device,R.id.car_consume_date,R.id.car_consume_time,R.id.car_consume_money});

			recordList.setAdapter(adapter);
		} else {
			q.id(R.id.consume_record_querry_error).visibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLeftClick(HeadLineView headView,View v) {
		onBackPressed();
		finish();
	}
	
	
}
