/*
 * Shows a modal notice with a content text, an optional image and an optional background on its
 * page layout, all taken from fields set before the dialog is shown. onCreate reads those fields
 * once, so setter calls made after the first show do not reach the views. The two-argument
 * constructor decides whether touching outside or pressing back can close it. The window behind is
 * dimmed in either case.
 */
package cn.quatevia.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class SSDialogNotification extends Dialog{
	static String TAG = SSDialogNotification.class.getSimpleName();

	Context context;
	TextView content;
	ImageView ss_image;
	LinearLayout page;
	
	String stringTitle,stringContent;
	int intpage, intImage;


	/**
	 * Defaults to true, so the one-argument constructor allows closing by touching outside.
	 */
	boolean isTouchDis = true;

	public SSDialogNotification(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}
	
	
	//是否允许触屏退出，
	public  SSDialogNotification(Context context, boolean touchDis) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.isTouchDis = touchDis;
	}

	public void setStringContent(String stringContent){
		this.stringContent = stringContent; 
	}
	
	public void setIntImage(int intImage){
		this.intImage = intImage; 
	}

	public void setIntpage(int intpage){
		this.intpage = intpage; 
	}
	
	public void setStringTitle(String stringTitle){
		this.stringTitle = stringTitle; 
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog2);
		
		ss_image = (ImageView) findViewById(R.id.ss_image);
		page = (LinearLayout) findViewById(R.id.page);
		content = (TextView) findViewById(R.id.content); 
		
		if(stringContent != null) {
			content.setText(stringContent);
		}
		// Image and background ids of 0 are the unset default and leave the layout's own resources
		// in place.
		if (intImage > 0) {
			ss_image.setImageResource(intImage);
		}
		
		if (intpage > 0) {
			page.setBackgroundResource(intpage);
		}
		
		//Dialog 是否允许触屏退出
		setCanceledOnTouchOutside(isTouchDis);
		
		// When outside-touch closing is off, back key events with repeat count 0 are consumed, so
		// back does not cancel the dialog. Events with a higher repeat count are passed on.
		if(!isTouchDis){
			//keylistener 拦截Dialog退出
			setOnKeyListener(new OnKeyListener() {
				@Override  
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
						return true;
					}
					return false; 
				}
			});
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// An amount of 0.7 darkens the content behind by 70 percent; FLAG_DIM_BEHIND is what makes
		// that amount take effect.
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Returns null until onCreate has run, since the view is looked up there.
	 */
	public TextView getContent(){
		return content;
	}
}
