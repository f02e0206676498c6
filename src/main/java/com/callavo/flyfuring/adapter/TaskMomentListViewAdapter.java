/*
 * Fills the header row of a task-progress list. Each row shows today's steps against today's goal,
 * a completion rate, finished and required day counts, and a text and buttons that depend on the
 * task status. showList builds and fills the row from a TaskDataBean and the figures passed to the
 * constructor, and on every bind it also sends a detail request through Protocol. Protocol answers
 * through getMessage, which looks at the request address, reads the returned completion and award
 * status, and toggles the detail link and the claim-reward button. Those views are kept in fields,
 * so callbacks act on the row that showList built most recently.
 */
package com.callavo.flyfuring.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftTaskDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.lib.RoundProgressBarBig;
import com.callavo.flyfuring.model.TaskDataBean;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.CustomDialog3;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.callavo.flyfuring.weidget.SpringProgressView;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the detail link and the claim button, and as the Protocol
 * callback for both requests it sends.
 */
public class TaskMomentListViewAdapter extends BaseAdapter implements View.OnClickListener, Protocol.CallBack{

	/**
	 * Status panels from the latest row: the second is shown only for status 2 and the third only
	 * for status 3, while status 1 hides both.
	 */
	LinearLayout task_moment_data_rel_id2;
	LinearLayout task_moment_data_rel_id3;

	private String titleTextContentTask;
	/**
	 * Detail link of the latest row; getMessage also changes its visibility, so showList must have
	 * set it first.
	 */
	TextView task_moment_checkdetail_task_id;
	private LayoutInflater layoutInflater;
	private List<TaskDataBean> list = null;
	private PullToRefreshListView mPullRefreshListView;
	private TextView title_middle_textview;
	private Context context;
	private Activity activity;
	/**
	 * Status 1, 2 or 3 that showList switches on; getMessage replaces it with the server's
	 * completeStatus when one arrives.
	 */
	private Integer taskStatus;
	/**
	 * Id string taken from the bean of the last bound row and passed to the detail screen.
	 */
	private String taskId;
	String successUnit = "";
	String ruleUnit = "";
	private Integer elapsedDays;
	private Integer successDays = 0;
	private Integer ruleDay = 0;
	/**
	 * Numeric activity id from the constructor; it is sent as id in the detail request and as
	 * actId in the reward request.
	 */
	private int Id;
	Integer successNum ;  //已完成天数
	Integer ruleNum;  //完成累计目标规定的天数
	Integer percentage ;//达标率
	/**
	 * Claim-reward button of the latest row; it is hidden after a successful claim and shown only
	 * when status and award status are both 2.
	 */
	TextView claimRewardButton;
	/**
	 * Starts with the constructor value and is replaced by the server's awardStatus when the
	 * detail response carries one.
	 */
	private int  awardStatus ;
	private Date nowMainDate;
	/**
	 * Logo address; when it is empty, the bundled wallet icon is shown instead.
	 */
	String shareLogo;
	public TaskMomentListViewAdapter(Context context, Activity activity,
			Integer taskStatus, PullToRefreshListView mPullRefreshListView, TextView title_middle_textview, 
			Integer awardStatus, Integer taskId, Integer elapsedDays, Integer successDays, Integer ruleDay, 
			Integer successNum, Integer ruleNum, String successUnit, String ruleUnit, Integer percentage, String shareLogo) {
		super();
		this.context = context;
		
		this.shareLogo = shareLogo;
		this.layoutInflater = LayoutInflater.from(context);
		this.activity=activity;
		this.taskStatus = taskStatus;
		this.mPullRefreshListView=mPullRefreshListView;
		this.title_middle_textview=title_middle_textview;
		this.awardStatus=awardStatus;
		this.elapsedDays=elapsedDays;
		this.successDays=successDays;
		this.ruleDay=ruleDay;
		// The constructor's taskId goes to Id, not to the taskId field, which showList fills per
		// row.
		this.Id=taskId;
		
		this.successNum = successNum;
		this.ruleNum = ruleNum;
		this.successUnit = successUnit;
		this.ruleUnit = ruleUnit;
		this.percentage = percentage;
		
		
		
		
		
	}
	
	
	
	/**
	 * 设置列表数据
	 * 
	 * @param list
	 */
	@SuppressWarnings("static-access")
	public void setData(List<TaskDataBean> list) {
		// Keeps the caller's list reference as it is, so later addData and addOne calls change
		// that same list.
		this.list = list;
	}
	/**
	 * 添加列表数据
	 * 
	 * @param list
	 */
	public void addData(List<TaskDataBean> list) {
		try{
			// Creates the list on demand so that appending works after clearList; a null argument
			// makes addAll throw, the empty catch swallows it, and nothing is appended.
			if (this.list == null) {
				this.list = new ArrayList<TaskDataBean>();
			}
			this.list.addAll(list);
		}catch (Exception e) {
		}
		
	}
	public void addOne(){
		try{
			// Appends an empty bean; if no list exists yet, add throws and is swallowed, so
			// nothing happens.
			TaskDataBean articleBean = new TaskDataBean();
			this.list.add(articleBean);
		}catch (Exception e) {
		}
		
	}

	/**
	 * 清除列表数据
	 */
	public void clearList() {
		// With the list gone, getCount reports 0 until setData or addData supplies rows again.
		this.list = null;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a brand-new row view for position on each call; any exception is logged and the view
	 * is returned as far as it got, or null if inflation failed.
	 */
	public View showList(int position) {
		View vi = null;
		try {
			vi = layoutInflater.inflate(R.layout.left_fragment_task_home_momenttask_header,
					null);
		
			WebViewForImage finish_date_img_id=(WebViewForImage)vi.findViewById(R.id.finish_date_img_id);
			if(MyStringUtils.isNotNullAndEmpty(shareLogo)){
				 finish_date_img_id.setImageUrl(shareLogo, Float.valueOf("0"));
			}
			else{
				finish_date_img_id.setImageBitmap(MyStringUtils.decodeStreamBitmap(context, R.drawable.wallet_icon));
			}
			
			ImageView view = (ImageView) vi.findViewById(R.id.view);
			
			
			//背景图
			BitmapFactory.Options opt = new BitmapFactory.Options(); 
			// ALPHA_8 keeps one byte per pixel for the background, and the purgeable flags let the
			// decoder release pixel memory when memory runs low.
			opt.inPreferredConfig = Bitmap.Config.ALPHA_8;  
			opt.inPurgeable = true;  
			opt.inInputShareable = true;  
			InputStream is = this.context.getResources().openRawResource(R.drawable.background1);  
			view.setImageBitmap(BitmapFactory.decodeStream(is,null,opt));  
		
			
			
			// Sends the detail request for Id on every bind; its answer comes back in getMessage.
			Date();
			titleTextContentTask = list.get(position).getTaskTitle();
			taskId = list.get(position).getId();
			
			
			// The title holds either 今天 (today) or a date string. The date used is now for the
			// former and the parsed title otherwise, and the title is then reset to 今天.
			String dateStr=(String)title_middle_textview.getText();
			
			if(dateStr.equals("今天")){
				nowMainDate=new Date();	
			}
			else{
				nowMainDate=MyStringUtils.getFormatDate(dateStr);
			}

			title_middle_textview.setText("今天");
			claimRewardButton = (TextView) vi.findViewById(R.id.lqjl);
			claimRewardButton.setOnClickListener(this);
			
			
			final TaskDataBean bean = list.get(position);
			
			TextView instructions=(TextView)vi.findViewById(R.id.instructions);
			TextView view1=(TextView)vi.findViewById(R.id.instructions_red);
			TextView successUnittv = (TextView) vi.findViewById(R.id.successUnit);
			TextView ruleUnittv = (TextView) vi.findViewById(R.id.ruleUnit);
			successUnittv.setText(successUnit);
			ruleUnittv.setText(ruleUnit);
			
    		 
    		SpringProgressView task_progressbar=(SpringProgressView)vi.findViewById(R.id.task_progressbar);
    		final TextView currenttell=(TextView)vi.findViewById(R.id.currenttell);
    		
    		 // Today's progress in percent; for example, 3500 walked of a 5000 goal gives 70.0.
    		 double pro=Double.valueOf(bean.getTodayWalkSum()+"")/Double.valueOf(bean.getTodayGoalSum()+"")*100;
    		
    		task_progressbar.setMaxCount(Float.valueOf(bean.getTodayGoalSum()+""));
    		task_progressbar.setCurrentCount(Float.valueOf(bean.getTodayWalkSum()+""));  

    		// The percent text is cut at the decimal point, so 70.0 becomes 70 and 99.9 becomes
    		// 99. A zero goal gives Infinity or NaN, whose text has no dot, so substring throws
    		// and the catch below takes over.
    		String s1= pro+"";
    		String s2 = s1.substring(0, s1.indexOf("."));
    		int i =Integer.parseInt(s2);
    		currenttell.setText(i+"%");
    		
    		
    		// 圆圈
			RoundProgressBarBig task_moment_roundProgressBar1 = (RoundProgressBarBig) vi
					.findViewById(R.id.task_moment_roundProgressBar1);
			 
			Double ada= (Double.valueOf(successDays.intValue())/Double.valueOf(ruleDay.intValue()))*100;
			 Integer currentProgress= Integer.valueOf(ada.intValue());
		
			
			
			// The ring and the rate label both show the percentage passed to the constructor.
			task_moment_roundProgressBar1.setProgress(percentage);
			TextView finish_rate_id=(TextView)vi.findViewById(R.id.finish_rate_id);
			finish_rate_id.setText(percentage+"");	
		
			
			
			TextView task_moment_finishday_id=(TextView)vi.findViewById(R.id.task_moment_finishday_id);
			// Finished and required counts come from the constructor, not from the row's bean.
			task_moment_finishday_id.setText(successNum+"");
			
			TextView task_moment_totalday_id=(TextView)vi.findViewById(R.id.task_moment_totalday_id);
			task_moment_totalday_id.setText(ruleNum+"");
			
			TextView task_moment_todaywalknum_id=(TextView)vi.findViewById(R.id.task_moment_todaywalknum_id);
			task_moment_todaywalknum_id.setText(list.get(position).getTodayWalkSum()+"");
			
			
			TextView task_moment_totalgoalnum_id=(TextView)vi.findViewById(R.id.task_moment_totalgoalnum_id);
			task_moment_totalgoalnum_id.setText("任务目标"+list.get(position).getTodayGoalSum()+"步");
			
			TextView tell=(TextView)vi.findViewById(R.id.tell);
			tell.setText(list.get(position).getTodayGoalSum()+"");
			
			TextView task_moment_title_id=(TextView)vi.findViewById(R.id.task_moment_title_id);
			task_moment_title_id.setText(list.get(position).getTaskTitle());
			
			LinearLayout task_moment_data_rel_id=(LinearLayout)vi.findViewById(R.id.task_moment_data_rel_id);
			//任务详情
			task_moment_checkdetail_task_id=(TextView)vi.findViewById(R.id.task_moment_checkdetail_task_id);
			task_moment_data_rel_id2=(LinearLayout)vi.findViewById(R.id.task_moment_data_rel_id2);

			task_moment_data_rel_id3=(LinearLayout)vi.findViewById(R.id.task_moment_data_rel_id3);

			
			// Each branch chooses which panel and links are visible; a null or unknown status
			// leaves the layout's defaults.
			if (taskStatus != null) { 
				switch (taskStatus) {
				case 1:
					
					//进行中
					task_moment_data_rel_id.setVisibility(View.VISIBLE);
					task_moment_checkdetail_task_id.setVisibility(View.VISIBLE);
					task_moment_checkdetail_task_id.setOnClickListener(this);
			       
					task_moment_data_rel_id2.setVisibility(View.GONE);
					
					task_moment_data_rel_id3.setVisibility(View.GONE);
					// Status 1 text: the start date, then elapsed days from elapsedDays and
					// remaining days from successDays.
					String str2=Util.tasktime(bean.getStartDate())+"开始，"+"已执行"+elapsedDays+"天剩余"+successDays+"天结束";
					
					
					//把"行"与第一个"天"之间的天数标红
					int tb2=str2.indexOf("行")+1;
				    int te2=str2.indexOf("天");
				     
				    // tb2 points just past the first 行 and te2 at the first 天, so for 已执行12天 the
				    // middle slice is 12, which is wrapped in a red font tag for Html.fromHtml.
				    String tv12=str2.substring(0, tb2);
				    String tv22=str2.substring(tb2, te2);
				    String tv32=str2.substring(te2, str2.length());
					
					  instructions.setText(Html.fromHtml(tv12+"<font color=red>"+tv22+"</font>"+tv32)); 
					
					
					break;
				// Status 2: only the second panel is shown, the text ends in 任务已完成, and the same
				// split marks the elapsed days in red.
				case 2:
					
					
					task_moment_data_rel_id.setVisibility(View.GONE);
		
					
					//已达标
					task_moment_data_rel_id2.setVisibility(View.VISIBLE);
				
					task_moment_data_rel_id3.setVisibility(View.GONE);
					
					task_moment_data_rel_id3.setVisibility(View.GONE);
					
					String str=Util.tasktime(bean.getStartDate())+"开始，"+"已执行"+elapsedDays+"天。任务已完成";
					int tb=str.indexOf("行")+1;
				    int te=str.indexOf("天");
				     
				    String tv1=str.substring(0, tb);
				    String tv2=str.substring(tb, te);
				    String tv3=str.substring(te, str.length());
					
					  instructions.setText(Html.fromHtml(tv1+"<font color=red>"+tv2+"</font>"+tv3)); 
					  
					  
					  Log.d("sada", instructions.getText().toString().length()+"");
					
					
					break;
				// Status 3: only the third panel and the detail link are shown, and the text ends
				// in 任务已结束 with the elapsed days in red.
				case 3:

					task_moment_data_rel_id.setVisibility(View.GONE);
			
					
					task_moment_data_rel_id.setVisibility(View.GONE);
					
					task_moment_data_rel_id2.setVisibility(View.GONE);
					
					task_moment_data_rel_id3.setVisibility(View.VISIBLE);
					task_moment_checkdetail_task_id.setVisibility(View.VISIBLE);
					task_moment_checkdetail_task_id.setOnClickListener(this);
					
				
					String str1=Util.tasktime(bean.getStartDate())+"开始，"+"已执行"+elapsedDays+"天。任务已结束";
					
					int tb3=str1.indexOf("行")+1;
				    int te3=str1.indexOf("天");
				     
				    String tv13=str1.substring(0, tb3);
				    String tv23=str1.substring(tb3, te3);
				    String tv33=str1.substring(te3, str1.length());
					
					  instructions.setText(Html.fromHtml(tv13+"<font color=red>"+tv23+"</font>"+tv33)); 
					  
					
				}
			}
			
		} catch (Exception e) {
			Log.e("function:",
					"MyListViewAdapter-----》", e);
		}
		return vi;
	}
/**
 * Builds the detail request from the token, the activity id, an empty queryDay, the app version
 * and language CN, and hands it to Protocol with this adapter as the callback.
 */
private void Date() {
	Map<String, String> map = new HashMap<String, String>();
	map.put("accessToken", Util.getToken(context));
	map.put("id", Id+"");
	map.put("queryDay", "");
	map.put("version", Util.getAppVersionName(context));
	map.put("language", "CN");
	String api01 = "http://api001.service.example/service-web/activity/myactivitydetail";
	new Protocol(context, api01, map, this);
	
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every bind inflates a fresh row and sends a new detail
		// request.
		return showList(position);
		
	}





	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_moment_checkdetail_task_id:
			
			Intent intent = new Intent(activity, 
					LeftTaskDetailActivity.class);
		
			// Opens the detail screen with the title and id of the last bound row; NO_BUTTON and
			// rtype 1 are fixed extras.
			intent.putExtra("title_text",titleTextContentTask);
			intent.putExtra("id",taskId.toString());
			intent.putExtra("NO_BUTTON", "NO_BUTTON");
			intent.putExtra("rtype", "1");
			
			activity.startActivity(intent);
				
			break;
		
		case R.id.lqjl:
			// Claim request for the activity Id; the reply is handled in the first branch of
			// getMessage.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", Util.getToken(context));
			map.put("actId", Id+"");
			map.put("version", Util.getAppVersionName(context));
			map.put("language", "CN");
			String api01 = "http://api001.service.example/service-web/activity/getactivityreward";
			new Protocol(context, api01, map, this);
			break;
			
		
		}	
		
	}




	CustomDialog3.Builder ibuilder;
	/**
	 * Shows a dialog titled with the message, whose single 确认 button only dismisses it; both
	 * success and failure replies of the claim use it.
	 */
	private void onerrordialog(String t) {
		ibuilder = new CustomDialog3.Builder(activity);
		ibuilder.setTitle(t);
		ibuilder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					
					}
				});
		ibuilder.create().show();
		
	}
	@Override
	public void getMessage(String infomation, String api) {
		// Replies are told apart by the address of the request that produced them.
		if (api.equals("http://api001.service.example/service-web/activity/getactivityreward")) {
			try {
				JSONObject object = new JSONObject(infomation);
				
				// success and message are both required; if either is missing, getString throws
				// and the reply is only logged.
				String success = object.getString("success");
				String message = object.getString("message");
				// On success 1, the latest row's claim button hides and its detail link comes
				// back.
				if (success.equals("1")) {
					onerrordialog(message);
					task_moment_checkdetail_task_id.setVisibility(View.VISIBLE);
					task_moment_checkdetail_task_id.setOnClickListener(this);
					claimRewardButton.setVisibility(View.GONE);
				} else {
					onerrordialog(message);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
		
		if (api.equals("http://api001.service.example/service-web/activity/myactivitydetail")) {
			try {
				JSONObject object = new JSONObject(infomation);
				
					TaskDataBean info = new TaskDataBean();
					
					
					String awardStatuss;
					String completeStatus;
					
					 // Each field is read in its own try so that a missing one falls back:
					 // completeStatus and awardStatus keep their current values, and elapsedDays
					 // becomes 0.
					 try {
						 completeStatus = object.getString("completeStatus");
				    } catch (Exception e) {
				    	completeStatus = null;
				    }
					 
					
					 if(completeStatus!=null){
						 taskStatus= Integer.valueOf(completeStatus);
					 }
					 
					 try {
						 elapsedDays= Integer.valueOf(object.getString("elapsedDays"));
				    } catch (Exception e) {
				    	elapsedDays=0;
				    } 
					 try {
						 awardStatuss = object.getString("awardStatus");
				    } catch (Exception e) {
				    	awardStatuss = null;
				    }
					
					 if(awardStatuss!=null)
					 awardStatus=Integer.valueOf(awardStatuss);
					 
					
					 // Status 2 with award status 2 hides the detail link and shows the claim
					 // button, and award status 1 does the reverse; any other combination changes
					 // nothing.
					 if(taskStatus==2&&awardStatus==2){
						 task_moment_checkdetail_task_id.setVisibility(View.GONE);
							
						 claimRewardButton.setVisibility(View.VISIBLE);
					 }
					 else if(taskStatus==2&&awardStatus==1){
						 
							task_moment_checkdetail_task_id.setVisibility(View.VISIBLE);
							task_moment_checkdetail_task_id.setOnClickListener(TaskMomentListViewAdapter.this);
							claimRewardButton.setVisibility(View.GONE);
						 }
					
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
	}
	

}
