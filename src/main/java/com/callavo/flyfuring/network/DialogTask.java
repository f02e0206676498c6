/*
 * Shows a non-cancelable walkthrough dialog once an empty background pass finishes: onPostExecute
 * calls dialog(), which builds a fresh Dialog for the current step, advances step and wires the
 * finish view to dismiss it and build the next page. The step field is the only state carried
 * between pages, and each page's GIF is set through a GifviewTask.
 */
package com.callavo.flyfuring.network;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.quatevia.R;

import com.calnenix.baiduwallet.util.GifView;
import com.callavo.flyfuring.model.WalkDataBean;

import java.util.List;

public class DialogTask extends AsyncTask<String, String, List<WalkDataBean>> {
	GifView gifView;
	TextView titleView;
	TextView subtitleView;
	TextView finish;
	Dialog dialog;
	Context context;
	int step = 0;
	public DialogTask(Context context){
		this.context = context;
	}
	@Override
	protected List<WalkDataBean> doInBackground(String... params) {
		return null;
	}
	public void dialog(){
		dialog = new Dialog(context, R.style.mystyle);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.slidingactivitydialog);
		titleView = (TextView) dialog.findViewById(R.id.tv1);
		subtitleView = (TextView) dialog.findViewById(R.id.tv2);
		gifView = (GifView) dialog.findViewById(R.id.gif2);
		finish = (TextView) dialog.findViewById(R.id.finish);
		gifView.setMovieResource(R.drawable.syno5);
		// With step 0 no branch matches, so the first page keeps the layout's own texts and the
		// GIF set just above. Calls run with step 0 to 4 and leave it at 5, so five pages appear
		// before a click stops reopening.
		if(step == 1){
			titleView.setText("查看时间");
			subtitleView.setText("点击查看时间");
			new GifviewTask(gifView, 1).execute();
		}else if(step == 2){
			titleView.setText("运动目标");
			subtitleView.setText("时间显示完成后显示运动目标。");
			new GifviewTask(gifView, 2).execute();
		}else if(step == 3 ){
			titleView.setText("如何切换睡眠状态");
			subtitleView.setText("二代手环升级为自动识别睡眠，无需敲击三次");
			new GifviewTask(gifView, 3).execute();
		}else if(step == 4){
			titleView.setText("连接与同步");
			subtitleView.setText("在软件上点击“连接与同步”");
			new GifviewTask(gifView, 4).execute();
			finish.setText("开始刷刷");
		}
		// Bumped before the listener is set, so a click compares against the next page's number.
		step = step + 1;
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(step != 5){
					dialog();
				}
			}
		});
		dialog.show();		
	}
	

	
	@Override
	protected void onPostExecute(List<WalkDataBean> result) {
		dialog();
	}
	/**
	 * Advances the open dialog in place rather than rebuilding it, so dialog() must have run first
	 * to fill the view fields; each case bumps step, and case 3 only dismisses.
	 */
	protected void onclick(){
		
		switch (step) {
		case 0:
			try {
				titleView.setText("运动目标");
				subtitleView.setText("时间显示完成后，显示运动目标。");
				new GifviewTask(gifView, 1).execute();
				step++;
			} catch (Exception e) {
				dialog.dismiss();
			}
			break;
		case 1:
			
			try {
				new GifviewTask(gifView, 2).execute();
				titleView.setText("如何切换睡眠模式");
				subtitleView.setText("连续敲击三次，刷刷会切换模式。");
				step++;
			} catch (Exception e) {

				dialog.dismiss();
			}
			break;
		case 2:

			try {
				new GifviewTask(gifView, 3).execute();
				titleView.setText("连接与同步");
				subtitleView.setText("在软件上点击“连接与同步");
				finish.setText("开始刷刷");
				step++;
			} catch (Exception e) {
				dialog.dismiss();
			}
			break;
		case 3:

			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}
